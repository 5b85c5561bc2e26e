/*
 * Shown by AccountEditActivity when sending the profile update fails without a server response.
 * Its one button opens the account dashboard and finishes this screen, so going back from the
 * dashboard does not return here. The theme is applied before the layout is inflated.
 */
package es.selnenix.healthencyclopedia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

public class AccountFailureAddActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtils.getThemeId());
        setContentView(R.layout.activity_account_failure_add);

        Button nextButton = (Button) findViewById(R.id.account_button_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Volvemos al panel de la cuenta.
                Intent intent = new Intent(v.getContext(), AccountDashboardActivity.class);
                startActivity(intent);
                finish();
            }
        });


    }
}
