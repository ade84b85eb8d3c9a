/*
 * One named parameter value of a product, with a mutable id that defaults to 0.
 */
package ru.lornera.android.domain.models.products

data class ProductParam(
    var id: Int=0,
    val productId: String,
    val name: String,
    val value: String,
) {
    /**
     * Replaces the data class default with a labelled, multi-line, tab-indented form.
     */
    override fun toString(): String {
        return "Product_Param_Domain\n(\n\tid=$id,\n\tproductId=$productId,\n\tname='$name',\n\tvalue='$value'\n)"
    }
}
