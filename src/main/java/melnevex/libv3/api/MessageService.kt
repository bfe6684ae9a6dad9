package melnevex.libv3.api

import k.c.f_2
import k.c.p
import k.c.s
import k.c.t

import c.b.e_2

import melnevex.lib.ookbeeme.services.message.GetCountNewMessageCore
import melnevex.lib.ookbeeme.services.message.GetMessageCore
import melnevex.lib.ookbeeme.services.message.GetNotificationsCore
import melnevex.lib.ookbeeme.services.message.SubmitMessageReadCore

interface MessageService {

    /**
     * The appMessageId path segment is bound to the parameter named lastMessageId.
     */
    @f_2(a = "app/{appCode}/message/{appMessageId}/newmessagecount")
    fun getNewMessageCount(@s(a = "appCode") appCode: String, @s(a = "appMessageId") lastMessageId: String?): e_2<GetCountNewMessageCore>

    @f_2(a = "app/{appCode}/user/{userId}/message/{userMessageId}/newmessagecount")
    fun getUserNewMessageCount(@s(a = "appCode") appCode: String, @s(a = "userId") userId: String, @s(a = "userMessageId") lastMessageId: String?): e_2<GetCountNewMessageCore>

    /**
     * idRange fills one path segment holding "from,to". limit and autoDisplayOnly are bound by
     * name, not placed in the path.
     */
    @f_2(a = "app/{appCode}/messages/{idRange}")
    fun getMessages(@s(a = "appCode") appCode: String, @s(a = "idRange") idRange: String, @t(a = "limit") limit: String, @t(a = "autoDisplayOnly") autoDisplayOnly: String): e_2<GetMessageCore>

    @f_2(a = "app/{appCode}/user/{userId}/messages/{idRange}")
    fun getUserMessages(@s(a = "appCode") appCode: String, @s(a = "userId") userId: String, @s(a = "idRange") idRange: String, @t(a = "limit") limit: String, @t(a = "autoDisplayOnly") autoDisplayOnly: String): e_2<GetMessageCore>

    /**
     * The user segment is fixed to 0 here, while markUserMessageRead puts a real user id in the
     * path.
     */
    @p(a = "app/{appCode}/user/0/message/{appMessageId}/read")
    fun markMessageRead(@s(a = "appCode") appCode: String, @s(a = "appMessageId") appMessageId: String): e_2<SubmitMessageReadCore>

    @p(a = "app/{appCode}/user/{userId}/message/{appMessageId}/read")
    fun markUserMessageRead(@s(a = "appCode") appCode: String, @s(a = "userId") userId: String, @s(a = "appMessageId") appMessageId: String): e_2<SubmitMessageReadCore>

    /**
     * Notifications take only limit, with no autoDisplayOnly value.
     */
    @f_2(a = "app/{appCode}/user/{userId}/notifications/{idRange}")
    fun getNotifications(@s(a = "appCode") appCode: String, @s(a = "userId") userId: String, @s(a = "idRange") idRange: String, @t(a = "limit") limit: String): e_2<GetNotificationsCore>
}
