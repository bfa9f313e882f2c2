/*
 * Checks the share callbacks: each Facebook share outcome maps to one ShareCallback method. The
 * LINE share opens a share URL for a result, and shareResults turns that result into a success.
 * shares collects one word per callback, so the whole list can be compared at once.
 */
package com.dropbox.mfsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.dropbox.mfsdk.myinterface.ShareCallback;
import com.facebook.share.widget.ShareDialog;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkShareTest extends SdkTestBase {
    final List<String> shares = new CopyOnWriteArrayList<>();
    final ShareCallback callback = new ShareCallback() {
        public void onSuccess() { shares.add("success"); }
        public void onCancel() { shares.add("cancel"); }
        public void onFailure(String message) { shares.add("failure:" + message); }
    };

    @Test
    public void facebookShareReportsSuccessCancelAndError() throws Exception {
        // A 4×4 bitmap is enough content for a share.
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        sdk.shareImageToFacebook(activity, image, callback);
        // The test ShareDialog closes without posting while this flag is set, giving a cancel; the
        // finally block resets it for the next share.
        ShareDialog.closeWithoutPosting = true;
        try {
            sdk.shareImageToFacebook(activity, image, callback);
        } finally {
            ShareDialog.closeWithoutPosting = false;
        }
        // A null image fails with "Nothing to share".
        sdk.shareImageToFacebook(activity, (Bitmap) null, callback);
        await(() -> shares.size() == 3);
        assertEquals("[success, cancel, failure:Nothing to share]", shares.toString());
    }

    @Test
    public void lineShareOpensLineAndItsResultIsASuccess() throws Exception {
        sdk.shareTextToLine(activity, "hi there", callback);
        Intent line = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The text is URL-encoded into the query, so the space becomes '+'.
        assertEquals("https://line.me/R/share?text=hi+there", line.getDataString());
        // Result code 0 for request 2001 still counts as a success.
        sdk.shareResults(2001, 0, null);
        assertEquals("[success]", shares.toString());
    }
}
