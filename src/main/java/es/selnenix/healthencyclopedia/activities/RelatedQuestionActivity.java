/*
 * Shows the questions related to one definition, which RelatedQuestionLoadTask loads in the
 * background for the "DEFINITION_ID" extra, and logs the visit to Firebase Analytics.
 */
package es.selnenix.healthencyclopedia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.tasks.RelatedQuestionLoadTask;
import es.selnenix.healthencyclopedia.util.GlobalClass;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

public class RelatedQuestionActivity extends AppCompatActivity {

	private int definitionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(ThemeUtils.getThemeId());
		setContentView(R.layout.activity_related_question);

		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		GlobalClass.logContentSelected(mFirebaseAnalytics, "Total", "Related Questions");

		// Defaults to 0 when the extra is missing; the same id is used again when navigating up.
		definitionId = getIntent().getIntExtra("DEFINITION_ID", 0);
		RelatedQuestionLoadTask task = new RelatedQuestionLoadTask(this, definitionId);
		task.execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up is built by hand so that DefinitionActivity receives the definition id as its
				// "id" extra.
				Intent definitionIntent = new Intent(this, DefinitionActivity.class);
				definitionIntent.putExtra("id", definitionId);
				NavUtils.navigateUpTo(this, definitionIntent);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
