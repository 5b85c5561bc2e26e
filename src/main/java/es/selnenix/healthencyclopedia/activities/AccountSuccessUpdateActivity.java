/*
 * Reached from the create and offer screens once their request succeeds; its only work is wiring
 * the next button to the dashboard.
 */
package es.selnenix.healthencyclopedia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

/**
 * Shown when the server accepted the new or updated profile. The button returns to the account
 * dashboard and finishes this screen.
 */
public class AccountSuccessUpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtils.getThemeId());
        setContentView(R.layout.activity_account_success_update);

        Button nextButton = (Button) findViewById(R.id.account_button_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Volvemos al panel de la cuenta.
                Intent intent = new Intent(v.getContext(), AccountDashboardActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so back from the dashboard
                // does not land here again.
                finish();
            }
        });
    }
}
