/*
 * Serves as the result type for print, whose success carries no data fields.
 */
package mn.lambda.paypro.sdk

class Empty
