/*
 * Reads the payload nested under "d" into a MobileDetectClientInfo; a missing or non-object "d"
 * throws JSONException, which JsonConverter.parse wraps in JsonConvertException.
 */
package melnevex.lib.api;

import org.json.JSONException;
import org.json.JSONObject;

import melnevex.lib.data.MobileDetectClientInfo;

public class ClientInfoConverter extends JsonConverter<MobileDetectClientInfo>
{
  @Override
  protected MobileDetectClientInfo parseCore(JSONObject json)
    throws JSONException
  {
    return parseClientInfo(json);
  }

  protected MobileDetectClientInfo parseClientInfo(JSONObject json)
    throws JSONException
  {
    JSONObject clientInfo = json.getJSONObject("d");
    return new MobileDetectClientInfo(clientInfo);
  }
}
