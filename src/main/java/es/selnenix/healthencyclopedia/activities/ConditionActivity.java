/*
 * Shows the condition_msg string resource as HTML-formatted text in a TextView that can scroll on
 * its own, after applying the user's chosen theme.
 */
package es.selnenix.healthencyclopedia.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

public class ConditionActivity extends AppCompatActivity {

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTheme(ThemeUtils.getThemeId());
        setContentView(R.layout.activity_condition);
        TextView conditionView = findViewById(R.id.condition_text);
        // Html.fromHtml turns the markup in the resource into styled text.
        conditionView.setText(Html.fromHtml(getResources().getString(R.string.condition_msg)));
        // Lets the TextView scroll its own text.
        conditionView.setMovementMethod(new ScrollingMovementMethod());

    }

}
