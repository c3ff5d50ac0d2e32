/*
 * Lists the history entries of one maintenance request in a RecyclerView, or shows a no-data label
 * when there are none. onViewCreated reads the id from the arguments and sets the layout manager.
 * It then builds the presenter with a HistoryRepository and fetches at once. The presenter pushes
 * results back through setHistoryList and showNoHistoryData. refresh reruns the same fetch.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.WorkOrderHistoryAdapter
import com.eldevo.facilities.models.ModelHistory
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.WrapContentLinearLayoutManager

class HistoryFragment : Fragment(), HistoryContract.View {
    private lateinit var presenter: HistoryContract.Presenter
    /**
     * The presenter receives this value when it is built, so later changes here would not reach
     * it.
     */
    private var maintenanceRequestId: Int = 0
    private lateinit var adapter: WorkOrderHistoryAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.new_fragment_history,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            maintenanceRequestId = it.getInt("maintenanceRequestId")
        }
        // Set before fetchHistories runs, because that call installs the adapter synchronously.
        requireView().findViewById<RecyclerView>(R.id.rvWorkOrderHistory).layoutManager =
            WrapContentLinearLayoutManager(requireActivity())
        presenter =
            HistoryPresenterImpl(this, maintenanceRequestId, HistoryRepository())
        presenter.fetchHistories()
    }

    override fun setHistoryList(histories: List<ModelHistory>) {
        // Builds a new adapter on every call, so refresh replaces the whole list rather than
        // updating it.
        adapter = WorkOrderHistoryAdapter(histories)
        requireView().findViewById<RecyclerView>(R.id.rvWorkOrderHistory).adapter = adapter
    }

    override fun showNoHistoryData(isShow: Boolean) {
        requireView().findViewById<EFTextView>(R.id.tvNoHistoryData).visibility =
            if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Needs onViewCreated to have run first, because it uses the lateinit presenter.
     */
    override fun refresh() {
        presenter.fetchHistories()
    }

    companion object {
        fun getInstance(bundle: Bundle): HistoryFragment {
            val historyFragment = HistoryFragment()
            historyFragment.arguments = bundle
            return historyFragment
        }
    }
}
