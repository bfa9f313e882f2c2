// Stand-in for the Facebook SDK (a plain local stand-in for its services):
// logs the one local test user in at once, granting the permissions asked for, and reports it to
// the registered callback on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;

/**
 * Logs the local test user in with no login screen, granting every permission asked; the real
 * manager lets the person cancel or decline.
 */
public class LoginManager {

    public static final String LOCAL_TEST_USER_ID = "local-fb-100001";
    public static final String LOCAL_TEST_USER_NAME = "Local Facebook Tester";
    public static final String LOCAL_TEST_USER_EMAIL = "fb.tester@localhost";
    public static final String LOCAL_TEST_TOKEN = "local-fb-token-100001";

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;
    private String messengerPageId;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public LoginManager setMessengerPageId(String pageId) {
        messengerPageId = pageId;
        return this;
    }

    /**
     * Only prints; the real logOut also clears the current token.
     */
    public void logOut() {
        System.out.println("Facebook login stand-in: logged out");
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final LoginResult result = new LoginResult(new AccessToken(LOCAL_TEST_TOKEN, LOCAL_TEST_USER_ID, new HashSet<>(permissions)));
        final FacebookCallback<LoginResult> target = callback;
        System.out.println("Facebook login stand-in: logged in " + LOCAL_TEST_USER_NAME + " with " + permissions
                + (messengerPageId == null ? "" : " (messenger page " + messengerPageId + ")"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onSuccess(result);
                }
            }
        });
    }
}
