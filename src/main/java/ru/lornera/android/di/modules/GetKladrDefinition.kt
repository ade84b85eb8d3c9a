/*
 * Supplies a Koin definition function that builds a GetKladr use case from the RestApiRepository
 * held by the requesting scope.
 */
package ru.lornera.android.di.modules

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import ru.lornera.android.domain.repositories.RestApiRepository
import ru.lornera.android.usecase.GetKladr

/**
 * Resolution fails with an error if the scope holds no unqualified RestApiRepository definition.
 */
internal val GetKladrDefinition: Function2<Scope, DefinitionParameters, GetKladr> = { scope, it ->
		GetKladr(scope.get<RestApiRepository>(RestApiRepository::class, null as Qualifier?, null))
}
