/*
 * Stand-in for firebase-analytics-ktx, which no registry serves at a version that fits the app's
 * firebase-analytics 17.4.0. It keeps the one member the app uses, Firebase.analytics: the
 * FirebaseAnalytics instance of the default FirebaseApp's context, as the ktx library returns.
 */
package com.google.firebase.analytics.ktx

import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(FirebaseApp.getInstance().applicationContext)
