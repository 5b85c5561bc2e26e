/*
 * Logs an analytics event each time the screen is created, shows the info text rendered from the
 * HTML held in the string resource, and opens the account dashboard from its button.
 */
package es.selnenix.healthencyclopedia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.util.GlobalClass;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

/**
 * Information for professionals about advertising in the app, with a way into the account
 * dashboard.
 */
public class AccountInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtils.getThemeId());
        setContentView(R.layout.activity_account_info);

        // The event is logged in onCreate, so it fires every time onCreate runs, including when
        // the activity is recreated.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        GlobalClass.logContentSelected(mFirebaseAnalytics, "Action", "Info for professionals");

        // The string resource holds HTML markup, which Html.fromHtml renders.
        TextView infoView = (TextView) findViewById(R.id.account_info_text);
        infoView.setText(Html.fromHtml(getResources().getString(R.string.account_info_text)));

        // This screen is not finished when the dashboard opens, so back from the dashboard returns
        // here.
        Button dashboardButton = (Button) findViewById(R.id.account_info_button);
        dashboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), AccountDashboardActivity.class));
            }
        });
    }
}
