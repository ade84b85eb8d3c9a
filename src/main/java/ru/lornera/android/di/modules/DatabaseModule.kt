/*
 * Registers a single shared OrdersManager whose nine constructor arguments Koin resolves by type
 * when it is first requested.
 */
package ru.lornera.android.di.modules

import org.koin.dsl.module
import ru.lornera.android.managers.order.OrdersManager

val databaseModule = module {
    single {
        OrdersManager(
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get()
        )
    }
}
