/*
 * Loads the saved account and requests its statistics by account string, turning each returned
 * entry into one text row. Month names come from the Spanish locale, and the row text from the
 * account_statistics_row format string filled with month, year, impressions, clicks and percent.
 * Rows show in a simple list, with an empty view when there are none.
 */
package es.selnenix.healthencyclopedia.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.models.Statistic;
import es.selnenix.healthencyclopedia.service.ApiClient;
import es.selnenix.healthencyclopedia.service.StatisticService;
import es.selnenix.healthencyclopedia.util.AccountUtils;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the signed-in account's months with their impressions, clicks and click percent.
 */
public class AccountStatisticsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtils.getThemeId());
        setContentView(R.layout.activity_account_statistics);

        try {
            // An IOException while loading the account means no request is made and the list is
            // never filled.
            listStatistics(AccountUtils.loadAccount().getAccount());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void listStatistics(String email) {
        ApiClient.create(StatisticService.class).listStatistics(email).enqueue(new Callback<List<Statistic>>() {
            @Override
            public void onResponse(Call<List<Statistic>> call, Response<List<Statistic>> response) {
                if (response.isSuccessful()) {
                    // Una fila por mes, p. ej. "marzo 2024: 120 impresiones, 6 clics (5,00 %)".
                    String[] months = new DateFormatSymbols(new Locale("es")).getMonths();
                    List<String> rows = new ArrayList<>();
                    for (Statistic statistic : response.body()) {
                        // getMonths starts at index 0 for January, so the 1-based month is shifted
                        // down by one: month 3 reads months[2], marzo; a month below 1 would index
                        // out of range.
                        rows.add(getResources().getString(R.string.account_statistics_row, months[statistic.getMonth() - 1],
                                statistic.getYear(), statistic.getImpressions(), statistic.getClicks(), statistic.getPercent()));
                    }
                    ListView list = (ListView) findViewById(R.id.statistics_list);
                    list.setEmptyView(findViewById(R.id.statistics_empty));
                    // The empty view set just before shows when the server returns no statistics.
                    list.setAdapter(new ArrayAdapter<>(AccountStatisticsActivity.this, android.R.layout.simple_list_item_1, rows));
                } else {
                    // An error response is only logged; the list is left without an adapter.
                    Log.e("Server contact failed: ", "Id status code: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<List<Statistic>> call, Throwable t) {
                Log.e("Error fetching data", t.getMessage());
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_general_failure), Toast.LENGTH_LONG).show();
            }
        });
    }
}
