/*
 * Holds a response as a plain list of strings. Each override here only calls the ArrayList
 * version, so lookups, removal and size work exactly as in ArrayList<String>.
 */
package ru.lornera.android.data.remote.models.api.products

class PopularProductsResponse : ArrayList<String>() {
    /**
     * This form takes an element, not a position; removeAt below is the index-based form.
     */
    override fun remove(element: String): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): String {
        return super.removeAt(index)
    }

    override fun contains(element: String): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: String): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: String): Int {
        return super.lastIndexOf(element)
    }

    override val size: Int
        get() = super.size

}
