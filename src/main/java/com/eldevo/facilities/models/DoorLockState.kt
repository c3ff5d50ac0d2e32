/*
 * A holder for a lock status string, declared empty and read-only.
 */
package com.eldevo.facilities.models

class DoorLockState {
	val status = ""
}
