package es.selnenix.healthencyclopedia.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.squareup.moshi.Moshi;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.models.Account;
import es.selnenix.healthencyclopedia.models.Config;
import es.selnenix.healthencyclopedia.models.Country;
import es.selnenix.healthencyclopedia.models.Especialty;
import es.selnenix.healthencyclopedia.models.Offer;
import es.selnenix.healthencyclopedia.models.Professional;
import es.selnenix.healthencyclopedia.models.Title;
import es.selnenix.healthencyclopedia.service.ApiClient;
import es.selnenix.healthencyclopedia.service.OfferService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AccountUtils {
    private static String TAG = "AccountUtils";
    private static List<Especialty> especialties;
    private static List<Title> titles;
    private static List<Country> countries;

    /**
     * Builds the dialog with the given layout and a close button but does not show it. The empty
     * listener is enough because clicking a neutral button dismisses an AlertDialog.
     */
    public static AlertDialog createLayoutDialog(int layoutId, final AppCompatActivity activity) {
        // Construir el dialogo
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Inflar y estabecer el layout
        builder.setView(activity.getLayoutInflater().inflate(layoutId, null))
                // Añadir acciones al botón
                .setNeutralButton(R.string.alert_close,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {
                            }
                        });
        // Crear el dialogo de alerta
        return builder.create();
    }

    /**
     * Obtiene el account del SharedPreferences y lo devuelve, o null si no tiene id.
     */
    public static Account loadAccount() throws IOException {
        // Same preferences file and key as saveAccount and clearAccount; all three must use the
        // same names.
        SharedPreferences settings = GlobalClass.getContext().getSharedPreferences("HealthEncyclopediaPreferences", Context.MODE_PRIVATE);
        // When nothing is stored, "{}" is parsed into an Account whose id is null, so this method
        // returns null. Callers treat null as "no saved account".
        String accountJson = settings.getString("account", "{}");
        Moshi moshi = new Moshi.Builder().build();
        Account account = moshi.adapter(Account.class).fromJson(accountJson);
        return account.getId() == null ? null : account;
    }

    /**
     * Muestra las ofertas de colaboradores en un diálogo.
     *
     * @param activity Actividad desde la que se ejecuta la llamada.
     */
    public static void showOffers(final AppCompatActivity activity) {
        OfferService offerService = ApiClient.create(OfferService.class);
        Call<List<Offer>> call = offerService.listOffers();
        call.enqueue(new Callback<List<Offer>>() {
            @Override
            public void onResponse(Call<List<Offer>> call, Response<List<Offer>> response) {
                if (response.isSuccessful()) {
                    List<Offer> offerList = response.body();

                    // Obtener un array de String con los títulos
                    List<String> values = new ArrayList<>();
                    // One row per offer, in the order received, showing each offer's title.
                    for (Offer offer : offerList) {
                        values.add(offer.getTitle());
                    }

                    // Crear el diálogo con la lista de ofertas
                    AlertDialog alertDialog = createLayoutDialog(R.layout.activity_offers_view, activity);
                    // The dialog is shown first because its content view, and with it
                    // R.id.offerList, only exists after show(). Looking the list up before that
                    // returns null.
                    alertDialog.show();
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.activity_list_offers, values);
                    ListView list = alertDialog.findViewById(R.id.offerList);
                    list.setAdapter(adapter);
                    list.setFastScrollEnabled(true);
                } else {
                    Log.e("Server contact failed: ", "Id status code: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<List<Offer>> call, Throwable t) {
                Log.e("Error fetching data", t.getMessage());
            }
        });
    }

    /**
     * Rellena los spinners de titulaciones, especialidades y países de la activity pasada.
     *
     * @param activity Actividad en la que se ejecuta la llamada.
     * @param config   Configuración con las listas de titulaciones, especialidades y países.
     * @param account  Datos del account.
     */
    public static void setupSpinners(AppCompatActivity activity, Config config, Professional account) {
        // Each setup call stores its list in a static field that fillForm uses to turn ids into
        // spinner positions. This must therefore run before fillForm is called with
        // optionsRendered false.
        setupTitleSpinner(activity, config.getTitles(), account);
        setupEspecialtySpinner(activity, config.getEspecialties(), account);
        setupCountrySpinner(activity, config.getCountries(), account);
    }

    /**
     * Establece el valor pasado como texto del campo de texto con id accountValue.
     *
     * @param activity Actividad en la que se encuentra el campo.
     * @param account  Account con el valor a establecer.
     */
    public static void showAccountValue(AppCompatActivity activity, Professional account) {
        TextView accountValue = activity.findViewById(R.id.accountValue);
        accountValue.setText(account.getAccount());
    }

    /**
     * Rellena los campos del formulario con los datos del account indicado.
     *
     * @param activity        Actividad en la que se rellenan los campos.
     * @param account         Account con los datos a mostrar.
     * @param optionsRendered True para no cambiar la selección de los spinners.
     */
    public static void fillForm(AppCompatActivity activity, Professional account, boolean optionsRendered) {
        // Only non-null fields are written; a null value leaves whatever the view already holds. A
        // null female flag leaves both radio buttons unchanged.
        if (account.getFemale() != null) {
            RadioButton radioButton = activity.findViewById(account.getFemale() ? R.id.account_sex_female : R.id.account_sex_male);
            radioButton.setChecked(true);
        }

        // Positions are looked up in the lists stored by setupSpinners. Changing a spinner's
        // selection also fires its listener, which writes the id back into the account.
        if (!optionsRendered) {
            if (account.getTitleId() != null) {
                Spinner spinner = activity.findViewById(R.id.account_titles);
                spinner.setSelection(Title.getIndexOf(titles, account.getTitleId()));
            }
        }

        if (!optionsRendered) {
            if (account.getEspecialtyId() != null) {
                Spinner spinner = activity.findViewById(R.id.account_especialties);
                spinner.setSelection(Especialty.getIndexOf(especialties, account.getEspecialtyId()));
            }
        }

        if (account.getTopics() != null) {
            EditText topics = activity.findViewById(R.id.account_topics);
            topics.setText(account.getTopics());
        }

        if (account.getName() != null) {
            EditText name = activity.findViewById(R.id.account_name);
            name.setText(account.getName());
        }

        if (account.getSurname() != null) {
            EditText surname = activity.findViewById(R.id.account_surname);
            surname.setText(account.getSurname());
        }

        if (account.getAddress() != null) {
            EditText address = activity.findViewById(R.id.account_address);
            address.setText(account.getAddress());
        }

        if (account.getNeighborhood() != null) {
            EditText neighborhood = activity.findViewById(R.id.account_neighborhood);
            neighborhood.setText(account.getNeighborhood());
        }

        if (account.getCity() != null) {
            EditText city = activity.findViewById(R.id.account_city);
            city.setText(account.getCity());
        }

        if (!optionsRendered) {
            if (account.getCountryId() != null) {
                Spinner spinner = activity.findViewById(R.id.account_countries);
                spinner.setSelection(Country.getIndexOf(countries, account.getCountryId()));
            }
        }

        if (account.getPhone() != null) {
            EditText phone = activity.findViewById(R.id.account_phone);
            phone.setText(account.getPhone());
        }

        if (account.getWeb() != null) {
            EditText web = activity.findViewById(R.id.account_web);
            web.setText(account.getWeb());
        }

        if (account.getWorkplace() != null) {
            EditText workplace = activity.findViewById(R.id.account_workplace);
            workplace.setText(account.getWorkplace());
        }
    }

    /**
     * Muestra una lista de títulos en un spinner.
     *
     * @param activity Actividad en la que se encuentra el spinner.
     * @param titles   Lista de titulaciones.
     * @param account  Datos del account.
     */
    private static void setupTitleSpinner(AppCompatActivity activity, List<Title> titles, final Professional account) {
        // Index 0 holds a hint entry with id 0. The selection listeners map id 0 to null, so
        // choosing the hint clears that field on the account.
        AccountUtils.titles = new ArrayList<>(titles);
        Title title = new Title(0, activity.getResources().getString(R.string.account_titles_hint));
        AccountUtils.titles.add(0, title);
        ArrayAdapter<Title> spinnerAdapter = new ArrayAdapter<>(activity, R.layout.activity_spinner_item, AccountUtils.titles);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = activity.findViewById(R.id.account_titles);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Integer titleId = ((Title) parent.getItemAtPosition(pos)).getId();
                // Id 0 belongs to the hint entry, so selecting it stores null rather than 0. The
                // unboxing comparison throws NullPointerException if an entry has a null id.
                if (titleId == 0) {
                    account.setTitleId(null);
                } else {
                    account.setTitleId(titleId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the spinner goes back to position 0, the hint.
                parent.setSelection(0);
            }
        });
    }

    /**
     * Guarda el account en el SharedPreferences.
     *
     * @param account Account a guardar.
     */
    public static void saveAccount(Account account) {
        SharedPreferences settings = GlobalClass.getContext().getSharedPreferences("HealthEncyclopediaPreferences", Context.MODE_PRIVATE);
        Moshi moshi = new Moshi.Builder().build();
        String personJson = moshi.adapter(Account.class).toJson(account);
        SharedPreferences.Editor preferencesEditor = settings.edit();
        preferencesEditor.putString("account", personJson);
        // apply() updates the in-memory preferences immediately and writes to disk in the
        // background, so a following loadAccount already sees the new value.
        preferencesEditor.apply();
    }

    /**
     * Borra el account del SharedPreferences.
     */
    public static void clearAccount() {
        SharedPreferences settings = GlobalClass.getContext().getSharedPreferences("HealthEncyclopediaPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = settings.edit();
        // Once the key is removed, loadAccount falls back to "{}" and returns null.
        preferencesEditor.remove("account").apply();
    }

    /**
     * Muestra una lista de especialidades médicas en un spinner.
     *
     * @param activity       Actividad en la que se encuentra el spinner.
     * @param especialties   Lista de especialidades.
     * @param account Datos del account.
     */
    private static void setupEspecialtySpinner(AppCompatActivity activity, List<Especialty> especialties, final Professional account) {
        AccountUtils.especialties = new ArrayList<>(especialties);
        Especialty especialty = new Especialty(0, activity.getResources().getString(R.string.account_especialties_hint));
        AccountUtils.especialties.add(0, especialty);
        ArrayAdapter<Especialty> spinnerAdapter = new ArrayAdapter<>(activity, R.layout.activity_spinner_item, AccountUtils.especialties);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) activity.findViewById(R.id.account_especialties);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Integer especialtyId = ((Especialty) parent.getItemAtPosition(pos)).getId();
                Log.d(TAG, ">>>>> Especialty Id: " + especialtyId);
                // Same rule as the titles spinner: the hint's id 0 becomes null on the account.
                if (especialtyId == 0) {
                    account.setEspecialtyId(null);
                } else {
                    account.setEspecialtyId(especialtyId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setSelection(0);
            }
        });
    }

    /**
     * Muestra una lista de países en un spinner.
     *  @param activity Actividad en la que se encuentra el spinner.
     * @param countries Lista de países.
     * @param account   Datos del account.
     */
    private static void setupCountrySpinner(AppCompatActivity activity, List<Country> countries, final Professional account) {
        AccountUtils.countries = new ArrayList<>(countries);
        Country country = new Country(0, activity.getResources().getString(R.string.account_countries_hint));
        AccountUtils.countries.add(0, country);
        ArrayAdapter<Country> spinnerAdapter = new ArrayAdapter<>(activity, R.layout.activity_spinner_item, AccountUtils.countries);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) activity.findViewById(R.id.account_countries);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Integer countryId = ((Country) parent.getItemAtPosition(pos)).getId();
                // Same rule as the titles spinner: the hint's id 0 becomes null on the account.
                if (countryId == 0) {
                    account.setCountryId(null);
                } else {
                    account.setCountryId(countryId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setSelection(0);
            }
        });
    }
}
