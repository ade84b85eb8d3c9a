/*
 * Runs a Kladr lookup through the repository with the given parameters and wraps the outcome in a
 * Result, converting a thrown exception into an error via Failure.parseError.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.kladr.KladrParams
import ru.lornera.android.domain.models.kladr.KladrResult
import ru.lornera.android.domain.repositories.RestApiRepository

/**
 * The first type argument of UseCase is the result type and the second is the parameter type,
 * matching run's signature.
 */
class GetKladr(private val repository: RestApiRepository) :
    UseCase<KladrResult, KladrParams>() {

    override suspend fun run(params: KladrParams): Result<KladrResult, Failure> {
        return try {
            Result.success(repository.getKladrAsync(params))
        } catch (e: Exception) {
            Result.error(Failure.parseError(e))
        }
    }
}
