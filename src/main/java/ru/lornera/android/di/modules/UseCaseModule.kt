/*
 * Registers each use case with Koin as a factory, so every injection builds a new object whose one
 * constructor argument is looked up in the container at that moment. Nothing is built when the
 * module loads. The module only works when loaded together with modules that define those
 * constructor arguments. Otherwise the failure shows up the first time an affected use case is
 * requested, not at startup.
 */
package ru.lornera.android.di.modules

import org.koin.dsl.module
import ru.lornera.android.usecase.AddDelivery
import ru.lornera.android.usecase.AddToCart
import ru.lornera.android.usecase.AssignCart
import ru.lornera.android.usecase.ConfirmCart
import ru.lornera.android.usecase.Get30PopularProducts
import ru.lornera.android.usecase.GetAvailableItems
import ru.lornera.android.usecase.GetBroadcastProductsFormat1
import ru.lornera.android.usecase.GetBroadcastProductsFormat2
import ru.lornera.android.usecase.GetCartInfo
import ru.lornera.android.usecase.GetCategories
import ru.lornera.android.usecase.GetCollections
import ru.lornera.android.usecase.GetCountries
import ru.lornera.android.usecase.GetDeliveries
import ru.lornera.android.usecase.GetDeliveryState
import ru.lornera.android.usecase.GetFeatures
import ru.lornera.android.usecase.GetKladr
import ru.lornera.android.usecase.GetProductFullInfoById
import ru.lornera.android.usecase.GetProductInfoById
import ru.lornera.android.usecase.GetProductInfoBySkuId
import ru.lornera.android.usecase.GetProductList
import ru.lornera.android.usecase.GetProductReview
import ru.lornera.android.usecase.GetProductVideo
import ru.lornera.android.usecase.GetRules
import ru.lornera.android.usecase.GetUserData
import ru.lornera.android.usecase.GetUserHistory
import ru.lornera.android.usecase.GetVideoBanner
import ru.lornera.android.usecase.Login
import ru.lornera.android.usecase.LoginEmail
import ru.lornera.android.usecase.RemoveFromCart
import ru.lornera.android.usecase.Search
import ru.lornera.android.usecase.SetPromocode
import ru.lornera.android.usecase.SetUserData

/**
 * Definitions are keyed by type, so their order inside the block has no effect on resolution.
 */
val useCaseModule = module {
    // With factory, each injection of Login gets its own instance, and no use case object is
    // shared between consumers.
    factory<Login> {
        // get() takes its requested type from the constructor parameter, so changing that
        // parameter's type changes which definition is looked up.
        Login(get())
    }
    factory<GetUserData> {
        GetUserData(get())
    }
    factory<SetUserData> {
        SetUserData(get())
    }
    factory<LoginEmail> {
        LoginEmail(get())
    }
    factory<GetAvailableItems> {
        GetAvailableItems(get())
    }
    factory<GetDeliveries> {
        GetDeliveries(get())
    }
    factory<GetKladr> {
        GetKladr(get())
    }
    factory<GetProductList> {
        GetProductList(get())
    }
    factory<GetCollections> {
        GetCollections(get())
    }
    factory<GetCategories> {
        GetCategories(get())
    }
    factory<GetFeatures> {
        GetFeatures(get())
    }
    factory<GetCountries> {
        GetCountries(get())
    }
    // Format1 and Format2 are distinct classes, so each needs its own definition. Asking for one
    // never yields the other.
    factory<GetBroadcastProductsFormat1> {
        GetBroadcastProductsFormat1(get())
    }
    factory<GetBroadcastProductsFormat2> {
        GetBroadcastProductsFormat2(get())
    }
    factory<GetProductInfoById> {
        GetProductInfoById(get())
    }
    // This entry is separate from GetProductInfoById. Both need their own definition even though
    // they have the same shape.
    factory<GetProductInfoBySkuId> {
        GetProductInfoBySkuId(get())
    }
    factory<GetProductFullInfoById> {
        GetProductFullInfoById(get())
    }
    factory<Get30PopularProducts> {
        Get30PopularProducts(get())
    }
    factory<Search> {
        Search(get())
    }
    factory<GetDeliveryState> {
        GetDeliveryState(get())
    }
    factory<GetProductVideo> {
        GetProductVideo(get())
    }
    factory<GetProductReview> {
        GetProductReview(get())
    }
    factory<AddToCart> {
        AddToCart(get())
    }
    factory<ConfirmCart> {
        ConfirmCart(get())
    }
    factory<RemoveFromCart> {
        RemoveFromCart(get())
    }
    factory<SetPromocode> {
        SetPromocode(get())
    }
    factory<GetCartInfo> {
        GetCartInfo(get())
    }
    factory<AddDelivery> {
        AddDelivery(get())
    }
    factory<GetUserHistory> {
        GetUserHistory(get())
    }
    factory<AssignCart> {
        AssignCart(get())
    }
    factory<GetRules> {
        GetRules(get())
    }
    // A use case class added to the app must also be registered here, or its injection fails at
    // runtime.
    factory<GetVideoBanner> {
        GetVideoBanner(get())
    }
}
