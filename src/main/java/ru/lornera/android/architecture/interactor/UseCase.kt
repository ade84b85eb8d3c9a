/*
 * Runs a suspending operation off the return context and delivers its Result to a callback on a
 * caller-chosen context, Main by default. Exceptions during the run reach a handler that posts an
 * error Result on that same context, so callers get one callback for both outcomes.
 */
package ru.lornera.android.architecture.interactor

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

abstract class UseCase<RESULT : Any, PARAMS : Any> {
    operator fun invoke(
        params: PARAMS,
        returnContext: CoroutineContext = Dispatchers.Main,
        onResult: (result: Result<RESULT, Failure>) -> Unit = {}
    ): Job = CoroutineScope(returnContext).launch(
        exceptionHandler(onResult = onResult, returnContext = returnContext)
    ) {
        // The work runs on IO; await resumes on the return context, so onResult runs there.
        val job = async(Dispatchers.IO) {
            run(params)
        }
        onResult(job.await())
    }

    private fun exceptionHandler(
        onResult: (result: Result<RESULT, Failure>) -> Unit,
        returnContext: CoroutineContext = Dispatchers.Main
    ) = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Deliver the failure on the return context
            CoroutineScope(returnContext).launch {
                onResult(Result.error(Failure.parseError(exception)))
            }
        }
    }

    /**
     * May throw instead of returning an error; the handler converts the exception.
     */
    abstract suspend fun run(params: PARAMS): Result<RESULT, Failure>

    class None
}
