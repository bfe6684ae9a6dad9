/*
 * Lazily creates one ApiClient on the first getApiClient call, then reuses it.
 */
package melnevex.lib.api;

public class ApiClientHolder {

	private ApiClient apiClient;
	
	public ApiClient getApiClient() {
		if (apiClient == null)
			apiClient = new ApiClient();
		return apiClient;
	}
}
