package com.eldevo.facilities.screens.contact

const val CONTACT_IS_EMAIL = "isEmailMode"
const val CONTACT_PARAM_MAINTAIN_REQ_ID = "maintenanceRequestId"
