/*
 * Home screen that routes each button to its screen, logging most choices to Firebase Analytics,
 * and fetches nearby offers. The offers path runs requestNearbyOffers, which either asks for
 * location permission or reads the last known location, then loadNearbyOffers, which calls the ad
 * service and hands the result, serialized with Moshi, to RandomOffersActivity. After a permission
 * request, onRequestPermissionsResult restarts the path once both permissions are granted. A new
 * Facebook CallbackManager is made in each onCreate and kept statically for getCallbackManager,
 * and onActivityResult forwards results to it.
 */
package es.selnenix.healthencyclopedia.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.models.AdMinimal;
import es.selnenix.healthencyclopedia.service.AdService;
import es.selnenix.healthencyclopedia.service.ApiClient;
import es.selnenix.healthencyclopedia.util.GlobalClass;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen and launcher: entries to the dictionary, questions, random game, nearby offers and
 * the account. It also holds the Facebook callback manager the share dialogs report to.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static and replaced on every onCreate, so getCallbackManager returns null until a
     * MainActivity has been created, and otherwise the latest manager.
     */
    private static CallbackManager callbackManager;
    private FirebaseAnalytics analytics;
    private FusedLocationProviderClient locationClient;

    public static CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Same permission check as DefinitionActivity, with request code 1. Without a last known
     * location the coordinates stay null, and Retrofit then leaves them out of the request.
     */
    private void requestNearbyOffers() {
        // Created on every call, before the permission check, so the retry after a grant gets a
        // new client too.
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        // Permission is requested only when neither fine nor coarse location is granted; either
        // one alone lets the location be read.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is the one onRequestPermissionsResult checks.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else {
            // The listener is tied to this activity, so it is dropped if the activity stops before
            // the location arrives.
            locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // Boxed Double so that a missing location can pass null for both coordinates.
                    Double latitude = location == null ? null : location.getLatitude();
                    Double longitude = location == null ? null : location.getLongitude();
                    loadNearbyOffers(latitude, longitude);
                }
            });
        }
    }

    /**
     * Hands the nearby ads to RandomOffersActivity as the JSON list of AdMinimal it parses from
     * "idList".
     */
    private void loadNearbyOffers(Double latitude, Double longitude) {
        // Only the status is checked, so a successful empty list still opens the offers screen.
        ApiClient.create(AdService.class).listNearbyAds(latitude, longitude).enqueue(new Callback<List<AdMinimal>>() {
            @Override
            public void onResponse(Call<List<AdMinimal>> call, Response<List<AdMinimal>> response) {
                if (response.isSuccessful()) {
                    // Types.newParameterizedType builds List<AdMinimal> at runtime, since an
                    // adapter for plain List.class would lose the element type.
                    Type type = Types.newParameterizedType(List.class, AdMinimal.class);
                    JsonAdapter<List<AdMinimal>> jsonAdapter = new Moshi.Builder().build().adapter(type);
                    Intent intent = new Intent(MainActivity.this, RandomOffersActivity.class);
                    // The list travels as a JSON string extra, so the receiving screen must parse
                    // it with the same element type.
                    intent.putExtra("idList", jsonAdapter.toJson(response.body()));
                    startActivity(intent);
                } else {
                    // A server error status shows the account error message, unlike the network
                    // failure below.
                    Log.e("Server contact failed", "Id status code: " + response.code());
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.account_error_general), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<List<AdMinimal>> call, Throwable t) {
                // Retrofit calls onFailure for network errors and for errors building the request
                // or reading the response.
                Log.e("Error fetching data", t.getMessage());
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_general_failure), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtils.getThemeId());
        setContentView(R.layout.activity_main);
        // Kept in a field for the button listeners below.
        analytics = FirebaseAnalytics.getInstance(this);
        // Each creation, including after a configuration change, replaces the static manager that
        // onActivityResult feeds.
        callbackManager = CallbackManager.Factory.create();

        ((Button) findViewById(R.id.main_dictionary)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dictionary, questions and offers log a content-selected event before acting; the
                // random game and account buttons log nothing.
                GlobalClass.logContentSelected(analytics, "Action", "Search in dictionary");
                startActivity(new Intent(v.getContext(), DictionaryActivity.class));
            }
        });

        ((Button) findViewById(R.id.main_questions)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalClass.logContentSelected(analytics, "Action", "Questions and Answers");
                startActivity(new Intent(v.getContext(), QuestionActivity.class));
            }
        });

        ((Button) findViewById(R.id.main_random_game)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), RandomGameActivity.class));
            }
        });

        ((Button) findViewById(R.id.main_offers)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalClass.logContentSelected(analytics, "Action", "Nearby offers");
                // Either leads to the offers screen or asks for permission first.
                requestNearbyOffers();
            }
        });

        ((Button) findViewById(R.id.main_account)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), AccountDashboardActivity.class));
            }
        });
    }

    /**
     * Hands this screen's activity results to the Facebook callback manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both permissions must be granted; otherwise a toast says the offers need the location and
     * the home screen stays open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored here.
        if (requestCode == 1) {
            // Exactly two results are required, matching the two permissions asked together; a
            // cancelled dialog gives empty arrays and also ends in the toast.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Now that permission is held, this call takes the branch that reads the location.
                requestNearbyOffers();
            } else {
                Toast.makeText(this, R.string.main_location_denied, Toast.LENGTH_LONG).show();
            }
        }
    }
}
