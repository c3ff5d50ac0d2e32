/*
 * Lets the user pick one unit or work-order picklist entry from a list, filter it by typing, and
 * hands the pick back to the caller as the activity result. In onCreate, getDataFromIntent first
 * loads the list, either units from the database or a parcelable list from the intent. Then the
 * presenter chooses between the search field and the cancel button, and the adapter shows the
 * rows. Each keystroke filters the full list and builds a fresh adapter. When a row is chosen, the
 * adapter calls returnSelectedData, which stores the item in the result intent and closes the
 * screen.
 */
package com.eldevo.facilities.screens.search

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.EFApplication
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
import com.eldevo.facilities.screens.BaseActivity
import com.eldevo.facilities.utils.EFConstants.SearchDataCategory
import com.eldevo.facilities.utils.closeKeyBoard
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity(), View.OnClickListener, SearchContract.View, SearchAdapter.CallBack {

    // The adapter calls this with the tapped item, so the cast in each branch must match dataType
    // or it throws ClassCastException. Every branch puts the item under "object" in a bundle
    // stored as "Extras" on this activity's own intent, which is then returned with RESULT_OK.
    override fun returnSelectedData(selectedData: Any) {
        when (dataType) {
            SearchDataCategory.UNIT -> {

                var modelUnits = selectedData as ModelUnits

                val bundle = Bundle()
                bundle.putParcelable("object", modelUnits)
                intent.putExtra("Extras", bundle)
                setResult(Activity.RESULT_OK, intent)
            }

            SearchDataCategory.LOCATION -> {

                var modelUnits = selectedData as ModelWorkOrderLocation

                val bundle = Bundle()
                bundle.putParcelable("object", modelUnits)
                intent.putExtra("Extras", bundle)
                setResult(Activity.RESULT_OK, intent)
            }

            SearchDataCategory.CATEGORY -> {

                var modelUnits = selectedData as ModelWorkOrderCategory

                val bundle = Bundle()
                bundle.putParcelable("object", modelUnits)
                intent.putExtra("Extras", bundle)
                setResult(Activity.RESULT_OK, intent)
            }

            SearchDataCategory.PROBLEM -> {

                var modelUnits = selectedData as ModelWorkOrderProblem

                val bundle = Bundle()
                bundle.putParcelable("object", modelUnits)
                intent.putExtra("Extras", bundle)
                setResult(Activity.RESULT_OK, intent)
            }

            SearchDataCategory.PRIORITY -> {

                var modelUnits = selectedData as ModelWorkOrderPriority

                val bundle = Bundle()
                bundle.putParcelable("object", modelUnits)
                intent.putExtra("Extras", bundle)
                setResult(Activity.RESULT_OK, intent)
            }
            SearchDataCategory.PROPERTY -> {

                var modelProperty = selectedData as ModelProperty

                val bundle = Bundle()
                bundle.putParcelable("object", modelProperty)
                intent.putExtra("Extras", bundle)
                setResult(Activity.RESULT_OK, intent)
            }

        }
        // This runs for every dataType, so if no branch matched, the caller gets Android's default
        // cancelled result with no data.
        finish()
    }

    override fun setStatusBarColor(colorCode: Int) {
        window.statusBarColor = colorCode
    }

    override fun showCancelButton(isShow: Boolean) {
        btnCancel.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun showSearchView(isShow: Boolean) {
        llSearch.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    // Items must implement this whenever filtering happens, because the text watcher casts every
    // item in inputDataList to it without checking.
    interface SearchCriteria {
        fun searchString(): String
    }

    companion object {
        /**
         * Callers must use these exact key strings when they fill the launching intent.
         */
        const val SEARCH_KEYWORD = "searchKaeyword"
        const val IS_FROM_FILTER = "isFromFilter"
        const val PROPERTY_LIST = "propertyList"
    }


    // The full, unfiltered list; filtering always starts from it, so clearing the search restores
    // every item.
    private lateinit var inputDataList: List<Any>
    private lateinit var searchAdapter: SearchAdapter
    private lateinit var dataType: SearchDataCategory
    private lateinit var presenter: SearchContract.Presenter
    private var isFromFilter = false
    // Stays -1 unless a UNIT search supplies the extra, and only the first adapter receives it.
    private var searchKeyWord = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EFApplication.currentActivityContext = this
        setContentView(R.layout.activity_search)
        // Gives the lateinit field a value before getDataFromIntent replaces it.
        inputDataList = ArrayList()

        // This must run before the presenter and adapter are built, because both read dataType and
        // the loaded list.
        getDataFromIntent()

        // The presenter's constructor at once shows or hides views by item count, so it must come
        // after setContentView.
        presenter = SearchPresenterImpl(this, inputDataList.size)

        searchAdapter = SearchAdapter(this, dataType, inputDataList, isFromFilter, searchKeyWord)
        rvSearch.layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.divider)
        // Throws if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(drawable!!)
        rvSearch.addItemDecoration(dividerItemDecoration)
        rvSearch.adapter = searchAdapter
        tvCancel.setOnClickListener(this)
        btnCancel.setOnClickListener(this)
        rlSearchBase.setOnClickListener(this)
        tvNoResultFound.setOnClickListener(this)
        btnCancel.isAllCaps = true

        etSearch.addTextChangedListener(object : TextWatcher {

            // One list is reused across keystrokes and cleared each time, so results never pile
            // up.
            val filteredDataList = ArrayList<Any>()

            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // The match is a case-insensitive substring check: typing "ab" keeps an item whose
                // search string is "Lab 2" and one that is "ABC".
                if (charSequence.isNotEmpty()) {
                    filteredDataList.clear()
                    inputDataList.forEach {
                        val searchString = (it as SearchCriteria).searchString()
                        if (searchString.contains(charSequence, true)) {
                            filteredDataList.add(it)
                        }
                    }
                    setListData(filteredDataList)
                } else {
                    setListData(inputDataList)
                }
            }

        })

        // Returning false lets the RecyclerView still scroll and take taps after the keyboard is
        // hidden.
        rvSearch.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                closeKeyBoard()
                return false
            }

        })
    }

    override fun onResume() {
        super.onResume()
        EFApplication.currentActivityContext = this
    }


    override fun onClick(view: View) {
        when (view.id) {
            R.id.tvCancel -> finish()
            R.id.btnCancel -> finish()
            R.id.rlSearchBase -> closeKeyBoard()
        }
    }

    // Builds a new adapter instead of updating the old one, then shows the "no result" text only
    // for an empty list and the list only when it has items.
    private fun setListData(dataList: List<Any>) {
        searchAdapter = SearchAdapter(this, dataType, dataList, isFromFilter)
        rvSearch.adapter = searchAdapter
        tvNoResultFound.visibility = dataList.isEmpty().visibleGone()
        rvSearch.visibility = (!dataList.isEmpty()).visibleGone()
    }

    /**
     *This function will get all the intent data
     */
    private fun getDataFromIntent() {
        // The "dataType" extra is required; if it is missing, the cast of null to a non-null type
        // throws.
        dataType = intent.getSerializableExtra("dataType") as SearchDataCategory
        // Units come from the database, not the intent; other categories arrive as a parcelable
        // list.
        if (dataType == SearchDataCategory.UNIT) {
            inputDataList = emptyList()
            // Defaults to 0 when the caller gives no property.
            val propertyId = intent.getIntExtra("propertyId", 0)
            //Getting filter data from intent
            isFromFilter = intent.getBooleanExtra(IS_FROM_FILTER, isFromFilter)
            searchKeyWord = intent.getLongExtra(SEARCH_KEYWORD, searchKeyWord)
            // In filter mode, a property id list from the intent wins over the single propertyId.
            // Outside filter mode, units come from the property-wide query that has no
            // unit-specific entries.
            val unitList: List<ModelUnits>? = if (isFromFilter) {
                val propertyList = intent.getIntegerArrayListExtra(PROPERTY_LIST)
                if (propertyList != null)
                    UnitDao.fetchAllUnitsFor(propertyList)
                else
                    UnitDao.fetchAllUnitsFor(propertyId) as ArrayList<ModelUnits>
            } else {
                UnitDao.fetchAllUnitsForPropertyWithoutUnitSpecific(propertyId) as ArrayList<ModelUnits>
            }
            unitList?.let {
                // Sorts by building name and unit number; if the query gave null, the list stays
                // empty.
                inputDataList = ArrayList(it.sortedWith(compareBy { unit -> unit.buildingNameAndUnitNumber }))
            }
        } else {
            // Non-unit categories require a "dataList" extra, and the !! throws if it is absent.
            inputDataList = intent.getParcelableArrayListExtra<Parcelable>("dataList")!!
        }
    }

    // Hides the keyboard only when some view has focus, because the window token comes from that
    // view.
    private fun closeKeyBoard() {
        currentFocus?.let {
            this.closeKeyBoard(it.windowToken)
        }
    }
}
