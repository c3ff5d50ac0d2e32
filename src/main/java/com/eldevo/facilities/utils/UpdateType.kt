package com.eldevo.facilities.utils

/**
 * Kind of update the app-details answer asks for. The server sends the ordinal, so the order of
 * the entries is the contract: NO_UPDATE is 0, ROUTINE_UPDATE 1 and FORCE_UPDATE 2.
 */
enum class UpdateType {
    NO_UPDATE,
    ROUTINE_UPDATE,
    FORCE_UPDATE
}
