package com.ixdeZo

import com.eldevo.facilities.AppHost
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Looper
import android.provider.MediaStore
import android.provider.MediaStore.Images.ImageColumns
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixdeZo.adapters.AlbumList
import com.ixdeZo.ui.ImagePickerActivity
import com.ixdeZo.ui.ImagePickerViewActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

/** J110: pick photos from the device's albums, up to the limit, back to the screen that asked. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImagePickerTest {

    @Test
    fun picksPhotosFromAnAlbumUpToTheLimit() {
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val camera = (1..11).map { "/sdcard/DCIM/Camera/IMG_$it.jpg" }
        camera.forEachIndexed { i, path -> resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image(path, "11", "Camera", 1000L + i)) }
        listOf("/sdcard/Download/a.jpg", "/sdcard/Download/b.jpg").forEach {
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image(it, "22", "Download", 5000L))
        }

        // The attachment screen asks for photos as the app's screens do.
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        GalleryPicker().limit(10).requestCode(30).withFragment(host.screen).show()
        val request = shadowOf(host).peekNextStartedActivityForResult()
        val grid = Robolectric.buildActivity(ImagePickerViewActivity::class.java, Intent(request.intent)).setup().get()
        waitFor { grid.text(R.id.tvCount) == str(R.string.photos_count, 13) }
        assertEquals(str(R.string.all_images), grid.text(R.id.tvAlbum))

        // Album list: All images and Recents, then the device's albums under a header.
        grid.findViewById<View>(R.id.tvAlbum).let(AppHost::tap)
        val albums = Robolectric.buildActivity(ImagePickerActivity::class.java, shadowOf(grid).nextStartedActivity).setup().get()
        val albumList = albums.findViewById<RecyclerView>(R.id.rvAlbums)
        waitFor { albumList.adapter != null }
        assertEquals(listOf(str(R.string.all_images), str(R.string.recents), str(R.string.picker_albums), "Camera", "Download"), (albumList.adapter as AlbumList).list.map { it.name })
        waitFor { albumList.findViewHolderForAdapterPosition(3) != null }
        albumList.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.layoutLabel).let(AppHost::tap)

        val cameraGrid = Robolectric.buildActivity(ImagePickerViewActivity::class.java, shadowOf(albums).nextStartedActivity).setup().get()
        waitFor { cameraGrid.text(R.id.tvCount) == str(R.string.photos_count, 11) }
        assertEquals("Camera", cameraGrid.text(R.id.tvAlbum))
        val images = cameraGrid.findViewById<RecyclerView>(R.id._rv_images)
        for (position in 0..10) {
            images.scrollToPosition(position)
            waitFor { images.findViewHolderForAdapterPosition(position) != null }
            images.findViewHolderForAdapterPosition(position)!!.itemView.let(AppHost::tap)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The eleventh is refused: the limit message shows and ten stay picked.
        assertEquals(str(R.string.over_limit_msg), cameraGrid.text(com.google.android.material.R.id.snackbar_text))
        assertEquals(str(R.string.add_photos, 10), cameraGrid.text(R.id.btAdd))

        cameraGrid.findViewById<View>(R.id.btAdd).let(AppHost::tap)
        val result = shadowOf(cameraGrid)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // Android hands the result to the screen under the request code it was started with.
        ReflectionHelpers.callInstanceMethod<Unit>(host, "onActivityResult", ClassParameter.from(Int::class.java, request.requestCode),
            ClassParameter.from(Int::class.java, result.resultCode), ClassParameter.from(Intent::class.java, result.resultIntent))
        assertArrayEquals(camera.take(10).toTypedArray(), host.screen.images)
    }

    private fun image(path: String, bucketId: String, bucket: String, taken: Long) = ContentValues().apply {
        put(ImageColumns.DATA, path)
        put(ImageColumns.BUCKET_ID, bucketId)
        put(ImageColumns.BUCKET_DISPLAY_NAME, bucket)
        put(ImageColumns.DATE_TAKEN, taken)
    }

    private fun str(id: Int, vararg args: Any) = String.format(RuntimeEnvironment.getApplication().getString(id), *args)

    private fun Activity.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    /** Lets the main thread run until the picker's background loads have reached the screen. */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not reached")
    }

    class HostActivity : FragmentActivity() {
        val screen = AttachScreen()
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        }
    }

    class AttachScreen : Fragment() {
        var images: Array<String>? = null
        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode == 30 && resultCode == Activity.RESULT_OK) images = data?.getStringArrayExtra("images")
        }
    }

    /** Plays the device's media store: one images table, answering selection, sort, limit and offset. */
    class MediaStoreStandIn : ContentProvider() {
        private lateinit var db: SQLiteDatabase

        override fun onCreate(): Boolean {
            db = SQLiteDatabase.create(null)
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER, bucket_display_name TEXT, datetaken INTEGER)")
            return true
        }

        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insert("images", null, values))

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
            db.query("images", projection, selection, selectionArgs, null, null, sortOrder?.ifEmpty { null })

        override fun query(uri: Uri, projection: Array<out String>?, queryArgs: Bundle?, cancellationSignal: CancellationSignal?): Cursor {
            val args = queryArgs ?: Bundle.EMPTY
            val descending = args.getInt(ContentResolver.QUERY_ARG_SORT_DIRECTION) == ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
            val sort = args.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS)?.joinToString()?.plus(if (descending) " DESC" else "")
            val limit = if (args.containsKey(ContentResolver.QUERY_ARG_LIMIT))
                "${args.getInt(ContentResolver.QUERY_ARG_LIMIT)} OFFSET ${args.getInt(ContentResolver.QUERY_ARG_OFFSET)}" else null
            return db.query("images", projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), null, null, sort, limit)
        }

        override fun getType(uri: Uri): String? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    }
}
