/*
 * Shows the tips screen in the current theme and records the visit with Firebase Analytics.
 */
package es.selnenix.healthencyclopedia.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.util.GlobalClass;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

public class TipsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(ThemeUtils.getThemeId());
		setContentView(R.layout.activity_tips);

		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// Logged under the "Action" group, while the related-content screens log under "Total".
		GlobalClass.logContentSelected(mFirebaseAnalytics, "Action", "Tips");
	}
}
