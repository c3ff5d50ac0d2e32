/*
 * Helpers for looping over a cursor, closing it afterwards, and for making a uniquely named
 * temporary JPEG in the app's external pictures folder.
 */
package com.ixdeZo.utils

import android.content.Context
import android.database.Cursor
import android.os.Environment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

inline fun Cursor.doWhile(action: () -> Unit) {
    // use closes the cursor even if action throws. For an empty cursor, moveToFirst is false and
    // action never runs.
    use {
        if (it.moveToFirst()) {
            do {
                action()
            } while (it.moveToNext())
        }
    }
}

fun createTempImageFile(context: Context): File {
    // Create an image file name
    val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
    val imageFileName = "JPEG_${timeStamp}_"
    val storageDir: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
    // createTempFile adds random characters before ".jpg", so two calls in the same second still
    // get distinct files. A null storageDir falls back to the system temp folder.
    return File.createTempFile(imageFileName, ".jpg", storageDir)
}
