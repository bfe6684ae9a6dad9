package app.auth.model;

import melnevex.lib.api.JsonConverter;

public class SubscriptionParser extends JsonConverter {

     @Override
     protected Object parseCore(org.d.c_2 jsonObject) throws org.d.b_2 {
         return parseSubscription(jsonObject);
     }

     protected Subscription parseSubscription(org.d.c_2 jsonObject) throws org.d.b_2 {
         // The subscription object sits under the "d" member of the response.
         org.d.c_2 json = jsonObject.f("d");
         return new Subscription(json);
     }
}
