/*
 * Keeps one TkAccountService for the process; init must run first, since reading service earlier
 * throws.
 */
package melnevex.lib.net

import android.content.Context

class TkAccountManager {

    private lateinit var tkAccountService: TkAccountService

    val service: TkAccountService
        get() = tkAccountService

    fun init(context: Context) {
        tkAccountService = TkAccountService(context)
    }

    companion object {
        val instance = TkAccountManager()
    }
}
