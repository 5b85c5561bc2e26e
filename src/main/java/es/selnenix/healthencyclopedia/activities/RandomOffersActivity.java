/*
 * Shows a paged list of ads whose ids and specialties arrive as a JSON array in the "idList"
 * intent extra. loadOffers parses that array into allAds and builds a sorted specialty spinner.
 * Each spinner selection resets pageOffset, rebuilds visibleAds through filterOffers and calls
 * fetchPage. fetchPage requests the next block of up to 10 ids from AdService and, on a non-empty
 * answer, stores it in ads, redraws the rows and shows or hides the more button. The more button
 * repeats filterOffers and fetchPage from the current offset, and taps on row views come back to
 * onClick, which looks the ad up in ads.
 */
package es.selnenix.healthencyclopedia.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.adapter.MyAdAdapter;
import es.selnenix.healthencyclopedia.service.AdService;
import es.selnenix.healthencyclopedia.service.ApiClient;
import es.selnenix.healthencyclopedia.models.AdMinimal;
import es.selnenix.healthencyclopedia.models.Especialty;
import es.selnenix.healthencyclopedia.models.MyAd;
import es.selnenix.healthencyclopedia.util.AdUtils;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RandomOffersActivity extends AppCompatActivity implements View.OnClickListener {

	private static String TAG = "RandomOffers";
	/**
	 * Index in visibleAds of the first ad not yet requested; nextPageIds moves it forward and a
	 * spinner selection sets it back to 0.
	 */
	private Integer pageOffset = 0;
	/**
	 * Ads of the last non-empty page returned by the server; the rows on screen and the positions
	 * onClick receives refer to this list, which is replaced on each page rather than added to.
	 */
	private List<MyAd> ads = null;
	/**
	 * Specialty id chosen in the spinner; 0 is the "all" entry and turns filtering off.
	 */
	private Integer especialtyFilter = 0;
	/**
	 * Every ad from the intent extra, in the order received; visibleAds is the subset matching
	 * especialtyFilter and is the list that pageOffset indexes into.
	 */
	private ArrayList<AdMinimal> allAds;
	private ArrayList<AdMinimal> visibleAds;

	private void loadOffers() throws IOException {
		String idList = getIntent().getStringExtra("idList");

		Type type = Types.newParameterizedType(List.class, AdMinimal.class);
		JsonAdapter<List<AdMinimal>> jsonAdapter = new Moshi.Builder().build().adapter(type);

		// Parsing errors reach onCreate as IOException.
		List<AdMinimal> adMinimals = jsonAdapter.fromJson(idList);

		if (adMinimals == null) {
			adMinimals = new ArrayList<>();
		}

		allAds = new ArrayList<>();
		ArrayList<Especialty> especialties = new ArrayList<>();
		// Ids already turned into spinner entries, so each specialty appears once, named after the
		// first ad that carries it.
		ArrayList<Integer> addedEspecialtyIds = new ArrayList<>();

		for (AdMinimal minimal : adMinimals) {
			allAds.add(minimal);
			if (!addedEspecialtyIds.contains(minimal.getEspecialtyId())) {
				addedEspecialtyIds.add(minimal.getEspecialtyId());
				Especialty especialty = new Especialty();
				especialty.setId(minimal.getEspecialtyId());
				especialty.setNeutral(minimal.getEspecialtyName());
				especialties.add(especialty);
			}
		}

		// With no ads, the empty label replaces the spinner and no page is ever fetched.
		if (allAds.isEmpty()) {
			TextView emptyLabel = (TextView) findViewById(R.id.offers_empty);
			emptyLabel.setVisibility(View.VISIBLE);
			Spinner spinner = (Spinner) findViewById(R.id.offer_especialties);
			spinner.setVisibility(View.GONE);
		} else {
			// Sorted by neutral name before the "all" entry is prepended, so that entry stays
			// first.
			if (especialties.size() > 1) {
				Collections.sort(especialties, new Comparator<Especialty>() {
					public int compareEspecialties(Especialty a, Especialty b) {
						return a.getNeutral().compareTo(b.getNeutral());
					}

					@Override
					public int compare(Especialty s1, Especialty s2) {
						return compareEspecialties(s1, s2);

					}
				});
			}
			// No page is requested here: the spinner reports its initial selection of position 0
			// through onItemSelected, which loads the first page.
			setupEspecialtySpinner(especialties);
		}
	}

	private void setupEspecialtySpinner(ArrayList<Especialty> especialties) {
		Especialty all = new Especialty(0, getResources().getString(R.string.account_especialties_all_hint));
		// Id 0 matches the filter's "no filter" value, so picking this entry shows every ad.
		especialties.add(0, all);

		ArrayAdapter<Especialty> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.activity_spinner_item, especialties);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Spinner especialtySpinner = (Spinner) findViewById(R.id.offer_especialties);
		especialtySpinner.setAdapter(spinnerArrayAdapter);
		especialtySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Especialty especialty = (Especialty) parent.getItemAtPosition(position);
				Integer selectedId = especialty.getId();
				// The offset and filter must be reset and visibleAds rebuilt before fetchPage
				// reads them; otherwise the new page would start at the old offset of the old
				// list.
				pageOffset = 0;
				especialtyFilter = selectedId;
				clearOfferList();
				filterOffers();
				fetchPage();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Falls back to the "all" entry.
				parent.setSelection(0);
			}
		});
	}

	private void filterOffers() {
		if (especialtyFilter == 0) {
			// Shares the same list object as allAds instead of copying it.
			visibleAds = allAds;
		} else {
			visibleAds = new ArrayList<>();
			for (AdMinimal minimal : allAds) {
				if (minimal.getEspecialtyId().equals(especialtyFilter)){
					visibleAds.add(minimal);
				}
			}
		}
	}

	private void clearOfferList() {
		LinearLayout list = (LinearLayout) findViewById(R.id.offer_list);
		if (list.getChildCount() > 0) {
			list.removeAllViews();
		}
	}

	/**
	 * Returns the ids of the next page and moves pageOffset past it. With 25 visible ads, offsets
	 * 0 and 10 each give 10 ids. At offset 20 only 5 are left, so size stays 25, ids 20 to 24 are
	 * returned and pageOffset ends at 25.
	 */
	private ArrayList<Integer> nextPageIds() {
		int size = visibleAds.size();

		// A page holds at most 10 ads; otherwise it runs to the end of the list
		if (10 <= size && size - pageOffset >= 10) {
			size = pageOffset + 10;
		}

		ArrayList<Integer> nextIds = new ArrayList<>();

		Integer nextPageOffset = size;

		for (int i = pageOffset; i < nextPageOffset; i++) {
			nextIds.add(visibleAds.get(i).getId());
		}

		pageOffset = nextPageOffset;

		return nextIds;
	}

	private void updateMoreButton() {
		Button moreButton = (Button) findViewById(R.id.more_button);
		int size = visibleAds.size();

		// pageOffset equals the visible count only once the last page has been requested, as with
		// 25 of 25 above.
		if (pageOffset == size) {
			moreButton.setVisibility(View.GONE);
		}
		else {
			moreButton.setVisibility(View.VISIBLE);
		}
	}

	private void fetchPage() {
		// pageOffset moves forward before the request is sent, so a page whose request fails is
		// still counted as taken.
		ArrayList<Integer> ids = nextPageIds();
		ApiClient.create(AdService.class).getAdsByIds(ids).enqueue(new Callback<List<MyAd>>() {
			@Override
			public void onResponse(Call<List<MyAd>> call, Response<List<MyAd>> response) {
				// A non-success status is only logged; the rows, ads and the more button stay as
				// they were.
				if (!response.isSuccessful()) {
					Log.e("Server contact failed: ", "Id status code: " + response.code());
					return;
				}

				List<MyAd> ads = response.body();

				if (ads == null) {
					ads = new ArrayList<>();
				}

				// An empty page leaves the previous rows, ads and button state unchanged.
				if (ads.isEmpty()) {
					return;
				}

				RandomOffersActivity.this.ads = ads;

				renderOffers();

				updateMoreButton();
			}

			@Override
			public void onFailure(Call<List<MyAd>> call, Throwable t) {
				Log.e("Error fetching data", t.getMessage());
				// Transport failures, unlike error statuses, reveal the status panel with the
				// connection error text.
				showConnectionError();
			}
		});
	}

	private void showConnectionError() {
		LinearLayout statusLayout = (LinearLayout) findViewById(R.id.status);
		statusLayout.setVisibility(View.VISIBLE);
		TextView statusError = (TextView) findViewById(R.id.statusError);
		statusError.setText(getResources().getString(R.string.connection_error));
	}

	/**
	 * Replaces the rows with the current page rather than appending. After the next layout the view
	 * scrolls back to the top.
	 */
	private void renderOffers() {
		clearOfferList();

		final ScrollView scrollView = (ScrollView) findViewById(R.id.offer_scroll_list);

		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Once per render, so later layout passes leave the user's scroll position alone.
				scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});

		int layoutId = R.layout.activity_list_random_offers;
		// The activity is passed as the third argument, the same object whose onClick handles the
		// ad_more_info and ad_whatsapp views.
		MyAdAdapter myAdAdapter = new MyAdAdapter(this, layoutId, this, ads);

		LinearLayout list = (LinearLayout) findViewById(R.id.offer_list);
		for (int i = 0; i < myAdAdapter.getCount(); i++) {
			View itemView = myAdAdapter.getView(i, null, list);
			list.addView(itemView);
		}
	}

	@Override
	public void onClick(View view) {
		// The tag holds the row index within the current page, so it indexes ads, not allAds.
		Integer currentPos = (Integer) view.getTag(R.id.key_position);
		MyAd ad = ads.get(currentPos);
		if (view.getId() == R.id.ad_more_info) {
			Intent intent = new Intent(this, AdActivity.class);
			intent.putExtra("AD_ID", ad.getId());
			intent.putExtra("AD_COUNT", true);
			intent.putExtra("AD_PHONE", true);
			startActivity(intent);
		}
		else if (view.getId() == R.id.ad_whatsapp) {
			AdUtils.shareAdOnWhatsApp(this, ad);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(ThemeUtils.getThemeId());
		setContentView(R.layout.activity_random_offers);
		setTheme(ThemeUtils.getThemeId());

		final TextView professionalLink = (TextView) findViewById(R.id.title_professional);

		// Adds underlining to the existing paint flags; a tap opens AccountInfoActivity.
		professionalLink.setPaintFlags(professionalLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		professionalLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent accountActivity = new Intent(view.getContext(), AccountInfoActivity.class);
				startActivity(accountActivity);
			}
		});

		Button moreButton = (Button) findViewById(R.id.more_button);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Rebuilds visibleAds with the unchanged filter, then fetches from the current
				// pageOffset.
				filterOffers();
				fetchPage();
			}
		});

		// A parsing failure is only printed, which leaves the screen with neither a spinner list
		// nor rows.
		try {
			loadOffers();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.random_offers, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_home:
				Intent mainIntent = new Intent(RandomOffersActivity.this, MainActivity.class);
				startActivity(mainIntent);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
