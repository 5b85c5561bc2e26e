/*
 * Shows the restriction message in the current theme.
 */
package es.selnenix.healthencyclopedia.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

public class RestrictionActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(ThemeUtils.getThemeId());

		setContentView(R.layout.activity_restriction);

		TextView msgView = (TextView) findViewById(R.id.restrictionMsg);
		// ScrollingMovementMethod lets the message TextView scroll by itself when the text is
		// taller than the view.
		msgView.setMovementMethod(new ScrollingMovementMethod());
	}
}
