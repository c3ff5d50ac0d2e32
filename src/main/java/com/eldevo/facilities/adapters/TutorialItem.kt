/*
 * Holds string resource ids for a tutorial page's title and body, and a drawable id for its image.
 */
package com.eldevo.facilities.adapters

data class TutorialItem(
    var title: Int,
    var body: Int,
    var image: Int
)
