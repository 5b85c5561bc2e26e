/*
 * Shows a treatment's title and text taken from the bundle stored in GlobalClass, then shows a
 * random ad near the device's last known location. requestLocation asks for location permission
 * with request code 1 when neither fine nor coarse access is held. onRequestPermissionsResult
 * handles that code: it reads the location when both permissions are granted and closes the screen
 * otherwise.
 */
package es.selnenix.healthencyclopedia.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.util.AdUtils;
import es.selnenix.healthencyclopedia.util.GlobalClass;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

public class TreatmentActivity extends AppCompatActivity {

	/**
	 * Created in requestLocation, which onCreate calls, so it is set before
	 * onRequestPermissionsResult uses it.
	 */
	private FusedLocationProviderClient locationClient;

	private double latitude, longitude;

	private void requestLocation () {
		locationClient = LocationServices.getFusedLocationProviderClient(this);

		// Permission is requested only when neither is held; either one alone is enough to read
		// the location right away.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
		} else {
			locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
				@Override
				public void onSuccess(Location loc) {
					// getLastLocation can deliver null, for example when no location has been
					// recorded yet; then no ad is shown.
					if (loc != null) {
						latitude = loc.getLatitude();
						longitude = loc.getLongitude();
						AdUtils.showRandomAd(TreatmentActivity.this, latitude, longitude, 1);
					}
				}
			});
		}
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(ThemeUtils.getThemeId());
		setContentView(R.layout.activity_treatment);

		// Content comes from the bundle shared through GlobalClass, not from intent extras.
		Bundle bundle = GlobalClass.getBundle();

		((TextView) findViewById(R.id.title)).setText(bundle.getString("title"));
		((TextView) findViewById(R.id.treatment)).setText(bundle.getString("treatment"));

		requestLocation();
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == 1) {
			// Both permissions must be granted in this result; refusing either, or a cancelled
			// request that returns no results, closes the activity.
			if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
				} else {
					locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
						@Override
						public void onSuccess(Location loc) {
							if (loc != null) {
								latitude = loc.getLatitude();
								longitude = loc.getLongitude();
								AdUtils.showRandomAd(TreatmentActivity.this, latitude, longitude, 1);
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
