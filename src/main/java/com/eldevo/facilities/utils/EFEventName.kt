/*
 * Names finer-grained events than EFEventActions. Each constant carries the text returned by
 * event, with a separate constant per record kind, marked SR, MR, RE, Subtask or Inspection. The
 * groups cover login and settings, creation, searches, viewed screens, assignment, notes, status
 * changes, labor logging and offline changes.
 */
package com.eldevo.facilities.utils

enum class EFEventName(val event: String) {
    User_Login("User Logged in"),
    Forgot_Password("Forgot Password"),
    Setting_Option_Selected("Setting Option Selected"),
    Subdomain_Help("Subdomain Help"),
    //Work Order Creation
    SR_Created("Service Request Created"),
    //Search
    Work_Order_Searched("Work Order Searched"),
    My_Task_Searched("My Task Searched"),
    Inspection_Searched("Inspection Searched"),
    //Overview screens
    Work_Order_Overview("Work Order Overview"),
    Sub_Task_Overview("Sub Task Overview"),
    Inspection_Overview("Inspection Overview"),
    //Read-only screens
    Work_Order_ReadOnly("Work Order ReadOnly"),
    Sub_Task_ReadOnly("Sub Task ReadOnly"),
    Inspection_ReadOnly("Inspection ReadOnly"),
    //Assign To updates on Work Orders and Inspections
    SR_Assign_To_Updated("SR AssignTo Updated"),
    MR_Assign_To_Updated("MR AssignTo Updated"),
    RE_Assign_To_Updated("RE AssignTo Updated"),
    Subtask_Assign_To_Updated("Subtask AssignTo Updated"),
    Inspection_Assign_To_Updated("Inspection AssignTo Updated"),

    /**
     * Note additions, with one constant for each record kind.
     */
    SR_Note_Added("SR Note Added"),
    MR_Note_Added("MR Note Added"),
    RE_Note_Added("RE Note Added"),
    Subtask_Note_Added("Subtask Note Added"),
    Inspection_Note_Added("Inspection Note Added"),

    /**
     * Actions added per kind come first, followed by subtask, material and attachment changes,
     * which carry no record prefix.
     */
    SR_Action_Added("SR Action Added"),
    MR_Action_Added("MR Action Added"),
    RE_Action_Added("RE Action Added"),
    Subtask_Added("Subtask Added"),
    Subtask_Deleted("Subtask Deleted"),
    Material_Added("Material Added"),
    Material_Edited("Material Edited"),
    Attachment_Added("Attachment Added"),
    Attachment_Downloaded("Attachment Downloaded"),
    Attachment_Deleted("Attachment Deleted"),


    /**
     * Status changes come in four groups (open, suspended, cancelled and completed), each with SR,
     * MR, RE and Subtask constants. The text is shorter than the constant name, so
     * SR_Status_Updated_Open reads "SR Opened".
     */
    SR_Status_Updated_Open("SR Opened"),
    MR_Status_Updated_Open("MR Opened"),
    RE_Status_Updated_Open("RE Opened"),
    Subtask_Status_Updated_Open("Subtask Opened"),

    SR_Status_Updated_Suspended("SR Suspended"),
    MR_Status_Updated_Suspended("MR Suspended"),
    RE_Status_Updated_Suspended("RE Suspended"),
    Subtask_Status_Updated_Suspended("Subtask Suspended"),

    SR_Status_Updated_Cancelled("SR Cancelled"),
    MR_Status_Updated_Cancelled("MR Cancelled"),
    RE_Status_Updated_Cancelled("RE Cancelled"),
    Subtask_Status_Updated_Cancelled("Subtask Cancelled"),

    SR_Status_Updated_Completed("SR Completed"),
    MR_Status_Updated_Completed("MR Completed"),
    RE_Status_Updated_Completed("RE Completed"),
    Subtask_Status_Updated_Completed("Subtask Completed"),

    //Work Order Log Labor
    SR_Start_Log_Labor("SR Log Labor Started"),
    MR_Start_Log_Labor("MR Log Labor Started"),
    RE_Start_Log_Labor("RE Log Labor Started"),
    /**
     * Stopping labor mirrors the start group, with one constant per kind.
     */
    SR_Stop_Log_Labor("SR Log Labor Stopped"),
    MR_Stop_Log_Labor("MR Log Labor Stopped"),
    RE_Stop_Log_Labor("RE Log Labor Stopped"),

    //For Inspection
    Inspection_Saved("Inspection Saved"),
    /**
     * The constant Inspection_Complated yields the text "Inspection Completed", so a lookup by
     * name must use the constant as spelled.
     */
    Inspection_Complated("Inspection Completed"),
    //Work Orders and Inspections created or edited offline
    Offline_Work_Order_Created("Offline Work order created"),
    Offline_Work_Order_Edited("Offline Work order edited"),
    Offline_Inspection_Created("Offline Inspection Created"),
    /**
     * The texts here differ in letter case, as in "Offline inspection Updated", and are returned
     * exactly as written.
     */
    Offline_Inspection_Edited("Offline inspection Updated")
}
