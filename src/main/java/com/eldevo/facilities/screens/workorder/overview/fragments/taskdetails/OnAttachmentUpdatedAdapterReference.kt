package com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails

import com.eldevo.facilities.adapters.NewWorkOrderAttachmentAdapter

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Property reference to the attachment adapter of a task details fragment.
 *
 * @param fragment Takes the task details fragment for which we want to create the reference.
 *
 * @see [TaskDetailsFragment].
 */
internal class OnAttachmentUpdatedAdapterReference(fragment: TaskDetailsFragment) :
        MutablePropertyReference0(fragment) {

    /**
     * Reads the adapter from the receiving fragment. The receiver must be a TaskDetailsFragment or
     * the cast fails.
     */
    override fun get(): Any? {
        return (this.receiver as TaskDetailsFragment).newWorkOrderAttachmentAdapter
    }

    /**
     * A value that is not a NewWorkOrderAttachmentAdapter, null included, fails on the cast.
     */
    override fun set(value: Any?) {
        (this.receiver as TaskDetailsFragment).newWorkOrderAttachmentAdapter = value as NewWorkOrderAttachmentAdapter
    }

    /**
     * Must match the fragment property name exactly.
     */
    override val name: String
        get() = "newWorkOrderAttachmentAdapter"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(TaskDetailsFragment::class.java)
    }

    /**
     * JVM descriptor of the property getter. Keep it in step with the property's name and type.
     */
    override fun getSignature(): String {
        return "getNewWorkOrderAttachmentAdapter()Lcom/eldevo/facilities/adapters/NewWorkOrderAttachmentAdapter;"
    }
}
