/*
 * Holds either a success value or an error. It can only be built through the companion factories,
 * because both cases are private.
 */
package ru.lornera.android.architecture.interactor

sealed class Result<out SUCCESS, out ERROR>
{
    private data class Success<out SUCCESS>(val value: SUCCESS) : Result<SUCCESS, Nothing>()
    private data class Error<out ERROR>(val error: ERROR) : Result<Nothing, ERROR>()

    val isSuccess get() = this is Success
    val isError get() = this is Error

    /**
     * Runs exactly one of the two callbacks and returns that callback's result as Any. For
     * example, error(e).result({ 1 }, { 2 }) returns 2.
     */
    fun result(successFunction: (SUCCESS) -> Any, errorFunction: (ERROR) -> Any): Any =
        when (this) {
            is Success -> successFunction(value)
            is Error -> errorFunction(error)
        }

    companion object
    {
        fun <SUCCESS>success(value : SUCCESS): Result<SUCCESS, Nothing> = Result.Success(value = value)
        fun <ERROR>error(error: ERROR): Result<Nothing, ERROR> = Result.Error(error = error)
    }
}
