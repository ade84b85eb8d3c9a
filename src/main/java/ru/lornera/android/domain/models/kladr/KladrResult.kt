/*
 * Turns a network КЛАДЕР response into a domain list. KladrResult.fromNetwork walks the response
 * in order and maps each element through KladrItem.fromNetwork, which copies every field one to
 * one and adds a display name. The result is itself an ArrayList, so callers get a mutable list
 * rather than a wrapper.
 */
package ru.lornera.android.domain.models.kladr

import java.io.Serializable
import ru.lornera.android.data.remote.models.api.kladr.KladrResponse

/**
 * Результат КЛАДЕР
 */
class KladrResult : ArrayList<KladrResult.KladrItem>() {

    data class KladrItem(
        val id: String,
        val name: String,
        val zip: String,
        val type: String,
        val typeShort: String,
        val okato: String?,
        val contentType: String,
        val guid: String,
        val ifnsfl: String,
        val ifnsul: String,
        val oktmo: String,
        val parentGuid: String,
        val cadnum: String,
        val formattedName: String,
    ) : Serializable {

        companion object {
            fun fromNetwork(item: KladrResponse.KladrItem): KladrItem {
                // formattedName joins typeShort and name with one space, so typeShort "ул" and
                // name "Ленина" give "ул Ленина".
                return KladrItem(
                    id = item.id,
                    name = item.name,
                    zip = item.zip,
                    type = item.type,
                    typeShort = item.typeShort,
                    okato = item.okato,
                    contentType = item.contentType,
                    guid = item.guid,
                    ifnsfl = item.ifnsfl,
                    ifnsul = item.ifnsul,
                    oktmo = item.oktmo,
                    parentGuid = item.parentGuid,
                    cadnum = item.cadnum,
                    formattedName = "${item.typeShort} ${item.name}",
                )
            }
        }
    }

    companion object {
        fun fromNetwork(kladrResponse: KladrResponse): KladrResult {
            val result = KladrResult()
            kladrResponse.forEach {
                result.add(
                    KladrItem.fromNetwork(it)
                )
            }
            // An empty response gives an empty KladrResult, not null, and item order follows the
            // response's iteration order.
            return result
        }
    }

}
