package ru.lornera.android.architecture.interactor

sealed class Result<out SUCCESS, out ERROR>
{
    /**
     * Private, so callers read the value only through result().
     */
    private data class Success<out SUCCESS>(val b: SUCCESS) : Result<SUCCESS, Nothing>()
    private data class Error<out ERROR>(val a: ERROR) : Result<Nothing, ERROR>()

    val isSuccess get() = this is Success
    val isError get() = this is Error

    /**
     * Returns whatever the chosen branch returns, typed as Any, so callers must cast.
     */
    fun result(successFunction: (SUCCESS) -> Any, errorFunction: (ERROR) -> Any): Any =
        when (this) {
            is Success -> successFunction(b)
            is Error -> errorFunction(a)
        }

    companion object
    {
        // Nothing on the error side lets this pass as any Result<SUCCESS, E> through out variance.
        fun <SUCCESS>success(b : SUCCESS): Result<SUCCESS, Nothing> = Result.Success(b = b)
        fun <ERROR>error(a: ERROR): Result<Nothing, ERROR> = Result.Error(a = a)
    }
}
