/*
 * Runs a timed quiz session on top of a stored player score. That score sets a difficulty, and two
 * Retrofit calls fetch a score table and a batch of games whose scores lie within 250 points of
 * the difficulty; up to seven rounds then follow. Each round shows one game's three options and
 * starts a 30-second countdown. A click or the countdown running out submits an answer, which
 * changes the stored score by a gain read from the score table, highlights the correct option and
 * starts a 3-second pause that leads to the next round. The fields hold state shared by these
 * callbacks, and loadScores must succeed before loadGames will start a session. After the last
 * round the result screen receives the hit count and the scores from before and after the session.
 */
package es.selnenix.healthencyclopedia.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.models.Game;
import es.selnenix.healthencyclopedia.models.Gamer;
import es.selnenix.healthencyclopedia.models.Score;
import es.selnenix.healthencyclopedia.service.ApiClient;
import es.selnenix.healthencyclopedia.service.GameService;
import es.selnenix.healthencyclopedia.service.ScoreService;
import es.selnenix.healthencyclopedia.util.GameViewUtils;
import es.selnenix.healthencyclopedia.util.GlobalClass;

import java.io.IOException;
import java.util.List;

public class RandomGameActivity extends AppCompatActivity {
    /**
     * Half-width of the score window requested from the server around the difficulty.
     */
    private final int scoreOffset = 250;
    /**
     * Counts the rounds already started in this session, so it is also the index of the next game
     * to show; each successful loadGames resets it.
     */
    private int currentRound = 0;

    private List<Game> games;
    private Game currentGame;
    /**
     * Centre of the score window: the player's score, or 100 when that score is 0, and changed
     * directly by the seek bar.
     */
    private int difficulty = 100;
    /**
     * Score table from the server, used by calculateGain; stays null until loadScores succeeds.
     */
    private List<Score> scores = null;

    private CountDownTimer gameTimer = null;
    private CountDownTimer pauseTimer = null;

    /**
     * Correct answers in the current session, passed to the result screen as userHits.
     */
    private int correctCount = 0;

    /**
     * Player score read by updateScoreUi, sent as initialGain so the result screen can show the
     * net change.
     */
    private int initialScore = 0;

    /**
     * Set when play is pressed with no stored player, so that updateScoreUi creates one and then
     * starts a session at once.
     */
    private boolean startOnLoad = false;

    /**
     * A negative difficulty yields 0, and any other value has scoreOffset subtracted, so 600 gives
     * 350.
     */
    private int lowerBound(int difficulty) {
        if(difficulty < 0) {
            difficulty = 0;
        } else {
            difficulty = difficulty - scoreOffset;
        }
        return difficulty;
    }

    /**
     * 600 gives 850, which pairs with lowerBound for a window 500 points wide.
     */
    private int upperBound(int difficulty) {
        return difficulty + scoreOffset;
    }

    /**
     * Loads the stored player, creating and saving one with score 0 when none exists. It then
     * shows the score and badge, copies the score into difficulty and initialScore, and moves the
     * seek bar to match.
     */
    private void updateScoreUi() throws IOException {
        Gamer gamer = GameViewUtils.loadGamer();

        if(gamer == null) {
            gamer = new Gamer();
            gamer.setScore(0);

            GameViewUtils.saveGamer(gamer);
        }
        ((TextView) findViewById(R.id.score_points)).setText(String.valueOf(gamer.getScore()));
        ((ImageView) findViewById(R.id.badge)).setImageResource(GameViewUtils.getBadgeIcon(gamer.getScore()));

        difficulty = gamer.getScore();

        // A zero score would centre the window at 0, so 100 is used instead.
        if(difficulty == 0) difficulty = 100;

        initialScore = gamer.getScore();
        ((SeekBar) findViewById(R.id.difficulty_level)).setProgress(difficulty);

        //Enviar por parámetro
        if(startOnLoad) {
            // Only the play button sets startOnLoad, and only when no player was stored, so the
            // call from onCreate shows the score without fetching games.
            loadGames(lowerBound(difficulty), upperBound(difficulty));
        }
    }

    /**
     * Finds the button by building its resource name, game_option_1 to game_option_3, and gives it
     * the correct or incorrect background; wrong options also get white text.
     */
    private void setOptionState(int option, boolean correct) {
        Button optionView = (Button) findViewById(getResources().getIdentifier("game_option_" + option, "id", getPackageName()));

        optionView.setBackground(getResources().getDrawable(correct ? R.drawable.button_correct : R.drawable.button_incorrect));

        if(!correct) optionView.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Cancels the answer countdown whatever the argument. After an answer this stops onFinish from
     * submitting a second time, and in nextRound it clears the countdown before gameTimer.start
     * restarts it from 30 seconds; gameTimer must already exist.
     */
    private void setOptionsEnabled(boolean enabled) {
        gameTimer.cancel();
        for(int i=1; i <= 3; i++) {
            Button option = (Button) findViewById(getResources().getIdentifier("game_option_" + i, "id", getPackageName()));
            option.setEnabled(enabled);
        }
    }

    /**
     * Builds a 30-second countdown ticking each second; the view shows the whole seconds left
     * followed by a double quote, so 12500 ms shows 12.
     */
    private void initGameTimer() {
        final TextView countDownView = (TextView) findViewById(R.id.count_down);

        this.gameTimer = new CountDownTimer(1000 * 30, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished/1000;
                countDownView.setText(String.valueOf(seconds) + "\"");
            }

            @Override
            public void onFinish() {
                try {
                    // -1 stands for no answer and is none of the option numbers 1 to 3 that clicks
                    // submit; it is scored along the same path as a click.
                    submitAnswer(-1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Three-second gap after each answer while the highlighted options stay visible; only onFinish
     * acts, moving to the next round or to the result screen.
     */
    private void initPauseTimer() {
        this.pauseTimer = new CountDownTimer(1000 * 3, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                try {
                    nextRound();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Setting a click listener replaces any earlier one on the button, so rebinding at each new
     * session does not submit an answer twice.
     */
    private void bindOptionClicks() {
        for(int i=1; i <= 3; i++) {
            //ID como variable usando árbol de ifs
            Button option = (Button) findViewById(getResources().getIdentifier("game_option_" + i, "id", getPackageName()));

            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps the clicked button back to its option number; any view other than the
                    // first two buttons counts as option 3.
                    int option = 0;
                    if (v.getId() == R.id.game_option_1) {
                        option = 1;
                    } else if (v.getId() == R.id.game_option_2) {
                        option = 2;
                    } else {
                        option = 3;
                    }
                    try {
                        submitAnswer(option);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Fetches the whole score table asynchronously. Success fills scores; an HTTP error only shows
     * a toast and leaves scores as it was; a network failure shows the status error view.
     */
    private void loadScores() {
        ScoreService scoreService = ApiClient.create(ScoreService.class);
        Call<List<Score>> call = scoreService.listScores(); //Lista todos
        call.enqueue(new Callback<List<Score>>() {
            @Override
            public void onResponse(Call<List<Score>> call, Response<List<Score>> response) {
                if(response.isSuccessful()) {
                    scores = response.body();
                } else {
                    Log.e("Server contact failed", "Id status code: " + response.code());
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.account_error_general), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<List<Score>> call, Throwable throwable) {
                Log.e("Error fetching data", throwable.getMessage());
                showConnectionError();
            }
        });
    }

    /**
     * Requests games whose scores lie between the bounds. On success it replaces games, resets the
     * session counters and switches to the game view. It rebuilds both timers and binds the
     * buttons before nextRound, because nextRound and submitAnswer use them.
     */
    private void loadGames(int lowerBound, int upperBound) {
        // Answers are scored against the score table, so no session starts before it has arrived.
        if(scores == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.account_error_general), Toast.LENGTH_LONG).show();
            return;
        }
        GameService gameService = ApiClient.create(GameService.class);
        Call<List<Game>> call = gameService.listGamesInRange(lowerBound, upperBound);
        call.enqueue(new Callback<List<Game>>() {
            @Override
            public void onResponse(Call<List<Game>> call, Response<List<Game>> response) {
                if(response.isSuccessful()) {
                    games = response.body();
                    // A new session starts at its first round, and the timers of an earlier one stop.
                    if(gameTimer != null) gameTimer.cancel();
                    if(pauseTimer != null) pauseTimer.cancel();
                    currentRound = 0;
                    correctCount = 0;
                    showGameView();
                    initGameTimer();
                    initPauseTimer();
                    bindOptionClicks();
                    try {
                        nextRound();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("Server contact failed", "Id status code: " + response.code());
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.account_error_general), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<List<Game>> call, Throwable throwable) {
                Log.e("Error fetching data", throwable.getMessage());
                showConnectionError();
            }
        });
    }

    private void nextRound() throws IOException {
        // Seven rounds per session, or fewer when the score range holds fewer games.
        if(currentRound < 7 && currentRound < games.size()) {
            currentGame = games.get(currentRound);

            // The stored player is read again each round, because scoreAnswer saves the updated
            // score after every answer.
            Gamer gamer = GameViewUtils.loadGamer();

            // Re-enables the buttons disabled by the previous answer.
            setOptionsEnabled(true);

            ((TextView) findViewById(R.id.score_session)).setText(gamer.getScore().toString());
            ((TextView) findViewById(R.id.answer_count)).setText((currentRound + 1) + ".");
            ((TextView) findViewById(R.id.answer_title)).setText("");
            ((TextView) findViewById(R.id.answer_score)).setText("");

            GameViewUtils.showGameOptions(RandomGameActivity.this, currentGame);

            gameTimer.start();

            currentRound++;
        } else {
            // Reached once the seventh round or the last fetched game has been answered, or at
            // once when the range returned no games.
            openResult();
        }
    }

    /**
     * Returns a signed score change built from the gap between the player's and the game's score.
     * Score.getValueInList gives a position for that gap in the score table, and the position is
     * scaled by 0.12 and rounded.
     */
    private long calculateGain(boolean correct) throws IOException {
        Gamer gamer = GameViewUtils.loadGamer();
        long gain = 0;
        int userScore = gamer.getScore();
        int gameScore = currentGame.getScore();

        // Game scored below the player: a correct answer earns (100 - position) * 0.12 and a wrong
        // one costs position * 0.12, so position 40 gives +7 (7.2 rounded) or -5 (4.8 rounded).
        if(userScore > gameScore) {
            int thresholdScore = userScore - gameScore;
            int position = Score.getValueInList(scores, thresholdScore);

            if(correct) gain = Math.round((100-position) * 0.12);
            else gain = Math.round(position * 0.12);

            if(!correct) gain *= -1;
        } else if(userScore >= gameScore) {
            gain = Math.round(scores.get(0).getValue() * 0.12);

            if(!correct) gain *= -1;
        } else {
            int thresholdScore = gameScore - userScore;
            int position = Score.getValueInList(scores, thresholdScore);

            if(correct) gain = Math.round(position * 0.12);
            else gain = Math.round((100-position) * 0.12);

            if(!correct) gain *= -1;
        }

        return gain;
    }

    /**
     * Shows the signed gain in green or red, then adds it to the stored player's score, clamps the
     * total at 0 and saves it; a score of 3 with a gain of -5 stores 0.
     */
    private void scoreAnswer(int option) throws IOException {
        boolean correctAnswer = (option == currentGame.getCorrectChoice());

        long gain = calculateGain(correctAnswer);

        TextView score = (TextView) findViewById(R.id.answer_score);
        score.setText(String.format(getResources().getString(R.string.game_points), gain));
        score.setTextColor(ContextCompat.getColor(this, correctAnswer ? R.color.green : R.color.red));

        Gamer gamer = GameViewUtils.loadGamer();

        // From here gain holds the new total, which is also what the session score view shows.
        gain = gamer.getScore() + gain;
        if(gain < 0) gain = 0;

        gamer.setScore((int) gain);
        GameViewUtils.saveGamer(gamer);

        if(correctAnswer) correctCount++;

        ((TextView) findViewById(R.id.score_session)).setText(String.valueOf(gain));
    }

    /**
     * Colours all three options, marking as correct only the one equal to getCorrectChoice.
     */
    private void highlightAnswers() {
        for(int i=1; i <= 3; i++) {
            setOptionState(i, currentGame.getCorrectChoice() == i);
        }
    }

    /**
     * Order matters: the answer is scored while currentGame still holds this round's game. The
     * buttons are disabled and the countdown cancelled before the pause starts, so neither a click
     * nor the countdown can score this round again.
     */
    private void submitAnswer(int option) throws IOException {
        scoreAnswer(option);
        GameViewUtils.showAnswerState(RandomGameActivity.this, currentGame, option);
        setOptionsEnabled(false);
        highlightAnswers();
        pauseTimer.start();
    }

    /**
     * Passes the hits and the scores from before and after the session; finalGain is read from
     * storage, so it includes every saved answer.
     */
    private void openResult() throws IOException {
        Intent i = new Intent(getApplicationContext(), RandomGameResultActivity.class);
        Gamer gamer = GameViewUtils.loadGamer();

        i.putExtra("userHits", correctCount);
        i.putExtra("initialGain", initialScore);
        i.putExtra("finalGain", gamer.getScore());

        startActivity(i);
    }

    /**
     * Replaces the start screen and the professional section with the game and options views.
     */
    private void showGameView() {
        ((LinearLayout) findViewById(R.id.game_main_view)).setVisibility(View.GONE);
        ((ScrollView) findViewById(R.id.game_view)).setVisibility(View.VISIBLE);
        ((RelativeLayout) findViewById(R.id.game_options_view)).setVisibility(View.VISIBLE);
        ((RelativeLayout) findViewById(R.id.professional_view)).setVisibility(View.GONE);
    }

    /**
     * Reveals the status area with the connection message and leaves the rest of the screen as it
     * is.
     */
    private void showConnectionError() {
        ((LinearLayout) findViewById(R.id.status)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.statusError)).setText(getResources().getString(R.string.connection_error));
    }

    /**
     * The dialog is shown before its list is looked up, because an AlertDialog creates its content
     * views when it is first shown.
     */
    private void showRules() {
        AlertDialog dialog = GameViewUtils.createLayoutDialog(RandomGameActivity.this, R.layout.activity_game_rules_view);

        dialog.show();

        String[] rules = getResources().getStringArray(R.array.game_rule_list);
        ArrayAdapter<String> rulesAdapter = new ArrayAdapter<String>(this, R.layout.activity_list_rules, rules);
        ListView ruleList = (ListView) dialog.findViewById(R.id.rule_list);

        ruleList.setAdapter(rulesAdapter);
        ruleList.setFastScrollEnabled(true);
    }

    /**
     * Wires the account link, rules link, badge, difficulty seek bar and play button. It shows the
     * stored score if a player exists, and it starts fetching the score table.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_Game);
        setContentView(R.layout.activity_random_game);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        GlobalClass.logContentSelected(mFirebaseAnalytics, "Total", "Random Games");

        TextView title_professional = (TextView)findViewById(R.id.title_professional);
        //Ponemos el subrayado al texto
        title_professional.setPaintFlags(title_professional.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        //Listener de click en la info de cuenta
        title_professional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AccountInfoActivity.class);
                startActivity(intent);
            }
        });

        TextView game_rules = (TextView)findViewById(R.id.game_rules);
        //Ponemos el subrayado al texto
        game_rules.setPaintFlags(game_rules.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        game_rules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRules();
            }
        });

        final ImageView badge = (ImageView)findViewById(R.id.badge);
        // Defaults that updateScoreUi below replaces when a player is stored.
        badge.setImageResource(R.drawable.badge_1);
        badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameViewUtils.showBadges(RandomGameActivity.this);
            }
        });



        ((TextView) findViewById(R.id.score_points)).setText("0");
        SeekBar difficulty = (SeekBar) findViewById(R.id.difficulty_level);
        // Set before the listener is attached, so this first value does not pass through
        // onProgressChanged.
        difficulty.setProgress(this.difficulty);
        difficulty.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                RandomGameActivity.this.difficulty = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        try {
            Gamer gamer = GameViewUtils.loadGamer();

            // With no stored player nothing is created yet; that waits for the play button.
            if(gamer != null) {
                updateScoreUi();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        Button playGame = (Button) findViewById(R.id.game_button);
        playGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Gamer gamer = GameViewUtils.loadGamer();

                    if(gamer == null) {
                        // First play: updateScoreUi creates the player and then starts the session
                        // itself.
                        RandomGameActivity.this.startOnLoad = true;
                        updateScoreUi();
                    } else {
                        // Uses the current difficulty, which the seek bar may have moved away from
                        // the player's score.
                        int lowerBound = lowerBound(RandomGameActivity.this.difficulty);
                        int upperBound = upperBound(RandomGameActivity.this.difficulty);

                        loadGames(lowerBound, upperBound);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // Runs in the background; play starts no session before it completes.
        loadScores();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.random_game, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Home opens MainActivity without finishing this screen.
        if (id == R.id.action_home) {
            Intent intent = new Intent(RandomGameActivity.this, MainActivity.class);
            startActivity(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Otherwise the countdowns go on scoring and open the result after the screen is gone.
        if(gameTimer != null) gameTimer.cancel();
        if(pauseTimer != null) pauseTimer.cancel();
    }
}
