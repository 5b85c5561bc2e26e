/*
 * Shows a progress view, fetches the account config from the server and, once it arrives, sets up
 * the spinners and fills and reveals the form, all bound to one shared Professional object. The
 * account string from the NEW_ACCOUNT extra is stored on that object before anything else.
 * Pressing create copies the text fields and sex into the same object, checks them in a fixed
 * order, and only then posts it. Country and especialty ids are never read from the form here,
 * only checked, so they must already be on the object that setupSpinners received. On success the
 * server's id and balance plus the entered names are saved as the account, and either way the
 * screen moves to an outcome screen and finishes.
 */
package es.selnenix.healthencyclopedia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.models.Account;
import es.selnenix.healthencyclopedia.models.Config;
import es.selnenix.healthencyclopedia.models.Professional;
import es.selnenix.healthencyclopedia.service.AccountService;
import es.selnenix.healthencyclopedia.service.ApiClient;
import es.selnenix.healthencyclopedia.util.AccountUtils;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

/**
 * Registers the signed-in account the server did not know (extra NEW_ACCOUNT) as a professional.
 * The form is filled from the account config; on success the new account is kept as the session.
 */
public class AccountCreateActivity extends AppCompatActivity {

    /**
     * The single object shared by the config callback, the form checks and the create request;
     * values set by one step are read by the next.
     */
    private Professional professional = new Professional();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtils.getThemeId());
        setContentView(R.layout.activity_account_create);

        // Set before loadConfig, so the account is already on the object when AccountUtils shows
        // and fills it.
        professional.setAccount(getIntent().getStringExtra("NEW_ACCOUNT"));

        Button button = (Button) findViewById(R.id.account_button_create);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until every check passes.
                if (validateAndFillForm()) {
                    createProfessional(v.getContext());
                }
            }
        });

        loadConfig();
    }

    /**
     * Cargamos la configuración y rellenamos el formulario; éste queda oculto hasta la respuesta.
     */
    private void loadConfig() {
        final View progress = findViewById(R.id.account_progress);
        final View form = findViewById(R.id.account_data);
        // The form stays hidden until the config succeeds; on an error response or a network
        // failure it never appears, and only a toast is left.
        progress.setVisibility(View.VISIBLE);
        form.setVisibility(View.GONE);

        ApiClient.create(AccountService.class).getAccountConfig().enqueue(new Callback<Config>() {
            @Override
            public void onResponse(Call<Config> call, Response<Config> response) {
                if (response.isSuccessful()) {
                    AccountUtils.setupSpinners(AccountCreateActivity.this, response.body(), professional);
                    AccountUtils.showAccountValue(AccountCreateActivity.this, professional);
                    AccountUtils.fillForm(AccountCreateActivity.this, professional, false);
                    form.setVisibility(View.VISIBLE);
                } else {
                    Log.e("Server contact failed: ", "Id status code: " + response.code());
                    showToast(getResources().getString(R.string.account_error_general));
                }
                // Hidden after either branch of a response, and in onFailure as well, so the
                // progress view does not stay up.
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Config> call, Throwable t) {
                Log.e("Error fetching data", t.getMessage());
                showToast(getResources().getString(R.string.connection_general_failure));
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns the field's current text as a String, so the checks below compare plain strings with
     * equals.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    /**
     * The checks of AccountEditActivity, plus the fields only a new account enters: name, surname,
     * sex and country. Shows a toast for the first invalid field and returns false.
     */
    private boolean validateAndFillForm() {
        // Only the female flag is stored; male is read just to tell whether either option was
        // chosen, since setFemale(false) alone cannot tell male from unselected.
        boolean female = ((RadioButton) findViewById(R.id.account_sex_female)).isChecked();
        boolean male = ((RadioButton) findViewById(R.id.account_sex_male)).isChecked();
        professional.setFemale(female);
        // Every field is copied into professional before any check, so the object holds the
        // entered values even when validation fails and nothing is sent.
        professional.setName(text(R.id.account_name));
        professional.setSurname(text(R.id.account_surname));
        professional.setWorkplace(text(R.id.account_workplace));
        professional.setAddress(text(R.id.account_address));
        professional.setNeighborhood(text(R.id.account_neighborhood));
        professional.setCity(text(R.id.account_city));
        professional.setPhone(text(R.id.account_phone));
        professional.setWeb(text(R.id.account_web));
        professional.setTopics(text(R.id.account_topics));

        String web = professional.getWeb();
        int error = professional.getName().equals("") ? R.string.account_create_error_name
                : professional.getSurname().equals("") ? R.string.account_create_error_surname
                : !female && !male ? R.string.account_create_error_sex
                : professional.getCity().equals("") ? R.string.account_error_city
                : professional.getCountryId() == null ? R.string.account_create_error_country
                : professional.getPhone().equals("") ? R.string.account_error_phone
                : !web.equals("") && !web.startsWith("http://") && !web.startsWith("https://") ? R.string.account_error_url
                : professional.getEspecialtyId() == null ? R.string.account_error_especialty
                : professional.getTopics().equals("") ? R.string.account_error_topics
                : 0;
        if (error != 0) {
            showToast(getResources().getString(error));
        }
        // 0 means every check passed; the button's listener sends the request only then.
        return error == 0;
    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * On success the created professional becomes the saved account, so the dashboard loads it.
     */
    private void createProfessional(final Context context) {
        ApiClient.create(AccountService.class).createProfessional(professional).enqueue(new Callback<Professional>() {
            @Override
            public void onResponse(Call<Professional> call, Response<Professional> response) {
                // Both outcomes start a screen and finish this one, so back does not return to the
                // filled form.
                Intent intent;
                if (response.isSuccessful()) {
                    Professional created = response.body();
                    // The saved account mixes the server's id and balance with the account string
                    // and names entered here; no other Professional field is kept in it.
                    Account account = new Account();
                    account.setId(created.getId());
                    account.setAccount(professional.getAccount());
                    account.setName(professional.getName());
                    account.setSurname(professional.getSurname());
                    account.setBalance(created.getBalance());
                    AccountUtils.saveAccount(account);
                    intent = new Intent(context, AccountSuccessUpdateActivity.class);
                } else {
                    Log.e("Server contact failed: ", "Id status code: " + response.code());
                    intent = new Intent(context, AccountFailureAddActivity.class);
                }
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(Call<Professional> call, Throwable t) {
                Log.e("Error creating data", t.getMessage());
                // A network failure leads to the same failure screen as an error response.
                startActivity(new Intent(context, AccountFailureAddActivity.class));
                finish();
            }
        });
    }
}
