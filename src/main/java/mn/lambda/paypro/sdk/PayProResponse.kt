package mn.lambda.paypro.sdk

/**
 * A response is either decoded data or a message text; callers tell them apart by checking the
 * subclass.
 */
sealed class PayProResponse<T> {
    class Success<T>(val data: T) : PayProResponse<T>()
    class Error<T>(val message: String) : PayProResponse<T>()
}
