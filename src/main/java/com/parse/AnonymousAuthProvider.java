/*
 * Auth provider of type "anonymous": its auth data holds a new random UUID as "id", every auth
 * data counts as valid, and deauthenticate does nothing.
 */
package com.parse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

class AnonymousAuthProvider implements AuthProvider
{
    @Override
    public String getAuthType()
    {
        return "anonymous";
    }


    public JSONObject getAuthData() throws JSONException
    {
        JSONObject authData = new JSONObject();
        // Each call produces a different random id.
        authData.put("id", UUID.randomUUID());
        return authData;
    }


    @Override
    public boolean isValid(JSONObject authData)
    {
        return true;
    }

    @Override
    public void deauthenticate()
    {
        // no authData to clear
    }
}
