/*
 * Forwards each call straight to DomainsDao with no caching. The two updateCurrentSelectedDomain
 * overloads write either a whole Domain or go by domain name, and they declare SQLException for
 * the presenter's success callback.
 */
package com.eldevo.facilities.screens.forgotpassword

import com.eldevo.facilities.models.Domain
import com.eldevo.facilities.models.DomainsDao
import java.sql.SQLException

class ForgotPasswordRepositoryImpl : ForgotPasswordContract.Repository {

    override fun getCurrentSelectedDomain(): Domain {
        return DomainsDao.fetchCurrentSelectedDomain()
    }

    override fun getAllDomains(): List<Domain> {
        return DomainsDao.fetchAllDomains()
    }

    @Throws(SQLException::class)
    override fun updateCurrentSelectedDomain(domain: Domain) {
        DomainsDao.updateDomain(domain)
    }

    @Throws(SQLException::class)
    override fun updateCurrentSelectedDomain(domainName: String) {
        DomainsDao.updateDomain(domainName)
    }
}
