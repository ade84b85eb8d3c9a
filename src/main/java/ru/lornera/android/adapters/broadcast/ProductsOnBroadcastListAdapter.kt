/*
 * Shows products two per row: row N puts the product at index 2N in its left block and the product
 * at index 2N+1, if there is one, in its right block. The caller drives it through update(), which
 * replaces the products, sets the row count and sets the country used to format prices. Each bind
 * rebuilds both blocks from the product model, the favourite IDs in preferenceStorage and the
 * current cartProducts, then sends clicks to the three listener interfaces. updateCartProducts()
 * and clear() trigger a full rebind, while updateProductFavoriteState() changes only the model.
 */
package ru.lornera.android.adapters.broadcast

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import ru.lornera.android.R
import ru.lornera.android.adapters.common.interfaces.ProductClickListener
import ru.lornera.android.domain.models.cart.CartInfoResult
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.products.ProductResult
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.extensions.inflate
import ru.lornera.android.fragments.interfaces.AddProductToCartClickListener
import ru.lornera.android.fragments.interfaces.ProductFavoriteChangeListener
import ru.lornera.android.helpers.strikeLineThrough
import ru.lornera.android.helpers.ui.Utils
import ru.lornera.android.helpers.ui.get_Formatted_Price_On_Currency
import ru.lornera.android.utils.UrlUtils

/**
 * productList is the caller's own list object, and update() and clear() empty and refill it in
 * place, so the caller sees those changes too.
 */
class ProductsOnBroadcastListAdapter(
    private val productList: MutableList<ProductResult>,
    private val addProductToCartClickListener: AddProductToCartClickListener,
    private val productClickListener: ProductClickListener,
    private val productFavoriteChangeListener: ProductFavoriteChangeListener,
    private var cartProducts: CartInfoResult?,
    private var preferenceStorage: PreferenceStorage,
) : RecyclerView.Adapter<ProductsOnBroadcastListAdapter.ProductsHolder>() {

    /**
     * Row count comes only from update() and clear(), not from productList.size. It must not
     * exceed (size + 1) / 2, or binding reads past the list end. For example, 5 products give 3
     * rows, and row 2 holds index 4 alone.
     */
    private var rowsAmount: Int = 0
    /**
     * bind reads country, so update() must run before any row binds. A list passed to the
     * constructor binds nothing, because rowsAmount stays 0 until update().
     */
    private lateinit var country : CountriesResult.Country

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductsHolder {
        val inflatedView = parent.inflate(R.layout.products_on_broadcast_list_item, false)
        return ProductsHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return rowsAmount
    }

    /**
     * Builds a one- or two-item list for this row. For example, with 3 products row 0 gets indices
     * 0 and 1, and row 1 gets index 2 alone because size 3 is not greater than 3.
     */
    override fun onBindViewHolder(holder: ProductsHolder, position: Int) {
        val products = arrayListOf<ProductResult>()
        // Rows bound with no data are skipped.
        if(productList.isNotEmpty()) {
            products.add(productList[position * 2])
            if (productList.size > (position * 2) + 1)
                products.add(productList[(position * 2) + 1])
            holder.bind(
                products,
                addProductToCartClickListener,
                productClickListener,
                productFavoriteChangeListener,
                country
            )
        }
    }

    /**
     * rows_Amount is stored as given and is not derived from products, so the caller must keep it
     * consistent with the list size.
     */
    fun update(rows_Amount: Int, products: List<ProductResult>, country : CountriesResult.Country) {
        rowsAmount = rows_Amount
        productList.clear()
        productList.addAll(products)
        this.country = country
        notifyDataSetChanged()
    }

    /**
     * Changes only the model and does not notify. The next bind recomputes isFavourite from
     * preferenceStorage, so that stored state is what the checkbox ends up showing.
     */
    fun updateProductFavoriteState(productId: String, isFavourite: Boolean) {
        productList.find { it.id == productId }?.isFavourite = isFavourite
    }

    fun clear() {
        productList.clear()
        // no rows until the next update(), so none is left showing a product cleared
        rowsAmount = 0
        notifyDataSetChanged()
    }

    /**
     * Button labels read cartProducts only during bind, so a full rebind is needed for them to
     * reflect the new cart.
     */
    fun updateCartProducts(cartProducts: CartInfoResult?) {
        this.cartProducts = cartProducts
        notifyDataSetChanged()
    }

    inner class ProductsHolder(v: View) : RecyclerView.ViewHolder(v){

        private var products = arrayListOf<ProductResult>()

        fun bind(
            products: ArrayList<ProductResult>,
            addProductToCartClickListener: AddProductToCartClickListener,
            productClickListener: ProductClickListener,
            productFavoriteChangeListener: ProductFavoriteChangeListener,
            country: CountriesResult.Country,
        ) {
            this.products = products

            // Right block is optional
            val rightBlock: ConstraintLayout = itemView.findViewById(R.id.products_on_broadcast_list_item_rightBlock)
            // Holders are reused, so a one-product row must hide the right block. Otherwise it
            // would still show the previous pair's second product.
            rightBlock.visibility = if(products.size == 2) { View.VISIBLE } else { View.GONE }

            // Index 0 fills the left block and any other index fills the right. The list from
            // onBindViewHolder never has more than two items.
            products.forEachIndexed { idx, it ->

                val productImageLink = if (it.thumbImgs.isNotEmpty()) it.thumbImgs.get(0) else ""

                if (idx == 0) {
                    setupImage(
                        itemView.findViewById<ImageView>(R.id.products_on_broadcast_list_item_leftBlock_ImageView).context,
                            productImageLink,
                            itemView.findViewById(R.id.products_on_broadcast_list_item_leftBlock_ImageView)
                    )
                    //lot number
                    if((it.lotNumber ?: 0) > 0) {
                        itemView.findViewById<TextView>(R.id.txt_lot_number_left).text = "${it.lotNumber}"
                        itemView.findViewById<TextView>(R.id.txt_lot_number_left).visibility = View.VISIBLE
                    }else{
                        // A null or non-positive lotNumber lands here. Hiding the view matters
                        // because a reused holder may still show the previous product's number.
                        itemView.findViewById<TextView>(R.id.txt_lot_number_left).visibility = View.GONE
                    }

                    setupPrices(
                        it.price,
                        itemView.findViewById(R.id.products_on_broadcast_list_item_leftBlock_OldPrice_TextView),
                        it.promoPrice,
                        itemView.findViewById(R.id.products_on_broadcast_list_item_leftBlock_NewPrice_TextView),
                        country
                    )
                    setupFavoriteCheckbox(
                        itemView.findViewById(R.id.products_on_broadcast_list_item_leftBlock_Favorite_CheckBox_wrapper),
                        itemView.findViewById(R.id.products_on_broadcast_list_item_leftBlock_Favorite_CheckBox),
                        it,
                        productFavoriteChangeListener
                    )
                    setupTitle(
                        itemView.findViewById(R.id.products_on_broadcast_list_item_leftBlock_Title_TextView),
                        it.name
                    )
                    setupAddProductToCartClick(
                        itemView.findViewById(R.id.products_on_broadcast_leftBlock_addToCart_Btn),
                        it,
                        addProductToCartClickListener
                    )

                    //click on product
                    val productBlock: ConstraintLayout = itemView.findViewById(R.id.products_on_broadcast_list_item_leftBlock)
                    setupProductClick(productBlock, it.id, it.name, it.url, productClickListener)

                } else {
                    setupImage(
                        itemView.findViewById<ImageView>(R.id.products_on_broadcast_list_item_rightBlock_ImageView).context,
                        productImageLink,
                        itemView.findViewById(R.id.products_on_broadcast_list_item_rightBlock_ImageView)
                    )
                    //lot number
                    if((it.lotNumber ?: 0) > 0) {
                        itemView.findViewById<TextView>(R.id.txt_lot_number_right).text = "${it.lotNumber}"
                        itemView.findViewById<TextView>(R.id.txt_lot_number_right).visibility = View.VISIBLE
                    } else{
                        itemView.findViewById<TextView>(R.id.txt_lot_number_right).visibility = View.GONE
                    }
                    setupPrices(
                        it.price,
                        itemView.findViewById(R.id.products_on_broadcast_list_item_rightBlock_OldPrice_TextView),
                        it.promoPrice,
                        itemView.findViewById(R.id.products_on_broadcast_list_item_rightBlock_NewPrice_TextView),
                        country
                    )
                    setupFavoriteCheckbox(
                        itemView.findViewById(R.id.products_on_broadcast_list_item_rightBlock_Favorite_CheckBox_wrapper),
                        itemView.findViewById(R.id.products_on_broadcast_list_item_rightBlock_Favorite_CheckBox),
                        it,
                        productFavoriteChangeListener
                    )
                    setupTitle(
                        itemView.findViewById(R.id.products_on_broadcast_list_item_rightBlock_Title_TextView),
                        it.name
                    )
                    setupAddProductToCartClick(
                        itemView.findViewById(R.id.products_on_broadcast_rightBlock_addToCart_Btn),
                        it,
                        addProductToCartClickListener
                    )

                    //click on product
                    val productBlock: ConstraintLayout = itemView.findViewById(R.id.products_on_broadcast_list_item_rightBlock)
                    setupProductClick(productBlock, it.id, it.name, it.url, productClickListener)

                }
            }
        }
        private fun setupImage(context: Context, productImageLink: String, imageView: ImageView) {
            Glide.with(context).load(UrlUtils.getUrl(productImageLink)).into(imageView)
            // Visibility is set on every bind, so an image view hidden elsewhere in the layout
            // reappears once a product is bound to it.
            imageView.visibility = View.VISIBLE
        }

        private fun setupPrices(
            productOldPrice: Double,
            oldPriceTextView: TextView,
            productNewPrice: Double,
            newPriceTextView: TextView,
            country: CountriesResult.Country
        ) {
            // Both views are reset first because a reused holder may still have the struck old
            // price visible and the red colour from a previous promo product.
            oldPriceTextView.visibility = View.INVISIBLE
            newPriceTextView.setTextColor(Utils.getColor(newPriceTextView.context, R.color.gray))

            // A positive promoPrice counts as a discount. For example, price 100 and promoPrice 80
            // show 100 struck through and 80 in red. A promoPrice of 0 shows 100 in gray, and the
            // old price stays INVISIBLE, so it keeps its space in the layout.
            if (productNewPrice > 0) {
                strikeLineThrough(oldPriceTextView, productOldPrice.get_Formatted_Price_On_Currency(country))
                oldPriceTextView.visibility = View.VISIBLE
                newPriceTextView.text = productNewPrice.get_Formatted_Price_On_Currency(country)
                newPriceTextView.setTextColor(Utils.getColor(newPriceTextView.context, R.color.dark_red_color))
            } else {
                newPriceTextView.text = productOldPrice.get_Formatted_Price_On_Currency(country)
            }
        }

        private fun setupFavoriteCheckbox(
            favoriteCheckBoxWrapper: LinearLayout,
            favoriteCheckBox: CheckBox,
            product: ProductResult,
            productFavoriteChangeListener: ProductFavoriteChangeListener
        ) {
            // The checked state comes from the IDs stored in preferenceStorage, not from the
            // isFavourite value the product arrived with. That value is overwritten here on every
            // bind.
            val favouriteProducts = preferenceStorage.getFavouriteProducts()
            product.isFavourite = favouriteProducts.any { it == product.id }
            favoriteCheckBox.isChecked = product.isFavourite

            // One listener serves both the checkbox and its wrapper. It flips the model and then
            // sets isChecked from it, so the box matches the model whichever view was tapped.
            // Updating storage is left to the listener.
            val viewClickListener = View.OnClickListener { _ ->
                product.isFavourite = !product.isFavourite
                favoriteCheckBox.isChecked = product.isFavourite
                productFavoriteChangeListener.onProductFavoriteChanged(product)
            }

            favoriteCheckBox.setOnClickListener(viewClickListener)
            favoriteCheckBoxWrapper.setOnClickListener ( viewClickListener )
        }

        private fun setupTitle(titleTextView: TextView, productName: String) {
            titleTextView.text = productName
        }

        private fun setupAddProductToCartClick(
            addProductsToCartBtn: TextView,
            product: ProductResult,
            addProductToCartClickListener: AddProductToCartClickListener
        ) {
            // none{} == true holds only when cartProducts, inner and values are all non-null and
            // no entry has this product's id. For example, a cart holding product "A" gives "add
            // to cart" for "B" and the in-cart label for "A".
            val context = addProductsToCartBtn.context


            // Without cart data the button shows the "in cart" label
            val buttonText = if (cartProducts?.inner?.values?.none { it.productId == product.id } == true)
                context.getString(R.string.label_add_to_cart) else
                context.getString(R.string.label_in_cart2)
            addProductsToCartBtn.text = buttonText


            addProductsToCartBtn.setOnClickListener { view ->
                if((view as TextView).text == context.getString(R.string.label_in_cart2))
                    addProductToCartClickListener.onAddedProductToCartClick(product)
                else if( product.isAvailable()){
                    addProductToCartClickListener.onAddProductToCartClick(product)
                } else {
                    // A product that is not in the cart and not available only gets a dialog, and
                    // no listener is called. Its OK button just dismisses it.
                    AlertDialog.Builder(context)
                        .setTitle(R.string.product_finished)
                        .setPositiveButton("OK") { _, _ ->
                        }
                        .create()
                        .show()
                }
            }


        }

        private fun setupProductClick(productBlock : ConstraintLayout,
                                      productId: String,
                                      productName: String,
                                      productUrl: String, productClickListener: ProductClickListener){
            //click on product
            productBlock.setOnClickListener {
                // Only the id, name and url captured at bind time are passed on, with a fixed
                // false as the last argument. A reused holder replaces this listener on its next
                // bind.
                productClickListener.onProductClick(productId, productName, productUrl, false)
            }
        }
    }
}
