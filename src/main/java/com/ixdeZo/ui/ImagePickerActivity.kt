/*
 * Shows the album list: the albums load on the IO dispatcher, are ordered and handed to AlbumList,
 * and a tap opens that album in the image grid, which takes over the pending result. The screen
 * also registers itself with GalleryPicker, giving it its resources and setting itself as
 * activityList, and undoes the latter on destroy.
 */
package com.ixdeZo.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixdeZo.GalleryPicker
import com.ixdeZo.R
import com.ixdeZo.adapters.AlbumList
import com.ixdeZo.dataSource.ImagesDataSource
import com.ixdeZo.dataSource.model.AlbumItem
import kotlinx.android.synthetic.main.activity_image_picker_albums.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The album list. All images and Recents come first, then a header and the device's albums by
 * name. A tapped album opens in ImagePickerViewActivity, which takes over the pending result.
 */
class ImagePickerActivity : AppCompatActivity() {

    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_picker_albums)
        GalleryPicker.setActivityDetail(this)
        GalleryPicker.activityList = this
        rvAlbums.layoutManager = LinearLayoutManager(this)
        scope.launch {
            val albums = withContext(Dispatchers.IO) { ImagesDataSource(contentResolver).loadAlbums() }
            val list = ArrayList<AlbumItem>()
            // Albums other than buckets sort by albumType, so all images (0) come before Recents
            // (1).
            list.addAll(albums.filter { it.albumType != 2 }.sortedBy { it.albumType })
            // Buckets sort on the lowercased name, so "beach" comes before "Birthday" rather than
            // after it.
            val buckets = albums.filter { it.albumType == 2 }.sortedBy { it.name.lowercase() }
            if (buckets.isNotEmpty()) {
                // The header gets albumType -1 so AlbumList draws it with the header layout; it is
                // added only when buckets exist, so no heading stands over an empty section.
                list.add(AlbumItem(getString(R.string.picker_albums), -1, "", ""))
                list.addAll(buckets)
            }
            rvAlbums.adapter = AlbumList(this@ImagePickerActivity, list) { openAlbum(it) }
        }
    }

    private fun openAlbum(albumItem: AlbumItem) {
        // Copying this screen's intent carries its extras, such as the limit, on to the grid.
        Intent(intent).apply {
            setClass(this@ImagePickerActivity, ImagePickerViewActivity::class.java)
            putExtra("album", albumItem)
            // With FORWARD_RESULT the grid answers whoever started this screen for a result;
            // finish then takes the list off the back stack.
            flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
            startActivity(this)
        }
        finish()
    }

    override fun onDestroy() {
        // Cancelling the scope stops a load still running, so its result never reaches rvAlbums
        // after destroy.
        scope.cancel()
        // A newer list screen may already have registered itself; only this instance clears the
        // field.
        if (GalleryPicker.activityList == this) GalleryPicker.activityList = null
        super.onDestroy()
    }

    companion object {

        /**
         * Opens the album list in place of activity, passing on its extras and its pending result.
         */
        fun startActivityForList(activity: Activity, intent: Intent) {
            // The caller's own intent is reused, so its extras go along to the list.
            intent.setClass(activity, ImagePickerActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
            activity.startActivity(intent)
            activity.finish()
        }
    }
}
