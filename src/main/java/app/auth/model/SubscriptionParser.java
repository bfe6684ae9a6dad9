/*
 * Turns a JsonConverter payload into a Subscription by unwrapping its "d" object. A missing "d"
 * raises a JSONException, which passes up to the caller.
 */
package app.auth.model;

import melnevex.lib.api.JsonConverter;

public class SubscriptionParser extends JsonConverter {

     @Override
     protected Object parseCore(org.json.JSONObject jsonObject) throws org.json.JSONException {
         return parseSubscription(jsonObject);
     }

     protected Subscription parseSubscription(org.json.JSONObject jsonObject) throws org.json.JSONException {
         org.json.JSONObject json = jsonObject.getJSONObject("d");
         return new Subscription(json);
     }
}
