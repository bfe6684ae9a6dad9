/*
 * Holds process-wide service state reached through getInstance, which returns null until init has
 * run. The constructor wires the ApiClient from an ApiClientHolder and a CheckoutService aimed at
 * the debug endpoint. The authorized flag and appCode are read by ApiRequest.buildPost to decide
 * whether to add auth headers. setStatus replaces the UserDataLoader, notifies any listener with
 * the raw JSON and reloads the device key.
 */
package melnevex.lib.api;

import java.net.MalformedURLException;
import java.net.URL;

import melnevex.lib.BookFileUtils;

public class ServiceManager
{
  private static ServiceManager instance;
  private ApiClientHolder apiClientHolder;
  private ApiClient apiClient;
  private UserDataLoader status;
  private boolean authorized;
  private String appCode;
  private CheckoutServiceHolder checkoutHolder;
  private CheckoutService checkoutService;
  private StringCallback listener;

  public ServiceManager()
  {
    // The initial status uses "d" and -404, the same code the two-argument setStatus passes.
    this.status = new UserDataLoader(this, "d", -404, false);

    apiClientHolder = new ApiClientHolder();
    this.apiClient = this.apiClientHolder.getApiClient();
    this.checkoutHolder = new CheckoutServiceHolder();
    try {
      // A malformed debug URL leaves the base URL null, but the checkout service is still created.
      checkoutHolder.setBaseUrl(new URL(ServiceUrls.getDebugEndpoint()));
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
    // Fetched once here, so later setBaseUrl calls on the holder do not change the service
    // returned.
    checkoutService = checkoutHolder.getService();
  }

  public static void init() {
    instance = new ServiceManager();
  }

  public void setAppCode(String appName) {
    appCode = appName;
  }

  public String getAppCode() {
    return appCode;
  }

  public void setAuthorized(boolean authorized) {
    this.authorized = authorized;
  }

  public boolean isAuthorized() {
    return authorized;
  }

  public static ServiceManager getInstance() {
    return instance;
  }

  public CheckoutService getCheckoutService() {
    return checkoutService;
  }

  public ApiClient getApiClient() {
    return this.apiClient;
  }

  public UserDataLoader getStatus() {
    return this.status;
  }

  public UserDataLoader setStatus(String json, boolean lowVersion)
  {
    return setStatus(json, -404, lowVersion);
  }

  /**
   * The listener gets the JSON before the device key is reloaded.
   */
  public UserDataLoader setStatus(String json, int code, boolean lowVersion) {
    this.status = new UserDataLoader(this, json, code, lowVersion);
    if (this.listener != null) {
      this.listener.onStringReceived(json);
    }
    BookFileUtils.loadDeviceKey();
    return this.status;
  }
}
