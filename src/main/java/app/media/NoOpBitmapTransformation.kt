/*
 * Passes each Glide bitmap resource through unchanged, ignoring the target size, and writes
 * nothing into the disk cache key digest.
 */
package app.media

import android.content.Context
import android.graphics.Bitmap

import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.Resource

import java.security.MessageDigest

class NoOpBitmapTransformation : Transformation<Bitmap> {

    override fun transform(
        context: Context,
        resource: Resource<Bitmap>,
        outWidth: Int,
        outHeight: Int
    ): Resource<Bitmap> = resource

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // no-op
    }
}
