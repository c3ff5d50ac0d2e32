package com.eldevo.facilities.utils

import android.util.Patterns

/**
 * Input checks for the login and forgot-password forms.
 */

/**
 * Null, empty and whitespace-only text all count as empty.
 */
fun String?.isStringEmpty(): Boolean = this == null || this.trim().isEmpty()

fun String.isValidEmail(): Boolean = trim().isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(trim()).matches()

/**
 * A password may hold any characters except white space. The length rule (at least 8) is the
 * caller's.
 */
fun isValidPassword(password: String): Boolean = password.isNotEmpty() && password.none { it.isWhitespace() }

/**
 * A subdomain is one DNS label: 1 to 63 letters, digits or hyphens, not starting or ending with a
 * hyphen.
 */
fun String.isSubdomainURLValid(): Boolean = SUBDOMAIN_LABEL.matches(this)

/**
 * Users may type the whole host ("acme.example.com") or surrounding spaces; only the part before
 * the first dot is the subdomain. "acme.example.com" gives "acme", " acme " gives "acme".
 */
fun String.getTrimmedSubDomainBeforeFirstDotOccurance(): String = trim().substringBefore('.').trim()

private val SUBDOMAIN_LABEL = Regex("^[A-Za-z0-9](?:[A-Za-z0-9-]{0,61}[A-Za-z0-9])?$")
