#!/usr/bin/env bash
# Usage: aapt.sh <AndroidManifest.xml> <app res dir> <exploded AARs dir> <framework-res.apk> <app build dir> [extra R packages, colon-separated]
# One aapt run over app + library resources: R.java for the app and every library package
# (generated-sources/r) and the binary resource package resources.ap_ for Robolectric.
set -euo pipefail
MANIFEST=$1; RES=$2; EXP=$3; FRAMEWORK=$4; OUT=$5; MORE=${6:-}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf "$OUT/generated-sources/r"; mkdir -p "$OUT/generated-sources/r"
RES_ARGS=(-S "$RES"); PKGS=()
for d in "$EXP"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  case "$(basename "$d")" in androidx.test.*) continue;; esac
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && PKGS+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
done
EXTRA=$(printf "%s\n" "${PKGS[@]}" ${MORE//:/ } | sort -u | paste -sd: -)
set -x
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" "${RES_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_"
