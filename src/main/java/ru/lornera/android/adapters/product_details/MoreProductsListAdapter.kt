/*
 * Shows a list of products as thumbnail-and-price rows and reports a tapped row's product to a
 * ProductClickListener. The adapter edits the list it was given in place through update and clear,
 * then redraws every row. update also stores the country that onBindViewHolder passes to each
 * holder for price formatting. The holder loads the first thumbnail with Glide, sets the price
 * text and attaches the click handler each time it is bound.
 */
package ru.lornera.android.adapters.product_details

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import ru.lornera.android.R
import ru.lornera.android.adapters.common.interfaces.ProductClickListener
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.products.ProductResult
import ru.lornera.android.extensions.inflate
import ru.lornera.android.helpers.ui.get_Formatted_Price_On_Currency
import ru.lornera.android.utils.UrlUtils
import ru.lornera.android.utils.logging.LogUtils

class MoreProductsListAdapter(
    private val moreProducts: MutableList<ProductResult>,
    private val productClickListener: ProductClickListener,
)
    : RecyclerView.Adapter<MoreProductsListAdapter.MoreProductsHolder>() {

    /**
     * Set only by update and read in every onBindViewHolder, so update must run before the first
     * row is bound; clear leaves it unchanged.
     */
    private lateinit var country: CountriesResult.Country

    //ViewHolder
    class MoreProductsHolder(v: View) : RecyclerView.ViewHolder(v) {
        private var product: ProductResult? = null

        @SuppressLint("SetTextI18n")
        fun bind(product: ProductResult, productClickListener: ProductClickListener, country: CountriesResult.Country) {

            this.product = product

            //Grab url
            val thumbUrl = UrlUtils.getUrl(if (product.thumbImgs.isNotEmpty()) product.thumbImgs[0] else "")
            // Writes the resolved thumbnail URL and the unformatted price under the PHOTO tag.
            LogUtils.dFile("PHOTO", "${thumbUrl} price=${product.price}")

            // PICTURE
            Glide.with(this.itemView.findViewById<ImageView>(R.id.more_products_Item_ImageView).context)
                .load(thumbUrl)
                .apply(RequestOptions.centerInsideTransform())
                .into(this.itemView.findViewById<ImageView>(R.id.more_products_Item_ImageView))

            // PRICE
            val price = get_Formatted_Price_On_Currency(product.price, country)
            // The same price shows differently depending on the country passed in from update.
            this.itemView.findViewById<TextView>(R.id.more_products_Item_Price_TextView).text = price

            //Listeners
            this.itemView.setOnClickListener(object: View.OnClickListener{
                // The listener is replaced on every bind, so a recycled row always reports the
                // product it currently shows, with true as the fourth argument.
                override fun onClick(v: View?) {
                    //Item clicked
                    productClickListener.onProductClick(
                        product.id,
                        product.name,
                        product.url,
                        true
                    )
                }
            }
            )
        }

    }

    // CRUD methods
    fun update(products: List<ProductResult>, country: CountriesResult.Country) {
        // Clearing and refilling the constructor's list means anyone else holding that list sees
        // the new contents too.
        this.moreProducts.clear()
        this.moreProducts.addAll(products)
        this.country = country
        // Every row is redrawn, so rows that kept their product still reload their image and
        // price.
        notifyDataSetChanged()
    }

    /**
     * Empties the shared list, so getItemCount returns 0 and no rows are shown.
     */
    fun clear() {
        this.moreProducts.clear()
        notifyDataSetChanged()
    }

    // Overridden methods
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreProductsHolder {
        // Passing false leaves attaching the view to the RecyclerView itself.
        val view = parent.inflate(R.layout.more_products_list_item, false)
        return  MoreProductsHolder(view)
    }

    override fun getItemCount(): Int = moreProducts.size

    override fun onBindViewHolder(holder: MoreProductsHolder, position: Int) {
        val product = this.moreProducts[position]
        holder.bind(product, this.productClickListener, this.country)
    }

}
