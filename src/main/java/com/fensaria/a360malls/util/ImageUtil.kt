package com.fensaria.a360malls.util

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException

/**
 * The bitmap as a JPEG in Base64, as the pay slip is sent.
 */
fun Bitmap.encodeBase64Image(): String {
    val stream = ByteArrayOutputStream()
    compress(Bitmap.CompressFormat.JPEG, 80, stream)
    return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
}

/**
 * Decodes the picture behind the uri, scaled down by powers of two to about the requested size.
 */
@Throws(FileNotFoundException::class)
fun Uri.decodeBitmap(contentResolver: ContentResolver, reqWidth: Int, reqHeight: Int): Bitmap {
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    contentResolver.openInputStream(this).use { BitmapFactory.decodeStream(it, null, options) }
    var sampleSize = 1
    while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
        sampleSize *= 2
    }
    val decode = BitmapFactory.Options().apply { inSampleSize = sampleSize }
    return contentResolver.openInputStream(this).use { BitmapFactory.decodeStream(it, null, decode) }
        ?: throw FileNotFoundException("Not a picture: $this")
}
