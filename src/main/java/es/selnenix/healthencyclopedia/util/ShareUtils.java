/*
 * Shares or bookmarks the question on screen. Both share paths read the title and answer TextViews
 * by id. WhatsApp gets a plain-text intent, and Facebook gets an Open Graph post through
 * AppUtils.shareOpenGraph using MainActivity's callback manager. Bookmarks are a JSON array of
 * id/title objects kept under "questionBookmarks" in the same preferences store the game data
 * uses.
 */
package es.selnenix.healthencyclopedia.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.activities.MainActivity;
import es.selnenix.healthencyclopedia.models.Question;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareUtils {

    public static void shareToWhatsApp(AppCompatActivity activity){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Setting the package limits the intent to WhatsApp. Without it installed, startActivity
        // throws ActivityNotFoundException, which is handled below with a toast.
        sendIntent.setPackage("com.whatsapp");
        String content = ((TextView) activity.findViewById(R.id.title)).getText()
                + "\n\n" + ((TextView) activity.findViewById(R.id.answer)).getText()
                + "\nhttps://play.google.com/store/apps/details?id=es.selnenix.healthencyclopedia"
                + "\n" + activity.getString(R.string.app_name)
                + "\n" + activity.getResources().getString(R.string.copyright_info);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        try {
            //Start WhatsApp app to start a chat
            activity.startActivity(sendIntent);
        }
        catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.whatsApp_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    public static void saveBookmark(AppCompatActivity activity, Question question){
        SharedPreferences settings = activity.getSharedPreferences("HealthEncyclopediaPreferences", Context.MODE_PRIVATE);
        // If the stored string cannot be parsed, this empty array is kept and written back below.
        JSONArray bookmarkArray = new JSONArray();
        try {
            bookmarkArray = new JSONArray(settings.getString("questionBookmarks", "[]"));
            // The duplicate check searches the serialized array as text. An array already
            // containing "id":<this id>, (id is written first) gets no new entry.
            if (!bookmarkArray.toString().contains("\"id\":"+question.getId()+",")) {
                JSONObject bookmark = new JSONObject();
                bookmark.put("id", question.getId());
                bookmark.put("title", question.getTitle());
                bookmarkArray.put(bookmark);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("questionBookmarks", bookmarkArray.toString());
        editor.apply();
        // The confirmation toast appears even when the question was already bookmarked.
        Toast.makeText(activity, R.string.save_bookmark_question, Toast.LENGTH_LONG).show();
    }

    public static void shareOnFacebook(AppCompatActivity activity){
        String title = ((TextView) activity.findViewById(R.id.title)).getText().toString();
        String description = ((TextView) activity.findViewById(R.id.answer)).getText().toString();
        // Only text longer than 303 characters is cut, to its first 300 plus "...", so the result
        // never exceeds 303. 304 characters become 303, while 303 stay as they are.
        if(description.length() > 303){
            description = description.substring(0, 300) + "...";
        }
        AppUtils.shareOpenGraph(activity, MainActivity.getCallbackManager(), title, description, "https://play.google.com/store/apps/details?id=es.selnenix.healthencyclopedia");
    }
}
