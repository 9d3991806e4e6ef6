/*
 * Holds a card identifier decoded from the service's JSON, as uid text and as the numeric uidDec.
 */
package mn.lambda.paypro.sdk

class NFCCard(
    val uid: String,
    val uidDec: Long,
)
