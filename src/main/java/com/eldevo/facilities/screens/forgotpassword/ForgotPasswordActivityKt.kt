package com.eldevo.facilities.screens.forgotpassword

/*
 ForgotPasswordActivityKt file is used for package forgotpassword to define constants,
 help us to access this constants without declaring any object
 */

const val DEFAULT_KEYBOARD_AND_NAVIGATION_BAR_HEIGHT = 150
