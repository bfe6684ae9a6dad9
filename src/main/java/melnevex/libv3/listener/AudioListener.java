/*
 * Both callbacks come from the result list; count reflects the currently shown results.
 */
package melnevex.libv3.listener;

import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;

/**
 * Told by a search result list how many audio books it now shows, and which one the user opened.
 */
public interface AudioListener {

    void onResultCount(int count);

    void onOpenAudio(String code, ObAudioBookInfo info);
}
