/*
 * Loads the saved account and starts two independent requests: one chains from the professional to
 * its country's currency, filling the price text and enabling pay, the other lists past payments
 * with an empty view. Pay asks BillingStandIn.purchase for a recharge at the currency's price; a
 * null order id means not paid and stops there. A paid order is posted with the account id, order
 * id, total and currency code, and on success the payment list is reloaded. Network failures all
 * go through showFailure; error responses are only logged, except when posting the order.
 */
package es.selnenix.healthencyclopedia.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import billing.BillingStandIn;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.adapter.PaymentAdapter;
import es.selnenix.healthencyclopedia.models.Account;
import es.selnenix.healthencyclopedia.models.Currency;
import es.selnenix.healthencyclopedia.models.Order;
import es.selnenix.healthencyclopedia.models.Payment;
import es.selnenix.healthencyclopedia.models.Professional;
import es.selnenix.healthencyclopedia.service.AccountService;
import es.selnenix.healthencyclopedia.service.ApiClient;
import es.selnenix.healthencyclopedia.service.CurrencyService;
import es.selnenix.healthencyclopedia.service.PaymentService;
import es.selnenix.healthencyclopedia.util.AccountUtils;
import es.selnenix.healthencyclopedia.util.AppUtils;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Recharges clicks: shows the prices of the professional's country, the past payments, and pays
 * a recharge through the payment provider, posting the order to the server when it is paid.
 */
public class AccountPaymentActivity extends AppCompatActivity {

    /**
     * Loaded once in onCreate; its account string keys the lookups and its id goes into the order.
     */
    private Account account;

    /**
     * Null until the country's prices arrive; the pay button stays disabled until then.
     */
    private Currency currency = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtils.getThemeId());
        setContentView(R.layout.activity_account_payment);

        Button payButton = (Button) findViewById(R.id.payment_button_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });

        // If the account fails to load, no request starts and pay stays disabled, so pay() never
        // runs without a currency.
        try {
            account = AccountUtils.loadAccount();
            fetchPrices();
            listPayments();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Obtiene el país del profesional y muestra sus precios de recarga y de clic.
     */
    private void fetchPrices() {
        ApiClient.create(AccountService.class).getAccount(account.getAccount()).enqueue(new Callback<Professional>() {
            @Override
            public void onResponse(Call<Professional> call, Response<Professional> response) {
                if (response.isSuccessful()) {
                    // The professional's country id is the key for the currency lookup, so prices
                    // show only after both calls succeed.
                    fetchCurrency(response.body().getCountryId());
                } else {
                    Log.e("Server contact failed: ", "Id status code: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<Professional> call, Throwable t) {
                showFailure(t);
            }
        });
    }

    private void fetchCurrency(Integer countryId) {
        ApiClient.create(CurrencyService.class).getCountry(countryId).enqueue(new Callback<Currency>() {
            @Override
            public void onResponse(Call<Currency> call, Response<Currency> response) {
                if (response.isSuccessful()) {
                    currency = response.body();
                    // The keys country, recharge and click fill the placeholders of the
                    // account_payment_prices string through AppUtils.replacePlaceholders.
                    Map<String, String> placeholders = new HashMap<>();
                    placeholders.put("country", currency.getCountry());
                    placeholders.put("recharge", currency.getPriceForRechargeFormat());
                    placeholders.put("click", currency.getPriceForClickFormat());
                    TextView prices = (TextView) findViewById(R.id.payment_prices);
                    prices.setText(AppUtils.replacePlaceholders(placeholders, getResources().getString(R.string.account_payment_prices)));
                    // Enabled only after currency is set, so pay() can read its prices.
                    findViewById(R.id.payment_button_pay).setEnabled(true);
                } else {
                    Log.e("Server contact failed: ", "Id status code: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<Currency> call, Throwable t) {
                showFailure(t);
            }
        });
    }

    /**
     * Lista los pagos realizados por la cuenta.
     */
    private void listPayments() {
        ApiClient.create(PaymentService.class).listPayments(account.getAccount()).enqueue(new Callback<List<Payment>>() {
            @Override
            public void onResponse(Call<List<Payment>> call, Response<List<Payment>> response) {
                if (response.isSuccessful()) {
                    ListView list = (ListView) findViewById(R.id.payment_list);
                    // With an empty list the payment_empty view shows in place of the rows.
                    list.setEmptyView(findViewById(R.id.payment_empty));
                    list.setAdapter(new PaymentAdapter(AccountPaymentActivity.this, response.body()));
                } else {
                    Log.e("Server contact failed: ", "Id status code: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<List<Payment>> call, Throwable t) {
                showFailure(t);
            }
        });
    }

    /**
     * Cobra una recarga; sólo un pago confirmado se envía al servidor como pedido.
     */
    private void pay() {
        // Charges priceForRecharge in currencyCode; a null order id means the charge did not go
        // through.
        String orderId = BillingStandIn.purchase(currency.getPriceForRecharge(), currency.getCurrencyCode());
        if (orderId == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.account_payment_unpaid), Toast.LENGTH_LONG).show();
            // Returning here means no order is posted for an unpaid charge.
            return;
        }

        Order order = new Order();
        // The order carries the account id as a string.
        order.setProfessionalId(String.valueOf(account.getId()));
        order.setOrderId(orderId);
        // Total and currency code come from the same currency that was charged, so the posted
        // order matches the purchase.
        order.setTotal(currency.getPriceForRecharge());
        order.setCurrencyCode(currency.getCurrencyCode());

        ApiClient.create(PaymentService.class).createPayment(order).enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.account_payment_done), Toast.LENGTH_LONG).show();
                    // Reloading the list shows the new payment; the prices are not fetched again.
                    listPayments();
                } else {
                    Log.e("Server contact failed: ", "Id status code: " + response.code());
                    // At this point the charge has already gone through; only a toast and the log
                    // report that the order was not accepted.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.account_error_general), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                showFailure(t);
            }
        });
    }

    /**
     * Shared by all four requests for network failures: logs the message and shows a long toast.
     */
    private void showFailure(Throwable t) {
        Log.e("Error fetching data", t.getMessage());
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_general_failure), Toast.LENGTH_LONG).show();
    }
}
