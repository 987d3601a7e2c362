package com.fenlelia.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream

/**
 * Makes an upload-sized copy of a picked image: decoded at most MAX_SIDE pixels on its longer
 * side, written as a JPEG into the cache directory. Returns that file's absolute path, or null
 * when the image cannot be read.
 */
object AppCompressImage {

    private const val MAX_SIDE = 1280
    private const val QUALITY = 80

    fun appCompressImage(context: Context, imageUri: String): String? {
        try {
            // First pass reads only the size, to pick a power-of-two sample size.
            val bounds = BitmapFactory.Options()
            bounds.inJustDecodeBounds = true
            val stream = open(context, imageUri) ?: return null
            stream.use { BitmapFactory.decodeStream(it, null, bounds) }

            var sampleSize = 1
            while (bounds.outWidth / (sampleSize * 2) >= MAX_SIDE || bounds.outHeight / (sampleSize * 2) >= MAX_SIDE) {
                sampleSize *= 2
            }
            val options = BitmapFactory.Options()
            options.inSampleSize = sampleSize
            var bitmap = open(context, imageUri)?.use { BitmapFactory.decodeStream(it, null, options) } ?: return null

            val longer = maxOf(bitmap.width, bitmap.height)
            if (longer > MAX_SIDE) {
                val scale = MAX_SIDE.toFloat() / longer
                val scaled = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
                if (scaled != bitmap) bitmap.recycle()
                bitmap = scaled
            }

            val file = File.createTempFile("IMG_", ".jpg", context.cacheDir)
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
            bitmap.recycle()
            return file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    // A content:// or file:// uri goes through the content resolver; anything else is a path.
    private fun open(context: Context, imageUri: String): InputStream? {
        val uri = Uri.parse(imageUri)
        return if (uri.scheme == null) FileInputStream(imageUri) else context.contentResolver.openInputStream(uri)
    }
}
