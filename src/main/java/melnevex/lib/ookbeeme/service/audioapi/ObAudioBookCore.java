package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.b.a.a.i_2;

/**
 * Declares nothing itself; it only fixes BaseResponse's type parameter to ObAudioBook.
 */
@i_2(ignoreUnknown = true)
public class ObAudioBookCore extends BaseResponse<ObAudioBook> {
}
