package melnevex.lib.response

import org.d.b_2
import org.d.c_2

class ApiError {
    private var body: String = ""
    private var status: Int = 0
    var code: Int = 0
    var errorMessage: String = ""
    private var extra: String = ""

    constructor()

    /**
     * code always equals the HTTP status passed in, and the raw body is kept as given.
     */
    constructor(jsonStr: String, statusCode: Int) {
        this.body     = jsonStr
        this.status   = statusCode
        this.code     = statusCode

        try {
            val jsonObject = c_2(jsonStr)
            this.errorMessage = jsonObject.f("error").h("message")
        } catch (e: b_2) {
            // A body that does not parse gets a fixed message; a body that mentions an interceptor
            // is shown as a connection failure.
            this.errorMessage =
                if (jsonStr.contains("interceptor")) "Connection failed" else "Unknown Error"
        }
    }

    companion object
}
