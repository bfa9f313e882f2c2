// Stand-in for the Facebook SDK (a plain local stand-in for its services):
// the answer of a Graph request: the object read, or the error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    @Override
    public String toString() {
        return error == null ? "GraphResponse " + jsonObject : "GraphResponse error: " + error;
    }
}
