package com.tordevo.kawasaki.rideology.presentation.riding_log

import android.system.Os
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowOs
import java.io.FileDescriptor

/**
 * Robolectric's Os answers dup with null, and ExifInterface(FileDescriptor) dups the descriptor of
 * the photo the gallery or camera hands back; this shadow gives the descriptor itself back and
 * passes lseek and sysconf on to Robolectric's ShadowOs, which it replaces. Used with @Config.
 */
@Implements(Os::class)
class PhotoOsShadow {
    companion object {
        @JvmStatic
        @Implementation
        fun dup(fd: FileDescriptor): FileDescriptor = fd

        @JvmStatic
        @Implementation
        fun lseek(fd: FileDescriptor, offset: Long, whence: Int): Long =
            robolectric("lseek", FileDescriptor::class.java, Long::class.java, Int::class.java).invoke(null, fd, offset, whence) as Long

        @JvmStatic
        @Implementation
        fun sysconf(name: Int): Long = robolectric("sysconf", Int::class.java).invoke(null, name) as Long

        private fun robolectric(name: String, vararg types: Class<*>) =
            ShadowOs::class.java.getDeclaredMethod(name, *types).apply { isAccessible = true }
    }
}
