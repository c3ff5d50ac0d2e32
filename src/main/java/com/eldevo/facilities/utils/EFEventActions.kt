/*
 * Names user actions, from login and search to adding notes, materials and attachments and making
 * offline edits, each with a fixed label read through action.
 */
package com.eldevo.facilities.utils

/**
 * Several constants share a name with EFEventName but carry different text, such as User_Login, so
 * the label depends on which enum is used.
 */
enum class EFEventActions(val action: String) {
  User_Login("User Login"),
  Forgot_Password("Forgot Password"),
  Setting_Option("Setting Selected"),
  Subdomain_Help("Subdomain Help"),
  Service_Request_Created("Create Work Order"),
  Item_Searched("Search"),
  Item_Viewed("View"),
  Assign_To_Updated("Assign To"),
  Note_Added("Add a Note"),
  Action_Added("Add Action"),
  SubTask_Added("Add SubTask"),
  Material_Added("Add Material"),
  Material_Edited("Edit Material"),
  Attachment_Added("Add Attachment"),
  Attachment_Downloaded("Attachment Download"),
  SubTask_Deleted("Delete SubTask"),
  Attachment_Deleted("Delete Attachment"),
  Update_Status("Update Status"),
  Log_Labor("Log Labor"),
  Complete_SubTask("Complete SubTask"),
  Open_SubTask("Open SubTask"),
  Complete_Work_Order("Complete Work Order"),
  Create_Inspection("Create Inspection"),
  Save_Inspection("Save Inspection"),
  Complete_Inspection("Complete Inspection"),
  Offline_Work_Order_Modification("Offline Work Order Updated"),
  Offline_Inspection_Modification("Offline Inspection Updated")
}
