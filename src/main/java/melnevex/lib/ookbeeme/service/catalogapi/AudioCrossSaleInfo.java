package melnevex.lib.ookbeeme.service.catalogapi;

import org.b.a.a.i_2;
import org.b.a.a.m_2;

/**
 * audioId is an int, so an absent value reads as 0.
 */
@i_2(ignoreUnknown = true)
public class AudioCrossSaleInfo {
    @m_2("audioId")
    private int audioId;

    public int getAudioId() {
        return audioId;
    }
}
