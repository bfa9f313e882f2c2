/*
 * Robolectric test of the media picker that a web page's file chooser opens. A fake provider
 * registered under the MediaStore authority serves two images and a video. A page opened with 109
 * asks for a file, and the test drives PickMediaActivity and then relays its result to the page.
 * Each value the page hands to its chooser callback lands in answers. The test checks the chosen
 * Uri, null after back, and null after the permission is refused and the user declines.
 */
package com.dropbox.mfsdk.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.mfsdk.base.MF;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class SdkViewsPickerTest extends ViewTestBase {

    /** The device's media store: two images and a video, each with its modification time. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The image URI gets the two images and any other URI gets the video. With
            // modification times 300, 200 and 100, newest first puts id 1 at position 0, which is
            // the Uri expected back.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_size", "_data", "date_modified", "duration"});
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                c.addRow(new Object[]{1, 100, "/sdcard/a.jpg", 300, 0});
                c.addRow(new Object[]{2, 100, "/sdcard/b.jpg", 100, 0});
            } else {
                c.addRow(new Object[]{7, 900, "/sdcard/c.mp4", 200, 5000});
            }
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Values given to chooser callbacks in arrival order; null means the page's file input
     * received nothing.
     */
    private final List<Uri[]> answers = new ArrayList<>();
    private MFActivity page;
    /**
     * Request intent of the latest picker start, reused when the picker's result is delivered back
     * to the page.
     */
    private android.content.Intent pickIntent;

    /** The page's file chooser opens the picker once the media permission is there. */
    private PickMediaActivity choose() {
        WebView web = (WebView) ((ViewGroup) shown(page)).getChildAt(0);
        ValueCallback<Uri[]> callback = answers::add;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        // The picker is requested with code 9001, and that same intent builds the
        // PickMediaActivity under test.
        assertEquals(9001, pick.requestCode);
        pickIntent = pick.intent;
        return Robolectric.buildActivity(PickMediaActivity.class, pick.intent).setup().get();
    }

    @Test
    public void pickerListsNewestMediaFirstAndReturnsTheMarkedOneOrNone() throws Exception {
        // Registering Media makes MediaStore queries reach it. Granting READ_MEDIA_IMAGES lets the
        // first two choices open the picker with no permission dialog.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        initOk();
        page = open(109, server.baseUrl() + "/page/customer");

        PickMediaActivity picker = choose();
        RecyclerView grid = picker.findViewById(id("mf_recycler"));
        // Waits until all three items are in the adapter and laid out, so the getChildAt positions
        // are valid.
        await(() -> grid.getAdapter().getItemCount() == 3 && grid.getChildCount() == 3);
        View confirm = picker.findViewById(id("btn_confirm"));
        // Marking position 1 and then 0 yields a single Uri, the newest image. confirm is visible
        // once something is marked.
        grid.getChildAt(1).findViewById(id("mf_item_media_click")).performClick();
        grid.getChildAt(0).findViewById(id("mf_item_media_click")).performClick();
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Uri newest = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        shadowOf(page).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertArrayEquals(new Uri[]{newest}, answers.get(0));

        picker = choose();
        // back ends the picker without a selection, and relaying its result gives the callback
        // null.
        picker.findViewById(id("back")).performClick();
        shadowOf(page).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(2, answers.size());
        assertNull(answers.get(1));

        // media permission denied, then the user quits: the page's file input is answered with nothing
        String media = Manifest.permission.READ_MEDIA_IMAGES;
        // With the rationale flag set, the explanation dialog must be confirmed before the denial
        // for request code 1002 is delivered. The negative button of the dialog that follows is
        // what finally answers the callback.
        shadowOf(game.getApplication()).denyPermissions(media);
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(media, true);
        WebView web = (WebView) ((ViewGroup) shown(page)).getChildAt(0);
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        MF.onRequestPermissionsResult(page, 1002, new String[]{media}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(3, answers.size());
        assertNull(answers.get(2));
    }
}
