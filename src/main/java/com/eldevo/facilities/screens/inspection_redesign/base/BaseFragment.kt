package com.eldevo.facilities.screens.inspection_redesign.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * Inheriting from this fragment inflates layoutResourceId as the fragment's view, the same way
 * InspectionBaseActivity sets its layout.
 */
abstract class BaseFragment : Fragment() {

    @get:LayoutRes
    protected abstract var layoutResourceId: Int

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(layoutResourceId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated()
    }

    /**
     * Will be called after the view is inflated from layoutResourceId, so requireView() can be used
     * here.
     */
    abstract fun onViewCreated()
}
