/*
 * Builds one request per carrier-billing step. Each is a JSON POST to the method named by path,
 * carrying the msisdn, the app code and step-specific fields, sent with no ApiClient and parsed by
 * MessageResultParser into a MessageResult. Each request is returned unstarted for the caller to
 * run.
 */
package melnevex.lib.api;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import melnevex.lib.app.StorageConfig;

public class DirectChargingService
{
  private URL baseUrl;

  public DirectChargingService(URL baseUrl)
  {
    this.baseUrl = baseUrl;
  }

  /**
   * number must hold at least one character: "0812345678" becomes "66812345678", an empty string
   * throws StringIndexOutOfBoundsException and null throws NullPointerException.
   */
  public AsyncRequest<MessageResult> checkNumber(String number) {
    // Replaces the leading digit with the country code 66
    String msisdn = "66" + number.substring(1);

    JSONObject body = new JSONObject();
    try {
      body.put("msisdn", msisdn);
      body.put("appCode", StorageConfig.appName);
    }
    catch (JSONException e)
    {
    }

    ApiRequest request = new ApiRequest(this.baseUrl, "CheckNumber", body, new MessageResultParser(), null);

    return request;
  }

  public AsyncRequest<MessageResult> purchaseItem(String number, String passkey, String transactionId)
  {
    JSONObject body = new JSONObject();
    try {
      // The same first-digit replacement as checkNumber applies, with the same empty and null
      // behaviour.
      body.put("msisdn", "66" + number.substring(1));
      body.put("passkey", passkey);
      body.put("transactionId", transactionId);
      body.put("appCode", StorageConfig.appName);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    ApiRequest request = new ApiRequest(this.baseUrl, "PurchaseItem", body, new MessageResultParser(), null);

    return request;
  }

  public AsyncRequest<MessageResult> getPasskey(String number, String tid, String pin)
  {
    JSONObject body = new JSONObject();
    try {
      body.put("msisdn", "66" + number.substring(1));
      body.put("transactionId", tid);
      body.put("oneTimePass", pin);
      body.put("appcode", StorageConfig.appName);
    }
    catch (JSONException e)
    {
    }

    ApiRequest request = new ApiRequest(baseUrl, "GetPasskey", body, new MessageResultParser(), null);

    return request;
  }

  public AsyncRequest<MessageResult> sendOtp(String number) {
    JSONObject body = new JSONObject();
    try {
      body.put("msisdn", "66" + number.substring(1));
      // The delivery method is fixed to "sms".
      body.put("method", "sms");
      body.put("appCode", StorageConfig.appName);
    }
    catch (JSONException e)
    {
    }

    ApiRequest request = new ApiRequest(baseUrl, "SendOTP", body, new MessageResultParser(), null);

    return request;
  }

  public AsyncRequest<MessageResult> reservePurchase(String number, String passkey, String bid)
  {
    JSONObject body = new JSONObject();
    try {
      body.put("msisdn", "66" + number.substring(1));
      body.put("passkey", passkey);
      // The caller's bid is sent under the key "contentId".
      body.put("contentId", bid);
      body.put("appCode", StorageConfig.appName);
    }
    catch (JSONException e)
    {
    }
    ApiRequest request = new ApiRequest(baseUrl, "ReservePurchase", body, new MessageResultParser(), null);

    return request;
  }
}
