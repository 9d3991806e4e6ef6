// Stand-in for the payment terminal's own service app (package com.lambda.paypro), a device's
// program that can't be had here. It answers from the card on the reader and the serial number
// that its caller gives, and keeps what it was asked to print; install() makes it, under
// Robolectric, the service that PayProClient's intent binds to.
package mn.lambda.paypro

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import com.google.gson.Gson
import org.robolectric.Shadows.shadowOf

class PayProService(
    private val cardUID: String?,
    private val serialNumber: String,
) : IPayProService.Stub() {
    val printed = mutableListOf<String?>()

    override fun run(timeout: Int, action: String?, payload: String?, listener: IPayProListener) {
        when (action) {
            "cardUID" ->
                if (cardUID == null) {
                    listener.onResult(false, "No card on the reader within $timeout s", null)
                } else {
                    val card = mapOf("uid" to cardUID, "uidDec" to cardUID.toLong(16))
                    listener.onResult(true, null, Gson().toJson(card))
                }
            "deviceInfo" -> listener.onResult(true, null, Gson().toJson(mapOf("serialNumber" to serialNumber)))
            "print" -> {
                printed.add(payload)
                listener.onResult(true, null, "")
            }
            else -> listener.onResult(false, null, null)
        }
    }

    fun install(application: Application) {
        val intent = Intent("android.intent.action.PAYPRO.SERVICE").setPackage("com.lambda.paypro")
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
            intent,
            ComponentName("com.lambda.paypro", "com.lambda.paypro.PayProService"),
            this,
        )
    }
}
