package com.eldevo.facilities.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import com.eldevo.facilities.EFApplication
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * The app's image files. Photos taken or picked on the device and signatures drawn on it live in
 * the local directory; attachments and profile pictures fetched from the server in the download
 * directory. Each file is named after its id ("<id>.jpg"), so the id alone finds it again.
 */

private const val LOCAL_IMAGE_DIRECTORY = "images"
private const val DOWNLOAD_IMAGE_DIRECTORY = "downloads"
private const val UPLOAD_IMAGE_DIRECTORY = "uploads"

private fun imageDirectory(name: String): File =
    File(EFApplication.instance.filesDir, name).apply { if (!exists()) mkdirs() }

private fun imageFile(directory: String, fileName: String): File =
    File(imageDirectory(directory), "$fileName.${EFConstants.IMAGE_EXTENSION}")

/**
 * (true, path) when "<id>.jpg" is in the local directory; otherwise (false, the path it would
 * have).
 */
fun String.isFileExistInLocalDirectory(): Pair<Boolean, String> {
    val file = imageFile(LOCAL_IMAGE_DIRECTORY, this)
    return Pair(file.exists(), file.absolutePath)
}

/**
 * (true, path) when "<id>.jpg" is in the download directory; otherwise (false, the path it would
 * have).
 */
fun String.isFileExistInDownloadDirectory(): Pair<Boolean, String> {
    val file = imageFile(DOWNLOAD_IMAGE_DIRECTORY, this)
    return Pair(file.exists(), file.absolutePath)
}

fun String.deleteImageFileFromLocalDirectory(): Boolean = imageFile(LOCAL_IMAGE_DIRECTORY, this).delete()

fun String.deleteImageFileFromDownLoadDirectory(): Boolean = imageFile(DOWNLOAD_IMAGE_DIRECTORY, this).delete()

/**
 * Deletes a file by its full path, e.g. the upload copy once it was sent.
 */
fun deleteImageFromDevice(context: Context, imagePath: String): Boolean = File(imagePath).delete()

/**
 * Copies the picked or captured image into the local directory as "<fileName>.jpg", re-encoded
 * at EFConstants.IMAGE_QUALITY. Returns the new file's path, or null when the image can't be read.
 */
fun Uri.writeImageFileUsingUri(fileName: String): String? {
    val target = imageFile(LOCAL_IMAGE_DIRECTORY, fileName)
    return if (writeCompressedImage(EFApplication.instance, this, target)) target.absolutePath else null
}

/**
 * Saves a drawn image (a signature) into the local directory as "<fileName>.jpg". Returns its
 * path, or null for a null bitmap or a failed write.
 */
fun writeImageFileUsingBitmap(bitmap: Bitmap?, fileName: String): String? {
    if (bitmap == null) return null
    val target = imageFile(LOCAL_IMAGE_DIRECTORY, fileName)
    return try {
        FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        target.absolutePath
    } catch (e: Exception) {
        null
    }
}

/**
 * Stores a base64 image sent by the server in the download directory as "<fileName>.jpg" and
 * returns its path; "" when the data can't be decoded or written.
 */
fun writeImageFileToDownloadDirectory(base64: String, fileName: String): String =
    writeBase64(base64, imageFile(DOWNLOAD_IMAGE_DIRECTORY, fileName)) ?: ""

/**
 * Stores a base64 image (a signature fetched from the server) in the local directory, where the
 * drawn signatures are, and returns its path; empty when the data can't be decoded or written.
 */
fun writeImageFileToImageDirectory(base64: String?, fileName: String): String =
    if (base64.isNullOrEmpty()) "" else writeBase64(base64, imageFile(LOCAL_IMAGE_DIRECTORY, fileName)) ?: ""

/**
 * Writes a fresh upload copy of the image at imageUri (a file or content Uri as text),
 * re-encoded at EFConstants.IMAGE_QUALITY, and returns the copy's absolute path; "" when the
 * image can't be read or written. The caller deletes the copy after sending it
 * (deleteImageFromDevice).
 */
fun Context.writeFileAndGetAbsolutePath(imageUri: String): String {
    val target = File(File(filesDir, UPLOAD_IMAGE_DIRECTORY).apply { if (!exists()) mkdirs() },
        "${getRandomId()}.${EFConstants.IMAGE_EXTENSION}")
    if (!writeCompressedImage(this, Uri.parse(imageUri), target)) {
        target.delete()
        return ""
    }
    return target.absolutePath
}

private fun openImage(context: Context, uri: Uri): InputStream? =
    if (uri.scheme == null || uri.scheme == "file") uri.path?.let { File(it) }?.takeIf { it.exists() }?.inputStream()
    else context.contentResolver.openInputStream(uri)

/**
 * Decodes the image and writes it as JPEG; data that does not decode as an image is copied as it
 * is.
 */
private fun writeCompressedImage(context: Context, uri: Uri, target: File): Boolean {
    return try {
        val bytes = openImage(context, uri)?.use { it.readBytes() } ?: return false
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        FileOutputStream(target).use { out ->
            if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, EFConstants.IMAGE_QUALITY, out)) {
                out.write(bytes)
            }
        }
        true
    } catch (e: Exception) {
        false
    }
}

private fun writeBase64(base64: String, target: File): String? {
    return try {
        val bytes = Base64.decode(base64.substringAfter("base64,"), Base64.DEFAULT)
        FileOutputStream(target).use { it.write(bytes) }
        target.absolutePath
    } catch (e: Exception) {
        null
    }
}
