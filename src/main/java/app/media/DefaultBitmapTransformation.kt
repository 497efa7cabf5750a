/*
 * Applies a bitmap transformation to GIF drawables, defaulting to one that leaves every frame
 * unchanged.
 */
package app.media

import android.graphics.Bitmap

import com.bumptech.glide.load.resource.gif.GifDrawableTransformation
import com.bumptech.glide.load.Transformation

class DefaultBitmapTransformation(wrapped: Transformation<Bitmap> = NoOpBitmapTransformation()) :
    GifDrawableTransformation(wrapped)
