/*
 * Shows a property's material categories and their AP codes and lets the user pick one AP code to
 * return to the caller. The property id arrives as an intent extra, and the view model loads that
 * property's category-to-codes map. Each map the view model publishes is sorted by category name
 * and flattened into header rows and code rows for the list adapter. Typing or pressing the
 * keyboard's search key asks the view model to filter the map, which republishes it through the
 * same path. Tapping a code row puts the chosen ApCode into the result intent and closes the
 * screen.
 */
package com.eldevo.facilities.screens.material.searchmaterial

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DividerItemDecoration
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.SearchMaterialItem
import com.eldevo.facilities.adapters.SearchMaterialListViewType
import com.eldevo.facilities.adapters.SearchMaterialsAdapter
import com.eldevo.facilities.databinding.ActivitySearchMaterialBinding
import com.eldevo.facilities.extensions.visibleGone
import com.eldevo.facilities.models.materials.ApCode
import com.eldevo.facilities.utils.closeKeyBoard
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SearchMaterialActivity : Hilt_SearchMaterialActivity() {

    // region View Model and binding instances
    private lateinit var binding: ActivitySearchMaterialBinding
    private val viewModel: SearchMaterialViewModel by viewModels()
    // endregion

    // region Adapter
    private lateinit var materialAdapter: SearchMaterialsAdapter
    // endregion

    // region instance variables
    var propertyId: Int = 0
    // endregion

    companion object{
        /**
         * Intent extra key holding the property id; a missing extra reads as 0, and then nothing
         * is loaded.
         */
        const val PROPERTY_ID = "propertyId"
        /**
         * Result code passed to setResult when a code is picked, in place of the platform's
         * RESULT_OK.
         */
        const val GET_AP_CODE = 1
        /**
         * Extra key under which the picked ApCode is returned.
         */
        const val AP_CODE = "apCode"
    }

    override fun initializeViewBinding() {
        EFApplication.currentActivityContext = this@SearchMaterialActivity
        propertyId = intent.getIntExtra(PROPERTY_ID, 0)
        binding = DataBindingUtil.setContentView(this@SearchMaterialActivity, R.layout.activity_search_material)
        initUi()
    }

    private fun initUi() {
        binding.toolBar.setNavigationOnClickListener {finish()}

        binding.tvCancel.setOnClickListener {finish()}

        val materialApCodesList = arrayListOf<SearchMaterialItem>()
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(
            ContextCompat.getDrawable(this, R.drawable.divider)!!
        )

        materialAdapter = SearchMaterialsAdapter(materialApCodesList) {
            // putExtra adds to and returns the activity's own launching intent, so the caller gets
            // back its original extras plus the picked code. Code rows carry an ApCode in data.
            val intent = intent.putExtra(AP_CODE, it.data as ApCode)
            setResult(GET_AP_CODE, intent)
            finish()
        }

        binding.rcvMaterials.adapter = materialAdapter
        binding.rcvMaterials.addItemDecoration(itemDecoration)

        binding.etSearch.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs on every keystroke, so the list follows the text as it is typed; clearing the
            // field sends an empty query, and the view model treats that as a request for the full
            // list.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.searchMaterial(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Handles only the IME search action, rerunning the search on the current text and
        // returning true to consume it; any other action returns false so the system handles it.
        binding.etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                viewModel.searchMaterial(binding.etSearch.text.toString())
                return@setOnEditorActionListener true
            }
            false
        }
    }

    override fun observeViewModel() {
        viewModel.materialApCodes.observe(this@SearchMaterialActivity) {
            it?.run {
                // Orders categories by name using plain string order, which is case-sensitive. For
                // example, "Tools" and "Electrical" become the Electrical header and its codes,
                // then the Tools header and its codes.
                val sortedMap = toList().sortedBy { element -> element.first }.toMap()
                val materialApCodesList = arrayListOf<SearchMaterialItem>()
                sortedMap.keys.forEach { category ->
                    materialApCodesList.add(
                        SearchMaterialItem(category, SearchMaterialListViewType.HEADER)
                    )

                    // The lookup uses the unsorted map, so the codes keep the order the view model
                    // stored them in.
                    this[category]?.forEach { code ->
                        materialApCodesList.add(
                            SearchMaterialItem(code, SearchMaterialListViewType.CONTENT)
                        )
                    }
                }


                materialAdapter.addMaterialCategoriesAndApCodes(materialApCodesList)

                // The label and the list get opposite flags, so only one of them depends on
                // whether any header or code row was built.
                binding.tvNoResultFound.visibility = materialApCodesList.isEmpty().visibleGone()
                binding.rcvMaterials.visibility = materialApCodesList.isNotEmpty().visibleGone()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A load happens only when propertyId is non-zero. It is 0 until initializeViewBinding
        // reads the extra, and it stays 0 when the extra is absent.
        if (propertyId != 0) {
            viewModel.getMaterialCategoriesAndApCodes(propertyId)
        }
    }

    /**
     * Hides the keyboard for the focused view; if no view has focus, it does nothing.
     */
    private fun closeKeyBoard() {
        currentFocus?.let { this@SearchMaterialActivity.closeKeyBoard(it.windowToken) }
    }
}
