/*
 * Parcelable custom sort entry; only type and value cross a Parcel, written and read in the same
 * string-then-int order, so rnDiscount is lost on a round trip.
 */
package ru.lornera.android.data.remote.models.xml_parse

import android.os.Parcel
import android.os.Parcelable

class Product_CustomSort_XML() : Parcelable {
    var type: String = ""

    // Не передаётся через Parcel
    var rnDiscount: String=""

    var value: Int = 0

    constructor(parcel: Parcel) : this() {
        // A null string comes back as the text "null", because toString is applied to the nullable
        // result.
        type = parcel.readString().toString()
        value = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeInt(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "\n" +
                "Product_CustomSort_XML\n\t(\n\t\t" +
                "type='$type'\n\t\t" +
                "value='$value'" +
                "\n\t)"
    }

    /**
     * Named CREATOR so the framework can find it when unparceling; newArray returns an array of
     * nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<Product_CustomSort_XML> {
        override fun createFromParcel(parcel: Parcel): Product_CustomSort_XML {
            return Product_CustomSort_XML(parcel)
        }

        override fun newArray(size: Int): Array<Product_CustomSort_XML?> {
            return arrayOfNulls(size)
        }
    }
}
