/*
 * Fetches revision data as a RevisionCore with a GET through getAuthorRest, using the AuthorInfo
 * given to the constructor and no URI variables.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.user.AuthorInfo;
import melnevex.lib.ookbeeme.service.user.AuthorizedRequest;

public class AudioRevisionRequest extends AuthorizedRequest<RevisionCore> {

	public AudioRevisionRequest(String url, AuthorInfo authInfo) {
		super(RevisionCore.class, url, authInfo);
	}

	@Override
	public RevisionCore loadDataFromNetwork() throws Exception {
		return getAuthorRest().getForObject(getUrl(), RevisionCore.class, new Object[0]);
	}

}
