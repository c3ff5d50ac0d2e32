/*
 * Keeps one app-wide SQLite database, reached through ORMLite, in step with the model classes. The
 * helper is a Kotlin object, so it is built on first access, and its init block opens the writable
 * database; that open runs onCreate for a new file or onUpgrade for an older version. onUpgrade
 * either resets the data through logOutFromApplication (drop the named tables, clear Prefs,
 * rebuild through onCreate) or runs the numbered migration steps in ascending order, and any
 * exception from those steps falls back to the same reset. clearAllTableData empties rows without
 * touching the schema.
 */
package com.eldevo.facilities.database

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.models.CompanyLocaleDao
import com.eldevo.facilities.models.Domain
import com.eldevo.facilities.models.DomainsDao
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.ModelCompanyLocale
import com.eldevo.facilities.models.ModelCompanyPreferences
import com.eldevo.facilities.models.ModelHistory
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.ModelPropertyPreference
import com.eldevo.facilities.models.ModelPropertySync
import com.eldevo.facilities.models.ModelPropertyTimeZone
import com.eldevo.facilities.models.ModelSmartDoorCode
import com.eldevo.facilities.models.ModelUser
import com.eldevo.facilities.models.ModelUserLocalPreferences
import com.eldevo.facilities.models.ModelUserPermissions
import com.eldevo.facilities.models.UserLocalPreferencesDao
import com.eldevo.facilities.models.inspections.InspectionStatuses
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.inspections.ModelInspectionAction
import com.eldevo.facilities.models.inspections.ModelInspectionLocation
import com.eldevo.facilities.models.inspections.ModelInspectionProblem
import com.eldevo.facilities.models.materials.ApCode
import com.eldevo.facilities.models.materials.Asset
import com.eldevo.facilities.models.materials.AssetLocation
import com.eldevo.facilities.models.materials.FixedAsset
import com.eldevo.facilities.models.materials.MaterialCategory
import com.eldevo.facilities.models.materials.ModelWorkOrdersMaterial
import com.eldevo.facilities.models.unit.ModelResident
import com.eldevo.facilities.models.unit.ModelUnits
import com.eldevo.facilities.models.unit.PetInfo
import com.eldevo.facilities.models.workorder.maintenancerequests.Labor
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrderExpenseHistory
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrderNote
import com.eldevo.facilities.models.workorder.picklist.Building
import com.eldevo.facilities.models.workorder.picklist.MaintenanceAction
import com.eldevo.facilities.models.workorder.picklist.MaintenanceTemplates
import com.eldevo.facilities.models.workorder.picklist.ModelLocationProblemAssociation
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderCategory
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderLocation
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderPriority
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderProblem
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderStatus
import com.eldevo.facilities.models.workorder.picklist.WorkOrderPriorityDao
import com.eldevo.facilities.models.workorder.picklist.WorkOrderProblemActionAssociation
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import com.pixplicity.easyprefs.library.Prefs

/**
 * File name the open helper creates and opens; changing it opens a different, empty database
 * instead of upgrading the current one.
 */
private const val DB_NAME = "EntrataFacilities"
/**
 * onUpgrade receives the stored version as oldVersion and this value as newVersion, and each
 * migration step runs when oldVersion is below its number, so a schema change needs both a higher
 * value here and a matching step below.
 */
private const val DB_VERSION =  15
/**
 * *If you are modifying any query in tables of the database, you have to increase the database version on releases only*
 */

object EFDatabaseHelper : OrmLiteSqliteOpenHelper(EFApplication.instance, DB_NAME, null, DB_VERSION) {
    /**
     * Builds the full current schema for a fresh install and is also called again by
     * logOutFromApplication. Because every call is createTableIfNotExists, tables that survived
     * the drops there are left as they are and only missing ones are created. The version markers
     * show which migration step creates the same tables for upgraded installs, so a new table must
     * be added both here and in a step.
     */
    override fun onCreate(database: SQLiteDatabase?, connectionSource: ConnectionSource?) {
        TableUtils.createTableIfNotExists(connectionSource, ModelUser::class.java);
        TableUtils.createTableIfNotExists(connectionSource, ModelProperty::class.java);
        TableUtils.createTableIfNotExists(connectionSource, ModelUserPermissions::class.java);
        TableUtils.createTableIfNotExists(connectionSource, ModelCompanyPreferences::class.java);

        TableUtils.createTableIfNotExists(connectionSource, ModelPropertyPreference::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ModelPropertyTimeZone::class.java)

        TableUtils.createTableIfNotExists(connectionSource, ModelWorkOrderLocation::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ModelWorkOrderProblem::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ModelWorkOrderCategory::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ModelWorkOrderPriority::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ModelWorkOrderStatus::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ModelAssignedToUser::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ModelLocationProblemAssociation::class.java)

        TableUtils.createTableIfNotExists(connectionSource, ModelWorkOrder::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ModelWorkOrderNote::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ModelAttachment::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ModelHistory::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ModelWorkOrderExpenseHistory::class.java)

        TableUtils.createTableIfNotExists(connectionSource, ModelUnits::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ModelResident::class.java)

        TableUtils.createTableIfNotExists(connectionSource, ModelInspection::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ModelInspectionLocation::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ModelInspectionProblem::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ModelInspectionAction::class.java)

        TableUtils.createTableIfNotExists(connectionSource, ModelUserLocalPreferences::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ModelCompanyLocale::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ModelPropertySync::class.java)
        //----------------Version 6-----------------------
        TableUtils.createTableIfNotExists(connectionSource, Domain::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ModelSmartDoorCode::class.java)
        //----------------Version 7-----------------------
        TableUtils.createTableIfNotExists(connectionSource, ModelWorkOrdersMaterial::class.java)
        TableUtils.createTableIfNotExists(connectionSource, MaterialCategory::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ApCode::class.java)
        TableUtils.createTableIfNotExists(connectionSource, AssetLocation::class.java)
        TableUtils.createTableIfNotExists(connectionSource, Asset::class.java)
        TableUtils.createTableIfNotExists(connectionSource, FixedAsset::class.java)
        TableUtils.createTableIfNotExists(connectionSource, MaintenanceAction::class.java)
        TableUtils.createTableIfNotExists(connectionSource, WorkOrderProblemActionAssociation::class.java)

        //----------------Version 13----------------------
        TableUtils.createTableIfNotExists(connectionSource, InspectionStatuses::class.java)
        TableUtils.createTableIfNotExists(connectionSource, MaintenanceTemplates::class.java)
        TableUtils.createTableIfNotExists(connectionSource, Building::class.java)
        TableUtils.createTableIfNotExists(connectionSource, Labor::class.java)
        TableUtils.createTableIfNotExists(connectionSource, PetInfo::class.java)

        // Must follow the Domain table creation above, because the default rows are inserted into
        // that table.
        DomainsDao.insertAllDefaultDomains()
    }

    /**
     * Runs in two phases: the if/else chain picks at most one early action, then the try block
     * always applies every numbered step whose number is above oldVersion. Example, 11 to 15: no
     * branch matches because 11 is not below 5, then the steps for 12, 13, 14 and 15 run in order.
     */
    override fun onUpgrade(database: SQLiteDatabase?, connectionSource: ConnectionSource?, oldVersion: Int, newVersion: Int) {
        // A version 1 database, or a version 3 database moving to 4 or later, is reset rather than
        // migrated. For example 1 to 15 resets here, and the try block below still runs on the
        // rebuilt tables.
        if ((oldVersion == 1 && newVersion >= 2) || (oldVersion == 1 && newVersion >= 3) || (oldVersion == 3 && newVersion >= 4)) {
            logOutFromApplication(database)
        } else if (oldVersion == 2 && newVersion == 3) {
            TableUtils.createTableIfNotExists(connectionSource, ModelUserLocalPreferences::class.java)
            database?.let {
                it.execSQL("ALTER TABLE ResidentInfo ADD COLUMN " + " residentPhone TEXT")
                it.execSQL("ALTER TABLE MaintenanceRequest ADD COLUMN " + " dueDate INTEGER")
                it.execSQL("ALTER TABLE MaintenanceRequest ADD COLUMN " + " respondDateTime INTEGER")
                it.execSQL("ALTER TABLE Inspections ADD COLUMN " + " scheduledStartDatetime INTEGER")
            }

        } else if (oldVersion < 5 && newVersion >= 4) {
            logOutFromApplication(database)
        }
        // The steps depend on one another in order, for example version 8 alters tables the
        // version 7 step may have created, so they must stay ascending. A throw stops the
        // remaining steps and sends control to the catch below.
        try {
            if (oldVersion < 6) {
                //-----------------------------------------Version 6----------------------------
                migrateToVersion6(database);
            }
            if (oldVersion < 7) {

                //-----------------------------------------Version 7----------------------------
                migrateToVersion7(database);
            }
            if (oldVersion < 8) {

                //-----------------------------------------Version 8----------------------------
                migrateToVersion8(database);
            }
            if (oldVersion < 9) {
                migrateToVersion9(database);
            }
            if (oldVersion < 10) {
                migrateToVersion10(database);
            }
            // No step exists for 11, so a database at 10 or 11 goes straight to the version 12
            // step.
            if (oldVersion < 12) {
                migrateToVersion12(database);
            }
            if (oldVersion < 13) {
                migrateToVersion13(database);
            }
            if (oldVersion < 14) {
                migrateToVersion14(database);
            }
            if (oldVersion < 15) {
                migrateToVersion15(database);
            }
        } catch (exp: Exception) {
            // Any failed step resets to a rebuilt schema and cleared preferences rather than
            // leaving a half-migrated database open.
            logOutFromApplication(database)
        }
    }

    /**
     * Drops the existing tables, clears the shared preferences and re-creates the schema.
     *
     * @param database : [SQLiteDatabase]
     */
    private fun logOutFromApplication(database: SQLiteDatabase?) {
        // A named table that does not exist yet is skipped, so the remaining drops, the
        // preference clear and the rebuild still run.
        database?.let {
            // Only the tables named in this list are dropped; any other table, such as
            // CompanyLocales, keeps its rows and columns, because the rebuild below creates only
            // missing tables.
            it.execSQL("DROP TABLE IF EXISTS Property")
            it.execSQL("DROP TABLE IF EXISTS User")
            it.execSQL("DROP TABLE IF EXISTS CompanyPreferences")
            it.execSQL("DROP TABLE IF EXISTS PropertyPreferences")
            it.execSQL("DROP TABLE IF EXISTS UserPermissions")
            it.execSQL("DROP TABLE IF EXISTS AssignedToUsers")
            it.execSQL("DROP TABLE IF EXISTS MaintenanceLocations")
            it.execSQL("DROP TABLE IF EXISTS MaintenanceProblems")
            it.execSQL("DROP TABLE IF EXISTS MaintenanceCategories")
            it.execSQL("DROP TABLE IF EXISTS MaintenancePriorities")
            it.execSQL("DROP TABLE IF EXISTS MaintenanceStatuses")
            it.execSQL("DROP TABLE IF EXISTS PropertyTimeZone")
            it.execSQL("DROP TABLE IF EXISTS ResidentInfo")
            it.execSQL("DROP TABLE IF EXISTS UnitSpaces")
            it.execSQL("DROP TABLE IF EXISTS Attachment")

            it.execSQL("DROP TABLE IF EXISTS Inspections")
            it.execSQL("DROP TABLE IF EXISTS InspectionLocations")
            it.execSQL("DROP TABLE IF EXISTS InspectionProblems")
            it.execSQL("DROP TABLE IF EXISTS InspectionActions")

            it.execSQL("DROP TABLE IF EXISTS MaintenanceLocationProblemAssociation")

            it.execSQL("DROP TABLE IF EXISTS MaintenanceRequest")
            it.execSQL("DROP TABLE IF EXISTS Histories")
            it.execSQL("DROP TABLE IF EXISTS LabourDetails")
            it.execSQL("DROP TABLE IF EXISTS Notes")

            it.execSQL("DROP TABLE IF EXISTS MaterialCategory")
            it.execSQL("DROP TABLE IF EXISTS ApCode")
            it.execSQL("DROP TABLE IF EXISTS AssetLocation")
            it.execSQL("DROP TABLE IF EXISTS Asset")
            it.execSQL("DROP TABLE IF EXISTS FixedAsset")
            it.execSQL("DROP TABLE IF EXISTS MaintenanceAction")
            it.execSQL("DROP TABLE IF EXISTS MaintenanceProblemActionAssociation")

            it.execSQL("DROP TABLE IF EXISTS propertyBuildingData")

            //Clear shared preferences
            Prefs.clear()

            // Goes through the helper's one-argument onCreate, which reaches the override above
            // and so also reinserts the default domains. It must come after the drops so the
            // tables are recreated from the current model definitions.
            onCreate(it)
        }

    }

    init {
        writableDatabase.execSQL("PRAGMA foreign_keys = ON;")
    }

    /**
     * Empties rows while keeping every table and column, so no migration or rebuild is needed
     * afterwards. The user, user-local-preference, company-locale, domain, inspection-status,
     * template, labor and pet-info tables are not cleared here, so their rows remain.
     */
    fun clearAllTableData(deletePreferenceData: Boolean) {
        //Property and company preferences data are cleared only when deletePreferenceData is set
        if (deletePreferenceData) {
            TableUtils.clearTable(connectionSource, ModelProperty::class.java)
            TableUtils.clearTable(connectionSource, ModelCompanyPreferences::class.java)
        }
        // Everything from here down is cleared whichever way the flag is set.
        TableUtils.clearTable(connectionSource, ModelPropertyPreference::class.java)
        TableUtils.clearTable(connectionSource, ModelUserPermissions::class.java)
        TableUtils.clearTable(connectionSource, ModelAssignedToUser::class.java)
        TableUtils.clearTable(connectionSource, ModelWorkOrderLocation::class.java)
        TableUtils.clearTable(connectionSource, ModelWorkOrderProblem::class.java)
        TableUtils.clearTable(connectionSource, ModelWorkOrderCategory::class.java)
        TableUtils.clearTable(connectionSource, ModelWorkOrderPriority::class.java)
        TableUtils.clearTable(connectionSource, ModelWorkOrderStatus::class.java)
        TableUtils.clearTable(connectionSource, ModelPropertyTimeZone::class.java)
        TableUtils.clearTable(connectionSource, ModelResident::class.java)
        TableUtils.clearTable(connectionSource, ModelUnits::class.java)
        TableUtils.clearTable(connectionSource, ModelAttachment::class.java)
        TableUtils.clearTable(connectionSource, ModelInspection::class.java)
        TableUtils.clearTable(connectionSource, ModelInspectionLocation::class.java)
        TableUtils.clearTable(connectionSource, ModelInspectionProblem::class.java)
        TableUtils.clearTable(connectionSource, ModelInspectionAction::class.java)

        TableUtils.clearTable(connectionSource, ModelLocationProblemAssociation::class.java)
        TableUtils.clearTable(connectionSource, ModelPropertySync::class.java)
        //----------------Version 6-----------------------
        TableUtils.clearTable(connectionSource, ModelSmartDoorCode::class.java)
        //----------------Version 7-----------------------
        TableUtils.clearTable(connectionSource, ModelWorkOrdersMaterial::class.java)
        TableUtils.clearTable(connectionSource, MaterialCategory::class.java)
        TableUtils.clearTable(connectionSource, ApCode::class.java)
        TableUtils.clearTable(connectionSource, AssetLocation::class.java)
        TableUtils.clearTable(connectionSource, Asset::class.java)
        TableUtils.clearTable(connectionSource, FixedAsset::class.java)
        TableUtils.clearTable(connectionSource, MaintenanceAction::class.java)
        TableUtils.clearTable(connectionSource, WorkOrderProblemActionAssociation::class.java)
        TableUtils.clearTable(connectionSource, Building::class.java)
        // Work order rows and their history, expense and note rows are cleared last, after the
        // pick-list and property data above.
        clearAllWorkOrderTables()
    }

    /**
     * Groups the work order table and the three tables holding its history, expenses and notes, so
     * all four are emptied together.
     */
    private fun clearAllWorkOrderTables() {
        TableUtils.clearTable(connectionSource, ModelWorkOrder::class.java)
        TableUtils.clearTable(connectionSource, ModelHistory::class.java)
        TableUtils.clearTable(connectionSource, ModelWorkOrderExpenseHistory::class.java)
        TableUtils.clearTable(connectionSource, ModelWorkOrderNote::class.java)
    }

    /**
     * The Domain table is created before the default domains are inserted and then updated, since
     * both calls write to that table.
     */
    private fun migrateToVersion6(database: SQLiteDatabase?) {
        TableUtils.createTableIfNotExists(connectionSource, ModelSmartDoorCode::class.java)
        TableUtils.createTableIfNotExists(connectionSource, Domain::class.java)
        DomainsDao.insertAllDefaultDomains()
        // Takes the stored cloud-domain preference, or the given default when the key is unset,
        // and passes it to the domain update.
        DomainsDao.updateDomain(Prefs.getString("KEY_CLOUD_DOMAIN", "cloud-domain.example"))
        UserLocalPreferencesDao.updatePreferenceValues()
        // Runs only when a database handle was passed; every ALTER here is unguarded, so one
        // failure stops the step and triggers the reset in onUpgrade.
        database?.let {

            //-------------Attahcments-------------
            it.execSQL("AlTER TABLE Attachment ADD COLUMN " + " attachmentVisibleToResident INTEGER")

            //--------------Inspections-------------
            it.execSQL("AlTER TABLE Inspections ADD COLUMN " + " otherUnitSpaces TEXT")

            //--------------MaintenanceStatuses-------------
            it.execSQL("AlTER TABLE MaintenanceStatuses ADD COLUMN " + " isDefaultClosed BOOLEAN")

            // -------------UnitSpaces---------
            it.execSQL("AlTER TABLE UnitSpaces ADD COLUMN " + " hazardNote TEXT")
            it.execSQL("AlTER TABLE UnitSpaces ADD COLUMN " + " isActiveHazardNote BOOLEAN")
        }

    }

    /**
     * Adds the material-related columns to existing tables and then creates the material, asset
     * and maintenance-action tables, which match the version 7 block in onCreate.
     */
    private fun migrateToVersion7(database: SQLiteDatabase?) {
        database?.let {
            it.execSQL("AlTER TABLE MaintenanceRequest ADD COLUMN " + " unParsedMaterials TEXT")
            it.execSQL("AlTER TABLE MaintenanceRequest ADD COLUMN " + " objAction INTEGER")
            //--------------Inspections-------------
            it.execSQL("AlTER TABLE Inspections ADD COLUMN " + " isIncludeApproveAll BOOLEAN")
        }
        TableUtils.createTableIfNotExists(connectionSource, ModelWorkOrdersMaterial::class.java)
        TableUtils.createTableIfNotExists(connectionSource, MaterialCategory::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ApCode::class.java)
        TableUtils.createTableIfNotExists(connectionSource, AssetLocation::class.java)
        TableUtils.createTableIfNotExists(connectionSource, Asset::class.java)
        TableUtils.createTableIfNotExists(connectionSource, FixedAsset::class.java)
        TableUtils.createTableIfNotExists(connectionSource, MaintenanceAction::class.java)
        TableUtils.createTableIfNotExists(connectionSource, WorkOrderProblemActionAssociation::class.java)
    }

    /**
     * Adds date, note and email columns and rebuilds the CompanyLocales table when it is present.
     */
    private fun migrateToVersion8(database: SQLiteDatabase?) {
        database?.let {
            it.execSQL("AlTER TABLE MaintenanceRequest ADD COLUMN " + " completedDate INTEGER")

            //------------Inspections-----------
            it.execSQL("AlTER TABLE Inspections ADD COLUMN " + " noteCreatedOn INTEGER")
            it.execSQL("AlTER TABLE Inspections ADD COLUMN " + " noteCreatedBy TEXT")

            //-----------ResidentInfo-----------
            it.execSQL("AlTER TABLE ResidentInfo ADD COLUMN " + " residentEmail TEXT")

            //-----------CompanyLocales---------
            if (DBUtils.isTableExists("CompanyLocales", it)) {
                // The table is only altered, read and rebuilt when the existence check above finds
                // it; otherwise this part is skipped and ModelCompanyLocale's table is created
                // later by onCreate when needed.
                it.execSQL("AlTER TABLE CompanyLocales ADD COLUMN " + " localeId TEXT")

                /* Re-create the table and insert the existing records again */
                val allCompanyLocales = CompanyLocaleDao.fetchAllCompanyLocales()
                // The rows are read first, because once the table is dropped they are gone. They
                // are then reinserted into the table rebuilt from the model's current definition.
                it.execSQL("DROP TABLE CompanyLocales");
                TableUtils.createTableIfNotExists(connectionSource, ModelCompanyLocale::class.java);
                CompanyLocaleDao.insertAllCompanyLocale(allCompanyLocales)
            }
        }

    }

    /**
     * Adds one text column to UnitSpaces; a failure here propagates to onUpgrade and resets the
     * data.
     */
    private fun migrateToVersion9(database: SQLiteDatabase?) {
        database?.let {
            it.execSQL("AlTER TABLE UnitSpaces ADD COLUMN " + " unitNumberCache TEXT")
        }
    }

    /**
     * The three Inspections columns are unguarded, but the two AssetLocation columns are each
     * caught on their own, so if either one already exists the error is printed and the step still
     * completes.
     */
    private fun migrateToVersion10(database: SQLiteDatabase?) {
        database?.let {
            it.execSQL("AlTER TABLE Inspections ADD COLUMN " + " inspectionSignatureId INTEGER")
            it.execSQL("AlTER TABLE Inspections ADD COLUMN " + " customHeader TEXT")
            it.execSQL("AlTER TABLE Inspections ADD COLUMN " + " customFooter TEXT")

            // AssetLocation may already carry this column when its table was created from the
            // current model, so a duplicate-column SQLiteException is expected here and swallowed.
            try {
                it.execSQL("AlTER TABLE AssetLocation ADD COLUMN " + " isDefaultAssetLocation BOOLEAN")
            } catch (exp: SQLiteException) {
                exp.printStackTrace()
            }
            try {
                it.execSQL("AlTER TABLE AssetLocation ADD COLUMN " + " lastSyncOn INTEGER")
            } catch (exp: SQLiteException) {
                exp.printStackTrace()
            }
        }
    }

    /**
     * Errors here never reach onUpgrade's reset: both the column additions and the priority
     * migration are caught and printed.
     */
    private fun migrateToVersion12(database: SQLiteDatabase?) {
        database?.let {
            // One try covers all three ALTERs, so if the first throws, the other two are skipped
            // without any error reaching onUpgrade.
            try {
                it.execSQL("AlTER TABLE ResidentInfo ADD COLUMN " + " profileImageURL TEXT")
                it.execSQL("AlTER TABLE InspectionProblems ADD COLUMN " + " maintenanceProblemId INTEGER")
                it.execSQL("AlTER TABLE InspectionLocations ADD COLUMN " + " maintenanceLocationId INTEGER")
            }catch (exp : Exception){
              exp.printStackTrace()
            }

        }

        // Runs even when the column additions above failed, since it sits in its own try outside
        // the database block.
        try {
            WorkOrderPriorityDao.migrateFilterPriority()
        }catch (exp : Exception){
            exp.printStackTrace()
        }
    }


    /**
     * Adds resident, work order and attachment columns, then creates the five tables that match
     * the version 13 block in onCreate.
     */
    private fun migrateToVersion13(database: SQLiteDatabase?) {
        // Nothing in this step is guarded, so a duplicate column fails the whole step and
        // onUpgrade resets. The table creations run only when a database handle was passed.
        database?.let {
            /*-------------- ResidentInfo Table ---------------*/
            it.execSQL("AlTER TABLE ResidentInfo ADD COLUMN " + " leaseStatusTypeId INTEGER")

            /*-------------- MaintenanceRequest Table --------*/
            it.execSQL("AlTER TABLE MaintenanceRequest ADD COLUMN " + " labors TEXT")
            it.execSQL("AlTER TABLE MaintenanceRequest ADD COLUMN " + " maintenanceTemplateId INTEGER")

            /*--------------- Attachement Table ---------------*/
            it.execSQL("AlTER TABLE Attachment ADD COLUMN " + " isAttachmentUploadedToServer BOOLEAN")

            /*--------------- Inspection Statuses Table ---------------*/
            TableUtils.createTableIfNotExists(connectionSource, InspectionStatuses::class.java)

            /*--------------- MaintenanceTemplates Table ---------------*/
            TableUtils.createTableIfNotExists(connectionSource, MaintenanceTemplates::class.java)

            /*--------------- Building Entity Table ---------------*/
            TableUtils.createTableIfNotExists(connectionSource, Building::class.java)

            /*--------------- Labour Detail Table ---------------*/
            TableUtils.createTableIfNotExists(connectionSource, Labor::class.java)

            /*--------------- Pet Info Table ---------------*/
            TableUtils.createTableIfNotExists(connectionSource, PetInfo::class.java)

        }
    }

    /**
     * Repeats the attachment column added by the version 13 step.
     */
    private fun migrateToVersion14(database: SQLiteDatabase?) {
        database?.let {
            try {
                // For a database that ran the version 13 step in the same upgrade, for example 12
                // to 15, the column already exists; the error is caught here so the version 15
                // step still runs.
                it.execSQL("AlTER TABLE Attachment ADD COLUMN " + " isAttachmentUploadedToServer BOOLEAN")
            }catch (exp : Exception){
                exp.printStackTrace()
            }
        }
    }

    /**
     * Adds the scheduled end date to work orders, and any error, such as the column already
     * existing, is printed instead of triggering the reset.
     */
    private fun migrateToVersion15(database: SQLiteDatabase?) {
        database?.let {
            try {
                it.execSQL("AlTER TABLE MaintenanceRequest ADD COLUMN " + " scheduledEndDatetime INTEGER")
            }catch (exp : Exception){
                exp.printStackTrace()
            }
        }
    }
}
