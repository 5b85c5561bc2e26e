/*
 * Loads the games related to one definition in the background and opens the first of them.
 * GameLoadTask reports back through a Handler bound to this activity, and handleMessage turns the
 * message's bundle into the shared secondary bundle before starting GameActivity.
 */
package es.selnenix.healthencyclopedia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.tasks.GameLoadTask;
import es.selnenix.healthencyclopedia.util.GlobalClass;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

import java.util.ArrayList;

public class RelatedGameActivity extends AppCompatActivity implements Handler.Callback {

	private int definitionId;

	@Override
	public boolean handleMessage(Message message) {
		Bundle bundle = message.getData();
		int firstPosition = 0;

		// The bundle goes to GlobalClass with position 0 marked as selected, and the first id of
		// "games" is passed as "id", so the task has to supply at least one game.
		bundle.putInt("selected", firstPosition);
		GlobalClass.setSecondaryBundle(bundle);
		Intent gameActivity = new Intent(this, GameActivity.class);
		ArrayList<Integer> games = bundle.getIntegerArrayList("games");
		Integer firstGameId = games.get(firstPosition);

		gameActivity.putExtra("id", firstGameId);
		startActivity(gameActivity);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(ThemeUtils.getThemeId());
		setContentView(R.layout.activity_related_game);

		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		GlobalClass.logContentSelected(mFirebaseAnalytics, "Total", "Related Games");

		// Defaults to 0 when the extra is missing.
		definitionId = getIntent().getIntExtra("DEFINITION_ID", 0);
		GameLoadTask task = new GameLoadTask(new Handler(this), this, definitionId);
		task.execute();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Coming back to this screen, for example with Back from GameActivity, leads straight up
		// to the definition it was opened for, so this screen is not shown again.
		Intent definitionIntent = new Intent(RelatedGameActivity.this, DefinitionActivity.class);
		definitionIntent.putExtra("id", definitionId);
		NavUtils.navigateUpTo(this, definitionIntent);
	}
}
