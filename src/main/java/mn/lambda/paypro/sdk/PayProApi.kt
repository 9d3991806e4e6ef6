/*
 * Gives one entry point per service action. Each method builds a new PayProClient with an action
 * name, an optional payload, a timeout and a result class, then starts it with execute. The
 * caller's callback later receives a PayProResponse for that request. Only readCardUID passes the
 * caller's timeout; the other two pass a fixed 10.
 */
package mn.lambda.paypro.sdk

import android.content.Context

class PayProApi {
    fun readCardUID(
            context: Context,
            timeout: Int,
            callback: (PayProResponse<NFCCard>) -> Unit
    ) {
        val client = PayProClient(context, timeout, "cardUID", null, NFCCard::class.java, callback)
        client.execute()
    }

    fun getDeviceInfo(
        context: Context,
        callback: (PayProResponse<DeviceInfo>) -> Unit
    ) {
        val client = PayProClient(context, 10, "deviceInfo", null, DeviceInfo::class.java, callback)
        client.execute()
    }

    fun print(
        context: Context,
        payload: String,
        callback: (PayProResponse<Empty>) -> Unit
    ) {
        val client = PayProClient(context, 10, "print", payload, Empty::class.java, callback)
        client.execute()
    }
}
