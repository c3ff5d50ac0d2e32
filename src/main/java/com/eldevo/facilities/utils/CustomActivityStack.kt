/*
 * Holds a process-wide list of activities used as a stack, where push adds at the end and pop
 * removes from the end.
 */
package com.eldevo.facilities.utils

import androidx.appcompat.app.AppCompatActivity

/**
 *  Keeps track of opened activities as a stack.
 */
object CustomActivityStack {
    private val activityStackItems = ArrayList<AppCompatActivity>()
    /**
     * Returns the live list, not a copy, so changes made by callers alter the stack.
     */
    fun getActivityStack(): ArrayList<AppCompatActivity> {
        return activityStackItems
    }

    fun push(item: AppCompatActivity): Boolean {
        return activityStackItems.add(item)
    }

    fun isEmpty(): Boolean {
        return activityStackItems.isEmpty()
    }

    fun size(): Int {
        return activityStackItems.size
    }

    /**
     * Returns null when the stack is empty.
     */
    fun pop(): AppCompatActivity? {
        val lastActivity = activityStackItems.lastOrNull()

        if (!isEmpty()) {
            activityStackItems.removeAt(activityStackItems.size - 1)
        }
        return lastActivity
    }
}
