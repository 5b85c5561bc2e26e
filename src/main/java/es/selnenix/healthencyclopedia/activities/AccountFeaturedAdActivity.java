/*
 * Displays the featured-ad information from a string resource. The text is parsed as HTML so its
 * markup becomes styled text, and it is placed in a text view that scrolls by itself through
 * ScrollingMovementMethod. The theme is set before the layout is inflated.
 */
package es.selnenix.healthencyclopedia.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

public class AccountFeaturedAdActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtils.getThemeId());
        setContentView(R.layout.activity_account_featured_ad);

        // Carga la información
        TextView featuredAdInfoTextView = (TextView) findViewById(R.id.featured_ad_text);
        featuredAdInfoTextView.setText(Html.fromHtml(getResources().getString(R.string.featured_ad_text)));
        featuredAdInfoTextView.setMovementMethod(new ScrollingMovementMethod());
    }

}
