/*
 * Lists assets with their stock on hand and an editable quantity field per row, and writes each
 * typed quantity straight into the bound `Asset.currentValue`. `addAssets` replaces the backing
 * list and redraws it, `isQuantityValid` only rebinds every row, and `getAssets` hands back the
 * same list whose entries hold the entered values. Each view holder keeps its current
 * `TextWatcher`, so a recycled row can drop the old listener before it is rebound to another
 * asset.
 */
package com.eldevo.facilities.adapters

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.R
import com.eldevo.facilities.models.materials.Asset
import com.eldevo.facilities.ui.EFCustomEditText
import com.eldevo.facilities.ui.EFSimpleEditText
import com.eldevo.facilities.ui.EFTextView
import java.util.Locale

class MaterialsQuantityAdapter(
    private val assets: ArrayList<Asset>,
    private val currentPropertyId: Int
) :
    RecyclerView.Adapter<MaterialsQuantityAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_material_quantity, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return assets.size
    }

    /**
     * Clears the list in place and refills it, so the caller's list passed at construction changes
     * too.
     */
    fun addAssets(assetList: List<Asset>) {
        assets.clear()
        assets.addAll(assetList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val asset = assets[position]

        // The first string reads like "/ 12.0 kg", built from `quantityOnHand` and `unitMeasure`.
        holder.setLocationName("/ ${asset.quantityOnHand} ${asset.unitMeasure}", asset.propertyName)

        with(holder.etQuantity) {
            isAlwaysFocused = true
            focusView()
            val editText = findViewById<EFCustomEditText>(R.id.editText)
            editText.inputType = InputType.TYPE_CLASS_NUMBER
            editText.filters = arrayOf(InputFilter.LengthFilter(7))
            editText.imeOptions = EditorInfo.IME_ACTION_DONE
            // The old watcher is removed before `setText`, so filling the field for this asset
            // does not write its value into the asset the recycled row showed before; the new
            // watcher is added only after `setText` for the same reason.
            holder.quantityWatcher?.let { editText.removeTextChangedListener(it) }
            // A value of 0f shows an empty field, and any other value uses two decimals, e.g. 3f
            // becomes "3.00"; `Locale.US` keeps the dot separator.
            editText.setText(if (asset.currentValue != 0f) String.format(Locale.US, "%.2f", asset.currentValue) else "")
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int, count: Int, after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int, before: Int, count: Int
                ) {
                    // Empty text, or text equal to the `quantity` string resource, stores 0f; any
                    // other text is parsed as a float and clears the field's error state.
                    val enteredValue = if (s.length > 0 &&
                        s != holder.context.getString(R.string.quantity)
                    ) {
                        holder.etQuantity.showErrorToView(false)
                        s.toString().toFloat()
                    } else 0f
                    asset.currentValue = enteredValue
                }

                override fun afterTextChanged(s: Editable?) {
                }
            }
            holder.quantityWatcher = watcher
            editText.addTextChangedListener(watcher)
        }
    }

    /**
     * Only calls `notifyDataSetChanged`, which rebinds every row from the current asset values.
     */
    fun isQuantityValid() {
        notifyDataSetChanged()
    }

    /**
     * Returns the live backing list, not a copy.
     */
    fun getAssets(): List<Asset> {
        return assets
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvQuantityWithUnit = itemView.findViewById<EFTextView>(R.id.tvQuantityUnit)
        private val tvPropertyName = itemView.findViewById<EFTextView>(R.id.tvPropertyName)
        val etQuantity = itemView.findViewById<EFSimpleEditText>(R.id.edQuantity)
        /**
         * Holds the listener attached during the last bind, so the next bind can remove it.
         */
        var quantityWatcher: TextWatcher? = null
        val context: Context
            get() = itemView.context

        fun setLocationName(qty: String, locationName: String) {
            tvQuantityWithUnit.text = qty
            tvPropertyName.text = locationName
        }
    }
}
