/*
 * Dead-end screen after a question search finds nothing, offering a retry or tips. onCreate logs a
 * "No answer" event and wires two buttons: one returns to QuestionActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and closes this screen, the other opens TipsActivity on top, leaving
 * this screen to come back to.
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
 * Shown by QuestionSelectActivity when no bundled question matches the query. The user can ask
 * again or read the tips for asking.
 */
public class NoAnswerActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(ThemeUtils.getThemeId());
		setContentView(R.layout.activity_no_answer);

		// Logged on every creation, so a configuration change counts as another event.
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		GlobalClass.logContentSelected(mFirebaseAnalytics, "Action", "No answer");

		((Button) findViewById(R.id.no_answer_ask_again)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the question screen already in the stack, closing the empty selection
				// screen and this one.
				Intent intent = new Intent(v.getContext(), QuestionActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		((Button) findViewById(R.id.no_answer_tips)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(v.getContext(), TipsActivity.class));
			}
		});
	}
}
