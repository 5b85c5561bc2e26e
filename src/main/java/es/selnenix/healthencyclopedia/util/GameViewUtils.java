/*
 * Helpers for the quiz game screens. A Gamer is saved and loaded as Moshi JSON under the key
 * "gamer" in the "HealthEncyclopediaPreferences" store, and a missing score is read as no gamer.
 * The view helpers fill and reset question, option, image and answer views found by fixed ids in
 * the given activity, so its layout must contain them. Images named "j_<image>.jpg" load
 * asynchronously through ImageLoadTask. Badge dialogs and score-to-badge icons complete the set.
 */
package es.selnenix.healthencyclopedia.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.squareup.moshi.Moshi;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.adapter.BadgeAdapter;
import es.selnenix.healthencyclopedia.models.Badge;
import es.selnenix.healthencyclopedia.models.Game;
import es.selnenix.healthencyclopedia.models.Gamer;
import es.selnenix.healthencyclopedia.tasks.ImageLoadTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GameViewUtils {

    public static AlertDialog createLayoutDialog(AppCompatActivity activity, @LayoutRes int layout){
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflating with no parent discards the root view's layout_ attributes; the dialog sizes
        // the view instead.
        final View view = inflater.inflate(layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view)
                .setNeutralButton(R.string.alert_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        return builder.create();
    }

    public static Gamer loadGamer() throws IOException {
        Gamer gamer;
        Context context = GlobalClass.getContext();
        SharedPreferences settings = context.getSharedPreferences("HealthEncyclopediaPreferences", Context.MODE_PRIVATE);
        String gamerStr = settings.getString("gamer", "{}");
        Moshi moshi = new Moshi.Builder().build();
        gamer = moshi.adapter(Gamer.class).fromJson(gamerStr);
        // The default "{}" parses to a Gamer whose score is null, so a first run returns null
        // rather than an empty gamer. Malformed stored JSON makes Moshi throw IOException.
        if (gamer.getScore() == null) return null;
        return gamer;
    }

    public static void showBadges(AppCompatActivity activity ){
        AlertDialog alertDialog = createLayoutDialog(activity, R.layout.activity_game_badges_view);
        // The dialog is shown before findViewById because its content views exist only once it has
        // been created.
        alertDialog.show();
        String[] badgeDescriptionArray = activity.getResources().getStringArray(R.array.game_badge_description_list);
        List<Badge> badgeList = new ArrayList<>();
        for (int i =0; i < badgeDescriptionArray.length; i++){
            Badge badge = new Badge();
            // Badge i (0-based) uses the drawable named badge_<i+1>, so the length of the
            // description array decides how many badges appear. A missing drawable gives id 0.
            badge.setIcon(activity.getResources().getIdentifier("badge_" + (i+1), "drawable", activity.getPackageName()));
            badge.setDescription(badgeDescriptionArray[i]);
            badgeList.add(badge);
        }
        BadgeAdapter arrayAdapter = new BadgeAdapter(activity, R.layout.activity_game_badge_view, badgeList);
        ListView listView = (ListView) alertDialog.findViewById(R.id.badge_list);
        listView.setAdapter(arrayAdapter);
        listView.setDivider(activity.getResources().getDrawable(android.R.color.transparent));
        listView.setFastScrollEnabled(true);
    }

    public static void showGame(AppCompatActivity activity, Game game){
        TextView title = (TextView) activity.findViewById(R.id.title);
        title.setText(game.getTitle());

        RadioButton radio_option_1 = (RadioButton) activity.findViewById(R.id.radio_option_1);
        radio_option_1.setText(game.getOption1());

        RadioButton radio_option_2 = (RadioButton) activity.findViewById(R.id.radio_option_2);
        radio_option_2.setText(game.getOption2());

        RadioButton radio_option_3 = (RadioButton) activity.findViewById(R.id.radio_option_3);
        radio_option_3.setText(game.getOption3());

        // The image view is only made visible here; with no image, its visibility stays as the
        // layout left it.
        if(!TextUtils.isEmpty(game.getImage())) {
            ImageView imageView = (ImageView) activity.findViewById(R.id.image);
            imageView.setVisibility(View.VISIBLE);
            String imgName = "j_" + game.getImage() + ".jpg";
            loadImage(imgName, imageView);
        }
    }

    public static void showAnswer(AppCompatActivity activity, Game game, int choiceId){
        TextView correctTitle = (TextView) activity.findViewById(R.id.answer_title);
        // choiceId is compared directly with the game's correct choice value.
        if(game.getCorrectChoice() == choiceId) {
            correctTitle.setText(R.string.correct_answer);
            correctTitle.setTextColor(ContextCompat.getColor(activity, R.color.green));
        }else{
            correctTitle.setText(R.string.wrong_answer);
            correctTitle.setTextColor(ContextCompat.getColor(activity, R.color.red));
        }
        if(!TextUtils.isEmpty(game.getImage())) {
            ImageView imageView = (ImageView) activity.findViewById(R.id.image);
            imageView.setVisibility(View.GONE);
        }
        // An empty answer leaves the view's previous text in place.
        if(!TextUtils.isEmpty(game.getAnswer())){
            TextView answer = (TextView) activity.findViewById(R.id.answer);
            answer.setText(game.getAnswer());
        }
    }

    public static void saveGamer(Gamer gamer){
        Context context = GlobalClass.getContext();
        SharedPreferences settings = context.getSharedPreferences("HealthEncyclopediaPreferences", Context.MODE_PRIVATE);
        Moshi moshi = new Moshi.Builder().build();
        String gamerStr = moshi.adapter(Gamer.class).toJson(gamer);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("gamer", gamerStr);
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a following loadGamer sees the new gamer.
        editor.apply();
    }

    public static int getBadgeIcon(int score){
        int badgeId;
        // Ranges are half-open: 450 falls in [400, 600) and gets badge_5, and 1000 or more gets
        // badge_8. A negative score fails every range test and also gets badge_8.
        if(score >= 0 && score < 100) badgeId = R.drawable.badge_1;
        else if(score >= 100 && score < 200) badgeId = R.drawable.badge_2;
        else if(score >= 200 && score < 300) badgeId = R.drawable.badge_3;
        else if(score >= 300 && score < 400) badgeId = R.drawable.badge_4;
        else if(score >= 400 && score < 600) badgeId = R.drawable.badge_5;
        else if(score >= 600 && score < 800) badgeId = R.drawable.badge_6;
        else if(score >= 800 && score < 1000) badgeId = R.drawable.badge_7;
        else badgeId = R.drawable.badge_8;
        return badgeId;
    }

    private static void loadImage(String img, ImageView imageView) {
        ImageLoadTask task = new ImageLoadTask(imageView);
        task.execute(img);
    }

    public static void showGameOptions(AppCompatActivity activity, Game game){
        TextView title = (TextView) activity.findViewById(R.id.title);
        title.setText(game.getTitle());
        for(int i = 1; i <= 3; i++){
            // Buttons game_option_1 to game_option_3 are found by name. Background, text colour
            // and enabled state are reset so that marks left by the previous question are cleared.
            Button button = (Button) activity.findViewById(activity.getResources().getIdentifier("game_option_" + i, "id", activity.getPackageName()));
            button.setBackground(activity.getResources().getDrawable(R.drawable.button));
            button.setTextColor(activity.getResources().getColor(R.color.black));
            button.setEnabled(true);
            button.setText(i == 1 ? game.getOption1() : i == 2 ? game.getOption2() : game.getOption3());
        }
        ImageView imageView = (ImageView) activity.findViewById(R.id.image);
        // Unlike showGame, a missing image hides the view explicitly, so a previous question's
        // image does not stay on screen.
        if(!TextUtils.isEmpty(game.getImage())) {
            imageView.setVisibility(View.VISIBLE);
            String imgName = "j_" + game.getImage() + ".jpg";
            loadImage(imgName, imageView);
        }else{
            imageView.setVisibility(View.GONE);
        }
    }

    public static void showAnswerState(AppCompatActivity activity, Game game, int choiceNum){
        TextView correctTitle = (TextView) activity.findViewById(R.id.answer_title);
        if(game.getCorrectChoice() == choiceNum) {
            correctTitle.setText(R.string.correct_answer);
            correctTitle.setTextColor(ContextCompat.getColor(activity, R.color.green));
        }else{
            // -1 shows the exhausted_answer text instead of the wrong-answer one. It only reaches
            // this branch when the correct choice is not -1.
            if (choiceNum == -1) {
                correctTitle.setText(R.string.exhausted_answer);
            } else {
                correctTitle.setText(R.string.wrong_answer);
            }
            correctTitle.setTextColor(ContextCompat.getColor(activity, R.color.red));
        }
    }
}
