/*
 * Builds a free-item checkout request: a JSON body holding the account name, an items array built
 * from PayItemInfo objects and the app code, aimed at CheckOutFreeBooksEx. No ApiClient is passed,
 * so ApiRequest takes its plain HttpURLConnection route, and PaysbuyRequestParser reads the reply.
 * The request is returned unstarted.
 */
package melnevex.lib.api;

import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import melnevex.lib.data.PayItemInfo;
import melnevex.lib.data.PaysbuyRequestInfo;

import melnevex.lib.app.StorageConfig;

public class CheckoutService
{
  private URL baseUrl;

  public CheckoutService(URL baseUrl)
  {
    this.baseUrl = baseUrl;
  }

  public AsyncRequest<PaysbuyRequestInfo> checkOutFreeBooks(String result, List<PayItemInfo> payItems)
  {
    JSONObject json = new JSONObject();
    // On a JSONException the partly filled body is still used for the request.
    try {
      json.put("accountName", result);
      json.put("items", buildItems(payItems));
      json.put("appCode", StorageConfig.appName);
    }
    catch (JSONException e) {
      e.printStackTrace();
    }

    return new ApiRequest(baseUrl, "CheckOutFreeBooksEx", json, new PaysbuyRequestParser(), null);
  }

  /**
   * One object per item in list order; an empty list gives "[]".
   */
  private JSONArray buildItems(List<PayItemInfo> result) {
    JSONArray resultjson = new JSONArray();
    int size = result.size();
    for (int i = 0; i < size; i++) {
      JSONObject item = new JSONObject();
      try {
        item.put("Code", ((PayItemInfo)result.get(i)).getCode());
        item.put("IssueCount", ((PayItemInfo)result.get(i)).getIssueCount());
        item.put("ProductType", ((PayItemInfo)result.get(i)).getProductType());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      resultjson.put(item);
    }
    return resultjson;
  }
}
