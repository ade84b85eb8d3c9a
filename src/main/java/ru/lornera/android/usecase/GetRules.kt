/*
 * Retrieves rules from RestApiRepository for the supplied GetRulesParams and returns them inside a
 * Result, or a Failure when the call throws.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.rules.GetRulesParams
import ru.lornera.android.domain.models.rules.GetRulesResult
import ru.lornera.android.domain.repositories.RestApiRepository

class GetRules(private val repository: RestApiRepository) :
    UseCase<GetRulesResult, GetRulesParams>() {
    override suspend fun run(params: GetRulesParams): Result<GetRulesResult, Failure> {
        // The try expression is the return value, so each path yields exactly one Result and
        // nothing runs after it.
        return try {
            val result = repository.getRulesAsync(params)
            Result.success(result)
        } catch (e: Exception) {
            Result.error(Failure.parseError(e))
        }
    }
}
