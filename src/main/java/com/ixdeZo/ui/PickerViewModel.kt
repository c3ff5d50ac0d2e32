package com.ixdeZo.ui

import android.app.Application
import android.content.ContentResolver
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import com.ixdeZo.dataSource.ImagesDataSource
import com.ixdeZo.dataSource.model.AlbumItem
import com.ixdeZo.dataSource.model.ImageItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads the chosen album 20 images at a time and keeps the picked paths, at most limit of them.
 */
class PickerViewModel(application: Application, private val state: SavedStateHandle) :
    AndroidViewModel(application) {

    private lateinit var imagesDataSource: ImagesDataSource
    private var albumItem: AlbumItem? = null
    private var limit = Int.MAX_VALUE
    private val scope = MainScope()
    private var loadJob: Job? = null
    private var saveStateImages = ArrayList<ImageItem>()
    private val selectedImages = ArrayList<String>()

    /** The page last loaded; 0 is the first page of the album. */
    var mPage = 0

    /** Every image loaded so far from the current album. */
    val dumpImagesList = ArrayList<ImageItem>()

    val mLastAddedImages = MutableLiveData<ArrayList<ImageItem>>()
    val mImagesCount = MutableLiveData<Int>()
    val mNotifyPosition = MutableLiveData<Int>()
    val mNotifyInsert = MutableLiveData<Boolean>()
    val mDoneValue = MutableLiveData<Int>()
    val showOverLimit = MutableLiveData<Boolean>()

    /** The picked paths in the order they were picked. */
    val selectedPaths: Array<String>
        get() = selectedImages.toTypedArray()

    fun init(contentResolver: ContentResolver) {
        imagesDataSource = ImagesDataSource(contentResolver)
    }

    fun bindArguments(arguments: Bundle?) {
        limit = arguments?.getInt(ImagePickerViewActivity.EXTRA_LIMIT, limit) ?: limit
    }

    fun getSaveStateImages(): ArrayList<ImageItem> = saveStateImages

    fun setSaveStateImages(images: ArrayList<ImageItem>) {
        saveStateImages = images
    }

    fun saveState() {
        state.set(KEY_LIMIT, limit)
        state.set(KEY_SELECTED, ArrayList(selectedImages))
        state.set(KEY_IMAGES, ArrayList(saveStateImages))
    }

    fun loadSaveState() {
        limit = state.get<Int>(KEY_LIMIT) ?: limit
        state.get<ArrayList<String>>(KEY_SELECTED)?.let {
            selectedImages.clear()
            selectedImages.addAll(it)
        }
        state.get<ArrayList<ImageItem>>(KEY_IMAGES)?.let { saveStateImages = it }
        mDoneValue.value = selectedImages.size
        mNotifyInsert.value = true
    }

    /**
     * Starts the album again from page 0; a page still loading for the previous album is dropped.
     */
    fun onAlbumChanged(albumItem: AlbumItem) {
        this.albumItem = albumItem
        mPage = 0
        dumpImagesList.clear()
        loadJob?.cancel()
        loadJob = scope.launch {
            mImagesCount.value = withContext(Dispatchers.IO) { imagesDataSource.loadAlbumImagesCount(albumItem) }
            loadPage()
        }
    }

    fun loadMoreImages() {
        if (loadJob?.isActive == true) return
        loadJob = scope.launch {
            mPage++
            loadPage()
        }
    }

    private suspend fun loadPage() {
        val images = withContext(Dispatchers.IO) { imagesDataSource.loadAlbumImages(albumItem, mPage) }
        // Images already picked (kept across recreation) show as picked again.
        images.forEach { if (selectedImages.contains(it.imagePath)) it.selected = 1 }
        dumpImagesList.addAll(images)
        mLastAddedImages.value = images
    }

    /**
     * Picks or unpicks the image at position. Picking one more than limit is refused and
     * showOverLimit tells the screen.
     */
    fun setImageSelection(position: Int, images: ArrayList<ImageItem>?) {
        val item = images?.getOrNull(position) ?: return
        if (item.selected > 0) {
            item.selected = 0
            selectedImages.remove(item.imagePath)
        } else if (selectedImages.size >= limit) {
            showOverLimit.value = true
            return
        } else {
            item.selected = 1
            selectedImages.add(item.imagePath)
        }
        mNotifyPosition.value = position
        mDoneValue.value = selectedImages.size
    }

    override fun onCleared() {
        scope.cancel()
    }

    companion object {
        private const val KEY_LIMIT = "limit"
        private const val KEY_SELECTED = "selected"
        private const val KEY_IMAGES = "images"
    }
}
