package es.selnenix.healthencyclopedia.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.activities.MainActivity;

/**
 * Shares the app itself: its Play Store link, its name and its copyright line.
 */
public class AppShareHelper {

    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=es.selnenix.healthencyclopedia";

    private static String buildShareText(AppCompatActivity activity) {
        return STORE_URL
                + "\n" + activity.getString(R.string.app_name)
                + "\n" + activity.getResources().getString(R.string.copyright_info);
    }

    public static void shareAppOnWhatsApp(AppCompatActivity activity) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Tied to the WhatsApp package, so no chooser is shown and a missing WhatsApp gives the
        // toast.
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(activity));
        try {
            activity.startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.whatsApp_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareAppOnFacebook(AppCompatActivity activity) {
        // The callback manager always comes from MainActivity's static getter, whichever activity
        // is passed in.
        AppUtils.shareOpenGraph(activity, MainActivity.getCallbackManager(), activity.getString(R.string.app_name),
                activity.getResources().getString(R.string.copyright_info), STORE_URL);
    }

    public static void shareOnTwitter(AppCompatActivity activity) {
        Intent tweetIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(buildShareText(activity))));
        activity.startActivity(tweetIntent);
    }
}
