// Stand-in for the Facebook SDK's GraphResponse: a Graph answer's JSON body and its error.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject body;

    GraphResponse(String body) {
        try {
            this.body = new JSONObject(body);
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }

    public FacebookRequestError getError() {
        JSONObject error = body.optJSONObject("error");
        return error == null ? null : new FacebookRequestError(error.optInt("code"));
    }

    public JSONObject getJSONObject() {
        return body;
    }
}
