/*
 * Stateless static helpers for the app: string similarity from Levenshtein distance, reading a
 * stream into a string or a byte array, Spanish-language date text, filtering and removal in JSON
 * arrays, brace placeholder substitution, local midnight, a Facebook Open Graph share dialog, and
 * dp-based margins for a scroll view. Nothing is shared between calls. removeJsonObject builds on
 * toJsonObjectList, and setScrollMargins builds on dpToPx.
 */
package es.selnenix.healthencyclopedia.util;

import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppUtils {

    public static Double similarityPercent(CharSequence a, CharSequence b){
        Integer dist = StringUtils.getLevenshteinDistance(a, b);
        int maxLength = Math.max(a.length(), b.length());
        // The distance is scaled by the longer length. "kitten" and "sitting" differ by 3 with a
        // longest length of 7, giving (1 - 3/7) * 100 ≈ 57.14. Two empty sequences give 0/0, which
        // is NaN.
        return (1 - (double) dist / (double) maxLength) * 100;
    }

    public static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(is), 8192);
            String line;
            // readLine drops line terminators, so lines are joined with no separator: "a\nb"
            // becomes "ab".
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            // On a read error the text read so far is still returned. The stream is not closed
            // here.
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static String nullIfLiteralNull(String str){
        // str must be non-null because equals is called on it. Only the exact lowercase text
        // "null" maps to null.
        if(str.equals("null")){
            return null;
        }else{
            return str;
        }
    }

    public static String formatSpanishDate(Date date){
        String[] monthNames = {"enero", "febrero", "marzo", "abril", "mayo", "junio", "julio", "agosto", "septiembre", "octubre", "noviembre", "diciembre"};
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is 0-based, so it indexes the array directly: 2 gives "marzo". Fields use
        // the default time zone, and the day is not zero-padded.
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        return day + " de " + monthNames[month] + " de " + year;
    }

    public static List<JSONObject> toJsonObjectList(JSONArray array) {
        List<JSONObject> list = new ArrayList<>(array.length());
        for (int i = 0, len = array.length(); i < len; i++) {
            // optJSONObject yields null for entries that are not objects. Numbers, strings and
            // nested arrays are therefore skipped, and the list can be shorter than the array.
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                list.add(object);
            }
        }
        return list;
    }

    /**
     * position is an index in the object-only list, not an "id" field. A position out of range throws
     * IndexOutOfBoundsException. The input array is left unchanged, and non-object entries are
     * absent from the result.
     */
    public static JSONArray removeJsonObject(int position, JSONArray cardArray){
        List<JSONObject> objectList = toJsonObjectList(cardArray);
        // For [{a}, 5, {b}] the object list is [{a}, {b}], so position 1 removes {b}.
        objectList.remove(position);
        JSONArray newArray = new JSONArray();
        for(JSONObject object : objectList){
            newArray.put(object);
        }
        return newArray;
    }

    public static String replacePlaceholders(Map<String, String> placeholders, String string) {
        // Placeholders are written as {key}, and a preceding backslash escapes one. With key x
        // mapped to "1", "a {x}" becomes "a 1", while "a \{x}" keeps "{x}". Keys missing from the
        // map are left in place.
        StrSubstitutor strSubstitutor = new StrSubstitutor(placeholders, "{", "}", '\\');
        // Placeholder names are taken literally; a name is not itself scanned for further
        // placeholders.
        strSubstitutor.setEnableSubstitutionInVariables(false);
        return strSubstitutor.replace(string);
    }

    public static Date getTodayMidnight(){
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(new Date(System.currentTimeMillis()));
        // HOUR_OF_DAY is the 24-hour field, so an afternoon time also lands on 0 rather than 12.
        // The result is midnight in the default time zone.
        c.set(GregorianCalendar.HOUR_OF_DAY, 0);
        c.set(GregorianCalendar.MINUTE, 0);
        c.set(GregorianCalendar.SECOND, 0);
        c.set(GregorianCalendar.MILLISECOND, 0);
        return new Date(c.getTimeInMillis());
    }

    public static void shareOpenGraph(final AppCompatActivity activity, CallbackManager callbackManager, String title, String description, String link) {

        // When the dialog cannot show Open Graph content, the method returns without any feedback.
        if (ShareDialog.canShow(ShareOpenGraphContent.class)) {

            ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                    .putString("og:type", "article")
                    .putString("og:title", title)
                    .putString("og:description", description)
                    .putString("og:url", link)
                    .build();

            // The action refers to the object under "article", the same name given as the preview
            // property below, so the dialog previews that object.
            ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                    .setActionType("news.publishes")
                    .putObject("article", object)
                    .build();

            ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                    .setPreviewPropertyName("article")
                    .setAction(action)
                    .build();

            ShareDialog dialog = new ShareDialog(activity);
            // Results reach this callback only when the activity passes its onActivityResult calls
            // on to callbackManager. Only errors are shown to the user, as a long toast; cancel
            // and success are just logged.
            dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onCancel() {
                    Log.e("Utils", "post to facebook cancelled");
                }

                @Override
                public void onError(FacebookException error) {
                    Log.e("Utils", "post to facebook error: " + error.toString());
                    Toast.makeText(activity.getApplicationContext(), "Error: " + error.toString(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.e("Utils", "post to facebook succeed");
                }
            });

            dialog.show(content, ShareDialog.Mode.AUTOMATIC);
        }
    }

    public static void setScrollMargins(AppCompatActivity activity, ScrollView scrollView, int left, int top, int right, int bottom){
        // The cast requires the scroll view to sit in a RelativeLayout; params from any other
        // parent throw ClassCastException. Margins arrive in dp and are converted to pixels.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        params.setMargins(dpToPx(activity, left), dpToPx(activity, top), dpToPx(activity, right), dpToPx(activity, bottom));
        // Setting the params again makes the view pick up the new margins and lay out again.
        scrollView.setLayoutParams(params);
    }

    private static int dpToPx(AppCompatActivity activity, int dp) {
        Resources r = activity.getResources();
        // The cast truncates. At density 1.5, 16 dp gives 24 px, while 1 dp gives 1 px from 1.5.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    public static byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        if (inputStream instanceof ByteArrayInputStream)
        {
            // For a ByteArrayInputStream, available() is the exact number of bytes left, so one
            // read fills the array.
            int size = inputStream.available();
            byte[] bytes = new byte[size];
            inputStream.read(bytes, 0, size);
            return bytes;
        } else {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len = 0;
            // Other streams are copied in 1024-byte chunks until read returns -1. The caller keeps
            // the stream and must close it.
            while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }

            return byteBuffer.toByteArray();
        }
    }
}
