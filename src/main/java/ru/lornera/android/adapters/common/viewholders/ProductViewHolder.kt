package ru.lornera.android.adapters.common.viewholders

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import ru.lornera.android.R
import ru.lornera.android.adapters.common.interfaces.ProductClickListener
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.products.ProductResult
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.fragments.interfaces.ProductFavoriteChangeListener
import ru.lornera.android.helpers.strikeLineThrough
import ru.lornera.android.helpers.ui.Utils
import ru.lornera.android.helpers.ui.get_Formatted_Price_On_Currency
import ru.lornera.android.utils.UrlUtils
import ru.lornera.android.utils.logging.LogUtils

/**
 * Вьюхолдер для одного элемента (одного товара) из recyclerView.
 * Умеет заполнять два визуальных блока (левый всегда представлен, правый может быть скрыт)
 *   с информацией о товаре.
 */
class ProductViewHolder(
    itemView: View,
    private val productClickListener: ProductClickListener,
    internal val productFavoriteChangeListener: ProductFavoriteChangeListener,
    private var preferenceStorage: PreferenceStorage
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Привязка вьюхолдера к товару для отрисовывания.
     * @param products - список из 1 или 2-х товаров.
     * @param country - страна для определения знака валюты.
     */
    fun bind(
        products: ArrayList<ProductResult>,
        country: CountriesResult.Country
    ) {
        val productsCount = products.size
        // The right block is shown only when exactly two products are passed. With one product it
        // is hidden, so a recycled holder never shows the previous second item.
        val rightBlockVisibility = when(productsCount == 2) {
            true-> View.VISIBLE
            false-> View.GONE
        }

        itemView.findViewById<ConstraintLayout>(R.id.showcase_product_list_item_rightBlock).visibility = rightBlockVisibility // скрытие/отображение
        for ((index, product) in products.withIndex()) {
            // Only the first thumbnail is used. An empty list gives an empty link instead of an
            // index error.
            val productThumbImgUrl = when(product.thumbImgs.isNotEmpty()) {
                true-> product.thumbImgs[0]
                false-> ""
            }

            // Index 0 fills the left block; every other index fills the right block.
            if (index == 0) { // левый блок с первым товаром из списка products
                // Картинка товара
                setupImage(itemView.findViewById<ImageView>(R.id.showcase_product_list_item_leftBlock_ImageView).context,
                    productThumbImgUrl,
                    itemView.findViewById<ImageView>(R.id.showcase_product_list_item_leftBlock_ImageView)
                )

                // The "<<" prefix marks the left block and ">>" the right one in the log.
                LogUtils.dFile("UI","<<product id=${product.id}; skuId=${product.skuId}; price=${product.price}; promoPrice=${product.promoPrice}; name=${product.name}")
                // Цена товара
                val productOldPrice = product.price // цена без скидки
                val oldPriceTextView = itemView.findViewById<TextView>(R.id.showcase_product_list_item_leftBlock_OldPrice_TextView)
                val productNewPrice = product.promoPrice // цена со скидкой
                val newPriceTextView = itemView.findViewById<TextView>(R.id.showcase_product_list_item_leftBlock_NewPrice_TextView)
                setupPrices(productOldPrice, oldPriceTextView, productNewPrice, newPriceTextView, country)

                // Возможность добавления в избранное
                val favoriteCheckBoxWrapper =
                    itemView.findViewById<LinearLayout>(R.id.showcase_product_list_item_leftBlock_Favorite_CheckBox_wrapper)
                val favoriteCheckBox =
                    itemView.findViewById<CheckBox>(R.id.showcase_product_list_item_leftBlock_Favorite_CheckBox)
                setupFavoriteCheckBox(favoriteCheckBoxWrapper, favoriteCheckBox, product)
                // Название товара (артикул)
                val titleTextView =
                    itemView.findViewById<TextView>(R.id.showcase_product_list_item_leftBlock_Title_TextView)
                setupTitle(titleTextView, product.name)
                // Переход в карточку товара
                val productBlock = itemView.findViewById<ConstraintLayout>(R.id.showcase_product_list_item_leftBlock)
                setupProductClick(productBlock, product.id, product.name, product.url)

            } else { // правый блок со вторым товаром из списка products
                // Картинка товара
                setupImage(itemView.findViewById<ImageView>(R.id.showcase_product_list_item_rightBlock_ImageView).context,
                    productThumbImgUrl,
                    itemView.findViewById<ImageView>(R.id.showcase_product_list_item_rightBlock_ImageView)
                )

                LogUtils.dFile("UI",">>product id=${product.id}; skuId=${product.skuId}; price=${product.price}; promoPrice=${product.promoPrice}; name=${product.name}")
                // Цена товара
                val productOldPrice = product.price // цена без скидки
                val oldPriceTextView = itemView.findViewById<TextView>(R.id.showcase_product_list_item_rightBlock_OldPrice_TextView)
                val productNewPrice = product.promoPrice // цена со скидкой
                val newPriceTextView = itemView.findViewById<TextView>(R.id.showcase_product_list_item_rightBlock_NewPrice_TextView)
                setupPrices(productOldPrice, oldPriceTextView, productNewPrice, newPriceTextView, country)

                // Возможность добавления в избранное
                val favoriteCheckBoxWrapper =
                    itemView.findViewById<LinearLayout>(R.id.showcase_product_list_item_rightBlock_Favorite_CheckBox_wrapper)
                val favoriteCheckBox = itemView.findViewById<CheckBox>(R.id.showcase_product_list_item_rightBlock_Favorite_CheckBox)
                setupFavoriteCheckBox(favoriteCheckBoxWrapper, favoriteCheckBox, product)
                // Название товара (артикул)
                val titleTextView = itemView.findViewById<TextView>(R.id.showcase_product_list_item_rightBlock_Title_TextView)
                setupTitle(titleTextView, product.name)
                // Переход в карточку товара
                val productBlock = itemView.findViewById<ConstraintLayout>(R.id.showcase_product_list_item_rightBlock)
                setupProductClick(productBlock, product.id, product.name, product.url)
            }
        }
    }

    /**
     * Загрузить изображение товара в ImageView.
     *
     * @param context - контекст.
     * @param productImageLink - адрес. Если пустой, то в ImageView заполнится изображением-заглушкой.
     * @param imageView - ImageView.
     *
     * P.S. Полный адрес картинки строится через функцию getUrl()
     */
    private fun setupImage(context: Context, productImageLink: String, imageView: ImageView) {
        // into(imageView) replaces any earlier request for this view. The error drawable shows
        // whenever loading fails.
        Glide.with(context)
            .applyDefaultRequestOptions(
                RequestOptions()
                .error(R.drawable.no_photo)
            )
            .load(UrlUtils.getUrl(productImageLink))
            .into(imageView)
        imageView.visibility = View.VISIBLE
    }

    /**
     * Отрисовать цены товара.
     * Если есть скидка, то основная старая цена приобретает фоновое значение (серая), а новая цена -
     *   становится основной (красная). А если нет, то старая цена является основной (тёмно-серая).
     *
     * @param productOldPrice - старая цена.
     * @param oldPriceTextView - вью для вывода старой цены.
     * @param productNewPrice - скидочная цена (распродажа).
     * @param newPriceTextView - вью для вывода скидочной цены (распродажи).
     * @param country - текущая страна (для определения знака валюты).
     */
    private fun setupPrices(
        productOldPrice: Double,
        oldPriceTextView: TextView,
        productNewPrice: Double,
        newPriceTextView: TextView,
        country: CountriesResult.Country
    ) {
        // Views are recycled, so each bind resets the old price to hidden and the new price to
        // gray. Otherwise a discount's strike-through and red colour would carry over to an
        // undiscounted item. INVISIBLE keeps the old price's layout space, so rows stay aligned.
        oldPriceTextView.visibility = View.INVISIBLE

        val context = newPriceTextView.context

        newPriceTextView.setTextColor(Utils.getColor(context, R.color.gray))
        var price = productOldPrice

        // Only a positive promoPrice counts as a discount; zero or below shows the regular price.
        // Example: price 5000, promoPrice 3500 gives a struck-through 5000 and a red 3500. With
        // promoPrice 0, a gray 5000 is shown in the new-price view and the old-price view stays
        // hidden.
        if (productNewPrice > 0) { // есть скидка
            strikeLineThrough(oldPriceTextView, get_Formatted_Price_On_Currency(productOldPrice, country))
            oldPriceTextView.visibility = View.VISIBLE
            newPriceTextView.setTextColor(Utils.getColor(context, R.color.dark_red_color))

            price = productNewPrice
        }
        newPriceTextView.text = get_Formatted_Price_On_Currency(price, country)

        // The check uses the displayed price, so it is the promo price when discounted. Example: 1
        // 200 000 is drawn at 16sp, while exactly 1 000 000 stays at 20sp. Both branches set a
        // size so a recycled view is always reset.
        val isPriceHighValue = price > 1e6 // Если цена больше 1 млн.
        if (isPriceHighValue) {
            newPriceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        } else {
            newPriceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        }
    }

    /**
     * Настроить возможность добавления товаров в избранное.
     * @param favoriteCheckBoxWrapper - обёртка для увеличения кликабельной области (вокруг одной чекбоксы).
     * @param favoriteCheckBox - чекбоксы.
     *
     */
    private fun setupFavoriteCheckBox(
        favoriteCheckBoxWrapper: LinearLayout,
        favoriteCheckBox: CheckBox,
        product: ProductResult
    ) {
        // Проверка на наличие товара в избранном.
        val productInFavourite = preferenceStorage.getFavouriteProducts().find { productID_favorite ->
            productID_favorite == product.id
        }
        // The stored favourites list is the source of truth: any isFavourite value already in the
        // model is overwritten on every bind.
        product.isFavourite = productInFavourite != null

        favoriteCheckBox.isChecked = product.isFavourite
        // One listener serves both the checkbox and its larger wrapper. It sets isChecked from the
        // model explicitly, so a wrapper click updates the box. When the box itself is clicked,
        // its own toggle is overridden with the same value.
        val favoriteClickListener = View.OnClickListener { // Слушатель нажатия на чекбоксу.
            product.isFavourite = !product.isFavourite
            favoriteCheckBox.isChecked = product.isFavourite

            productFavoriteChangeListener.onProductFavoriteChanged(product)
        }
        // Listeners are replaced on each bind, so they always capture the product currently shown.
        favoriteCheckBox.setOnClickListener(favoriteClickListener)
        favoriteCheckBoxWrapper.setOnClickListener(favoriteClickListener)
    }

    /**
     * Установить название товара (его артикул).
     * @param titleTextView - вью с текстом.
     * @param productName - артикул товара.
     */
    private fun setupTitle(titleTextView: TextView, productName: String) {
        titleTextView.text = productName
    }

    /**
     * Сделать кликабельной вью с информацией в одном блоке о товаре.
     * @param productBlock - вью с информацией.
     * @param productId - айди товара.
     * @param productName - артикул товара.
     * @param productUrl - адрес товара.
     */
    private fun setupProductClick(
        productBlock: ConstraintLayout,
        productId: String,
        productName: String,
        productUrl: String
    ) {
        // The last argument is always false for clicks from this holder.
        productBlock.setOnClickListener {
            productClickListener.onProductClick(productId, productName, productUrl, false)
        }
    }
}
