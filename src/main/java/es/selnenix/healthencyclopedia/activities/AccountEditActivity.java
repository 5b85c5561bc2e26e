/*
 * Lets a signed-in professional edit their profile and choose therapy relationships, then sends
 * the update to the server. On start, a silent Google sign-in runs first and the interactive flow
 * is the fallback. When the Google email matches the stored session, the config (titles,
 * specialties, countries) is fetched, then the professional; the spinners are filled and the form
 * is prefilled. The specialty spinner and the therapy dialog both edit therapyRelationships, a
 * working copy of the server map. In it, server-known entries are flagged with destroy "0" or "1"
 * and new entries carry an empty id. The update button validates the form into professional and
 * sends it with that map, then opens a success or failure screen.
 */
package es.selnenix.healthencyclopedia.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.service.AccountService;
import es.selnenix.healthencyclopedia.service.ApiClient;
import es.selnenix.healthencyclopedia.service.TherapyService;
import es.selnenix.healthencyclopedia.models.Account;
import es.selnenix.healthencyclopedia.models.Config;
import es.selnenix.healthencyclopedia.models.Country;
import es.selnenix.healthencyclopedia.models.Especialty;
import es.selnenix.healthencyclopedia.models.Professional;
import es.selnenix.healthencyclopedia.models.Therapy;
import es.selnenix.healthencyclopedia.models.TherapyRelationship;
import es.selnenix.healthencyclopedia.models.Title;
import es.selnenix.healthencyclopedia.util.AccountUtils;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AccountEditActivity extends AppCompatActivity {

    private static String TAG = "AccountEditActivity";

    /**
     * Replaced wholesale by the server copy in fetchProfessional. The spinner listeners and
     * validateAndFillForm write into whichever instance is current at that moment.
     */
    private Professional professional = new Professional();

    /**
     * Copies of the config lists, together with the two fields below. selectSpinnerValues uses
     * them to turn the saved ids into spinner positions, so they must be set before it runs.
     */
    private ArrayList<Title> titles = null;

    private ArrayList<Especialty> especialties = null;

    private ArrayList<Country> countries = null;

    /**
     * Therapies related to the current specialty, cached by fetchTherapies. It is reset to null
     * whenever the specialty changes, so the next tap on the therapy button fetches the list
     * again.
     */
    private List<Therapy> therapies = null;

    private GoogleSignInClient signInClient;

    // Guarda los id de las relaciones que ya existen en la bd.
    private ArrayList<String> existingTherapyIds = new ArrayList<>();

    // Esta lista es la que se crea y se modifica conforme el usuario modifica su relationship.
    private Map<String, TherapyRelationship> therapyRelationships = null;

    /**
     * Only the interactive sign-in started with request code 9001 is handled. A cancelled result
     * for any request closes the screen, because the form is only loaded after a matching sign-in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 9001) {
                handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
            }
        } else if (resultCode == RESULT_CANCELED) {
            this.finish();
        }
    }

    /**
     * Comprueba que la cuenta de Google coincide con la sesión guardada y, si es así, carga la configuración.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            // getResult throws ApiException when the sign-in task failed. That case is only logged
            // here; for silent sign-in, the interactive flow is started separately by the failure
            // listener in trySilentSignIn.
            GoogleSignInAccount googleAccount = task.getResult(ApiException.class);
            Account account = AccountUtils.loadAccount();

            // When the Google email differs from the session's account, nothing is loaded and the
            // form is never filled.
            if (account.getAccount().equals(googleAccount.getEmail())) {
                loadConfig(account);
            }
        } catch (ApiException e) {
            Log.w("SignIn Result", "failed code = " + e.getStatusCode());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated views pick it up.
        setTheme(ThemeUtils.getThemeId());
        setContentView(R.layout.activity_account_edit);

        Button button = (Button) findViewById(R.id.account_button_update);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateAndFillForm copies the fields into professional as it goes and stops at
                // the first invalid one. Only a fully valid form reaches saveProfessional.
                if (validateAndFillForm()) {
                    // Cargamos la sesión.
                    try {
                        Account account = AccountUtils.loadAccount();
                        // Guardamos los datos del profesional.
                        saveProfessional(v.getContext(), professional, account);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        ImageButton imageButton = (ImageButton) findViewById(R.id.account_therapy_relationship);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Therapies depend on the specialty, so the dialog is refused without one. The
                // list is fetched once per specialty and reused on later taps.
                if (professional.getEspecialtyId() == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.account_error_especialty), Toast.LENGTH_LONG).show();
                } else {
                    if (therapies == null) {
                        fetchTherapies();
                    } else {
                        showTherapyDialog();
                    }
                }
            }
        });

        // The client has to exist before trySilentSignIn uses it.
        initSignInClient();
        trySilentSignIn();
    }

    private void initSignInClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id)).requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        signInClient = GoogleSignIn.getClient(this, gso);
    }

    /**
     * Try to sign in silently.The current signed-in account (if there is one) will be retrieved.
     */
    private void trySilentSignIn() {
        // The complete listener runs on success and on failure alike. A failed silent sign-in is
        // therefore logged by handleSignInResult and also answered by the interactive flow from
        // the failure listener.
        signInClient.silentSignIn()
                .addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        handleSignInResult(task);
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        startSignInIntent();
                    }
                });
    }

    /**
     * Starts the interactive sign-in flow.
     */
    private void startSignInIntent() {
        // The result comes back through onActivityResult with the same 9001 code.
        startActivityForResult(signInClient.getSignInIntent(), 9001);
    }

    /**
     * Cargamos la configuración y, a continuación, al profesional de la cuenta de usuario.
     */
    private void loadConfig(final Account account) {
        // Show progress and hide form.
        final LinearLayout progress = (LinearLayout) findViewById(R.id.account_progress);
        // The form stays hidden while the config request is in flight, so the user cannot edit
        // fields that are about to be overwritten.
        progress.setVisibility(View.VISIBLE);

        final RelativeLayout form = (RelativeLayout) findViewById(R.id.account_data);
        form.setVisibility(View.GONE);

        AccountService accountService = ApiClient.create(AccountService.class);

        // Prepare call in Retrofit 2.0
        Call<Config> call = accountService.getAccountConfig();

        call.enqueue(new Callback<Config>() {
            @Override
            public void onResponse(Call<Config> call, Response<Config> response) {
                // body() is only used on the successful branch below.
                Config config = response.body();
                // Obtenemos los datos del profesional para poder editarlos.
                if (response.isSuccessful()) {
                    // The config is passed on so the spinners are filled after the professional
                    // arrives. selectSpinnerValues needs both the lists and the saved ids.
                    fetchProfessional(config, account);
                } else {
                    Log.e("Server contact failed: ", "Id status code: " + response.code());
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_general_failure), Toast.LENGTH_LONG).show();
                }

                // Hide progress and show form.
                progress.setVisibility(View.GONE);
                // The form is shown again once the config answers, even if the professional
                // request started by fetchProfessional is still running.
                form.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<Config> call, Throwable t) {
                Log.e("Error fetching data", t.getMessage());
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_general_failure), Toast.LENGTH_LONG).show();

                // Hide progress and show form.
                progress.setVisibility(View.GONE);
                form.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Puebla los spinners de títulos, especialidades y países.
     */
    private void populateSpinners(Config config) {
        // Must run before selectSpinnerValues, which looks up positions in the lists these calls
        // store.
        setupTitleSpinner(config.getTitles());
        setupEspecialtySpinner(config.getEspecialties());
        setupCountrySpinner(config.getCountries());
    }

    /**
     * Loads the professional for the session's account and, on success, rebuilds the editing state
     * in a fixed order. Session data overrides account, name and surname; the relationship map is
     * copied; the spinners are filled; the form is filled; and the saved choices are selected.
     * Failures are only logged, which leaves the form visible but unfilled.
     */
    private void fetchProfessional(final Config config, final Account account) {
        // Obtenemos los datos del usuario
        AccountService accountService = ApiClient.create(AccountService.class);

        // Prepare call in Retrofit 2.0
        Call<Professional> call = accountService.getAccount(account.getAccount());

        call.enqueue(new Callback<Professional>() {
            @Override
            public void onResponse(Call<Professional> call, Response<Professional> response) {
                if (response.isSuccessful()) {
                    // The field is replaced, so anything written into the earlier instance is
                    // dropped.
                    professional = response.body();
                    // Completamos los datos de la cuenta del usuario.
                    professional.setAccount(account.getAccount());
                    professional.setName(account.getName());
                    professional.setSurname(account.getSurname());

                    // A separate map is built so keys can be added and removed without touching
                    // the professional's own map. Existing therapy ids are recorded only when the
                    // server sent relationships.
                    if (professional.getTherapyRelationships() == null) {
                        therapyRelationships = new HashMap<>();
                    } else {
                        therapyRelationships = new HashMap<>(professional.getTherapyRelationships());
                        collectExistingTherapyIds();
                    }

                    populateSpinners(config);

                    AccountUtils.showAccountValue(AccountEditActivity.this, professional);
                    // Llenamos el formuario para mostrar al usuario los datos guardados.
                    AccountUtils.fillForm(AccountEditActivity.this, professional, true);

                    // Asignamos valores a los Spinners.
                    selectSpinnerValues();
                } else {
                    Log.e("Server contact failed: ", "Id status code: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<Professional> call, Throwable t) {
                Log.e("Error fetching data", t.getMessage());
            }
        });
    }

    /**
     * The adapter shows titleList itself, while titles holds a copy used only for position
     * lookups.
     */
    private void setupTitleSpinner(List<Title> titleList) {
        //Fill the spinner with possible titles.
        titles = new ArrayList<>(titleList);
        ArrayAdapter<Title> titleArrayAdapter = new ArrayAdapter<Title>(this,
                R.layout.activity_spinner_item, titleList);

        titleArrayAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        Spinner spinner = (Spinner) findViewById(R.id.account_titles);
        spinner.setAdapter(titleArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int i, long id) {
                Title title = (Title) adapter.getItemAtPosition(i);
                Integer titleId = title.getId();
                Log.d(TAG, "Title Id: " + titleId);
                // A title id of 0 is stored as null, so choosing that entry clears the title.
                if (titleId == 0) {
                    professional.setTitleId(null);
                } else {
                    professional.setTitleId(titleId);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
                // With nothing selected, the spinner is pushed back to its first item.
                adapter.setSelection(0);
            }
        });
    }

    /**
     * Requests the therapies for the current specialty. A successful empty list only shows a
     * notice; any other successful list is cached and shown in the dialog. On an error status or a
     * transport failure, therapies keeps its null value, so the next tap on the button retries.
     */
    private void fetchTherapies() {
        // Obtenemos las terapias relacionadas con la especialidad
        TherapyService therapyService = ApiClient.create(TherapyService.class);

        // Prepare call in Retrofit 2.0
        Call<List<Therapy>> call = therapyService.listRelatedTherapies(professional.getEspecialtyId());

        call.enqueue(new Callback<List<Therapy>>() {
            @Override
            public void onResponse(Call<List<Therapy>> call, Response<List<Therapy>> response) {
                if (!response.isSuccessful()) {
                    Log.e("Server contact failed: ", "Id status code: " + response.code());
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_general_failure), Toast.LENGTH_LONG).show();
                    return;
                }
                therapies = response.body();
                if (therapies.size() == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.account_no_related_therapies), Toast.LENGTH_LONG).show();
                } else {
                    showTherapyDialog();
                }
            }

            @Override
            public void onFailure(Call<List<Therapy>> call, Throwable t) {
                Log.e("Error fetching data", t.getMessage());
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_general_failure), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A long, centered toast used for the form validation errors.
     */
    private void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void setupEspecialtySpinner(List<Especialty> especialtiesList) {
        //Fill the spinner with possible specialties.
        especialties = new ArrayList<>(especialtiesList);
        ArrayAdapter<Especialty> especialtiesArrayAdapter = new ArrayAdapter<Especialty>(this,
                R.layout.activity_spinner_item, especialties);

        especialtiesArrayAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        Spinner spinner = (Spinner) findViewById(R.id.account_especialties);
        spinner.setAdapter(especialtiesArrayAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int i, long id) {
                Especialty especialty = (Especialty) adapter.getItemAtPosition(i);
                Integer especialtyId = especialty.getId();
                Log.d(TAG, "Especialty Id: " + especialtyId);
                // Choosing the 0 entry clears the specialty, so validation and the therapy button
                // refuse to go on until another one is picked.
                if (especialtyId == 0) {
                    professional.setEspecialtyId(null);
                    therapies = null;
                    markRemovedRelationships();
                } else {
                    // Reselecting the specialty already stored, such as the saved one restored by
                    // selectSpinnerValues, keeps the relationships. Any other value drops the
                    // cached therapies and marks every relationship, because they were chosen for
                    // the old specialty.
                    if (!especialtyId.equals(professional.getEspecialtyId())) {
                        therapies = null;
                        markRemovedRelationships();
                    }
                    professional.setEspecialtyId(especialtyId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
                adapter.setSelection(0);
            }
        });
    }

    /**
     * A relationship counts as chosen when its destroy flag is null or "0". For example, entries
     * with destroy null, "0" and "1" for therapies a, b and c give [a, b]. The result pre-checks
     * the dialog.
     */
    private ArrayList<String> getSelectedTherapyIds() {

        ArrayList<String> selectedTherapyIds = new ArrayList<>();

        // Primero contamos las terapias seleccionadas y las guardamos en un ArrayList.
        for (String key : therapyRelationships.keySet()) {
            TherapyRelationship therapyRelationship = therapyRelationships.get(key);
            if (therapyRelationship.getDestroy() == null || therapyRelationship.getDestroy().equals("0")) {
                selectedTherapyIds.add(therapyRelationship.getTherapyId());
            }
        }

        return selectedTherapyIds;
    }

    /**
     * No selection listener is attached, and selectSpinnerValues disables this spinner, so the
     * country shown is never written back into professional here.
     */
    private void setupCountrySpinner(List<Country> countriesList) {
        //Fill the spinner with possible countries.
        countries = new ArrayList<>(countriesList);
        ArrayAdapter<Country> countriesArrayAdapter = new ArrayAdapter<Country>(this,
                R.layout.activity_spinner_item, countries);

        countriesArrayAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        Spinner spinner = (Spinner) findViewById(R.id.account_countries);
        spinner.setAdapter(countriesArrayAdapter);
    }

    /**
     * Fields are written into professional in form order, and the method returns false at the
     * first failing check, so earlier fields stay written. City, phone, specialty and topics are
     * required; workplace, address, neighborhood and web may be blank and are then stored as empty
     * strings.
     */
    private boolean validateAndFillForm() {
        EditText workplace = (EditText) findViewById(R.id.account_workplace);
        if (workplace.getText().toString().equals("")) {
            professional.setWorkplace("");
        } else {
            professional.setWorkplace(workplace.getText().toString());
        }

        EditText address = (EditText) findViewById(R.id.account_address);
        if (address.getText().toString().equals("")) {
            professional.setAddress("");
        } else {
            professional.setAddress(address.getText().toString());
        }

        EditText neighborhood = (EditText) findViewById(R.id.account_neighborhood);
        if (neighborhood.getText().toString().equals("")) {
            professional.setNeighborhood("");
        } else {
            professional.setNeighborhood(neighborhood.getText().toString());
        }

        EditText city = (EditText) findViewById(R.id.account_city);
        if (city.getText().toString().equals("")) {
            showToast(getResources().getString(R.string.account_error_city));
            return false;
        }
        professional.setCity(city.getText().toString());

        EditText phone = (EditText) findViewById(R.id.account_phone);
        if (phone.getText().toString().equals("")) {
            showToast(getResources().getString(R.string.account_error_phone));
            return false;
        }
        professional.setPhone(phone.getText().toString());

        // Comprobación del website
        EditText web = (EditText) findViewById(R.id.account_web);
        if (web.getText().toString().equals("")) {
            professional.setWeb("");
        } else {
            String website = web.getText().toString();

            if (!website.startsWith("http://") && !website.startsWith("https://")) {
                showToast(getResources().getString(R.string.account_error_url));
                return false;
            }

            professional.setWeb(website);
        }

        // The specialty comes from the spinner listener rather than from a text field.
        if (professional.getEspecialtyId() == null) {
            showToast(getResources().getString(R.string.account_error_especialty));
            return false;
        }

        EditText topics = (EditText) findViewById(R.id.account_topics);
        if (topics.getText().toString().equals("")) {
            showToast(getResources().getString(R.string.account_error_topics));
            return false;
        } else {
            professional.setTopics(topics.getText().toString());
        }

        return true;
    }

    /**
     * The parameter professional shadows the field; the click handler passes the field in. The
     * edited relationship map is attached just before sending, and the update is addressed by the
     * account id from the session.
     */
    private void saveProfessional(final Context context, Professional professional, Account account) {
        // Añadimos las relaciones con las terapias si las hubiere
        professional.setTherapyRelationships(therapyRelationships);

        AccountService accountService = ApiClient.create(AccountService.class);

        // Prepare call in Retrofit 2.0
        Call<Void> call = accountService.updateProfessional(account.getId(), professional);

        call.enqueue(new Callback<Void>() {

            // Every outcome leaves this screen. A successful response opens the success screen,
            // any other status opens the update-failure screen, and a transport failure in
            // onFailure opens the add-failure screen.
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Intent intent;
                if (response.isSuccessful()) {
                    intent = new Intent(context, AccountSuccessUpdateActivity.class);
                } else {
                    Log.e("Server contact failed: ", "Id status code: " + response.code() );
                    if (response.code() == 422) {
                        intent = new Intent(context, AccountFailureUpdateActivity.class);
                    } else {
                        intent = new Intent(context, AccountFailureUpdateActivity.class);
                    }
                }
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e("Error updating data", t.getMessage());
                Intent intent = new Intent(context, AccountFailureAddActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Walks therapyRelationships and stops at the first entry with the given therapy id. It
     * returns a new TherapyRelationship built from that entry, or null when no entry matches. The
     * dialog calls it only for ids in existingTherapyIds.
     */
    private TherapyRelationship findRelationship(String therapyId) {
        TherapyRelationship relationship = null;
        boolean found = false;

        Iterator<String> keys = therapyRelationships.keySet().iterator();

        while (keys.hasNext() && !found) {
            String key = keys.next();
            TherapyRelationship existingRelationship = therapyRelationships.get(key);

            if (existingRelationship.getTherapyId().equals(therapyId)) {
                relationship = new TherapyRelationship(existingRelationship);
                found = true;
            }
        }

        return relationship;
    }

    /**
     * Helper function que prepara la relación de terapias, marcando aquellas a eliminar y posteriormente no enviando aquellas que no han sido creadas todavía.
     */
    private Map<String, TherapyRelationship> buildRelationshipMap() {
        // Keeps only server-known relationships already flagged "1" whose therapy the dialog does
        // not list (the dialog decides those again), re-keyed "0", "1", … in iteration order. For
        // example, existing a ("1", not listed), existing b ("0") and new c give {"0": a}. The
        // dialog continues numbering from its size.
        Map<String, TherapyRelationship> relationshipMap = new HashMap<>();

        int index = 0;

        for (String key : therapyRelationships.keySet()) {
            TherapyRelationship therapyRelationship = therapyRelationships.get(key);

            boolean listed = false;
            // therapies is non-null here, because the dialog only opens once the list has been
            // loaded.
            for (Therapy therapy : therapies) {
                listed |= therapy.getId().equals(therapyRelationship.getTherapyId());
            }

            if (existingTherapyIds.contains(therapyRelationship.getTherapyId()) && "1".equals(therapyRelationship.getDestroy()) && !listed) {
                relationshipMap.put(String.valueOf(index), therapyRelationship);
                index++;
            }
        }

        return relationshipMap;
    }

    /**
     * The three arrays are index-aligned with therapies. therapyStatus seeds the checkboxes from
     * the relationships not flagged for removal, and each tap updates it, so the positive button
     * reads the final choices. Cancelling leaves therapyRelationships unchanged.
     */
    private void showTherapyDialog() {
        CharSequence[] therapiesCharSequence = new CharSequence[therapies.size()];
        final String[] therapyIds = new String[therapies.size()];
        final boolean[] therapyStatus = new boolean[therapies.size()];

        ArrayList<String> chosenTherapyIds = getSelectedTherapyIds();

        int index = 0;
        for (Therapy therapy : therapies) {
            therapiesCharSequence[index] = therapy.getTitle();
            therapyIds[index] = therapy.getId();
            therapyStatus[index] = chosenTherapyIds.contains(therapy.getId());
            index++;
        }

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.alert_therapy_title)
                .setMultiChoiceItems(therapiesCharSequence, therapyStatus, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        therapyStatus[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.alert_therapy_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The map is rebuilt from scratch. Pending deletions of therapies not
                        // listed come first, then one entry per listed therapy: checked new ones
                        // are created, checked existing ones get "0", unchecked existing ones get
                        // "1", and unchecked new ones are dropped. For example, {"0": x} plus
                        // checked existing y and checked new z gives {"0": x, "1": y, "2": z}.
                        Map<String, TherapyRelationship> relationshipMap = buildRelationshipMap();
                        TherapyRelationship relationship;

                        int counter = relationshipMap.size();

                        for (int i = 0; i < therapyStatus.length; i++) {
                            if (therapyStatus[i]) {
                                if (!existingTherapyIds.contains(therapyIds[i])) {
                                    relationship = new TherapyRelationship();
                                    relationship.setId("");
                                    relationship.setProfessionalId(String.valueOf(professional.getId()));
                                    relationship.setTherapyId(therapyIds[i]);
                                } else {
                                    // An existing relationship is rebuilt with destroy "0". This
                                    // undoes a removal mark left by an earlier specialty change or
                                    // dialog.
                                    relationship = findRelationship(therapyIds[i]);
                                    relationship.setDestroy("0");
                                }

                                relationshipMap.put(String.valueOf(counter), relationship);
                                counter++;
                            } else {
                                if (existingTherapyIds.contains(therapyIds[i])) {
                                    relationship = findRelationship(therapyIds[i]);
                                    // Unchecking a server-known therapy keeps it in the map with
                                    // destroy "1", so the removal is sent with the update.
                                    relationship.setDestroy("1");

                                    relationshipMap.put(String.valueOf(counter), relationship);
                                    counter++;
                                }
                            }

                        }

                        // Only the positive button replaces the working map, and saveProfessional
                        // sends this new map.
                        therapyRelationships = relationshipMap;

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.alert_therapy_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        ListView listView = dialog.getListView();
        listView.setFastScrollEnabled(true);
        for (int i = 0; i < listView.getCount(); i++) {
            listView.setItemChecked(i, false);
        }

        dialog.show();
    }

    // Marca las relaciones que han sido borradas y prepara un array para enviar al servidor
    private void markRemovedRelationships() {

        // Removal goes through the iterator so the map can shrink during the walk. Server-known
        // entries stay with destroy "1", new ones vanish, and keys are not renumbered. For
        // example, {"0": existing a, "1": new b, "2": existing c} becomes {"0": a, "2": c}, with
        // both flagged.
        Iterator<String> keys = therapyRelationships.keySet().iterator();
        while (keys.hasNext()) {
            TherapyRelationship therapyRelationship = therapyRelationships.get(keys.next());
            if (existingTherapyIds.contains(therapyRelationship.getTherapyId())) {
                therapyRelationship.setDestroy("1");
            } else {
                keys.remove();
            }
        }
    }

    /**
     * Asigna a cada spinner el valor que tenía el professional anteriormente en la bd.
     */
    private void selectSpinnerValues() {
        // Needs the lists stored by populateSpinners. Setting the specialty here can fire its
        // listener, which leaves the relationships alone when the id matches the loaded one.
        Spinner spinner = (Spinner) findViewById(R.id.account_titles);
        // Asignamos el valor guardado al spinner.
        spinner.setSelection(Title.getIndexOf(titles, professional.getTitleId()));

        spinner = (Spinner) findViewById(R.id.account_especialties);
        spinner.setSelection(Especialty.getIndexOf(especialties, professional.getEspecialtyId()));


        spinner = (Spinner) findViewById(R.id.account_countries);
        spinner.setSelection(Country.getIndexOf(countries, professional.getCountryId()));
        // The country cannot be changed on this screen.
        spinner.setEnabled(false);
    }

    /**
     * Records the therapy ids of the relationships received from the server. These ids later
     * decide whether a relationship is flagged for removal or dropped, and whether a checked
     * therapy needs a new relationship.
     */
    private void collectExistingTherapyIds() {
        for (String key : therapyRelationships.keySet()) {
            TherapyRelationship therapyRelationship = therapyRelationships.get(key);
            Log.d("> Terapia: ", "" + therapyRelationship.getTherapyId());
            existingTherapyIds.add(therapyRelationship.getTherapyId());
        }
    }
}
