/*
 * Shows a full-screen searchable list dialog for picking one unit, location, category, problem,
 * priority or property. For UNIT it loads its own units from UnitDao; for other categories it uses
 * the list passed in. The list is shown through a SearchAdapter in a RecyclerView and refiltered
 * on every keystroke by rebuilding the adapter. A tapped item comes back through
 * returnSelectedData, which packs it into a Bundle for the caller's SDialogCallBack.
 */
package com.eldevo.facilities.screens.searchDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.SearchAdapter
import com.eldevo.facilities.extensions.visibleGone
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.unit.ModelUnits
import com.eldevo.facilities.models.unit.UnitDao
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderCategory
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderLocation
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderPriority
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderProblem
import com.eldevo.facilities.screens.search.SearchActivity
import com.eldevo.facilities.screens.search.SearchContract
import com.eldevo.facilities.screens.search.SearchPresenterImpl
import com.eldevo.facilities.utils.EFConstants

import kotlinx.android.synthetic.main.activity_search.*

class SearchDialog(
    context: Context,
    var dataType: EFConstants.SearchDataCategory,
    var propertyId: Int = 0,
    var isFromFilter: Boolean = false,
    var searchKeyWord: Long = -1,
    var ModelUnits: ArrayList<ModelUnits> = ArrayList(),
    val propertyList: ArrayList<Int>? = null,
    var inputDataList: List<Any> = ArrayList(),
    val sDialogCallBack: SDialogCallBack,
    val theme: Int = android.R.style.Theme_Translucent_NoTitleBar
) : Dialog(context, theme),
    SearchContract.View, SearchAdapter.CallBack {

    // Created in setupView after the input list is final, because it is given that list's size.
    private lateinit var presenter: SearchContract.Presenter
    // Replaced by a new adapter on every text change in setListData, so don't keep a long-lived
    // reference to it.
    private lateinit var searchAdapter: SearchAdapter

    // Casts the item according to dataType and stores it under the single key "object", so the
    // receiver must know which category it asked for to read it back. An item of the wrong type
    // throws ClassCastException. The dialog does not dismiss itself here; the callback receives it
    // and decides.
    override fun returnSelectedData(selectedData: Any) {
        val bundle = Bundle()
        when (dataType) {
            EFConstants.SearchDataCategory.UNIT -> {
                bundle.putParcelable("object", selectedData as ModelUnits)
            }
            EFConstants.SearchDataCategory.LOCATION -> {
                bundle.putParcelable("object", selectedData as ModelWorkOrderLocation)
            }
            EFConstants.SearchDataCategory.CATEGORY -> {
                bundle.putParcelable("object", selectedData as ModelWorkOrderCategory)
            }
            EFConstants.SearchDataCategory.PROBLEM -> {
                bundle.putParcelable("object", selectedData as ModelWorkOrderProblem)
            }
            EFConstants.SearchDataCategory.PRIORITY -> {
                bundle.putParcelable("object", selectedData as ModelWorkOrderPriority)
            }
            EFConstants.SearchDataCategory.PROPERTY -> {
                bundle.putParcelable("object", selectedData as ModelProperty)
            }
        }

        sDialogCallBack.onSelect(bundle, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before setContentView. setupView must follow setContentView because the
        // synthetic view references only resolve once the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_search)
        setupView()
        setupClickListeners()
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, once the window exists, to stretch the translucent dialog over the
        // whole screen instead of its default size.
        window?.setLayout(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
    }

    private fun setupView() {
        // Must come first: for UNIT it replaces inputDataList, which both the presenter and the
        // adapter read.
        getDataFromIntent()
        presenter = SearchPresenterImpl(this, inputDataList.size)

        searchAdapter = SearchAdapter(this, dataType, inputDataList, isFromFilter, searchKeyWord)
        rvSearch.layoutManager = LinearLayoutManager(context)
        val itemDecorator = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // A missing divider drawable throws instead of leaving the list without dividers.
        itemDecorator.setDrawable(
            ContextCompat.getDrawable(this.context, R.drawable.divider)
                ?: throw NullPointerException()
        )
        rvSearch.addItemDecoration(itemDecorator)
        rvSearch.adapter = searchAdapter
        btnCancel.isAllCaps = true
        etSearch.addTextChangedListener(object : TextWatcher {
            // Reused for every query; cleared before each new filter pass
            val filteredDataList: MutableList<Any> = ArrayList()

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s ?: throw NullPointerException()
                // Matching is a case-insensitive substring test on each item's searchString(), so
                // every item must implement SearchActivity.SearchCriteria. For example, typing
                // "b2" keeps an item whose string is "Block B2 Unit 4". Clearing the field shows
                // the full input list again.
                if (s.isNotEmpty()) {
                    filteredDataList.clear()
                    for (data in inputDataList) {
                        if ((data as SearchActivity.SearchCriteria).searchString()
                                .contains(s, true)
                        ) {
                            filteredDataList.add(data)
                        }
                    }
                    setListData(filteredDataList)
                } else {

                    setListData(inputDataList)
                }
            }
        })

        rvSearch.setOnTouchListener { _, _ ->
            closeKeyBoard()
            // Returning false leaves the touch unconsumed, so the list still scrolls and item
            // clicks still fire.
            false
        }
    }

    private fun setupClickListeners() {
        tvCancel.setOnClickListener {
            dismiss()
        }

        btnCancel.setOnClickListener {
            dismiss()
        }

        // Swallows clicks on the background so they do nothing
        rlSearchBase.setOnClickListener {
        }

        tvNoResultFound.setOnClickListener {
            closeKeyBoard()
        }
    }

    // Each call builds a fresh adapter over the given list. It toggles the empty-state text and
    // the list so exactly one of them is visible.
    private fun setListData(dataList: List<Any>) {
        searchAdapter = SearchAdapter(this, dataType, dataList, isFromFilter)
        rvSearch.adapter = searchAdapter
        tvNoResultFound.visibility = dataList.isEmpty().visibleGone()
        rvSearch.visibility = dataList.isNotEmpty().visibleGone()
    }

    // SearchContract.View hook; GONE removes the button from the layout rather than only hiding
    // it.
    override fun showCancelButton(isShow: Boolean) {
        btnCancel.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    private fun getDataFromIntent() {
        // Only the UNIT category loads its own data; every other category keeps the list given to
        // the constructor.
        if (dataType == EFConstants.SearchDataCategory.UNIT) {
            var unitList: List<ModelUnits>?
            if (isFromFilter) {
                unitList = if (propertyList != null) {
                    UnitDao.fetchAllUnitsFor(propertyList)
                } else {
                    UnitDao.fetchAllUnitsFor(propertyId) as ArrayList<ModelUnits>
                }
            } else {
                unitList = UnitDao.fetchAllUnitsForPropertyWithoutUnitSpecific(propertyId) as ArrayList<ModelUnits>
            }

            // A null result becomes an empty list; otherwise the units are sorted ascending by
            // buildingNameAndUnitNumber before being shown.
            if (unitList == null) {
                unitList = emptyList()
            } else {
                unitList = ArrayList(
                    unitList
                        .sortedWith(compareBy { unitModel -> unitModel.buildingNameAndUnitNumber })
                )
            }
            inputDataList = unitList
        }
    }

    private fun closeKeyBoard() {
        currentFocus
    }

    override fun setStatusBarColor(colorCode: Int) {
    }

    override fun showSearchView(isShow: Boolean) {
        llSearch.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    // Implemented by the caller to receive the chosen item's Bundle and the dialog that produced
    // it.
    interface SDialogCallBack {
        fun onSelect(bundle: Bundle, dialog: Dialog)
    }
}
