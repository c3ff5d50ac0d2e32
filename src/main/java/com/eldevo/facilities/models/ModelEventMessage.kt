/*
 * Carries one event's message and title, both as non-null strings.
 */
package com.eldevo.facilities.models

data class ModelEventMessage(val eventMessage: String, val eventTitle: String)
