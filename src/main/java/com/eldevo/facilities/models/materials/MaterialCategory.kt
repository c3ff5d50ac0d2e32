package com.eldevo.facilities.models.materials

import com.j256.ormlite.dao.ForeignCollection
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.field.ForeignCollectionField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "MaterialCategory")
class MaterialCategory{
    /**
     * Built by DBUtils.keyOf from the category id and the property id, so it is unique per pair.
     */
    @DatabaseField(columnName = "apCodeCategoryPropertyId", id = true)
    var  apCodeCategoryPropertyId : Long = 0
    @DatabaseField(columnName = "apCodeCategoryId")
    var apCodeCategoryId : Int = 0
    @DatabaseField(columnName = "propertyId")
    var propertyId : Int = 0
    @DatabaseField(columnName = "categoryName")
    var categoryName : String = ""
    /**
     * ApCode rows whose foreign field points to this category.
     */
    @ForeignCollectionField
    var foreignCollectionApCodes : ForeignCollection<ApCode>? = null
}
