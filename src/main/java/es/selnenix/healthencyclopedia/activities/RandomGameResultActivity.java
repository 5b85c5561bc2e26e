/*
 * Shows the outcome of a game session from the hits and scores passed in the intent. A result
 * image chosen by the sign of the score change is downloaded first. When its callback runs, the
 * progress bar hides and a 3-second timer starts, after which the image gives way to the gain and
 * hit texts. Alongside this the screen asks for location permission and, given a last known
 * location, shows an ad for it; refusing the permission closes the screen. The play button opens a
 * new RandomGameActivity and finishes this one.
 */
package es.selnenix.healthencyclopedia.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.models.Gamer;
import es.selnenix.healthencyclopedia.tasks.ImageDownloadCallbackTask;
import es.selnenix.healthencyclopedia.util.AdUtils;
import es.selnenix.healthencyclopedia.util.GameViewUtils;

import java.io.IOException;

public class RandomGameResultActivity extends AppCompatActivity {
    /**
     * Last known coordinates, filled only when a location is returned, and passed to
     * AdUtils.showRandomAd.
     */
    private double latitude;
    private double longitude;

    /**
     * Created in requestLocation, which runs in onCreate before any permission result can arrive.
     */
    private FusedLocationProviderClient locationClient;

    /**
     * Delay between the image being ready and the data replacing it; created in onCreate so
     * onDestroy can cancel it.
     */
    private CountDownTimer redirectTimer = null;

    private Integer initialScore = null;
    private Integer finalScore = null;
    /**
     * finalScore minus initialScore; its sign picks the image, the text and its colour.
     */
    private Integer gain = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_Game);
        setContentView(R.layout.activity_random_game_result);

        try {
            // The stored score shown here already includes every answer of the session just
            // played.
            Gamer gamer = GameViewUtils.loadGamer();

            ((TextView) findViewById(R.id.score_points)).setText(String.valueOf(gamer.getScore()));

            final ImageView badge = (ImageView)findViewById(R.id.badge);
            badge.setImageResource(GameViewUtils.getBadgeIcon(gamer.getScore()));
            badge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameViewUtils.showBadges(RandomGameResultActivity.this);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A missing extra reads as 0.
        initialScore = getIntent().getIntExtra("initialGain", 0);
        finalScore = getIntent().getIntExtra("finalGain", 0);
        // Positive for a net gain: finalScore 480 and initialScore 450 give 30.
        gain = finalScore - initialScore;

        createRedirectTimer();

        showResultImage(gain);

        Button playButton = (Button) findViewById(R.id.game_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), RandomGameActivity.class);
                startActivity(intent);
                finish();
            }
        });

        requestLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Otherwise the timer keeps the finished screen alive and fills its views later.
        redirectTimer.cancel();
    }

    /**
     * Only onFinish acts: it hides the image, shows the data section and fills the gain and hit
     * texts.
     */
    private void createRedirectTimer() {
        this.redirectTimer = new CountDownTimer(1000 * 3, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                showResultData(true);
                showGainAndHits();
            }
        };
    }


    /**
     * A gain of 30 uses the game_gain plural with 30 in green, -12 uses game_loss with 12 in red,
     * and 0 uses the game_no_gain text in black.
     */
    private void showGainAndHits() {
        String gainText = getResources().getString(R.string.game_no_gain);
        int fontColor = R.color.black;

        if(gain > 0) {
            gainText = getResources().getQuantityString(R.plurals.game_gain, gain, gain);
            fontColor = R.color.green;
        } else if(gain < 0) {
            gainText = getResources().getQuantityString(R.plurals.game_loss, Math.abs(gain), Math.abs(gain));
            fontColor = R.color.red;
        }

        TextView gainView = (TextView) findViewById(R.id.game_gain);
        gainView.setText(gainText);
        gainView.setTextColor(ContextCompat.getColor(this, fontColor));

        String hitsText = "";
        Integer userHits = getIntent().getIntExtra("userHits", 0);
        TextView userHitsView = (TextView) findViewById(R.id.game_hits);

        // Zero hits has its own text. Otherwise the plural picks its wording from the hit count
        // and from whether the score rose, and an unchanged score takes the loss wording.
        if(userHits == 0) {
            hitsText = getResources().getString(R.string.game_hits_zero);
        } else {
            if(initialScore < finalScore) {
                hitsText = getResources().getQuantityString(R.plurals.game_hits, userHits, userHits);
            } else {
                hitsText = getResources().getQuantityString(R.plurals.game_hits_with_loss, userHits, userHits);
            }
        }

        userHitsView.setText(hitsText);
    }

    /**
     * The Runnable handed to ImageDownloadCallbackTask hides the progress bar and starts the
     * redirect timer, so the data section appears only when that timer ends.
     */
    private void loadImage(String imageName, ImageView image) {
        new ImageDownloadCallbackTask(image, new Runnable() {
            @Override
            public void run() {
                showResultData(false);
                redirectTimer.start();
            }
        }).execute(imageName);
    }

    private void setImageResultVisible(boolean visible) {
        ((LinearLayout) findViewById(R.id.game_image_result)).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setProgressVisible(boolean visible) {
        ((ProgressBar) findViewById(R.id.game_progress_bar)).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * false only hides the progress bar; true hides the image and shows the data section, leaving
     * the progress bar as it is.
     */
    private void showResultData(boolean visible) {
        if(!visible) {
            setProgressVisible(visible);
        } else {
            setImageResultVisible(false);
            ((LinearLayout) findViewById(R.id.game_data_result)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks 1 for a gain, 2 for a loss and 3 for no change, and that number goes into the image
     * file name, so a gain of 30 requests the name ending in 1.jpg.
     */
    private void showResultImage(Integer gain) {
        int result = 0;

        if(gain > 0) {
            result = 1;
        } else if(gain < 0) {
            result = 2;
        } else {
            result = 3;
        }

        setImageResultVisible(true);

        ImageView image = (ImageView) findViewById(R.id.game_image);
        String imageName = "m_finaldepartida" + result + ".jpg";

        loadImage(imageName, image);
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

        if (id == R.id.action_home) {
            Intent intent = new Intent(RandomGameResultActivity.this, MainActivity.class);
            startActivity(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for both permissions only when neither is granted. If either one is granted it reads
     * the last known location, which can be null, and shows an ad only when a location comes back.
     */
    private void requestLocation() {
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(RandomGameResultActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else {
            final AppCompatActivity activity = this;
            // Registered with the activity, so the Tasks API removes the listener when the
            // activity stops.
            locationClient.getLastLocation().addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        AdUtils.showRandomAd(activity, latitude, longitude, 1);
                    }
                }
            });
        }
    }

    //Callback on runtime permission request result
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Request code 1 is the one requestLocation uses. Both permissions must be granted to
        // fetch the location; a denial of either, or a result of another length such as an empty
        // one, finishes this screen.
        switch (requestCode) {
            case 1: {
                if(grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Re-checked before getLastLocation; with both grants just reported, the else
                    // branch is the one that runs.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(RandomGameResultActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    } else {
                        final AppCompatActivity activity = this;
                        locationClient.getLastLocation().addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                    AdUtils.showRandomAd(activity, latitude, longitude, 1);
                                }
                            }
                        });
                    }
                } else {
                    finish();
                }
            }
        }
    }
}
