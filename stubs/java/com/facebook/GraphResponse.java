// Plain stand-in for the Facebook SDK's GraphResponse (Facebook's Graph API is an outside service, not rebuilt here): the answer handed to a request's callback.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
