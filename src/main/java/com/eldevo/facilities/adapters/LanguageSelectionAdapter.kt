/*
 * Lists the company's languages with a tick on the current one, and reports a newly tapped
 * language's locale code to a listener. The selected index is found once in init by matching the
 * preferred code, with "en" as the fallback for an empty code. A tap on a different row changes
 * the selection only when the device is online; otherwise an alert is shown and the tick stays
 * where it was.
 */
package com.eldevo.facilities.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.models.ModelCompanyLocale
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.checkInternetConnection

class LanguageSelectionAdapter(
    private var userPreferredLocaleCode: String,
    private val languages: List<ModelCompanyLocale>,
    private val onLanguageSelectedListener: OnLanguageSelectedListener?
) : RecyclerView.Adapter<LanguageSelectionAdapter.ViewHolder>() {

    /**
     * Holds the index of the ticked row. It stays -1 when no locale code matches, so no row shows
     * a tick.
     */
    private var selectedItem = -1

    init {
        if (userPreferredLocaleCode.isEmpty()) {
            userPreferredLocaleCode = "en"
        }
        // The first matching code wins if the list has duplicates.
        for (index in languages.indices) {
            if (languages[index].localeCode == userPreferredLocaleCode) {
                selectedItem = index
                break
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_language_selection, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return languages.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val language = languages[position]
        holder.tvLanguageName.text = if (language.regionName.isNotEmpty()) String.format(
                "%s (%s)", language.languageName, language.regionName
            ) else language.languageName
        // INVISIBLE rather than GONE keeps the tick's space, so names line up whether or not a row
        // is ticked.
        holder.tickMark.visibility = if (position == selectedItem) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener {
            // Tapping the already ticked row does nothing.
            if (position != selectedItem) {
                val context = holder.itemView.context
                if (context.checkInternetConnection()) {
                    // The listener is told first, then the tick moves. A full refresh is needed so
                    // the old row clears its tick as well.
                    onLanguageSelectedListener?.onLanguageSelect(languages[position].localeCode)
                    selectedItem = position
                    notifyDataSetChanged()
                } else {
                    showNativeAlert(
                        holder.itemView.context,
                        EFApplication.currentActivityContext.getString(R.string.internet_error_message)
                    )
                }
            }
        }
    }

    /**
     * Builds a one-button alert whose neutral button only closes it.
     */
    private fun showNativeAlert(context: Context, message: String) {
        val customNativeAlertDialog = CustomNativeAlertDialog(context, message = message)
        customNativeAlertDialog.neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener {
            override fun onNeutralButtonClick() {
                customNativeAlertDialog.dismissDialog()
            }
        }
        customNativeAlertDialog.showDialog()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvLanguageName: EFTextView
        val tickMark: AppCompatImageView

        init {
            tvLanguageName = itemView.findViewById(R.id.tvLanguageName)
            tickMark = itemView.findViewById(R.id.imageView)
        }
    }

    interface OnLanguageSelectedListener {
        fun onLanguageSelect(langCode: String)
    }
}
