/*
 * Supplies a Koin definition function that builds a GetProductList use case from the
 * RestApiRepository held by the requesting scope.
 */
package ru.lornera.android.di.modules

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import ru.lornera.android.domain.repositories.RestApiRepository
import ru.lornera.android.usecase.GetProductList

/**
 * The passed parameters are ignored, and the repository is found by class alone, with no
 * qualifier.
 */
internal val GetProductListDefinition: Function2<Scope, DefinitionParameters, GetProductList> = { scope, it ->
		GetProductList(scope.get<RestApiRepository>(RestApiRepository::class, null as Qualifier?, null))
}
