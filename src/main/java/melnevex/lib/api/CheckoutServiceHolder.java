/*
 * Lazily creates one CheckoutService; setBaseUrl must be called before the first getService, since
 * later URL changes do not reach the cached service.
 */
package melnevex.lib.api;

import java.net.URL;

public class CheckoutServiceHolder
{
  private CheckoutService service;
  private URL baseUrl;

  public void setBaseUrl(URL url)
  {
    this.baseUrl = url;
  }

  public CheckoutService getService() {
    if (this.service == null) {
      this.service = new CheckoutService(baseUrl);
    }
    return this.service;
  }
}
