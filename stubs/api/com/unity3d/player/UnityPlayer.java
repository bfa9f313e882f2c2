// Stand-in for the Unity engine's player (not served anywhere): the activity the game runs in, and
// the messages sent to the game's scripts, each recorded in the public list messages and printed.
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

    /** The activity the game runs in; UnityPlayerActivity sets it. */
    public static Activity currentActivity;

    /** Every UnitySendMessage call, in order, as {obj, method, msg}. Safe to use from any thread. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String obj, String method, String msg) {
        messages.add(new String[]{obj, method, msg});
        System.out.println("UnitySendMessage " + obj + "." + method + "(" + msg + ")");
    }
}
