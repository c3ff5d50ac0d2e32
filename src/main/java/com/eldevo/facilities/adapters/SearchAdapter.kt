/*
 * Shows search results of one kind, chosen by a SearchDataCategory fixed at construction: units,
 * work order problems, categories, locations, priorities or properties. The items in dataList are
 * untyped, and onBindViewHolder casts each one to the model class that matches dataType, so the
 * list's contents must match the category or the cast throws ClassCastException. Every row uses
 * the same layout with a main line, a second line and a right icon. Only unit rows use the second
 * line or the icon. Tapping a row returns the raw item through CallBack.returnSelectedData, and
 * the receiver must cast it back.
 */
package com.eldevo.facilities.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.unit.ModelResident
import com.eldevo.facilities.models.unit.ModelUnits
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderCategory
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderLocation
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderPriority
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderProblem
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.getBuildingNameUnitNumberCacheForSearch
import com.eldevo.facilities.utils.propertyNameWithBuildingAndUnit

//General search adapter for units, properties and work order pick lists (problem, category, location, priority)
class SearchAdapter(
    val listener: CallBack,
    dataType: EFConstants.SearchDataCategory,
    dataList: List<Any>,
    isFromFilter: Boolean = false,
    searchKeyWord: Long = -1L
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var dataType = dataType
    private var dataList = dataList
    /**
     * Switches unit rows between filter mode, which shows the full property, building and unit
     * name and ticks the selected unit, and search mode, which shows building and unit plus the
     * resident name.
     */
    val isFromFilter = isFromFilter
    /**
     * Compared against propertyUnitUnitSpaceId in filter mode. For example, 57 highlights only the
     * unit whose id is 57, and the default of -1L leaves every row unhighlighted unless a unit
     * carries that id.
     */
    val searchKeyWord = searchKeyWord

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_searched_data, parent, false)
        )
    }

    /**
     * All rows share one view type, because the list holds a single kind of item.
     */
    override fun getItemViewType(position: Int): Int {
        return dataType.category
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(parent: RecyclerView.ViewHolder, position: Int) {

        when (dataType) {
            EFConstants.SearchDataCategory.UNIT -> {
                val modelUnits = dataList[position] as ModelUnits
                val foreignResidentObj: ModelResident? = modelUnits.foreignResidentObj
                // Filter mode builds the name from the property id as well, and always hides the
                // second line.
                if (isFromFilter) {
                    (parent as ViewHolder).tvDataFirst.text =
                        propertyNameWithBuildingAndUnit(
                            modelUnits.propertyId,
                            modelUnits.buildingName, modelUnits.unitNumber,
                            modelUnits.spaceNumber,
                            modelUnits.unitNumberCache
                        )
                    (parent).tvDataSecond.visibility = View.GONE

                    val rightIcon = parent.ivRight
                    // Highlight the currently selected unit with a tick
                    if (modelUnits.propertyUnitUnitSpaceId == searchKeyWord) {
                        // The background is set in both branches because holders are recycled, so
                        // a reused row would otherwise keep another row's highlight or lose its
                        // own.
                        parent.layoutTop.setBackgroundColor(
                            ContextCompat.getColor(
                                EFApplication.instance,
                                R.color.selego
                            )
                        )
                        rightIcon.visibility = View.VISIBLE
                        // getDrawable can return null, so the tint below is applied only if a
                        // drawable was found.
                        val drawable = ContextCompat.getDrawable(
                            EFApplication.instance,
                            R.drawable.right_tick_red
                        )
                        // SRC_IN keeps the tick's shape and fills it with the green colour.
                        drawable?.colorFilter = PorterDuffColorFilter(
                            ContextCompat.getColor(
                                parent.context,
                                R.color.green
                            ), PorterDuff.Mode.SRC_IN
                        );

                        rightIcon.setImageDrawable(drawable);
                    } else {
                        // Hides the icon so a recycled row does not show a tick left over from a
                        // selected unit.
                        rightIcon.visibility = View.GONE
                        parent.layoutTop.setBackgroundColor(
                            ContextCompat.getColor(
                                EFApplication.instance,
                                R.color.white
                            )
                        )
                    }
                } else {

                    // The text is set only when buildingNameAndUnitNumber is non-null, but it is
                    // built from the building name, unit number, space number and unit number
                    // cache.
                    if (modelUnits.buildingNameAndUnitNumber != null) {
                        (parent as ViewHolder).tvDataFirst.text =
                            getBuildingNameUnitNumberCacheForSearch(
                                modelUnits.buildingName, modelUnits.unitNumber,
                                modelUnits.spaceNumber, modelUnits.unitNumberCache
                            )
                    }
                    // The resident line appears only when a resident object exists and its name is
                    // non-empty. capitalize upper-cases just the first letter.
                    if (foreignResidentObj != null && !foreignResidentObj.residentName.isNullOrEmpty()) {

                        (parent as ViewHolder).tvDataSecond.visibility = View.VISIBLE
                        (parent).tvDataSecond.text =
                            foreignResidentObj.residentName.capitalize()
                    } else {
                        (parent as ViewHolder).tvDataSecond.visibility = View.GONE
                    }
                }
            }
            // The work order pick lists all show one capitalized name and hide the second line.
            EFConstants.SearchDataCategory.PROBLEM -> {
                val problem = dataList[position] as ModelWorkOrderProblem
                (parent as ViewHolder).tvDataFirst.text = problem.problemName.capitalize()
                (parent).tvDataSecond.visibility = View.GONE
            }
            EFConstants.SearchDataCategory.CATEGORY -> {
                val category = dataList[position] as ModelWorkOrderCategory
                (parent as ViewHolder).tvDataFirst.text = category.categoryName.capitalize()
                (parent).tvDataSecond.visibility = View.GONE
            }
            EFConstants.SearchDataCategory.LOCATION -> {
                val location = dataList[position] as ModelWorkOrderLocation
                (parent as ViewHolder).tvDataFirst.text = location.locationName.capitalize()
                (parent).tvDataSecond.visibility = View.GONE
            }
            EFConstants.SearchDataCategory.PRIORITY -> {
                val priority = dataList[position] as ModelWorkOrderPriority
                (parent as ViewHolder).tvDataFirst.text = priority.priorityName.capitalize()
                (parent).tvDataSecond.visibility = View.GONE
            }
            // Property names are shown exactly as stored, without capitalizing.
            EFConstants.SearchDataCategory.PROPERTY -> {
                val property = dataList[position] as ModelProperty
                (parent as ViewHolder).tvDataFirst.text = property.propertyName
                (parent).tvDataSecond.visibility = View.GONE
            }
            else -> {
            }
        }


        (parent as ViewHolder).layoutTop.setOnClickListener {
            // The click reads dataList at the position captured at bind time and passes the item
            // back untyped.
            listener.returnSelectedData(dataList[position])
        }
    }


    /**
     * Looks up the row's views once, so each bind reuses them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvDataFirst: EFTextView
        var tvDataSecond: EFTextView
        val layoutTop: RelativeLayout
        var ivRight: AppCompatImageView

        init {
            tvDataFirst = itemView.findViewById(R.id.tvDataFirst)
            tvDataSecond = itemView.findViewById(R.id.tvDataSecond)
            layoutTop = itemView.findViewById(R.id.layout_top)
            ivRight = itemView.findViewById(R.id.ivRight)
        }

        /**
         * Provides the row's own context, which the tick tint uses to resolve its colour.
         */
        val context: Context
            get() = itemView.context
    }

    /**
     * Implemented by the screen that shows the results, to receive the chosen item.
     */
    interface CallBack {
        fun returnSelectedData(selectedData: Any)
    }

}
