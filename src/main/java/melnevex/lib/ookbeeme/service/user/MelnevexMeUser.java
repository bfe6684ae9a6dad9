package melnevex.lib.ookbeeme.service.user;

import org.b.a.a.m_2;

/**
 * melnevexMeUserId stays -1 when not set.
 */
public class MelnevexMeUser {
    @m_2("melnevexMeUserId")
    private int melnevexMeUserId = -1;

    public int getMelnevexMeUserId() {
        return melnevexMeUserId;
    }
}
