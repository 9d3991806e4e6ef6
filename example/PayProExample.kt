/*
 * Drives PayProApi end to end against the PayProService installed under Robolectric: it reads a
 * card, asks for device info and prints a payload, then prints each outcome to standard output.
 * All three calls are issued first, and their callbacks only run once the main looper is idled at
 * the end.
 */
package mn.lambda.paypro.sdk

import android.os.Looper
import mn.lambda.paypro.PayProService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The library as a caller app uses it, against the terminal's stand-in:
 * mvn -q test -Dtest=PayProExample -Dcard=04A1B2C3 -Dpayload="Total: 5000" (-Dcard= for no card).
 */
@RunWith(RobolectricTestRunner::class)
class PayProExample {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        // An absent or empty card property becomes null, so the service answers the card read with
        // a failure whose message names the timeout.
        val service = PayProService(System.getProperty("card").orEmpty().ifEmpty { null }, "PP-000123")
        service.install(context)
        val api = PayProApi()

        api.readCardUID(context, 30) { response ->
            when (response) {
                is PayProResponse.Success -> println("card: uid ${response.data.uid}, uidDec ${response.data.uidDec}")
                is PayProResponse.Error -> println("card: error ${response.message}")
            }
        }
        api.getDeviceInfo(context) { response ->
            when (response) {
                is PayProResponse.Success -> println("serial number: ${response.data.serialNumber}")
                is PayProResponse.Error -> println("device info: error ${response.message}")
            }
        }
        // On success, the last entry the service recorded is the payload just sent.
        api.print(context, System.getProperty("payload").orEmpty()) { response ->
            when (response) {
                is PayProResponse.Success -> println("printed: ${service.printed.last()}")
                is PayProResponse.Error -> println("print: error ${response.message}")
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
