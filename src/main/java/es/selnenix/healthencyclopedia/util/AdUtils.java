/*
 * Fetches ads and alerts from the server through Retrofit and shows them in views of the calling
 * activity, which must contain the card and warning layouts these methods look up by id.
 * showRandomAd and loadAdDetails both make the card visible with showRandomAdView and then fill it
 * through fillAdViews. Their boolean arguments become the AD_COUNT and AD_PHONE extras of the
 * intent that the "more info" link opens. loadAdDetails and loadAlertDetails also reveal balance
 * and offer warnings using the same rule for an active featured period. shareAdOnWhatsApp needs no
 * request; it builds a text message from an ad already loaded.
 */
package es.selnenix.healthencyclopedia.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.activities.AccountFeaturedAdActivity;
import es.selnenix.healthencyclopedia.activities.AdActivity;
import es.selnenix.healthencyclopedia.models.MyAd;
import es.selnenix.healthencyclopedia.models.MyAlert;
import es.selnenix.healthencyclopedia.service.AdService;
import es.selnenix.healthencyclopedia.service.AlertService;
import es.selnenix.healthencyclopedia.service.ApiClient;

import java.util.Date;
import java.util.List;

public class AdUtils {
    /**
     * Muestra un anuncio aleatorio
     *
     * @param activity Actividad desde la que se ejecuta la llamada.
     * @param limit     Número máximo de anuncios
     * @param latitude  Latitud del centro para la búsqueda.
     * @param longitude Longitud del centro para la búsqueda.
     */
    public static void showRandomAd(final AppCompatActivity activity, double latitude, double longitude, Integer limit) {
        // Asks the server for at most limit ads near the given coordinates; the answer arrives
        // asynchronously in the callback below.
        AdService adService = ApiClient.create(AdService.class);
        Call<List<MyAd>> call = adService.listNearbyMyAds(latitude, longitude, limit);
        call.enqueue(new Callback<List<MyAd>>() {
            @Override
            public void onResponse(Call<List<MyAd>> call, Response<List<MyAd>> response) {
                if (response.isSuccessful()) {
                    List<MyAd> adList = response.body();
                    // An empty list leaves the card untouched. Otherwise the first ad in the
                    // server's order is shown, so the choice among ads depends on that order.
                    if (!adList.isEmpty()) {
                        MyAd ad = adList.get(0);
                        showRandomAdView(activity);
                        // Both flags are true, so AdActivity receives AD_COUNT=true and
                        // AD_PHONE=true for an ad reached this way.
                        fillAdViews(activity, ad, true, true);
                    }
                } else {
                    // On a non-2xx status the card is never made visible; only the status code is
                    // logged.
                    Log.e("Server contact failed: ", "Id status code: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<List<MyAd>> call, Throwable t) {
                // Network or conversion failures are only logged, so the screen shows nothing.
                Log.e("Error fetching data", t.getMessage());
            }
        });
    }

    /**
     * Abre WhatsApp con un mensaje genérico que incluye los datos del anuncio.
     *
     * @param activity Actividad desde la que se abre WhatsApp.
     * @param ad       Anuncio del que se comparten los datos.
     */
    public static void shareAdOnWhatsApp(AppCompatActivity activity, MyAd ad) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Restricting the intent to the WhatsApp package makes startActivity throw
        // ActivityNotFoundException when that app is missing, which is caught below to show a
        // toast.
        sendIntent.setPackage("com.whatsapp");
        String saludo;
        // Only the exact string "male" picks the male greeting; any other value gets the female
        // one.
        if (ad.getSex().equals("male")) {
            saludo = activity.getResources().getString(R.string.random_offers_whatsapp_male);
        } else {
            saludo = activity.getResources().getString(R.string.random_offers_whatsapp_female);
        }
        String message = activity.getResources().getString(R.string.random_offers_whatsapp_1) + " " + saludo + " " + ad.getTitle() + " " + ad.getName() + ".\n" +
                activity.getResources().getString(R.string.random_offers_whatsapp_2) + "\n" +
                ad.getOffer() + "\n\n" +
                "https://play.google.com/store/apps/details?id=es.selnenix.healthencyclopedia\n" +
                activity.getString(R.string.app_name) + "\n" + activity.getResources().getString(R.string.copyright_info);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            activity.startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.whatsApp_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Muestra un anuncio desde el id.
     *
     * @param activity Actividad desde la que se ejecuta la llamada.
     * @param adId     Id del anuncio.
     */
    public static void loadAdDetails(final AppCompatActivity activity, Integer adId) {
        // Obtener el anuncio
        AdService adService = ApiClient.create(AdService.class);
        // Loads one ad by id for its owner's detail screen, which also shows the balance, offer
        // and featured warnings.
        Call<MyAd> adResult = adService.getMyAd(adId);
        adResult.enqueue(new Callback<MyAd>() {
            @Override
            public void onResponse(Call<MyAd> call, Response<MyAd> response) {
                if (response.isSuccessful()) {
                    MyAd ad = response.body();
                    Log.d("AdUtils", ad.getId() + ": " + ad.getName());

                    // Mostrar las tarjetas
                    showRandomAdView(activity);
                    // Unlike showRandomAd, both AdActivity extras are false here.
                    fillAdViews(activity, ad, false, false);

                    // Marcar si el anuncio sin destacado vigente no tiene saldo
                    boolean activeFeatured = false;
                    // A featured ad counts as active while its expiration date is on or after
                    // today's midnight. An expiration date equal to today's midnight gives
                    // compareTo 0, so the ad stays active through today.
                    if (ad.getFeatured() != null && ad.getFeatured() && ad.getExpirationDate() != null) {
                        Date today = AppUtils.getTodayMidnight();
                        if (ad.getExpirationDate().compareTo(today) >= 0) {
                            activeFeatured = true;
                        }
                    }
                    // The balance warning appears only when no featured period is active and the
                    // balance equals Integer 0. A positive balance or an active featured period
                    // keeps it hidden.
                    if (!activeFeatured && ad.getBalance().equals(0)) {
                        LinearLayout adBalance = activity.findViewById(R.id.ad_alert_balance);
                        adBalance.setVisibility(View.VISIBLE);
                    }

                    // Marcar si el anuncio tiene oferta
                    if (ad.getOffer() == null || ad.getOffer().equals("")) {
                        LinearLayout offerAlert = activity.findViewById(R.id.ad_alert_offer);
                        offerAlert.setVisibility(View.VISIBLE);
                    }

                    // Marcar si es destacado o se puede destacar
                    if (ad.getFeatured() != null) {
                        if (!ad.getFeatured()) {
                            RelativeLayout featureView = activity.findViewById(R.id.ad_feature_view);
                            featureView.setVisibility(View.VISIBLE);
                            TextView title = activity.findViewById(R.id.ad_feature_title);
                            // OR-ing the underline flag keeps the paint flags the view already
                            // has.
                            title.setPaintFlags(title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            title.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    Intent intent = new Intent(v.getContext(), AccountFeaturedAdActivity.class);
                                    // The intent carries no extras, so the featuring screen gets
                                    // no ad id from here.
                                    activity.startActivity(intent);
                                }
                            });
                        } else {
                            RelativeLayout featuredView = activity.findViewById(R.id.ad_featured_view);
                            featuredView.setVisibility(View.VISIBLE);
                            if (ad.getExpirationDate() != null) {
                                TextView endDate = activity.findViewById(R.id.ad_featured_date);
                                // The expiration date is shown through the app's Spanish date
                                // formatter.
                                endDate.setText(AppUtils.formatSpanishDate(ad.getExpirationDate()));
                            }
                        }
                    }
                } else {
                    Log.e("Server contact failed: ", "Id status code: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<MyAd> call, Throwable t) {
                Log.e("Error fetching data", t.getMessage());
            }
        });
    }

    /**
     * Muestra la tarjeta del anuncio aleatorio.
     *
     * @param activity Actividad desde la que se muestra la tarjeta.
     */
    private static void showRandomAdView(AppCompatActivity activity) {
        // Mostrar el anuncio
        final LinearLayout randomAdView = activity.findViewById(R.id.random_ad);
        // The card is made visible before fillAdViews writes into it; the views are found either
        // way.
        randomAdView.setVisibility(LinearLayout.VISIBLE);
    }

    /**
     * Muestra el anuncio en su tarjeta.
     *
     * @param activity  Actividad desde la que se rellena la tarjeta.
     * @param ad        Anuncio a mostrar.
     * @param showCount Valor del extra AD_COUNT que se pasa a AdActivity.
     * @param showPhone Valor del extra AD_PHONE que se pasa a AdActivity.
     */
    private static void fillAdViews(final AppCompatActivity activity, final MyAd ad, final boolean showCount, final boolean showPhone) {
        // Título
        TextView adTitle = activity.findViewById(R.id.ad_title);
        TextView adSubtitle = activity.findViewById(R.id.ad_subtitle);
        // A title that is blank after trimming adds no prefix. With title "Dr." and name "X", the
        // line reads "Dr. X"; with a blank title, just "X".
        String title = "";
        if (!ad.getTitle().trim().equals("")) {
            title += ad.getTitle() + " ";
        }
        // This is the same active-featured rule as in loadAdDetails: the star shows only when the
        // flag is true and the expiration date is today or later.
        if (ad.getFeatured() != null && ad.getFeatured() && ad.getExpirationDate() != null) {
            Date today = AppUtils.getTodayMidnight();
            if (ad.getExpirationDate().compareTo(today) >= 0) {
                // Mostrar la estrella si es un anuncio destacado no caducado
                ImageView starView = activity.findViewById(R.id.ad_featured);
                starView.setVisibility(View.VISIBLE);
            }
        }
        // A workplace, when present, becomes the main line and title plus name move to the
        // subtitle. Otherwise title plus name is the main line and the subtitle is hidden with
        // GONE, so it takes no space.
        if (ad.getWorkplace() != null && !ad.getWorkplace().equals("")) {
            adTitle.setText(ad.getWorkplace());
            adSubtitle.setText(title + ad.getName());
        } else {
            adTitle.setText(title + ad.getName());
            adSubtitle.setVisibility(View.GONE);
        }

        // Especialidad
        TextView adEspecialty = activity.findViewById(R.id.ad_especialty);
        String especialty = ad.getEspecialty();
        adEspecialty.setText(especialty);

        // Localidad
        TextView adPlace = activity.findViewById(R.id.ad_place);
        // A neighborhood is placed before the city with a comma, as in "Centro, Madrid". Without
        // one, only the city is shown.
        String place = "";
        if (ad.getNeighborhood() != null && !ad.getNeighborhood().equals("")) {
            place += ad.getNeighborhood() + ", ";
        }
        place += ad.getCity();
        adPlace.setText(place);

        // Primera oferta
        if (ad.getFirstOffer() != null && !ad.getFirstOffer().equals("")) {
            TextView adFirstOffer = activity.findViewById(R.id.ad_first_offer);
            adFirstOffer.setText(ad.getFirstOffer());
        } else {
            LinearLayout adFirstOffer = activity.findViewById(R.id.ad_first_offer_layout);
            adFirstOffer.setVisibility(View.GONE);
        }

        // Oferta
        if (ad.getOffer() != null && !ad.getOffer().equals("")) {
            TextView adOffer = activity.findViewById(R.id.ad_offer);
            adOffer.setText(ad.getOffer());
        } else {
            LinearLayout adOffer = activity.findViewById(R.id.ad_offer_layout);
            adOffer.setVisibility(View.GONE);
        }

        // Más información
        TextView adMoreInfo = activity.findViewById(R.id.ad_more_info);
        // Underlining makes the text look like a link; the listener below opens the full ad.
        adMoreInfo.setPaintFlags(adMoreInfo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        adMoreInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AdActivity.class);
                // AdActivity gets the ad id and the two flags passed in by the caller, so the same
                // card serves both the random and the detail screens.
                intent.putExtra("AD_ID", ad.getId());
                intent.putExtra("AD_COUNT", showCount);
                intent.putExtra("AD_PHONE", showPhone);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Muestra un aviso desde el id.
     *
     * @param activity Actividad desde la que se ejecuta la llamada.
     * @param alertId  Id del aviso.
     */
    public static void loadAlertDetails(final AppCompatActivity activity, Integer alertId) {
        // Obtener el aviso
        AlertService alertService = ApiClient.create(AlertService.class);
        // Alerts reuse the warning layouts of the ad detail screen; no card is filled for them.
        Call<MyAlert> alertResult = alertService.getAlert(alertId);
        alertResult.enqueue(new Callback<MyAlert>() {
            @Override
            public void onResponse(Call<MyAlert> call, Response<MyAlert> response) {
                if (response.isSuccessful()) {
                    MyAlert alert = response.body();

                    // Marcar si el aviso sin destacado vigente no tiene saldo
                    boolean activeFeatured = false;
                    // This is the same active-featured rule as for ads: the flag must be true and
                    // the expiration date must be today's midnight or later.
                    if (alert.getFeatured() && alert.getExpirationDate() != null) {
                        Date today = AppUtils.getTodayMidnight();
                        if (alert.getExpirationDate().compareTo(today) >= 0) {
                            activeFeatured = true;
                        }
                    }
                    // The balance warning appears only with no active featured period and a
                    // balance of exactly 0.
                    if (!activeFeatured && alert.getBalance().equals(0)) {
                        LinearLayout adBalance = activity.findViewById(R.id.ad_alert_balance);
                        adBalance.setVisibility(View.VISIBLE);
                    }
                    Log.d("AdUtils", "Balance: " + alert.getBalance());

                    // Marcar si el aviso tiene oferta
                    if (alert.getOffer().equals("")) {
                        LinearLayout offerAlert = activity.findViewById(R.id.ad_alert_offer);
                        offerAlert.setVisibility(View.VISIBLE);
                    }
                    Log.d("AdUtils", "Offer: " + alert.getOffer());
                } else {
                    // On a non-2xx status, neither warning is changed; only the code is logged.
                    Log.e("Server contact failed: ", "Id status code: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<MyAlert> call, Throwable t) {
                Log.e("Error fetching data", t.getMessage());
            }
        });
    }
}
