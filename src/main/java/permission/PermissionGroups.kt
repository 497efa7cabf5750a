/*
 * Chooses the read permissions for photos and videos by API level: from 33 on, the two media
 * permissions; below it, external storage.
 */
package permission

import android.Manifest
import android.os.Build

object PermissionGroups {
    /** Reading the user's photos and videos. */
    fun media(): List<String> =
        if (Build.VERSION.SDK_INT >= 33) listOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        else listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
}
