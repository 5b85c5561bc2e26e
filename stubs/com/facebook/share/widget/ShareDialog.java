// Stand-in for the Facebook SDK's ShareDialog (a share service, not served here): sends the preview object's
// og:title, og:description and og:url as extras of an ACTION_SEND intent to the package com.facebook.katana.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;

public class ShareDialog {
    public enum Mode { AUTOMATIC, NATIVE, WEB, FEED }

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        // Always true, where the SDK checks whether any share mode supports the content type.
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /**
     * Ignores mode, shows no dialog and reports only a missing app to the callback; the SDK also
     * reports success and cancel.
     */
    public void show(ShareOpenGraphContent content, Mode mode) {
        ShareOpenGraphObject object = content.getAction().getObject(content.getPreviewPropertyName());
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage("com.facebook.katana")
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, object.getString("og:url"));
        for (String key : new String[] {"og:title", "og:description", "og:url"}) {
            intent.putExtra(key, object.getString(key));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(new FacebookException("Facebook app not found"));
            }
        }
    }
}
