/*
 * Six use cases are resolved straight from the app's Koin container and run against the test
 * server, and the fields of the models they return are compared with the server's data.
 */
package ru.lornera.android.jobs

import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import ru.lornera.android.AppTest
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.data.remote.models.api.availability.AvailabilityData
import ru.lornera.android.domain.models.products.ProductInfoByIdParams
import ru.lornera.android.domain.models.products.ProductInfoBySkuIdParams
import ru.lornera.android.domain.models.user.UserDataParams
import ru.lornera.android.domain.models.video.GetProductVideoParams
import ru.lornera.android.usecase.Get30PopularProducts
import ru.lornera.android.usecase.GetAvailableItems
import ru.lornera.android.usecase.GetProductInfoById
import ru.lornera.android.usecase.GetProductInfoBySkuId
import ru.lornera.android.usecase.GetProductVideo
import ru.lornera.android.usecase.GetUserData

/** J28: the data calls no screen makes, each through its use case from the app's Koin modules. */
class DataCallsTest : AppTest() {

    /**
     * Resolves U from the global Koin context and invokes it with params. Whichever side the
     * callback's result folds to, success or Failure, is stored in out. It then waits for out,
     * fails with the Failure's text if the call failed, and casts the success to R. Because U is
     * reified, the type alone picks the use case, and callers write _ for R and P so both are
     * inferred.
     */
    private inline fun <reified U : UseCase<R, P>, R : Any, P : Any> call(params: P): R {
        var out: Any? = null
        GlobalContext.get().get<U>()(params) { it.result({ r -> r.also { out = it } }, { f -> f.also { out = it } }) }
        waitUntil { out != null }
        check(out !is Failure) { "$out" }
        @Suppress("UNCHECKED_CAST")
        return out as R
    }

    @Test
    fun eachCallReturnsTheServersDataInItsModel() {
        // Get30PopularProducts takes a Boolean here and answers product ids. Only the first three
        // are compared, so the list's full length does not matter.
        assertEquals(listOf("10104", "10143", "10137"), call<Get30PopularProducts, _, _>(true).take(3))

        val byId = call<GetProductInfoById, _, _>(ProductInfoByIdParams("10101", "ru"))
        val bySku = call<GetProductInfoBySkuId, _, _>(ProductInfoBySkuIdParams("KL-001"))
        assertEquals(listOf("Кольцо «Северное сияние» с топазом", 5990.0, 4790.0), listOf(byId.name, byId.price, byId.promoPrice))
        // The lookup by sku must reach the same product as the lookup by id.
        assertEquals(listOf(byId.id, byId.name), listOf(bySku.id, bySku.name))

        val video = call<GetProductVideo, _, _>(GetProductVideoParams("10101"))
        assertEquals(1, video.hasVideo)
        assertEquals(listOf("/upload/p/10101/video.mp4"), video.videoUrl)

        val stock = call<GetAvailableItems, _, _>(AvailabilityData("Москва", listOf("10101#17")))
        assertEquals(listOf("w1", "w2", "w4"), stock.warehouses!!.map { it.warehouseId })
        assertEquals(listOf(0, 4, 10), stock.availability!!.map { it.quantity })

        val user = call<GetUserData, _, _>(UserDataParams("1")).user!!
        assertEquals(1, user.id)
    }
}
