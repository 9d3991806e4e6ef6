/*
 * Runs one action on an external PayPro service through Android service binding and hands the
 * outcome to a callback. execute binds to the service. On connection, run is called on the AIDL
 * proxy with the timeout, action, payload and a listener stub. The service answers through
 * onResult, which unbinds and turns the JSON result into a typed Success or an Error. PayProApi
 * builds a fresh client for each request.
 */
package mn.lambda.paypro.sdk

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import java.lang.reflect.Type
import mn.lambda.paypro.IPayProListener
import mn.lambda.paypro.IPayProService

/**
 * Nothing ties responseClass to T, so callers must pass a matching pair, as PayProApi does with
 * NFCCard::class.java for NFCCard.
 */
class PayProClient<T>(
        private val context: Context,
        private val timeout: Int,
        private val action: String,
        private val payload: String?,
        private val responseClass: Type,
        private val callback: (PayProResponse<T>) -> Unit
) {
    /**
     * Set on connect and cleared on disconnect; only onServiceConnected calls through it.
     */
    private var mService: IPayProService? = null

    /**
     * The service calls back through this stub, so onResult may run on a binder thread rather than
     * the main thread.
     */
    private val mPaymentListener: IPayProListener.Stub = object : IPayProListener.Stub() {
        override fun onResult(succeed: Boolean, message: String?, result: String?) {
            // Unbinding comes first, so the connection is released for every outcome, before the
            // callback runs.
            unbindPayProService()
            Log.d("PayPro-SDK", "onResult: $succeed, [$message], [$result]")
            // A failure reports the service's message, or a fixed fallback text when that message
            // is null.
            if (!succeed) {
                callback(
                        PayProResponse.Error(
                                message
                                        ?: "\u0410\u043b\u0434\u0430\u0430 \u0433\u0430\u0440\u043b\u0430\u0430"
                        )
                )
            } else if (result != null) {
                // Decoding sits inside the try, so an Error thrown while mapping reaches the
                // callback as an Error response.
                try {
                    callback(
                            PayProResponse.Success(
                                    interceptResponse(
                                            result,
                                            responseClass
                                    )
                            )
                    )
                } catch (ex: Error) {
                    callback(
                            PayProResponse.Error(
                                    ex.message ?: "\u0425\u0430\u0440\u0438\u0443 \u0431\u043e\u043b\u043e\u0432\u0441\u0440\u0443\u0443\u043b\u0430\u0445\u0430\u0434 \u0430\u043b\u0434\u0430\u0430 \u0433\u0430\u0440\u043b\u0430\u0430"
                            )
                    )
                }
            } else {
                // A success with a null result is still reported as an Error, because there is
                // nothing to decode into T.
                callback(
                        PayProResponse.Error(
                                message
                                        ?: "\u0410\u043b\u0434\u0430\u0430 \u0433\u0430\u0440\u043b\u0430\u0430"
                        )
                )
            }
        }
    }

    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            mService = IPayProService.Stub.asInterface(service)
            Log.d("PayPro-SDK", "On service connected...")
            try {
                // The listener passed here is the one that unbinds later, so the binding stays
                // open until onResult arrives.
                mService?.run(timeout, action, payload, mPaymentListener)
            } catch (e: RemoteException) {
                // No result arrives after this failure, so the binding is released here.
                unbindPayProService()
                callback(PayProResponse.Error(e.message ?: "\u0421\u0438\u0441\u0442\u0435\u043c\u0438\u0439\u043d \u0430\u043b\u0434\u0430\u0430"))
                e.printStackTrace()
            }
        }

        override fun onServiceDisconnected(className: ComponentName) {
            Log.d("PayPro-SDK", "on service disconnected")
            // Only the proxy is dropped here; the binding and the pending callback are left as
            // they are.
            mService = null
        }

        override fun onBindingDied(name: ComponentName) {
            super.onBindingDied(name)
            Log.d("PayPro-SDK", "on binding died, $name")
        }

        override fun onNullBinding(name: ComponentName) {
            super.onNullBinding(name)
            Log.d("PayPro-SDK", "on null binding, $name")
        }
    }

    fun execute() {
        val intent = Intent()
        // The action together with an explicit package makes this an explicit intent, which
        // bindService requires on current Android versions.
        intent.action = "android.intent.action.PAYPRO.SERVICE"
        intent.setPackage("com.lambda.paypro")
        // If this returns false, no connection is made and the callback gets the fixed failure text.
        val isServiceBind = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
        Log.d("PayPro-SDK", "bind service--------------$isServiceBind")
        if (!isServiceBind) callback(PayProResponse.Error("\u0410\u043b\u0434\u0430\u0430 \u0433\u0430\u0440\u043b\u0430\u0430"))
    }

    private fun unbindPayProService() {
        context.unbindService(mConnection)
    }

    // Parses the raw result generically, keeping each number's text, re-serializes it and maps it
    // onto the response type
    private fun interceptResponse(result: String?, responseClass: Type): T {
        // With the default strategy, {"uidDec":12345678901} would pass through a Double and print
        // as 1.2345678901E10. Lazy parsing writes back 12345678901 unchanged.
        val gsonConverter = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create()
        val parsed: Any? = gsonConverter.fromJson(result, Any::class.java)
        val newResult = gsonConverter.toJson(parsed)
        // This second decode uses the concrete responseClass, so the rewritten text becomes the
        // requested result type.
        return gsonConverter.fromJson<T>(newResult, responseClass)
    }
}
