// Stand-in for the Facebook SDK (a plain local stand-in for its services):
// the Graph "me" request, answered from the local test user (see login.LoginManager) with the
// fields asked for in the "fields" parameter that the token's permissions allow.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the me request locally, where the real SDK calls the Graph API over the network: only
 * the local test token is accepted, and only name and a permitted email are added to the id.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                String error = null;
                try {
                    me = readMe();
                } catch (JSONException | IllegalStateException e) {
                    error = e.getMessage();
                }
                GraphResponse response = new GraphResponse(me, error);
                if (FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.GRAPH_API_DEBUG_INFO)) {
                    Log.d("GraphRequest", "me -> " + response);
                }
                callback.onCompleted(me, response);
            }
        });
    }

    private JSONObject readMe() throws JSONException {
        if (accessToken == null || !LoginManager.LOCAL_TEST_TOKEN.equals(accessToken.getToken())) {
            throw new IllegalStateException("Invalid access token");
        }
        JSONObject me = new JSONObject();
        me.put("id", accessToken.getUserId());
        String fields = parameters.getString("fields", "id,name");
        for (String field : fields.split(",")) {
            String name = field.trim();
            if (name.equals("name")) {
                me.put("name", LoginManager.LOCAL_TEST_USER_NAME);
            } else if (name.equals("email") && accessToken.getPermissions().contains("email")) {
                me.put("email", LoginManager.LOCAL_TEST_USER_EMAIL);
            }
        }
        return me;
    }
}
