/*
 * Passes the given AuthorInfo to AuthorizedRequest, then fetches chapter download entries with a
 * GET through its getAuthorRest template and parses the reply into AudioChapterDownloadCore.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.user.AuthorInfo;
import melnevex.lib.ookbeeme.service.user.AuthorizedRequest;

public class AudioChapterDownloadListRequest  extends AuthorizedRequest<AudioChapterDownloadCore> {

	public AudioChapterDownloadListRequest(String url, AuthorInfo authorInfo) {
		super(AudioChapterDownloadCore.class, url, authorInfo);
	}

	@Override
	public AudioChapterDownloadCore loadDataFromNetwork() throws Exception {
		return getAuthorRest().getForObject(getUrl(), AudioChapterDownloadCore.class);

	}

}
