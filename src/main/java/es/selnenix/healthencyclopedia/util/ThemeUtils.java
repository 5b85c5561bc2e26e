/*
 * Manages the text size setting as one of three app themes. The chosen theme resource id is kept
 * under "themeId" in the "Theme" preferences, defaulting to AppTheme_Small, and the title and
 * content styles are derived from it. The size dialog maps list positions 0–2 to the Small, Medium
 * and Large themes. On a choice it saves the id, sets it and recreates the activity.
 */
package es.selnenix.healthencyclopedia.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import es.selnenix.healthencyclopedia.R;

public class ThemeUtils {

    public static Integer getThemeId(){
        Context context = GlobalClass.getContext();
        SharedPreferences preferences =  context.getSharedPreferences("Theme", Context.MODE_PRIVATE);
        return preferences.getInt("themeId", R.style.AppTheme_Small);
    }

    public static int getTitleStyle(){
        int themeId = getThemeId();
        // A stored id matching none of the three themes leaves 0, meaning no style.
        int styleId = 0;
        if(themeId == R.style.AppTheme_Small){
            styleId = R.style.small_title_text;
        }else if(themeId == R.style.AppTheme_Medium){
            styleId = R.style.medium_title_text;
        }else if(themeId == R.style.AppTheme_Large){
            styleId = R.style.large_title_text;
        }
        return styleId;
    }

    public static int getContentStyle(){
        int themeId = getThemeId();
        // Same theme-to-size mapping as getTitleStyle, returning the content text styles; an
        // unknown id also gives 0.
        int styleId = 0;
        if(themeId == R.style.AppTheme_Small){
            styleId = R.style.small_content_text;
        }else if(themeId == R.style.AppTheme_Medium){
            styleId = R.style.medium_content_text;
        }else if(themeId == R.style.AppTheme_Large){
            styleId = R.style.large_content_text;
        }
        return styleId;
    }

    private static void saveThemeId(int id){
        Context context = GlobalClass.getContext();
        SharedPreferences sharedPref = context.getSharedPreferences("Theme", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("themeId");
        editor.putInt("themeId", id);
        editor.apply();
    }

    private static int getThemeIndex(AppCompatActivity activity){
        int themeId = getThemeId();
        // An unrecognised stored id selects position 0, the Small option.
        int themeIndex = 0;
        if(themeId == R.style.AppTheme_Small) themeIndex = 0;
        else if(themeId == R.style.AppTheme_Medium) themeIndex = 1;
        else if(themeId == R.style.AppTheme_Large) themeIndex = 2;
        return themeIndex;
    }

    private static int themeIdFromIndex(int index){
        // Indexes outside 0–2 fall back to the Small theme.
        int themeId = R.style.AppTheme_Small;
        if(index == 0) themeId = R.style.AppTheme_Small;
        else if(index == 1) themeId = R.style.AppTheme_Medium;
        else if(index == 2) themeId = R.style.AppTheme_Large;
        return themeId;
    }

    public static void showFontSizeDialog(final AppCompatActivity activity){
        final CharSequence[] sizeOptions = {
                activity.getResources().getString(R.string.font_size_small),
                activity.getResources().getString(R.string.font_size_medium),
                activity.getResources().getString(R.string.font_size_large)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.font_size_choose));
        int index = getThemeIndex(activity);

        DialogInterface.OnClickListener selectSizeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int themeId = themeIdFromIndex(i);
                // Clicking any item, even the one already checked, closes the dialog and recreates
                // the activity.
                dialogInterface.cancel();
                applyTheme(activity, themeId);
            }
        };

        builder.setSingleChoiceItems(sizeOptions, index, selectSizeListener);
        AlertDialog alert = builder.create();
        alert.show();
    }

    private static void applyTheme(AppCompatActivity activity, int themeId){
        // The id is saved before recreate so it is already stored when the activity rebuilds;
        // setTheme alone would only affect this instance.
        saveThemeId(themeId);
        activity.setTheme(themeId);
        activity.recreate();
    }
}
