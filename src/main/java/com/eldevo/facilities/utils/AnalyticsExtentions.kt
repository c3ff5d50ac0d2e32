/*
 * Constant keys for the user properties that AnalyticsUtils.setProperties writes onto the
 * analytics instance.
 */
package com.eldevo.facilities.utils

const val FIRE_PROP_SUBDOMAIN = "subdomain"
const val FIRE_PROP_EMP_ID = "company_employee_Id"
const val FIRE_PROP_PLATFORM = "platform"
const val FIRE_PROP_DEVICE_TYPE = "device_type"
const val FIRE_PROP_DEVICE_NAME = "device_name"
const val FIRE_PROP_DEVICE_VERSION = "device_version"
const val FIRE_PROP_APP_VERSION = "app_version"
const val FIRE_PROP_BUILD_NUMBER = "build_number"
