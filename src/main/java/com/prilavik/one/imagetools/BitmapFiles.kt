/*
 * Carries a bitmap through a private temporary file. storeAsFile writes it as JPEG at quality 100
 * to the fixed file temp_img, overwriting any earlier one. loadBitmapFromFile decodes the file and
 * then deletes it, so each stored image can be read back only once.
 */
package com.prilavik.one.imagetools

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.prilavik.one.logging.AppLogger
import java.io.File
import java.io.IOException

fun loadBitmapFromFile(path: String): Bitmap? {
    val bitmap: Bitmap?
    try {
        bitmap = BitmapFactory.decodeFile(path)
        // The file is deleted even when decoding fails and the result is null.
        File(path).delete()
    } catch (e: IOException) {
        AppLogger.logInfo("There was an error loading the file from: $path")
        return null
    }
    return bitmap
}

fun Bitmap.storeAsFile(context: Context): String {
    val temp = File(context.getDir("image_transport", Context.MODE_PRIVATE), "temp_img")
    try {
        temp.outputStream().use {
            compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
    } catch (e: IOException) {
        AppLogger.logInfo("There was an error accessing the temp file.")
    }
    // On an IOException the error is logged and the same path is still returned.
    return temp.toString()
}
