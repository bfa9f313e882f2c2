/*
 * Robolectric test base for MFActivity pages: before each test, game takes the inherited activity
 * and the static MFActivity.loginState is set back to 0. open() launches a page with the extras V
 * and R, and the other helpers look up resources by name in game's package or read a page's views.
 */
package com.dropbox.mfsdk.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dropbox.mfsdk.SdkTestBase;

import org.junit.Before;
import org.robolectric.Robolectric;

/** SdkTestBase with the game's activity as game, and lookups into MFActivity's pages. */
public abstract class ViewTestBase extends SdkTestBase {
    Activity game;

    @Before
    public void resetPages() {
        game = activity;
        MFActivity.loginState = 0;
    }

    MFActivity open(int v, String url) {
        Intent page = new Intent(game, MFActivity.class).putExtra("V", v).putExtra("R", url);
        return Robolectric.buildActivity(MFActivity.class, page).setup().get();
    }

    /** The page MFActivity shows now. */
    static View shown(Activity page) {
        // The content frame's first child holds the page, which is itself that child's first
        // child.
        return ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    int id(String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    String str(String name) {
        return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
