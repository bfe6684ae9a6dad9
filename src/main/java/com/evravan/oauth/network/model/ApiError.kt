/*
 * The error passed to AuthCallback, holding the raw body, the status code and a message read from
 * the JSON.
 */
package com.evravan.oauth.network.model

import org.json.JSONException
import org.json.JSONObject

class ApiError {

    companion object

    var rawBody: String = ""
    var statusCode = 0

    var originalCode = 0

    var errorBody: String = ""
        private set
    var message: String = ""

    constructor()

    internal constructor(jsonStr: String, statusCode: Int) {
        rawBody = jsonStr
        this.statusCode = statusCode
        originalCode = statusCode
        // For example, {"error":{"message":"Expired"}} gives "Expired". Non-JSON text, or JSON
        // without error.message, gives "Connection failed" if it contains "interceptor" and
        // "Unknown Error" otherwise.
        message = try {
            val jsonObject = JSONObject(jsonStr)
            jsonObject.getJSONObject("error").getString("message")
        } catch (e: JSONException) {
            if (jsonStr.contains("interceptor"))
                "Connection failed"
            else
                "Unknown Error"
        }
    }

}
