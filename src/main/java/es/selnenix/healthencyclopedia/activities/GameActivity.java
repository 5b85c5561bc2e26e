/*
 * Shows one quiz question fetched from the server and steps the user through a list of games kept
 * in GlobalClass's secondary bundle. onCreate labels the next button from the stored position,
 * wires the radio group to answer and the button to next, then requests the game whose id came in
 * the intent. The fetched Game goes into the game field, which answer reads; game_data only
 * becomes visible once that field is set. next advances the stored position, writes the bundle
 * back and replaces this screen, so each game runs in its own activity instance.
 */
package es.selnenix.healthencyclopedia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.models.Game;
import es.selnenix.healthencyclopedia.service.ApiClient;
import es.selnenix.healthencyclopedia.service.GameService;
import es.selnenix.healthencyclopedia.util.GameViewUtils;
import es.selnenix.healthencyclopedia.util.GlobalClass;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Plays one related game (extra "id"). GlobalClass's secondary bundle holds the definition's games
 * ("games"), the position of this one ("selected") and "definitionId". After the answer the user
 * moves on to the next game, or after the last one back to the definition.
 */
public class GameActivity extends AppCompatActivity {

	/**
	 * Set by the fetch callback in onCreate and passed to GameViewUtils.showAnswer.
	 */
	private Game game;

	private void showConnectionError() {
		findViewById(R.id.status).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.statusError)).setText(getResources().getString(R.string.connection_error));
	}

	/**
	 * Radio option ids map to choice numbers 1 to 3, the numbering of getCorrectChoice. The options
	 * are locked once answered.
	 */
	private void answer(int checkedId) {
		// Any id other than the first two counts as option 3, e.g. radio_option_2 gives 2.
		int choice = checkedId == R.id.radio_option_1 ? 1 : checkedId == R.id.radio_option_2 ? 2 : 3;
		GameViewUtils.showAnswer(this, game, choice);
		// Each radio button is disabled so a second pick cannot fire onCheckedChanged and answer
		// again.
		RadioGroup options = (RadioGroup) findViewById(R.id.radio_options);
		for (int i = 0; i < options.getChildCount(); i++) {
			options.getChildAt(i).setEnabled(false);
		}
		// The next button only appears after an answer.
		findViewById(R.id.game_next).setVisibility(View.VISIBLE);
	}

	/**
	 * Opens the next game of the list in a new screen and closes this one. After the last game it
	 * goes up to the definition the games belong to.
	 */
	private void next() {
		// Shared state: the next GameActivity reads the same "selected" in its onCreate to label
		// its button.
		Bundle bundle = GlobalClass.getSecondaryBundle();
		ArrayList<Integer> games = bundle.getIntegerArrayList("games");
		// With three games and selected 1, this gives 2, which is below 3, so game 2 opens; from 2
		// it gives 3 and the user goes back.
		int selected = bundle.getInt("selected") + 1;

		if (selected < games.size()) {
			bundle.putInt("selected", selected);
			// Written back so the next instance sees the advanced position.
			GlobalClass.setSecondaryBundle(bundle);
			Intent gameActivity = new Intent(this, GameActivity.class);
			gameActivity.putExtra("id", games.get(selected));
			startActivity(gameActivity);
			// Finishing keeps only one game screen in the back stack.
			finish();
		} else {
			Intent definitionIntent = new Intent(this, DefinitionActivity.class);
			definitionIntent.putExtra("id", bundle.getInt("definitionId"));
			// Goes up to DefinitionActivity with the stored definitionId instead of opening a new
			// game.
			NavUtils.navigateUpTo(this, definitionIntent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(ThemeUtils.getThemeId());
		setContentView(R.layout.activity_game);

		Bundle bundle = GlobalClass.getSecondaryBundle();
		Button nextButton = (Button) findViewById(R.id.game_next);
		// The last game of the list offers the way back instead of a next game.
		if (bundle.getInt("selected") + 1 >= bundle.getIntegerArrayList("games").size()) {
			nextButton.setText(R.string.game_back);
		}
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});

		((RadioGroup) findViewById(R.id.radio_options)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				answer(checkedId);
			}
		});

		final LinearLayout progress = (LinearLayout) findViewById(R.id.gameProgress);
		// The id defaults to 0 when the intent has none; the progress view hides whether the call
		// succeeds or fails.
		ApiClient.create(GameService.class).getGame(getIntent().getIntExtra("id", 0)).enqueue(new Callback<Game>() {
			@Override
			public void onResponse(Call<Game> call, Response<Game> response) {
				progress.setVisibility(View.GONE);
				if (response.isSuccessful() && response.body() != null) {
					game = response.body();
					GameViewUtils.showGame(GameActivity.this, game);
					findViewById(R.id.game_data).setVisibility(View.VISIBLE);
				} else {
					// An error status and an empty body share the same error view as a network
					// failure.
					Log.e("Server contact failed", "Id status code: " + response.code());
					showConnectionError();
				}
			}

			@Override
			public void onFailure(Call<Game> call, Throwable t) {
				Log.e("Error fetching data", t.getMessage());
				progress.setVisibility(View.GONE);
				showConnectionError();
			}
		});
	}
}
