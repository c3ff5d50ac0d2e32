package com.eldevo.facilities.models

data class EFTime(var hr: Int, var min: Int, var a: Boolean) {

  /**
   * Check Time is valid or not
   *
   * @return boolean
   */
  fun isValid(): Boolean
    = hr > 0 || min > 0

  /**
   * Return time without AM PM
   *
   * @return time
   */
  fun toStringWithoutAMPM(): String {
    // For example, hr=9, min=5 gives "09:05:00".
    return String.format("%02d:%02d:00", hr, min)
  }

}
