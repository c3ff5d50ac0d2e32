package com.eldevo.facilities.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The checks the login (J4, J5) and forgot-password (J9) forms rest on. */
class LoginInputRulesTest {

    @Test
    fun subdomainIsTrimmedToTheFirstLabelThenValidated() {
        assertEquals("acme", " acme.example.com ".getTrimmedSubDomainBeforeFirstDotOccurance())
        assertTrue("acme-2".isSubdomainURLValid())
        assertFalse("-acme".isSubdomainURLValid())
        assertFalse("ac me".isSubdomainURLValid())
        assertFalse("".getTrimmedSubDomainBeforeFirstDotOccurance().isSubdomainURLValid())
    }

    @Test
    fun emailAndPasswordRules() {
        assertTrue("tech@acme.com".isValidEmail())
        assertFalse("tech@".isValidEmail())
        assertTrue(isValidPassword("Secret#123"))
        assertFalse(isValidPassword("Secret 123"))
        assertTrue("   ".isStringEmpty())
        assertTrue((null as String?).isStringEmpty())
    }
}
