/*
 * Converts the user's order-history network response into domain objects. GetUserHistoryResult is
 * itself a list of HistoryItem. Its fromNetwork maps each response entry through
 * HistoryItem.fromNetwork, which in turn maps each order line through OrderItem.fromNetwork.
 * HistoryItem can also build a delivery line from its shipper and shippingPrice. Companion
 * factories build an all-blank order and a sample order with one product, neither of which needs
 * network data.
 */
package ru.lornera.android.domain.models.history

import ru.lornera.android.data.remote.models.api.history.GetUserHistoryResponse

/**
 * Extends ArrayList directly, so the result is a mutable list of orders that callers use with
 * ordinary list operations; an empty response yields an empty list.
 */
class GetUserHistoryResult : ArrayList<GetUserHistoryResult.HistoryItem>(){

    /**
     * One order. Only numberOrder and shippingPrice may be null. The items list is built fresh by
     * fromNetwork, so changing it does not touch the response's own list.
     */
    data class HistoryItem(
        val numberOrder: String?,
        val createdAt: String,
        val orderNumberFrom1C: String,
        val address: String,
        val delivery: String,
        val bonuses: Int,
        val status: String,
        val statusSign: String,
        val oldTotalPrice: String,
        val newTotalPrice: String,
        val shipper: String,
        val shippingPrice: String?,
        val items: MutableList<OrderItem>
    ) {

        /**
         * One product line of an order; size, the per-product order number, images and promo price
         * may be null.
         */
        data class OrderItem(
            val name: String,
            val skuId: String,
            val size: String?,
            val orderNumberFrom1CForProduct: String?,
            val productQuantity: String,
            val images: String?,
            val productPrice: String,
            val productPromoPrice: String?
        ){
            companion object{
                /**
                 * Copies every field one to one with no conversion, so prices and quantity stay
                 * strings exactly as received.
                 */
                fun fromNetwork(response: GetUserHistoryResponse.HistoryItem.OrderItem): OrderItem{
                    return OrderItem(
                        name = response.name,
                        skuId = response.skuId,
                        size = response.size,
                        orderNumberFrom1CForProduct = response.orderNumberFrom1CForProduct,
                        productQuantity = response.productQuantity,
                        images = response.images,
                        productPrice = response.productPrice,
                        productPromoPrice = response.productPromoPrice
                    )
                }
            }
        }

        /**
         * Builds a separate line for shipping. The name is a fixed prefix followed by shipper, the
         * price is shippingPrice, and every other field is empty. For example, with shippingPrice
         * null, productPrice becomes "". The line is not added to items, so the caller must append
         * it where it is wanted.
         */
        fun getDeliveryItem(): OrderItem{
            return OrderItem(
                name = "Доставка $shipper",
                skuId = "",
                size = "",
                orderNumberFrom1CForProduct = "",
                productQuantity = "",
                images = "",
                productPrice = shippingPrice ?: "",
                productPromoPrice = "",
            )
        }


        companion object{
            /**
             * Copies the scalar fields directly and maps each response order line through
             * OrderItem.fromNetwork, keeping their order.
             */
            fun fromNetwork(response: GetUserHistoryResponse.HistoryItem): HistoryItem{
                return HistoryItem(
                    numberOrder = response.numberOrder,
                    createdAt = response.createdAt,
                    orderNumberFrom1C = response.orderNumberFrom1C,
                    address = response.address,
                    delivery = response.delivery,
                    bonuses = response.bonuses,
                    status = response.status,
                    statusSign = response.statusSign,
                    oldTotalPrice = response.oldTotalPrice,
                    newTotalPrice = response.newTotalPrice,
                    shipper = response.shipper,
                    shippingPrice = response.shippingPrice,
                    items = response.items.map { OrderItem.fromNetwork(it) }.toMutableList()
                )
            }

            /**
             * Blank order with empty strings, zero bonuses and no items, usable where an order
             * value is required before real data exists.
             */
            fun getEmptyItem(): HistoryItem{
                return HistoryItem(
                        numberOrder = "",
                        createdAt = "",
                        orderNumberFrom1C = "",
                        address = "",
                        delivery = "",
                        bonuses = 0,
                        status = "",
                        statusSign = "",
                        oldTotalPrice = "",
                        newTotalPrice = "",
                        shipper = "",
                        shippingPrice = "",
                        items = mutableListOf()
                    )
            }

            /**
             * Sample order with a single product and fixed values, built entirely in memory.
             */
            fun getFakeItem(): HistoryItem{
              val list = mutableListOf<OrderItem>()
                //Добавляем первый заказ
                list.add(
                    OrderItem(
                        name = "Серебряные серьги-пусеты 925 пробы; вставки 2 Рубин F\\/2 2,526;;",
                        skuId = "2073693",
                        size = null,
                        orderNumberFrom1CForProduct = "22-RU0046334",
                        productQuantity = "1",
                        images = null,
                        productPrice = "12999",
                        productPromoPrice = "0"
                    )
                )
                // Both shipper and shippingPrice are set here, so calling getDeliveryItem on this
                // order gives a line priced "1000".
                return HistoryItem(
                    numberOrder = "575861",
                    createdAt = "29.04.2022",
                    orderNumberFrom1C = "22-RU0046334",
                    address = "Страна, 000000, Примерная обл., Примерск, Тестовая ул, д. 1, кв. 1",
                    delivery = "Безналичный",
                    bonuses = 0,
                    status = "Ожидается оплата",
                    statusSign = "grey",
                    oldTotalPrice = "13440",
                    newTotalPrice = "13440",
                    shipper = "на упряжках",
                    shippingPrice = "1000",
                    items = list
                )
            }
        }
    }
    companion object{
        /**
         * Creates an empty result and appends every response entry, mapped through
         * HistoryItem.fromNetwork, in response order.
         */
        fun fromNetwork(response: GetUserHistoryResponse): GetUserHistoryResult{
            return GetUserHistoryResult().also {
                // The lambda's it shadows the outer it: inside map, it is each response entry,
                // while outside it is the new result list.
                it.addAll(response.map { HistoryItem.fromNetwork(it) })
            }
        }
    }
}
