package melnevex.lib.api;

import java.net.MalformedURLException;
import java.net.URL;

import android.preference.PreferenceManager;

import melnevex.lib.v3.config.LibraryManager;

public class DirectChargingHolder
{
  /** The setting that names the carrier-billing host; its default is the carrier's own address. */
  public static final String HOST_SETTING = "pref_direct_charging_host";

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
      // The trailing slash matters because ApiRequest joins method names onto this base.
      this.baseUrl = new URL("http://" + PreferenceManager.getDefaultSharedPreferences(LibraryManager.getDefault().getAppContext())
          .getString(HOST_SETTING, "203.0.113.10") + "/ais/directcharging.asmx/");
    } catch (MalformedURLException e) {
      // On a malformed host, baseUrl stays null and the service is created with a null URL.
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
