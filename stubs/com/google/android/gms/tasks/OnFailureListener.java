// Plain stand-in for the Play services task API the app's location calls return: Google Play
// services are absent here.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
