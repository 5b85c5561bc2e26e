/*
 * Loads the saved account, fetches the professional from the server by its account string and puts
 * its first offer and offer into two fields, enabling the update button only then. The offers
 * button hands this activity to AccountUtils.showOffers. Saving builds a Professional carrying
 * just the two offers and sends it as an update keyed by the account id; the result opens an
 * outcome screen and finishes this one.
 */
package es.selnenix.healthencyclopedia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.models.Account;
import es.selnenix.healthencyclopedia.models.Professional;
import es.selnenix.healthencyclopedia.service.AccountService;
import es.selnenix.healthencyclopedia.service.ApiClient;
import es.selnenix.healthencyclopedia.util.AccountUtils;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

import java.io.IOException;

/**
 * Edits the first offer and the offer of the signed-in professional, and shows the sample offers
 * of other professionals.
 */
public class AccountMyOfferActivity extends AppCompatActivity {

    /**
     * Set in onCreate from the saved account; the fetch reads its account string and the update
     * reads its id.
     */
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtils.getThemeId());
        setContentView(R.layout.activity_account_my_offer);

        findViewById(R.id.account_button_offers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountUtils.showOffers(AccountMyOfferActivity.this);
            }
        });

        Button button = (Button) findViewById(R.id.account_button_update);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOffers(v.getContext());
            }
        });

        // If loading the account throws, nothing is fetched and the step that enables the update
        // button never runs.
        try {
            account = AccountUtils.loadAccount();
            fetchProfessional();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Muestra las ofertas guardadas del profesional.
     */
    private void fetchProfessional() {
        // Keyed by the account string, not by the id used when saving.
        ApiClient.create(AccountService.class).getAccount(account.getAccount()).enqueue(new Callback<Professional>() {
            @Override
            public void onResponse(Call<Professional> call, Response<Professional> response) {
                if (response.isSuccessful()) {
                    ((EditText) findViewById(R.id.account_first_offer)).setText(response.body().getFirstOffer());
                    ((EditText) findViewById(R.id.account_offer)).setText(response.body().getOffer());
                    // Saving is only possible once the saved offers are shown, so they are never blanked unseen.
                    findViewById(R.id.account_button_update).setEnabled(true);
                } else {
                    // On an error response the button stays disabled and nothing is shown to the
                    // user; only the log records it.
                    Log.e("Server contact failed: ", "Id status code: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<Professional> call, Throwable t) {
                Log.e("Error fetching data", t.getMessage());
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_general_failure), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends only the two offers; the outcome screens are those of AccountEditActivity.
     */
    private void saveOffers(final Context context) {
        // A fresh Professional, so only the two offers are set on the request body.
        Professional offers = new Professional();
        // An emptied field is sent as an empty string, not left out.
        offers.setFirstOffer(((EditText) findViewById(R.id.account_first_offer)).getText().toString());
        offers.setOffer(((EditText) findViewById(R.id.account_offer)).getText().toString());

        ApiClient.create(AccountService.class).updateProfessional(account.getId(), offers).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Intent intent;
                if (response.isSuccessful()) {
                    intent = new Intent(context, AccountSuccessUpdateActivity.class);
                } else {
                    Log.e("Server contact failed: ", "Id status code: " + response.code());
                    intent = new Intent(context, AccountFailureUpdateActivity.class);
                }
                // Both branches finish after starting the outcome screen, so back does not return
                // to the edited fields.
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e("Error updating data", t.getMessage());
                startActivity(new Intent(context, AccountFailureAddActivity.class));
                finish();
            }
        });
    }
}
