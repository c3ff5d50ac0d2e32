/*
 * A database table of domains keyed by name, with a flag for the selected domain and a priority
 * used for ordering. The companion constants hold the table and column names used by queries.
 */
package com.eldevo.facilities.models

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = Domain.TABLE_DOMAINS)
data class Domain(
		@DatabaseField(
				columnName = TABLE_DOMAINS_COLUMN_DOMAIN_NAME,
				id = true
		)
		var domainName: String = "",
		@DatabaseField(
				columnName = TABLE_DOMAINS_IS_CURRENT_SELECTED_DOMAIN
		)
		var isCurrentSelectedDomain: Boolean = false,
		@DatabaseField(
				columnName = TABLE_DOMAIN_COLUMN_DOMAIN_PRIORITY
		)
		var domainPriority: Int = 0
) {

	companion object {
		const val TABLE_DOMAINS = "Domain"
		const val TABLE_DOMAINS_COLUMN_DOMAIN_NAME = "domainName"
		const val TABLE_DOMAINS_IS_CURRENT_SELECTED_DOMAIN = "isCurrentSelectedDomain"
		const val TABLE_DOMAIN_COLUMN_DOMAIN_PRIORITY = "domainPriority"
	}
}
