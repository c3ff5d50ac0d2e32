/*
 * Shows smart door codes as rows, each with a device name, a lock/unlock button and a spinner.
 * Binding sets the button label from the code's status, hides the spinner and installs a click
 * handler that passes the row's position and model to the listener. A flag in the companion object
 * is shared by every adapter instance. It is set when a click starts an operation and cleared by
 * notifyItemAt or by constructing a new adapter. Until it is cleared, clicks on other rows do not
 * show their spinner.
 */
package com.eldevo.facilities.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.R
import com.eldevo.facilities.models.ModelSmartDoorCode
import com.eldevo.facilities.models.SmartDoorCodeDao
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.getTextFromResourceId

class SmartDoorCodeAdapter(private val doorCodes: List<ModelSmartDoorCode>,
                           private val doorCodeClickListener: SmartDoorCodeClickListener) : RecyclerView.Adapter<SmartDoorCodeAdapter.ViewHolder>() {

    init {
        // The flag lives in the companion object, so without this reset a value left set by an
        // earlier adapter would carry over to this one.
        isLockUnLockIsInProgress = false
    }

    companion object {
        /**
         * There is one copy for the whole process, read and written by every row of every adapter.
         */
        var isLockUnLockIsInProgress: Boolean = false
    }

    interface SmartDoorCodeClickListener {
        fun onDoorCodeButtonClick(position: Int, modelSmartDoorCode: ModelSmartDoorCode)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvDoorCode: TextView = itemView.findViewById(R.id.txtDoorCode)
        private val btnDoorUnLock: Button = itemView.findViewById(R.id.btnDoorUnLock)
        private val loadingSpinner: ProgressBar = itemView.findViewById(R.id.loadingSpinner)

        fun showDeviceName(deviceName: String) {
            tvDoorCode.text = deviceName
        }

        fun setButtonText(modelSmartDoorCode: ModelSmartDoorCode?) {
            // A null model leaves the label unchanged. So does a status matching neither constant,
            // which keeps whatever text the recycled view last held. A LOCKED status shows the
            // unlock label, offering the opposite action.
            modelSmartDoorCode?.let { entity ->
                if (entity.status.equals(SmartDoorCodeDao.Status.LOCKED.status)) btnDoorUnLock.text =
                    getTextFromResourceId(R.string.unlock)
                else if (entity.status.equals(SmartDoorCodeDao.Status.UNLOCKED.status)) btnDoorUnLock.text =
                    getTextFromResourceId(R.string.lock)
            }
        }

        fun onDoorCodeClick(
            position: Int,
            modelSmartDoorCode: ModelSmartDoorCode,
            doorCodeClickListener: SmartDoorCodeClickListener
        ) {
            // Setting the listener replaces any earlier one on a recycled view, so a click reports
            // the position and model from the latest bind.
            btnDoorUnLock.setOnClickListener {
                // Only a click made while idle and online sets the flag, shows the spinner and
                // disables the button. The listener below is called on every click either way.
                if (!isLockUnLockIsInProgress && itemView.context.checkInternetConnection()) {
                    isLockUnLockIsInProgress = true
                    showProgress(true)
                }
                doorCodeClickListener.onDoorCodeButtonClick(
                    position,
                    modelSmartDoorCode
                )
            }
        }

        /**
         * The spinner's visibility and the button's enabled state are always opposite, so a row in
         * progress cannot be clicked again.
         */
        fun showProgress(isShow: Boolean) {
            loadingSpinner.visibility = if (isShow) View.VISIBLE else View.GONE
            btnDoorUnLock.isEnabled = !isShow
            if (isShow) loadingSpinner.animate()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_door_code, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = doorCodes.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val code = doorCodes[position]
        holder.showDeviceName(code.deviceName)
        holder.setButtonText(code)
        // This clears a spinner left showing on a recycled view that was mid-operation when it
        // scrolled away.
        holder.showProgress(false)
        holder.onDoorCodeClick(position, code, doorCodeClickListener)
    }

    /**
     * Rebinding the row hides its spinner and re-enables its button through onBindViewHolder.
     * Clearing the flag at the same time lets the next click start a new operation.
     */
    fun notifyItemAt(position: Int) {
        notifyItemChanged(position)
        isLockUnLockIsInProgress = false
    }

}
