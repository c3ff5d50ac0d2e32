/*
 * Reads images from the device's external MediaStore through the given ContentResolver for a
 * gallery picker. loadAlbums builds album entries of three types (0 for all images, 1 for recents,
 * 2 for a single bucket). Those AlbumItem values are then passed back into loadAlbumImages to
 * fetch one 20-image page, or into loadAlbumImagesCount to size the album. Every query uses the
 * same image URI, and each cursor is closed before its method returns, often by the private
 * doWhile helper, which iterates and closes in one step.
 */
package com.ixdeZo.dataSource

import android.content.ContentResolver
import android.database.Cursor
import android.database.CursorIndexOutOfBoundsException
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import com.ixdeZo.GalleryPicker
import com.ixdeZo.R
import com.ixdeZo.dataSource.model.AlbumItem
import com.ixdeZo.dataSource.model.ImageItem
import com.ixdeZo.dataSource.model.ImageSource

class ImagesDataSource(private val contentResolver: ContentResolver) {

    /**
     * Every query in the class targets this external-storage images table.
     */
    private val cursorUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    /**
     * Lee la ruta de la imagen de cada album
     **/
    fun loadAlbums(): MutableList<AlbumItem> {
        // Keyed by bucket id, with the keys "0" and "1" for the all-images and recents entries, so
        // each bucket is added once; being a HashMap, the returned list follows hash order rather
        // than insertion order.
        val albums = HashMap<String, AlbumItem>()
        contentResolver.query(cursorUri, arrayOf(MediaStore.MediaColumns.DATA,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.BUCKET_ID),
            null, null,
            MediaStore.Images.ImageColumns.DATE_TAKEN)?.apply {
            try {
                //Sin imágenes getString lanza CursorIndexOutOfBoundsException y no se añade ningún album
                moveToFirst()
                // The all-images entry (type 0) uses the first row's DATA path as its cover; with
                // the ascending DATE_TAKEN order that is the oldest image.
                albums["0"] = AlbumItem(GalleryPicker.resources.getString(R.string.all_images), 0, "0", getString(0))
                // doWhile rewinds to the first row and visits every image, closing the cursor when
                // it ends.
                doWhile {
                    val bucketId = getString(getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID))
                    // Only the first row seen for a bucket creates its album, so each bucket's
                    // cover is its oldest image; for example, rows from bucket A dated 1, 5 and 9
                    // give A the path of the row dated 1.
                    if (!albums.contains(bucketId.toString())) {
                        // Falls back to the bucket id when the display name is null.
                        val bucketName = getString(getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)) ?: bucketId
                        val imagePath = getString(0) ?: ""
                        AlbumItem(bucketName,2, bucketId, imagePath)
                            .also { albums[it.bucketId] = it }
                    }
                }
            } catch (e: CursorIndexOutOfBoundsException) {
            } finally {
                // doWhile's use block normally has already closed the cursor, so this mainly
                // matters when the exception at the first getString skipped iteration.
                if(!isClosed) close()
            }

            // This second query, sorted newest first, runs only when the first query returned a
            // cursor, because it sits inside that cursor's apply block; its first row becomes the
            // recents cover.
            val albumCursorRecent = contentResolver.query(cursorUri, arrayOf(MediaStore.MediaColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.BUCKET_ID), null, null,
                MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC")
            try {
                // An empty table makes moveToFirst return false, so no recents entry is added.
                if (albumCursorRecent != null && albumCursorRecent.moveToFirst()) {
                    albums["1"] = AlbumItem(GalleryPicker.resources.getString(R.string.recents), 1, "1", albumCursorRecent.getString(0))
                }
            } finally {
                if(albumCursorRecent?.isClosed == false) albumCursorRecent.close()
            }
        }

        return albums.values.toMutableList()
    }
    /**
     * Carga los ficheros de imagen del album en concreto
     **/
    fun loadAlbumImages(albumItem: AlbumItem?, page: Int): ArrayList<ImageItem> {
        // Pages are 20 rows wide: page 0 reads rows 0–19, and page 2 skips 40 rows and reads rows
        // 40–59.
        val offset = page.let { it * 20 }
        val imagesFilePath = ArrayList<ImageItem>()
        var cursor: Cursor? = null
        try {
            //A partir de Android 11 el limit, el offset y el orden se pasan en un Bundle de argumentos
            if (Build.VERSION.SDK_INT >= 30) {
                when {
                    // A null album or type 0 lists every image, oldest first.
                    albumItem == null || (albumItem != null && albumItem!!.albumType == 0) -> {
                        val queryArgs = Bundle().apply {
                            putInt(ContentResolver.QUERY_ARG_LIMIT, 20)
                            putInt(ContentResolver.QUERY_ARG_OFFSET, offset)
                            putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, arrayOf(MediaStore.Images.ImageColumns.DATE_TAKEN))
                        }
                        cursor = contentResolver.query(cursorUri, arrayOf(MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA),
                            queryArgs, null)
                    }
                    // Type 1, recents, lists every image newest first through the descending sort
                    // direction.
                    albumItem!!.albumType == 1 -> {
                        val queryArgs = Bundle().apply {
                            putInt(ContentResolver.QUERY_ARG_LIMIT, 20)
                            putInt(ContentResolver.QUERY_ARG_OFFSET, offset)
                            putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, arrayOf(MediaStore.Images.ImageColumns.DATE_TAKEN))
                            putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)
                        }
                        cursor = contentResolver.query(cursorUri, arrayOf(MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA),
                            queryArgs, null)
                    }
                    else -> {
                        // Any other type restricts rows to the album's bucket id, still oldest
                        // first.
                        val queryArgs = Bundle().apply {
                            putInt(ContentResolver.QUERY_ARG_LIMIT, 20)
                            putInt(ContentResolver.QUERY_ARG_OFFSET, offset)
                            putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, arrayOf(MediaStore.Images.ImageColumns.DATE_TAKEN))
                            putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "${MediaStore.Images.ImageColumns.BUCKET_ID}=?")
                            putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, arrayOf(albumItem.bucketId))
                        }
                        cursor = contentResolver.query(cursorUri, arrayOf(MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA),
                            queryArgs, null)
                    }
                }
            } else {
                // Older platforms get the same three cases, with paging done by appending LIMIT
                // and OFFSET to the sort-order string.
                when {
                    albumItem == null || (albumItem != null && albumItem!!.albumType == 0) -> {
                        cursor = contentResolver.query(cursorUri, arrayOf(MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA),
                            null, null,
                            MediaStore.Images.ImageColumns.DATE_TAKEN +
                                    " LIMIT " + 20 + " OFFSET " + offset)
                    }
                    albumItem!!.albumType == 1 -> {
                        cursor = contentResolver.query(cursorUri, arrayOf(MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA),
                            null, null,
                            MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC" +
                                    " LIMIT " + 20 + " OFFSET " + offset)
                    }
                    else -> {
                        cursor = contentResolver.query(cursorUri, arrayOf(MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA),
                            MediaStore.Images.Media.BUCKET_ID + " =?", arrayOf(albumItem.bucketId),
                            MediaStore.Images.ImageColumns.DATE_TAKEN +
                                    " LIMIT " + 20 + " OFFSET " + offset)
                    }
                }
            }
            // The early return skips an empty cursor; otherwise each row's DATA path becomes a
            // gallery ImageItem, and doWhile closes the cursor afterwards.
            cursor?.run {
                if (isAfterLast) {
                    return@run
                }
                doWhile { imagesFilePath.add(ImageItem(this.getString(this.getColumnIndex(MediaStore.Images.ImageColumns.DATA)), ImageSource.GALLERY, 0)) }
            }
        } finally {
            // Closes the cursor only when doWhile did not, such as when iteration never started or
            // something threw before it.
            if(cursor?.isClosed == false) cursor?.close()
        }
        return imagesFilePath
    }

    /**
     * Moves to the first row, runs action once per row until moveToNext fails, and closes the
     * cursor through use even if action throws; an empty cursor runs action zero times.
     */
    private fun Cursor.doWhile(action: () -> Unit) {
        use {
            if (moveToFirst()) {
                do {
                    action()
                } while (moveToNext())
            }
        }
    }

    fun loadAlbumImagesCount(albumItem: AlbumItem?): Int {
        var cursor: Cursor? = null
        try {
            when {
                // Types 0 and 1 both count every image, since recents is a different ordering of
                // the same rows; other types count only the rows of their bucket.
                albumItem == null || (albumItem != null && (albumItem.albumType == 0 || albumItem.albumType == 1)) -> {
                    cursor = contentResolver.query(cursorUri, arrayOf(MediaStore.Images.ImageColumns._ID,
                        MediaStore.Images.ImageColumns.DATA),
                        null, null,
                        "")
                }
                else -> {
                        cursor = contentResolver.query(cursorUri, arrayOf(MediaStore.Images.ImageColumns._ID,
                        MediaStore.Images.ImageColumns.DATA),
                        MediaStore.Images.Media.BUCKET_ID + " =?", arrayOf(albumItem.bucketId),
                        "")
                }
            }
            cursor?.run {
                if (isAfterLast) return@run
            }
            // A null cursor from the resolver yields 0.
            return cursor?.count ?: 0

        }finally {
            if(cursor?.isClosed == false) cursor?.close()
        }
    }


}
