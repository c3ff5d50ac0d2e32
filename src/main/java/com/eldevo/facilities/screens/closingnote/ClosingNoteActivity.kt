/*
 * Lets the user write or edit the closing note of a maintenance request and hands it back to the
 * calling screen as an activity result. The activity reads the request id and the mandatory flag
 * from its intent, builds a presenter over a repository, and forwards text edits, the
 * resident-visibility checkbox and button clicks to it. The presenter pushes state back through
 * the View methods below. The note object lives in the presenter, and setResult reads it from
 * there when the screen closes.
 */
package com.eldevo.facilities.screens.closingnote

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.eldevo.facilities.R
import com.eldevo.facilities.screens.BaseActivity
import com.eldevo.facilities.ui.EFBorderLessButton
import com.eldevo.facilities.ui.EFCheckBoxView
import com.eldevo.facilities.ui.EFCustomEditText
import com.eldevo.facilities.ui.EFCustomNote
import com.eldevo.facilities.utils.CustomActivityStack
import com.eldevo.facilities.utils.closeKeyBoard

/*
 *
 * This is Closing Note screen
 *
 */

class ClosingNoteActivity : BaseActivity(), ClosingNoteContract.View, View.OnClickListener {

    /**
     * Read from the intent in onCreate; 0 when the extra is missing.
     */
    private var maintenanceRequestId = 0
    /**
     * Decides whether an empty note blocks saving and whether back and cancel return a result; it
     * becomes true when the extra is absent.
     */
    private var isNoteMandatory = false

    private lateinit var presenter: ClosingNoteContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_closing_note)

        CustomActivityStack.push(this)

        maintenanceRequestId = intent.getIntExtra(MAINTENANCE_REQUEST_ID, 0)
        isNoteMandatory = intent.getBooleanExtra(IS_NOTE_MANDATORY, true)

        presenter = ClosingNotePresenterImpl(this, ClosingNoteRepositoryImpl(), isNoteMandatory)

        // setUpInitialUi must run before onLoad so the text watcher is attached when onLoad writes
        // the old note into the field; in mandatory mode that setText also feeds the note back
        // into the presenter.
        presenter.setUpInitialUi()
        presenter.onLoad(maintenanceRequestId)
    }

    override fun setUpInitialUi(isNoteMandatory: Boolean) {

        (findViewById<View>(R.id.etNoteMessage) as EFCustomNote).focusViews()

        findViewById<View>(R.id.btnCancel).setOnClickListener(this)
        findViewById<View>(R.id.btnSave).setOnClickListener(this)
        findViewById<View>(R.id.parentView).setOnClickListener(this)

        //Keeps the parent from intercepting touches on the comment field.
        findViewById<EFCustomNote>(R.id.etNoteMessage).let {
            it.findViewById<EFCustomEditText>(R.id.etComment).setOnTouchListener(object :
                View.OnTouchListener {
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    findViewById<EFCustomNote>(R.id.etNoteMessage).findViewById<EFCustomEditText>(R.id.etComment).parent.requestDisallowInterceptTouchEvent(
                        true
                    )
                    // Returning false leaves the event unconsumed, so the field's own touch
                    // handling still runs.
                    return false
                }
            })
        }

        // Only in mandatory mode does every edit update the presenter and re-check the save
        // button; otherwise the note is read from the field on save.
        if (isNoteMandatory) {
            findViewById<EFCustomNote>(R.id.etNoteMessage).let {
                it.findViewById<EFCustomEditText>(R.id.etComment)
                    .addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(message: Editable?) {
                            presenter.setClosingNote(message.toString())
                            presenter.validateSaveButton()
                        }

                        override fun beforeTextChanged(
                            p0: CharSequence?,
                            p1: Int,
                            p2: Int,
                            p3: Int
                        ) {
                        }

                        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        }

                    })

            }
        } else {
            // Optional notes hide the required-field marker; the save button keeps its layout
            // state because showSaveButtonEnabled ignores non-mandatory mode.
            findViewById<EFCustomNote>(R.id.etNoteMessage).let {
                it.findViewById<AppCompatImageView>(R.id.imgRequiredFieldIndicator).visibility =
                    View.GONE
            }
        }

        findViewById<EFCheckBoxView>(R.id.cvVisibleToResident).onCheckBoxViewClickListener = object :
            EFCheckBoxView.OnCheckBoxViewClickListener {
            override fun onClickListener(selection: Int) {
                // The checkbox reports 1 for checked, matching the 1/2 mapping in
                // setDefaultVisibleToResidentValue.
                presenter.setVisibleToResidentValue(selection == 1)
            }
        }
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.btnSave -> {
                this.closeKeyBoard(currentFocus?.windowToken)
                // The field text is copied here because in non-mandatory mode no watcher keeps the
                // presenter in sync.
                presenter.setClosingNote(
                    findViewById<EFCustomNote>(R.id.etNoteMessage).findViewById<EFCustomEditText>(
                        R.id.etComment
                    ).text.toString()
                )
                presenter.onSaveClick()
            }

            R.id.btnCancel -> {
                this.closeKeyBoard(currentFocus?.windowToken)
                // Mandatory mode cancels by just finishing, so the caller gets no OK result;
                // optional mode returns the presenter's current note as a save would, without
                // copying the field text first.
                if (isNoteMandatory)
                    destroyScreen()
                else {
                    setResult()
                }
            }

            R.id.parentView -> {
                this.closeKeyBoard(currentFocus?.windowToken)
            }
        }
    }

    override fun setResult() {
        // The activity's own launching intent is reused as result data, so any extras it came with
        // go back to the caller as well.
        intent.apply {
            putExtra(WORK_ORDER_CLOSING_NOTE, presenter.modelClosingNote)
            // Re-puts the assigned user taken from this same intent, so the caller receives it
            // back unchanged.
            putExtra(OBJ_ASSIGNED_USER, intent.getParcelableExtra<Parcelable>(OBJ_ASSIGNED_USER))
            // Inside apply, this is the intent, and the two-argument call resolves to
            // Activity.setResult, not the override above.
            setResult(Activity.RESULT_OK, this)
        }
        destroyScreen()
    }

    override fun destroyScreen() {
        finish()
    }

    override fun showClosingNoteView(note: String) {
        findViewById<EFCustomNote>(R.id.etNoteMessage).findViewById<EFCustomEditText>(R.id.etComment).setText(
            note
        )
    }

    /**
     * Only mandatory mode touches the button; the drop in alpha from 0.9 to 0.30 is the visual cue
     * for disabled.
     */
    override fun showSaveButtonEnabled(isNoteMandatory: Boolean, isEnable: Boolean) {
        if (isNoteMandatory) {
            findViewById<EFBorderLessButton>(R.id.btnSave).isEnabled = isEnable
            findViewById<EFBorderLessButton>(R.id.btnSave).isClickable = isEnable
            if (isEnable) {
                findViewById<EFBorderLessButton>(R.id.btnSave).alpha = 0.9f
            } else {
                findViewById<EFBorderLessButton>(R.id.btnSave).alpha = 0.30f
            }
        }
    }

    override fun showVisibleToResidentView(isShow: Boolean) {
        findViewById<EFCheckBoxView>(R.id.cvVisibleToResident).visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun setDefaultVisibleToResidentValue(defaultValue: Boolean) {
        // Maps true to selection 1 and false to selection 2.
        findViewById<EFCheckBoxView>(R.id.cvVisibleToResident).setSelection(if (defaultValue) 1 else 2)
    }

    /**
     * super is not called, so in mandatory mode back does nothing and the user must use save or
     * cancel; optional mode returns the note with RESULT_OK.
     */
    override fun onBackPressed() {
        if (!isNoteMandatory) setResult()
    }

    /**
     * Extra keys for the launch intent and for the result data.
     */
    companion object {
        const val MAINTENANCE_REQUEST_ID = "maintenanceRequestId"
        const val IS_NOTE_MANDATORY = "isNoteMandatory"
        const val WORK_ORDER_CLOSING_NOTE = "workOrderClosingNote"
        const val OBJ_ASSIGNED_USER = "objAssignedUser"
        const val OBJ_STATUS = "objStatus"
        const val GET_WORK_ORDER_CLOSING_NOTE = 1
    }

}
