/*
 * Checks how Failure.parseError turns thrown exceptions into failures whose toString is the
 * message shown.
 */
package ru.lornera.android.architecture

import android.app.Application
import java.net.UnknownHostException
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.HttpException
import retrofit2.Response
import ru.lornera.android.architecture.interactor.Failure

/**
 * A plain Application keeps the app's own startup out of this parsing test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FailureTest {

    /**
     * Wraps a Retrofit error response with the given status and JSON body in an HttpException.
     */
    private fun httpError(code: Int, body: String) = HttpException(
        Response.error<Any>(code, ResponseBody.create(MediaType.get("application/json"), body))
    )

    @Test
    fun httpErrorShowsTheServersMessageOrTheFallback() {
        assertEquals("Товар закончился", Failure.parseError(httpError(400, """{"error":{"message":"Товар закончился"}}""")).toString())
        // A body that isn't JSON falls back to the fixed text.
        assertEquals("no data found", Failure.parseError(httpError(404, "not json")).toString())
    }

    @Test
    fun unknownHostIsANetworkError() {
        assertSame(Failure.NetworkConnectionError, Failure.parseError(UnknownHostException("api.example")))
        // Any other exception keeps its own message.
        assertEquals("boom", Failure.parseError(IllegalStateException("boom")).toString())
    }
}
