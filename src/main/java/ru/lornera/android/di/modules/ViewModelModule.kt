/*
 * Koin resolves each get() in these lambdas by type from the other modules at injection time. A
 * changed constructor therefore needs a matching definition elsewhere, or resolution fails when
 * the screen asks for it.
 */
package ru.lornera.android.di.modules

import org.koin.core.qualifier.named
import org.koin.dsl.module
import ru.lornera.android.viewmodels.BroadcastFragmentViewModel
import ru.lornera.android.viewmodels.CatalogViewModel
import ru.lornera.android.viewmodels.ChooseCountryViewModel
import ru.lornera.android.viewmodels.CollectionsViewModel
import ru.lornera.android.viewmodels.DeliveryViewModel
import ru.lornera.android.viewmodels.FavouriteProductsViewModel
import ru.lornera.android.viewmodels.LogonEmailViewModel
import ru.lornera.android.viewmodels.LogonParamsViewModel
import ru.lornera.android.viewmodels.LogonSmsViewModel
import ru.lornera.android.viewmodels.MainActivityViewModel
import ru.lornera.android.viewmodels.OrderViewModel
import ru.lornera.android.viewmodels.ProductDetailsViewModel
import ru.lornera.android.viewmodels.ProfileViewModel
import ru.lornera.android.viewmodels.RulesViewModel
import ru.lornera.android.viewmodels.SearchResultViewModel
import ru.lornera.android.viewmodels.ServerErrorViewModel
import ru.lornera.android.viewmodels.ShowCaseViewModel
import ru.lornera.android.viewmodels.SmsCodeViewModel
import ru.lornera.android.viewmodels.TrackOrderViewModel

/**
 * Koin module of the view models the screens inject. OrderViewModel and TrackOrderViewModel
 * carry the checkout from one step's fragment to the next, so each is one shared instance; every
 * other screen, the track screen's "track" TrackOrderViewModel too, gets a fresh view model of its
 * own.
 */
val viewModelModule = module {
    // single builds one instance on first request and returns it for the life of the Koin context,
    // so state left by one checkout lasts until the app or a test stops Koin.
    single { OrderViewModel(get(), get(), get()) }
    single { TrackOrderViewModel(get()) }
    // The named qualifier keeps this definition apart from the unnamed single above; asking for
    // TrackOrderViewModel without named("track") gets the shared one.
    factory(named("track")) { TrackOrderViewModel(get()) }
    // factory makes a new instance on every injection, so these view models keep no state between
    // screens.
    factory { BroadcastFragmentViewModel(get(), get(), get(), get()) }
    factory { CatalogViewModel(get(), get()) }
    factory { ChooseCountryViewModel(get()) }
    factory { CollectionsViewModel(get(), get()) }
    factory { DeliveryViewModel() }
    factory { FavouriteProductsViewModel(get(), get(), get(), get()) }
    factory { LogonEmailViewModel(get()) }
    factory { LogonParamsViewModel(get()) }
    factory { LogonSmsViewModel(get(), get(), get(), get(), get()) }
    factory { MainActivityViewModel(get(), get(), get()) }
    factory { ProductDetailsViewModel(get(), get(), get(), get(), get()) }
    factory { ProfileViewModel(get(), get(), get(), get()) }
    factory { RulesViewModel(get(), get()) }
    factory { SearchResultViewModel(get(), get(), get(), get(), get()) }
    factory { ServerErrorViewModel() }
    // Seven dependencies, each get() resolved by the type of the matching constructor parameter.
    factory { ShowCaseViewModel(get(), get(), get(), get(), get(), get(), get()) }
    factory { SmsCodeViewModel(get()) }
}
