/*
 * Starts Koin with the application context and four modules, so that their definitions can be
 * injected. Call init once, early in app startup, before anything resolves dependencies.
 */
package ru.lornera.android.di

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import ru.lornera.android.di.modules.databaseModule
import ru.lornera.android.di.modules.repositoryModule
import ru.lornera.android.di.modules.useCaseModule
import ru.lornera.android.di.modules.viewModelModule

class ComponentManager(val context: Context) {

    fun init() {
        // Koin allows one global start, so calling init a second time without stopping Koin
        // throws.
        startKoin {
            androidContext(context)
            modules(
                    listOf(
                            databaseModule,
                            useCaseModule,
                            repositoryModule,
                            viewModelModule
                    )
            )
        }
    }
}
