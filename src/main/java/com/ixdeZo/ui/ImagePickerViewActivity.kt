/*
 * Shows the images of one album in a paged three-column grid, lets the user select some and
 * returns their paths as the activity result. onCreate stores the saved bundle and calls setUp.
 * setUp gets a PickerViewModel, either restores its saved state or binds the intent extras, fills
 * the adapter, then subscribes to the view model's LiveData and attaches a paging scroll listener.
 * Scrolling calls loadMoreImages, and each page comes back through mLastAddedImages to addImages.
 * onSaveInstanceState gives the adapter's current list to the view model so a recreated activity
 * can show it again.
 */
package com.ixdeZo.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.ixdeZo.GalleryPicker
import com.ixdeZo.R
import com.ixdeZo.adapters.ImagesAdapter
import com.ixdeZo.adapters.ItemClickListener
import com.ixdeZo.adapters.LoadMoreListener
import com.ixdeZo.dataSource.model.AlbumItem
import com.ixdeZo.dataSource.model.ImageItem
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.activity_image_picker_view.*

class ImagePickerViewActivity : AppCompatActivity(), LoadMoreListener.OnLoadMoreListener, ItemClickListener {

    private var mImagesAdapter: ImagesAdapter? = null
    internal lateinit var mainViewModel: PickerViewModel
    private var loadMoreListener: LoadMoreListener? = null
    // Kept so that setUp, which takes no parameters, can tell a recreation from a fresh start.
    private var savedInstanceState: Bundle? = null
    // Set in setUp before setImagesAdapter runs, which reads it to decide whether to show the
    // restored images.
    private var isSaveState = false

        // Runs at construction, before onCreate inflates a layout, so vector drawables can be
        // loaded from resources during inflation.
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_image_picker_view)
            this.savedInstanceState = savedInstanceState
            GalleryPicker.setActivityDetail(this)
            setUp()
        }

    private fun goToListScreen() {
        // Finishes the album list activity held by GalleryPicker, if there is one, then opens the
        // list screen with this activity's own intent.
        if (GalleryPicker.activityList != null) GalleryPicker.activityList?.finish()
        ImagePickerActivity.startActivityForList(this, this.intent)
    }

    private fun setUp() {
        mainViewModel = ViewModelProvider(
            this, SavedStateViewModelFactory(
                application,
                this
            )
        ).get(PickerViewModel::class.java)
        // Called before the saved state is loaded or the extras are bound.
        mainViewModel.init(contentResolver)
        if (savedInstanceState != null) {
            isSaveState = true
            mainViewModel.loadSaveState()
        } else
            mainViewModel.bindArguments(intent.extras)
        // Must follow the branch above, because setImagesAdapter reads isSaveState.
        setImagesAdapter()

        btAdd.setOnClickListener { sendResults() }
        // The cast to a non-null AlbumItem throws if the intent has no "album" extra; both
        // starters in the companion object always add one.
        val album = intent.getParcelableExtra<Parcelable>("album") as AlbumItem
        setAlbumsAdapter(album)
        tvAlbum.setOnClickListener {
            goToListScreen()
        }
        ivBack.setOnClickListener { onBackPressed() }
    }

    private fun setAlbumsAdapter(albumItem: AlbumItem) {
        tvAlbum.text = albumItem.name
        tvTitle.text = resources.getString(R.string.select_photos)
        mainViewModel.onAlbumChanged(albumItem)
        mImagesAdapter?.images?.clear()
        mImagesAdapter?.notifyDataSetChanged()
    }

    private fun setImagesAdapter() {
        mImagesAdapter = ImagesAdapter(this)
        // Despite its name, this is the grid layout manager that gives three columns.
        val mSpacingItemGridDecoration = GridLayoutManager(this, 3)

        _rv_images.layoutManager = mSpacingItemGridDecoration
        _rv_images.setHasFixedSize(true)
        mImagesAdapter?.images = ArrayList()
        // Restored images are used only when recreating and the saved list is not empty; otherwise
        // dumpImagesList is used.
        mImagesAdapter?.images?.addAll (
            if (isSaveState && mainViewModel.getSaveStateImages().isNullOrEmpty().not())
                mainViewModel.getSaveStateImages()
            else
                mainViewModel.dumpImagesList
        )
        // addAll has already copied the elements, so clearing the saved list leaves the adapter's
        // list intact.
        mainViewModel.getSaveStateImages().clear()

        _rv_images.adapter = mImagesAdapter
        observe()
        setLoadMoreListener()
    }
    override fun onItemClicked(position: Int) {
        mainViewModel.setImageSelection(position, mImagesAdapter?.images)
    }

    private fun observe() {
        mainViewModel.mLastAddedImages.observe(this) { list ->
            addImages(list)
        }
        mainViewModel.mImagesCount.observe(this) { count ->
            tvCount.visibility = if (count > 0) {
                tvCount.text = String.format(resources.getString(if (count > 1) R.string.photos_count else R.string.photo_count), count)
                View.VISIBLE
            } else {
                tvNoImages.text = String.format(resources.getString(R.string.photo_count), 0)
                View.GONE
            }
            tvNoImages.visibility = if (count > 0) View.GONE else View.VISIBLE
        }
        mainViewModel.mNotifyPosition.observe(this) { position -> mImagesAdapter?.notifyItemChanged(position) }
        mainViewModel.mNotifyInsert.observe(this) { mImagesAdapter?.notifyDataSetChanged() }
        mainViewModel.mDoneValue.observe(this) { value ->
            btAdd.visibility = if (value > 0) {
                btAdd.text = String.format(
                    resources.getString(
                        if (value > 1) R.string.add_photos
                        else R.string.add_photo
                    ), value
                )
                View.VISIBLE
            } else View.GONE
        }

        mainViewModel.showOverLimit.observe(this) { showLimitMsg() }
    }

    private fun addImages(newImages: ArrayList<ImageItem>?) {
        // Clears the finished flag first, so a non-empty page can reopen paging after an empty
        // one.
        loadMoreListener?.setFinished(false)
        if (newImages.isNullOrEmpty()) {
            loadMoreListener?.setFinished()
            loadMoreListener?.setLoaded()
            return
        }
        // Taken before appending so the range insert starts at the old end; 40 existing images and
        // 20 new ones notify positions 40 to 59.
        val position = mImagesAdapter?.images?.size ?: 0
        // A page with fewer than 20 images is the last one
        if (newImages.size < 20) {
            loadMoreListener?.setFinished()
        }
        // Page 0 replaces the whole list with the received one; later pages are appended.
        if (mainViewModel.mPage == 0) {
            mImagesAdapter?.images = newImages
            mImagesAdapter?.notifyDataSetChanged()
        } else {
            mImagesAdapter?.images?.addAll(newImages)
            mImagesAdapter?.notifyItemRangeInserted(position, newImages.size)
        }
        loadMoreListener?.setLoaded()
    }



    private fun setLoadMoreListener() {
        // Removes the previous listener so repeated calls never leave two of them attached.
        if (loadMoreListener != null) {
            _rv_images.removeOnScrollListener(loadMoreListener!!)
        }
        // The cast relies on the GridLayoutManager that setImagesAdapter installs.
        loadMoreListener = LoadMoreListener(_rv_images.layoutManager as GridLayoutManager)
        loadMoreListener?.onLoadMoreListener = this
        _rv_images.addOnScrollListener(loadMoreListener!!)
    }

    override fun onLoadMore() = mainViewModel.loadMoreImages()



    private fun sendResults() {
        // Finishes the list activity as well, so both screens close when the result is sent.
        if(GalleryPicker.activityList!=null) GalleryPicker.activityList?.finish()
        val dataList = mainViewModel.selectedPaths
        Intent().apply {
            putExtra("images", dataList)
            setResult(Activity.RESULT_OK, this)
        }
        finish()
    }

    private fun showLimitMsg() {
        Snackbar.make(_v_rootView, R.string.over_limit_msg, Snackbar.LENGTH_LONG).show()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // mainViewModel is lateinit and is assigned only in setUp; this check prevents reading it
        // uninitialized, which would throw.
        if (::mainViewModel.isInitialized) {
            mainViewModel.setSaveStateImages(mImagesAdapter?.images ?: ArrayList())
            mainViewModel.saveState()
        }
        super.onSaveInstanceState(outState)
    }

    companion object {

        const val EXTRA_LIMIT = "limit"

        fun startActivityForResult(fragment: Fragment, requestCode: Int, intent: Intent) {
            // The !! throws if the fragment has no context, so the fragment must be attached.
            intent.setClass(fragment.context!!, ImagePickerViewActivity::class.java)
            // Assigning flags replaces any flags the caller had already set on the intent.
            intent.flags = Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS
            val resources = GalleryPicker.resources
            val album = resources.getString(R.string.all_images)
            // Opens on an album named by the all_images string, built with fixed values.
            intent.putExtra("album", AlbumItem(album, 0, "0", ""))
            fragment.startActivityForResult(intent, requestCode)
        }

        /**
         * Same setup as the fragment version, but launched from an activity.
         */
        fun startActivityForResult(activity: Activity, requestCode: Int, intent: Intent) {
            intent.setClass(activity, ImagePickerViewActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS
            val resources = GalleryPicker.resources
            val album = resources.getString(R.string.all_images)
            intent.putExtra("album", AlbumItem(album, 0, "0", ""))
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
