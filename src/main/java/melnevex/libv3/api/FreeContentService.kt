package melnevex.libv3.api

import k.c.f_2
import k.c.s

import c.b.e_2

import melnevex.libv3.service.shop.ObMeFreeRequestResult

/**
 * All paths fix the app segment to ME_102, so only the issue code varies between calls.
 */
interface  FreeContentService {

    @f_2(a = "app/ME_102/magazineIssue/{magazineIssue}")
    fun getMagazineIssue(@s(a = "magazineIssue") magazineIssue: String): e_2<ObMeFreeRequestResult>

    @f_2(a = "app/ME_102/book/{issueCode}")
    fun getBook(@s(a = "issueCode") issueCode: String): e_2<ObMeFreeRequestResult>

    @f_2(a = "app/ME_102/audio/{issueCode}")
    fun getAudio(@s(a = "issueCode") issueCode: String): e_2<ObMeFreeRequestResult>

}
