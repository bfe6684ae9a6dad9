/*
 * Builds a POST that sends a list of library sync entries and reads back a ValueBooleanCore. The
 * constructor captures the current session's access token and fixes the token version at 2.
 * loadDataFromNetwork then wraps the list under an "Items" key and posts it through the inherited
 * header-aware REST template.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.SyncLibraryRequestInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

public class SyncLibraryRequest_Deprecated extends TokenSpiceRequest<ValueBooleanCore>
{
	private List<SyncLibraryRequestInfo> listSyncLibrary;

	public SyncLibraryRequest_Deprecated(String i_url, String i_appCode, List<SyncLibraryRequestInfo> i_listSyncLibrary) {
		super(i_url, ValueBooleanCore.class, i_appCode);

		listSyncLibrary = i_listSyncLibrary;

		setTokenVersion(2);
		// The token is read once from the session singleton, so a session with a user and token
		// must exist before construction, and a later login does not change this request.
		setAuthorzieToken(SessionManager.getInstance().getSession().getUser().getToken().getAccessToken());

	}

	@Override
	public ValueBooleanCore loadDataFromNetwork() throws Exception {

		Map<String, SyncLibraryRequestInfo[]> errorMapString = new HashMap<String, SyncLibraryRequestInfo[]>();
		// The list is copied into a sized array. An empty list posts "Items" as an empty array.
		errorMapString.put("Items",listSyncLibrary.toArray(new SyncLibraryRequestInfo[listSyncLibrary.size()]));

		return getCustomHeaderRest().postForObject(getUrl(),
									errorMapString,
									ValueBooleanCore.class);
	}

}
