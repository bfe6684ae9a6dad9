/*
 * Jackson binding for the user in the authorize reply: a numeric user id and a user name, both
 * read-only in this class.
 */
package melnevex.lib.ookbeeme.service.user;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * melnevexMeUserId stays -1 when not set.
 */
public class MelnevexMeUser {
    @JsonProperty("melnevexMeUserId")
    private int melnevexMeUserId = -1;

    public int getMelnevexMeUserId() {
        return melnevexMeUserId;
    }

    @JsonProperty("userName")
    private String userName;

    public String getUserName() {
        return userName;
    }
}
