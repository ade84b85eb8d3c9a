/*
 * Holds a user's profile as mutable fields, with name, phone and email required and every other
 * field optional, and builds two display strings from them: a location label and an address line.
 */
package ru.lornera.android.domain.models.profile

class ProfileResult(
    var name: String,
    var phoneNumber: String,
    var email: String,
    var street: String? = null,
    var house: String? = null,
    var flat: String? = null,
    var locationName: String? = null,
    var areaShortName: String? = null,
    var locationId: String? = null,
    var locationIndex: String? = null,
    var externalId: String? = null,
    var bonuses: Int? = null,
    var age: Int? = null,
    var gender: String? = null,
    var cardNumber: String? = null,
    var segment1: String? = null,
    var segment2: String? = null,
    var serverId: String? = null,
    var isLocal: Boolean? = null
) {
    /**
     * Returns an empty string unless both the area short name and the location name are set; for
     * example, area "X" and location "Y" give "X Y".
     */
    fun getFormattedLocationName(): String {
        if (areaShortName == null || locationName == null)
            return ""
        return "$areaShortName $locationName"
    }

    /**
     * Joins street, house and flat with single spaces, putting the fixed marker кв before the
     * flat.
     */
    fun getFullAddress() : String {
        return "$street $house кв $flat"
    }
}
