package melnevex.lib.api;

import java.net.MalformedURLException;
import java.net.URL;

public class DirectChargingHolder
{
  private static DirectChargingHolder instance;
  private DirectChargingService service;
  private URL baseUrl;

  static
  {
    instance = new DirectChargingHolder();
  }

  public DirectChargingHolder()
  {
    try {
      this.baseUrl = new URL("http://203.0.113.10/ais/directcharging.asmx/");
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
  }

  public DirectChargingService getService() {
    if (this.service == null) {
      this.service = new DirectChargingService(baseUrl);
    }
    return this.service;
  }

  public static DirectChargingHolder getInstance() {
    return instance;
  }
}
