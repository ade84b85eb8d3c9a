package ru.lornera.android.di.modules

import org.koin.core.module.Module
import org.koin.dsl.module
import ru.lornera.android.usecase.Get30PopularProducts
import ru.lornera.android.usecase.GetBroadcastProductsFormat1
import ru.lornera.android.usecase.GetBroadcastProductsFormat2
import ru.lornera.android.usecase.GetCategories
import ru.lornera.android.usecase.GetCountries
import ru.lornera.android.usecase.GetDeliveryState
import ru.lornera.android.usecase.GetFeatures
import ru.lornera.android.usecase.GetProductFullInfoById
import ru.lornera.android.usecase.GetProductInfoById
import ru.lornera.android.usecase.GetProductInfoBySkuId
import ru.lornera.android.usecase.GetProductVideo
import ru.lornera.android.usecase.GetUserData
import ru.lornera.android.usecase.Login
import ru.lornera.android.usecase.Search

/**
 * Each use case is a single, so Koin creates it on first request and returns that same instance
 * for the container's lifetime.
 */
val useCaseModule: Module = module {
    // get() resolves the constructor argument by type; if no loaded module defines it, this fails
    // when the use case is first requested.
    single { GetBroadcastProductsFormat1(get()) }
    single { GetBroadcastProductsFormat2(get()) }
    single { GetCategories(get()) }
    single { GetCountries(get()) }
    single { GetFeatures(get()) }
    single { GetProductInfoById(get()) }
    single { GetProductInfoBySkuId(get()) }
    single { GetProductFullInfoById(get()) }
    single { Get30PopularProducts(get()) }
    single { Login(get()) }
    single { Search(get()) }
    single { GetUserData(get()) }
    single { GetDeliveryState(get()) }
    single { GetProductVideo(get()) }
}
