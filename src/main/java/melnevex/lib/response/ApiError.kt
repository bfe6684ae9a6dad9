/*
 * Holds an HTTP status and the message read from a JSON body shaped as {"error":{"message":...}};
 * a body that is not JSON or lacks those keys gets a fixed fallback message.
 */
package melnevex.lib.response

import org.json.JSONException
import org.json.JSONObject

class ApiError {
    private var body: String = ""
    private var status: Int = 0
    var code: Int = 0
    var errorMessage: String = ""
    private var extra: String = ""

    constructor()

    constructor(jsonStr: String, statusCode: Int) {
        this.body     = jsonStr
        this.status   = statusCode
        this.code     = statusCode

        try {
            val jsonObject = JSONObject(jsonStr)
            // Example: status 404 with {"error":{"message":"Not found"}} gives code 404 and
            // errorMessage "Not found".
            this.errorMessage = jsonObject.getJSONObject("error").getString("message")
        } catch (e: JSONException) {
            this.errorMessage =
                if (jsonStr.contains("interceptor")) "Connection failed" else "Unknown Error"
        }
    }

    companion object
}
