/*
 * Checks PayProApi's callbacks against a PayProService installed into the Robolectric application
 * in each test. Requests go through result(), and the tests cover card, device info and print
 * results, error texts and the release of the service binding.
 */
package mn.lambda.paypro.sdk

import android.app.Application
import android.os.Looper
import mn.lambda.paypro.PayProService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PayProApiTest {
    private lateinit var context: Application
    private val api = PayProApi()

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
    }

    /**
     * Runs the call with a callback that records responses, then idles the main looper so the
     * pending result is delivered; single() fails the test unless exactly one response arrived.
     */
    private fun <T> result(call: ((PayProResponse<T>) -> Unit) -> Unit): PayProResponse<T> {
        val results = mutableListOf<PayProResponse<T>>()
        call { results.add(it) }
        shadowOf(Looper.getMainLooper()).idle()
        return results.single()
    }

    private fun message(response: PayProResponse<*>) = (response as PayProResponse.Error).message

    @Test
    fun readCardUID() {
        PayProService("88A1B2C3D4E5F6", "SN1").install(context)
        val card = (result { api.readCardUID(context, 30, it) } as PayProResponse.Success).data
        assertEquals("88A1B2C3D4E5F6", card.uid)
        // uidDec is the hex uid read as a number, matching the service's toLong(16) conversion.
        assertEquals(0x88A1B2C3D4E5F6L, card.uidDec)
    }

    @Test
    fun getDeviceInfo() {
        PayProService(null, "PP-000123").install(context)
        val info = (result { api.getDeviceInfo(context, it) } as PayProResponse.Success).data
        assertEquals("PP-000123", info.serialNumber)
    }

    @Test
    fun print() {
        val service = PayProService(null, "SN1").apply { install(context) }
        val response = result { api.print(context, "Total: 5000\n{\"x\": 1}", it) }
        assertTrue(response is PayProResponse.Success)
        assertEquals(listOf("Total: 5000\n{\"x\": 1}"), service.printed)
    }

    @Test
    fun failureCarriesServiceMessage() {
        PayProService(null, "SN1").install(context)
        // With no card on the reader, the service fails with a message that includes the timeout,
        // here 7.
        val response = result { api.readCardUID(context, 7, it) }
        assertTrue(message(response).contains("7"))
    }

    @Test
    fun failureWithoutMessageGivesFixedText() {
        PayProService(null, "SN1").install(context)
        // An unknown action makes the service fail with no message, so the client falls back to
        // its fixed text.
        val response = result<Empty> { PayProClient(context, 10, "refund", null, Empty::class.java, it).execute() }
        assertEquals("\u0410\u043b\u0434\u0430\u0430 \u0433\u0430\u0440\u043b\u0430\u0430", message(response))
        // Once the action can no longer be bound, print is expected to fail with that same fixed
        // text.
        shadowOf(context).declareActionUnbindable("android.intent.action.PAYPRO.SERVICE")
        assertEquals(message(response), message(result { api.print(context, "x", it) }))
    }

    @Test
    fun bindingIsReleasedOnceResultCame() {
        PayProService(null, "SN1").install(context)
        val application = shadowOf(context)
        api.getDeviceInfo(context) {}
        // One connection is held while the request is pending; idling delivers the result, after
        // which the connection is unbound.
        assertEquals(1, application.boundServiceConnections.size)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, application.boundServiceConnections.size)
        assertEquals(1, application.unboundServiceConnections.size)
    }
}
