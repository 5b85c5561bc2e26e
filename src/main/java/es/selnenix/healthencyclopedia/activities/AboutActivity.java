/*
 * Sets the chosen theme, inflates the about layout and wires four buttons: three open the version,
 * conditions and restrictions screens, and the fourth logs an analytics event and then opens the
 * app's market page.
 */
package es.selnenix.healthencyclopedia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.util.GlobalClass;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

/**
 * About the app: version and credits, conditions of use, restrictions, and rating the app in the
 * market.
 */
public class AboutActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied after super.onCreate but before setContentView, so the inflated
		// views take its styles; set after the layout, it would not reach views already created.
		setTheme(ThemeUtils.getThemeId());
		setContentView(R.layout.activity_about);
		// Declared final so the rate listener below can capture it; it is fetched once here rather
		// than on every click.
		final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);

		((Button) findViewById(R.id.about_version)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(v.getContext(), VersionActivity.class));
			}
		});

		((Button) findViewById(R.id.about_conditions)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(v.getContext(), ConditionActivity.class));
			}
		});

		((Button) findViewById(R.id.about_restrictions)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(v.getContext(), RestrictionActivity.class));
			}
		});

		((Button) findViewById(R.id.about_rate)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalClass.logContentSelected(analytics, "Action", "Rate app");
				// AboutActivity.this is needed because inside the anonymous listener a plain this
				// would be the listener, not the activity.
				GlobalClass.openMarketPage(AboutActivity.this);
			}
		});
	}
}
