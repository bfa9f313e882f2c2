// Stand-in for the Facebook SDK (a plain local stand-in for its services):
// posts the content for the local test user at once and reports it, on the main looper, to the
// callback registered by then.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    public enum Mode {
        AUTOMATIC
    }

    /** Set by a test: the person closes the dialog without posting. */
    public static boolean closeWithoutPosting;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(final SharePhotoContent content, Mode mode) {
        final boolean closed = closeWithoutPosting;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (closed) {
                    callback.onCancel();
                    return;
                }
                if (content.getPhotos().isEmpty() || content.getPhotos().get(0).getBitmap() == null) {
                    callback.onError(new FacebookException("Nothing to share"));
                    return;
                }
                System.out.println("Facebook share stand-in: shared " + content.getPhotos().size() + " photo(s)");
                callback.onSuccess(new Sharer.Result());
            }
        });
    }
}
