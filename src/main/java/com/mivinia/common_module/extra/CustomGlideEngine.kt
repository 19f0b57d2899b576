/*
 * Plugs Glide into the Matisse picker as its ImageEngine, so previews and grid thumbnails are
 * decoded, cropped and sized by Glide. Each method builds RequestOptions with a center crop and a
 * fixed target size, then loads the Uri into the given ImageView. Full images use high priority;
 * thumbnails add placeholder and error drawables.
 */
package com.mivinia.common_module.extra

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.mivinia.common_module.R
import com.zhihu.matisse.engine.ImageEngine

class CustomGlideEngine :ImageEngine{

    override fun loadImage(
        context: Context?,
        resizeX: Int,
        resizeY: Int,
        imageView: ImageView?,
        uri: Uri?
    ) {
        // Center crop fills the resizeX by resizeY box and trims the overflow, and high priority
        // lets this load go ahead of normal-priority requests.
        val requestOptions = RequestOptions()
            .centerCrop()
            .override(resizeX, resizeY)
            .priority(Priority.HIGH)
        // A null context or imageView throws NullPointerException here instead of skipping the
        // load.
        Glide.with(context!!).load(uri)
            .apply(requestOptions)
            .into(imageView!!)
    }

    override fun loadGifImage(
        context: Context?,
        resizeX: Int,
        resizeY: Int,
        imageView: ImageView?,
        uri: Uri?
    ) {
        val requestOptions = RequestOptions()
            .centerCrop()
            .override(resizeX, resizeY)
            .priority(Priority.HIGH)
        // asGif requests an animated drawable, unlike the thumbnail loaders below.
        Glide.with(context!!).asGif().load(uri)
            .apply(requestOptions)
            .into(imageView!!)
    }

    override fun loadGifThumbnail(
        context: Context?,
        resize: Int,
        placeholder: Drawable?,
        imageView: ImageView?,
        uri: Uri?
    ) {
        val requestOptions = RequestOptions()
            .centerCrop()
            .placeholder(placeholder)
            .error(R.drawable.icon_error_img)
            .override(resize, resize)
        // asBitmap decodes a single still frame, so GIF thumbnails do not animate; resize is used
        // for both sides, giving a square.
        Glide.with(context!!).asBitmap().load(uri)
            .apply(requestOptions)
            .into(imageView!!)
    }

    override fun loadThumbnail(
        context: Context?,
        resize: Int,
        placeholder: Drawable?,
        imageView: ImageView?,
        uri: Uri?
    ) {
        val requestOptions = RequestOptions()
            .centerCrop()
            .placeholder(placeholder)
            .error(R.drawable.icon_error_img)
            .override(resize, resize)
        // The placeholder shows while loading, and icon_error_img replaces it on failure.
        Glide.with(context!!).asBitmap().load(uri)
            .apply(requestOptions)
            .into(imageView!!)

    }

    /**
     * Returning true lets Matisse send GIFs to loadGifImage for animated display.
     */
    override fun supportAnimatedGif(): Boolean {
        return true
    }
}
