/*
 * Holds the device serial number that getDeviceInfo decodes from the service's JSON result.
 */
package mn.lambda.paypro.sdk

class DeviceInfo(val serialNumber: String)
