/*
 * Binds singletons for app settings, preference storage and the REST API repository, with
 * PreferenceStorage receiving the Android context.
 */
package ru.lornera.android.di.modules

import org.koin.dsl.module
import ru.lornera.android.domain.repositories.AppSettingsRepository
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.domain.repositories.RestApiRepository

val repositoryModule = module {
    single<AppSettingsRepository> { AppSettingsRepository.AppSettingsRepositoryImpl(get()) }
    single {
        PreferenceStorage(
                context = get()
        )
    }
    // Bound to the interface type, so callers must request RestApiRepository, not Implementation.
    single<RestApiRepository> {
        RestApiRepository.Implementation()
    }
}
