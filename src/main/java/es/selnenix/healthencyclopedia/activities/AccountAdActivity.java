/*
 * Reads the ad id from the AD_ID extra and hands it to AdUtils twice, once to load the ad card and
 * once for its alerts, both times given this activity.
 */
package es.selnenix.healthencyclopedia.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.util.AdUtils;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

/**
 * Shows the owner's ad card (extra AD_ID: the account's id, which is its ad's id) and its alerts:
 * no balance, no offer, and the link to feature it or the date it stays featured until.
 */
public class AccountAdActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtils.getThemeId());
        setContentView(R.layout.activity_account_ad);

        // A missing extra yields 0, which is passed on unchanged to both loads.
        Integer adId = getIntent().getIntExtra("AD_ID", 0);
        AdUtils.loadAdDetails(this, adId);
        AdUtils.loadAlertDetails(this, adId);
    }
}
