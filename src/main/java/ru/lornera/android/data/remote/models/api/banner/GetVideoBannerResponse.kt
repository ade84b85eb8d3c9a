/*
 * Holds a response as a plain ArrayList of strings. Each of the four overrides only calls the
 * ArrayList version, so behaviour is unchanged.
 */
package ru.lornera.android.data.remote.models.api.banner

class GetVideoBannerResponse : ArrayList<String>(){
    override fun contains(element: String): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: String): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: String): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: String): Boolean {
        return super.remove(element)
    }
}
