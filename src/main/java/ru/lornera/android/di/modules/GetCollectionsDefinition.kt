/*
 * Supplies a Koin definition function that builds a GetCollections use case from the
 * RestApiRepository held by the requesting scope.
 */
package ru.lornera.android.di.modules

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import ru.lornera.android.domain.repositories.RestApiRepository
import ru.lornera.android.usecase.GetCollections

/**
 * The passed parameters are ignored, and the repository is found by class alone, with no
 * qualifier.
 */
internal val GetCollectionsDefinition: Function2<Scope, DefinitionParameters, GetCollections> = { scope, it ->
		GetCollections(scope.get<RestApiRepository>(RestApiRepository::class, null as Qualifier?, null))
}
