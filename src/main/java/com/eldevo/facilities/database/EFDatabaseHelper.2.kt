package com.eldevo.facilities.database

/**
 * Renaming this points the helper at a different database name.
 */
private const val DB_NAME = "EntrataFacilities"
/**
 * Current schema version; the note below says when to raise it.
 */
private const val DB_VERSION =  15
/**
 * *If you are modifying any query in tables of the database, you have to increase the database version on releases only*
 */
