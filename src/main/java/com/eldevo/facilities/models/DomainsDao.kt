/*
 * Seeds, updates and reads the domains table. The seed upserts three domains by name, with the
 * first marked selected and priorities 1 to 3, so running it again overwrites those rows.
 */
package com.eldevo.facilities.models

import com.eldevo.facilities.database.EFDatabaseHelper
import com.j256.ormlite.dao.Dao
import java.sql.SQLException

object DomainsDao {
	val dao: Dao<Domain, Int> = EFDatabaseHelper.getDao(
		Domain::class.java
	)

	@Throws(SQLException::class)
	fun insertAllDefaultDomains() {
		dao.createOrUpdate(Domain("primary.example", true, 1))
		dao.createOrUpdate(Domain("global.example", false, 2))
		dao.createOrUpdate(Domain("regional.example", false, 3))
	}

	@Throws(SQLException::class)
	fun updateDomain(domain: Domain) {
		dao.update(domain)
	}

	@Throws(SQLException::class)
	fun updateDomain(domainName: String) {
		val updateBuilder = dao.updateBuilder()
		// Sets the flag only on the row whose name matches; the flags on other rows stay as they
		// are.
		updateBuilder.updateColumnValue(
			Domain.TABLE_DOMAINS_IS_CURRENT_SELECTED_DOMAIN, true
		).where().eq(
			Domain.TABLE_DOMAINS_COLUMN_DOMAIN_NAME, domainName
		)

		updateBuilder.update()
	}

	fun fetchCurrentSelectedDomain(): Domain {
		return dao.queryBuilder().where().eq(
			Domain.TABLE_DOMAINS_IS_CURRENT_SELECTED_DOMAIN,
			true
		).queryForFirst()

	}

	/**
	 * Selected rows come first (descending on the flag), then rows are sorted by ascending
	 * priority; the seeded rows return as primary (1), global (2), regional (3).
	 */
	fun fetchAllDomains(): List<Domain> {
		return dao.queryBuilder().orderBy(
			Domain.TABLE_DOMAINS_IS_CURRENT_SELECTED_DOMAIN,
			false
		).orderBy(
			Domain.TABLE_DOMAIN_COLUMN_DOMAIN_PRIORITY,
			true
		).query()
	}
}
