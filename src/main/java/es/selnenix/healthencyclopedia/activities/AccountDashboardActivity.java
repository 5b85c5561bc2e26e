/*
 * Drives an account screen that ties a sign-in identity to a server-side account. On start it
 * builds the sign-in client, then either tries a silent sign-in when a locally saved account
 * exists or shows a blank account. A successful sign-in, silent or through the sign-in screen,
 * passes the account e-mail to loadAccount. loadAccount asks AccountService whether that account
 * exists, then either fills the views and saves it locally, or on a 404 clears it and leaves the
 * e-mail ready for the create button. The loggedIn flag, set only on that success path, decides
 * whether the menu buttons open their screens or show a toast.
 */
package es.selnenix.healthencyclopedia.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.common.api.ApiException;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.service.AccountService;
import es.selnenix.healthencyclopedia.service.ApiClient;
import es.selnenix.healthencyclopedia.models.Account;
import es.selnenix.healthencyclopedia.util.AccountUtils;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

import java.io.IOException;
import java.util.List;

public class AccountDashboardActivity extends AppCompatActivity {

    /**
     * Becomes true only after the server confirmed the account in loadAccount, and false again
     * through resetAccount. Five buttons (data, offer, recharge, my ad, statistics) read it on
     * each click, so they act on its value at click time rather than at onCreate time.
     */
    private Boolean loggedIn = false;
    /**
     * Built once in createSignInClient; signOut, signInSilently and startSignInIntent all
     * dereference it, so it must be set before any of them runs.
     */
    private GoogleSignInClient signInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up; views
        // created before setTheme would not get its styling.
        setTheme(ThemeUtils.getThemeId());

        setContentView(R.layout.activity_account_dashboard);

        TextView supportEmailTextView = (TextView) findViewById(R.id.account_support_email);

        final String moreInfo = getResources().getString(R.string.account_menu_more_info);
        final String supportEmail = getResources().getString(R.string.account_menu_support_email);

        // The link target is "#"; sending the mail is handled by the click listener below, which
        // builds its own intent.
        supportEmailTextView.setText(Html.fromHtml(moreInfo + " <a href=\"#\">" + supportEmail + "</a>"));
        supportEmailTextView.setMovementMethod(LinkMovementMethod.getInstance());
        supportEmailTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent mailIntent = new Intent(Intent.ACTION_SEND);
                mailIntent.setType("text/plain");

                // Lists every activity that accepts a plain-text ACTION_SEND, so that one from the
                // package com.google.android.gm can be targeted directly.
                final PackageManager pm = v.getContext().getPackageManager();
                final List<ResolveInfo> matches = pm.queryIntentActivities(mailIntent, 0);
                String className = null;
                // Stops at the first match with a non-empty class name; when no entry matches,
                // className stays null and the intent below is left implicit, so the system
                // chooses the handler.
                for (final ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.equals("com.google.android.gm")) {
                        className = info.activityInfo.name;
                        if (className != null && !className.isEmpty()) {
                            break;
                        }
                    }
                }

                if (className != null) {
                    mailIntent.setClassName("com.google.android.gm", className);
                }

                // EXTRA_EMAIL takes an array of recipients; here it holds only the support address
                // from resources.
                mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});
                startActivity(mailIntent);
            }
        });

        Button accountCreateButton = (Button) findViewById(R.id.account_button_create);
        accountCreateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView accountIdTextView = (TextView) findViewById(R.id.accountValue);

                // Gated on the account id view rather than on loggedIn. showEmptyAccount leaves
                // that view empty, so the toast appears, while a 404 in loadAccount fills it with
                // the signed-in e-mail, which is then forwarded as NEW_ACCOUNT.
                if (accountIdTextView.getText().length() > 0) {
                    Intent accountCreateActivity = new Intent(v.getContext(), AccountCreateActivity.class);
                    accountCreateActivity.putExtra("NEW_ACCOUNT", accountIdTextView.getText().toString());
                    startActivity(accountCreateActivity);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.account_missing), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageView personalDataEditButton = (ImageView) findViewById(R.id.account_button_data);
        personalDataEditButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (loggedIn) {
                    Intent accountEditActivity = new Intent(v.getContext(), AccountEditActivity.class);
                    startActivity(accountEditActivity);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.account_missing), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageView advertisementOfferButton = (ImageView) findViewById(R.id.account_button_my_offer);
        advertisementOfferButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (loggedIn) {
                    Intent accountOfferActivity = new Intent(v.getContext(), AccountMyOfferActivity.class);
                    startActivity(accountOfferActivity);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.account_missing), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageView clickRechargeButton = (ImageView) findViewById(R.id.account_button_recharge);
        clickRechargeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (loggedIn) {
                    Intent accountPaymentActivity = new Intent(v.getContext(), AccountPaymentActivity.class);
                    startActivity(accountPaymentActivity);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.account_missing), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageView adsManagedButton = (ImageView) findViewById(R.id.account_button_my_ad);
        adsManagedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (loggedIn) {

                    try {
                        Intent accountAdActivity = new Intent(v.getContext(), AccountAdActivity.class);
                        // Reads the locally saved account again instead of using a field; if that
                        // read throws IOException, the stack trace is printed and no screen opens.
                        accountAdActivity.putExtra("AD_ID", AccountUtils.loadAccount().getId());
                        startActivity(accountAdActivity);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.account_missing), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageView myStatsButton = (ImageView) findViewById(R.id.account_my_stats);
        myStatsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(loggedIn) {
                    Intent accountStatsActivity = new Intent(v.getContext(), AccountStatisticsActivity.class);
                    startActivity(accountStatsActivity);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.account_missing), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Must run before the sign-in listener and the saved-account check below, since both reach
        // signInClient.
        createSignInClient();

        ImageView signInEmail = (ImageView) findViewById(R.id.account_email_select);
        signInEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sign out first so another account can be selected
                signOut();
                // The result comes back through onActivityResult under request code 9001.
                startSignInIntent();
            }
        });

        // If account already exists, load it
        try {
            // A saved account only triggers a silent sign-in; its data is not shown until
            // loadAccount has fetched it again from the server. An IOException here leaves
            // loggedIn false and the views as inflated.
            if (AccountUtils.loadAccount() == null) {
                resetAccount();
            } else {
                signInSilently();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates R.menu.professional; returning true lets the menu be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.professional, menu);
        return true;
    }

    /**
     * Only action_home is handled here, by opening MainActivity; every other item goes to the
     * superclass implementation.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_home:
                startActivity(new Intent(this, MainActivity.class));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the flag and the displayed data but not the locally saved account, so callers that
     * must forget the account also call AccountUtils.clearAccount.
     */
    private void resetAccount()
    {
        setLoggedIn(false);
        showEmptyAccount();
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows a failure carried as ApiException, so a failed sign-in lands in
            // the catch below instead of yielding an account.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // The e-mail identifies the account to the server and is what gets stored locally;
            // the ID token only travels in AuthInterceptor's header.
            loadAccount(account.getEmail());
        } catch (ApiException e) {
            // Only logs the status code; loggedIn, the views and the saved account keep their
            // current state.
            Log.w("SignIn Result", "failed code = " + e.getStatusCode());
        }
    }

    /**
     * Hides the data view behind the progress view until one of the three callback paths below
     * restores both. enqueue returns at once; Retrofit on Android delivers the callbacks on the
     * main thread, which lets them touch views directly.
     */
    private void loadAccount(final String accountId) {
        // Loading data
        final LinearLayout progress = (LinearLayout) findViewById(R.id.account_progress);
        progress.setVisibility(View.VISIBLE);
        final LinearLayout data = (LinearLayout) findViewById(R.id.account_data);
        data.setVisibility(View.GONE);

        // Call server and check if account already exists
        AccountService accountService = ApiClient.create(AccountService.class);
        // accountId is the sign-in e-mail; the server answers either with the account or with an
        // HTTP error code.
        Call<Account> call = accountService.checkAccount(accountId);
        call.enqueue(new Callback<Account>() {
            @Override
            public void onResponse(Call<Account> call, Response<Account> response) {

                // isSuccessful covers 2xx codes; any other code, including 404, goes to the else
                // branch, while transport errors reach onFailure instead.
                if (response.isSuccessful()) {
                    Account account = response.body();
                    showAccount(accountId, account.getName() + " " + account.getSurname(), account.getBalance());
                    // The e-mail is copied into the account before saving, so the stored copy
                    // carries the id this lookup used.
                    account.setAccount(accountId);
                    AccountUtils.saveAccount(account);

                    // The only place loggedIn becomes true, reached after the account has been
                    // saved.
                    setLoggedIn(true);

                    // Data loaded
                    progress.setVisibility(View.GONE);
                    data.setVisibility(View.VISIBLE);

                    Log.d("Professional: ", account.getName() + " " + account.getSurname() + ": " + account.getBalance());
                } else {
                    Log.e("Server contact failed", "Id status code: " + response.code());
                    int stringId;

                    // Order matters in this branch: resetAccount calls showAccount with an empty
                    // id, which blanks the id view and shows the create action. The e-mail is
                    // written back only afterwards, so the create section stays visible with the
                    // id filled in for the create button; writing it first would be wiped.
                    if (response.code() == 404) {
                        stringId = R.string.account_error_not_found;

                        // Not found and error
                        resetAccount();
                        AccountUtils.clearAccount();

                        // Update account id to create a new one
                        ((TextView) AccountDashboardActivity.this.findViewById(R.id.accountValue)).setText(accountId);
                    } else {
                        // Any other non-2xx code changes neither the flag nor the saved account;
                        // only a general error toast is shown.
                        stringId = R.string.account_error_general;
                    }

                    Toast.makeText(getApplicationContext(), getResources().getString(stringId), Toast.LENGTH_LONG).show();

                    // Data loaded
                    progress.setVisibility(View.GONE);
                    data.setVisibility(View.VISIBLE);
                }
            }

            // On a transport failure only the progress view changes, so any previously saved
            // account and the current flag are kept.
            @Override
            public void onFailure(Call<Account> call, Throwable t) {
                Log.e("Error fetching data", t.getMessage());

                // Request failed, so show menu options without data
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.connection_general_failure),
                        Toast.LENGTH_LONG).show();

                // Data loaded
                progress.setVisibility(View.GONE);
                data.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the name, balance and id views and picks which section to show: an empty id shows the
     * create action and hides support, any other id does the reverse. The balance is written as
     * number, space, then the clicks label; a balance of 0 gives "0 " followed by that string.
     */
    private void showAccount(String accountId, String fullName, Integer balance)
    {
        final TextView fullNameTextView = (TextView) findViewById(R.id.accountFullName);
        fullNameTextView.setText(fullName);

        final String balanceMessage = getResources().getString(R.string.account_menu_clicks);
        final TextView balanceTextView = (TextView) findViewById(R.id.accountBalanceValue);
        balanceTextView.setText(balance + " " + balanceMessage);

        final TextView idTextView = (TextView) findViewById(R.id.accountValue);
        idTextView.setText(accountId);

        RelativeLayout create = (RelativeLayout) findViewById(R.id.account_create_action);
        RelativeLayout support = (RelativeLayout) findViewById(R.id.account_support_action);
        if (accountId.equals("")) {
            create.setVisibility(View.VISIBLE);
            support.setVisibility(View.GONE);
        } else {
            create.setVisibility(View.GONE);
            support.setVisibility(View.VISIBLE);
        }
    }

    private void setLoggedIn(boolean value)
    {
        loggedIn = value;
    }

    /**
     * On success the complete listener passes the account to handleSignInResult. On failure both
     * listeners run: handleSignInResult gets no account from the failed task, and the failure
     * listener opens the interactive sign-in screen.
     */
    private void signInSilently() {
        Task<GoogleSignInAccount> task = signInClient.silentSignIn();
        task
            .addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                    handleSignInResult(task);
                }
            })
            .addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Sign-in attempt failed, request explicit sign in
                    startSignInIntent();
                }
            });
    }

    private void startSignInIntent() {
        Intent signInIntent = signInClient.getSignInIntent();
        // 9001 is the request code that onActivityResult checks to recognise this result.
        startActivityForResult(signInIntent, 9001);
    }

    private void signOut() {
        // The task returned by signOut is not awaited before the caller continues.
        signInClient.signOut();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code other than RESULT_OK, whatever the request code, clears the flag, the
        // views and the saved account; an OK result under another request code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 9001) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            }
        } else {
            resetAccount();
            AccountUtils.clearAccount();
        }
    }

    private void createSignInClient() {
        // Requests the e-mail, which loadAccount uses as the account id, and an ID token issued
        // for the server client id from resources; DEFAULT_SIGN_IN supplies the basic profile.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();

        signInClient = GoogleSignIn.getClient(this, gso);
    }

    /**
     * Passes an empty id, an empty name and a balance of 0, so the create action is shown and the
     * id view stays empty, which makes the create button show its toast.
     */
    private void showEmptyAccount()
    {
        showAccount("","", 0);
    }
}
