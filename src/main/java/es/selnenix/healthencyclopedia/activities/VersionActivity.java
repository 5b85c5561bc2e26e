/*
 * Shows version information with a clickable link to the icon source.
 */
package es.selnenix.healthencyclopedia.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

public class VersionActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(ThemeUtils.getThemeId());
		setContentView(R.layout.activity_version);
		TextView iconsLink = (TextView) findViewById(R.id.iconsLink);
		String url = getResources().getString(R.string.icons_url);
		// The URL from resources serves as both link target and visible text; Html.fromHtml turns
		// the anchor into a link span, and LinkMovementMethod makes it respond to taps.
		String styledLink = "<a href=\"" + url + "\">" + url + "</a>";
		iconsLink.setText(Html.fromHtml(styledLink));
		iconsLink.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
