/*
 * Binds one row per MyAd, caching child views in a ViewHolder stored as the row's tag. Each bind
 * builds the title line, the location line and the offer sections from the ad's fields. The
 * more-info text and whatsappButton both get the shared click listener and the row position under
 * R.id.key_position, so one listener can tell which row was clicked.
 */
package es.selnenix.healthencyclopedia.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.models.MyAd;
import es.selnenix.healthencyclopedia.util.AppUtils;

import java.util.Date;
import java.util.List;

public class MyAdAdapter extends ArrayAdapter<MyAd>
{
    private int layoutResId;
    private View.OnClickListener clickListener;

    public MyAdAdapter(Context context, int layoutResId, View.OnClickListener listener, List<MyAd> myAds) {
        // Resource 0 is passed because getView inflates layoutResId itself.
        super(context, 0, myAds);
        this.layoutResId = layoutResId;
        this.clickListener = listener;
    }

    private void applyClickListener(View v)
    {
        v.setOnClickListener(clickListener);
    }

    /**
     * Stored under a key so the view's plain tag stays free; a listener can read it back with
     * getTag(R.id.key_position).
     */
    private void tagPosition(View v, int position)
    {
        v.setTag(R.id.key_position, position);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent)
    {
        // Get the data item for this position
        MyAd ad = getItem(position);
        ViewHolder holder;

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);

            holder.featuredImage = convertView.findViewById(R.id.ad_featured);
            holder.titleView = convertView.findViewById(R.id.ad_title);
            holder.subtitleView = convertView.findViewById(R.id.ad_subtitle);
            holder.especialtyView = convertView.findViewById(R.id.ad_especialty);
            holder.placeView = convertView.findViewById(R.id.ad_place);
            holder.firstOfferLayout = convertView.findViewById(R.id.ad_first_offer_layout);
            holder.firstOfferView = convertView.findViewById(R.id.ad_first_offer);
            holder.offerLayout = convertView.findViewById(R.id.ad_offer_view);
            holder.offerView = convertView.findViewById(R.id.ad_offer);
            holder.moreInfoView = convertView.findViewById(R.id.ad_more_info);
            holder.whatsappButton = convertView.findViewById(R.id.ad_whatsapp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Populate the data into the template view using the data object. Every section is shown or
        // hidden on each bind, since a recycled view keeps what the row before it set.
        holder.featuredImage.setVisibility(View.GONE);
        // The star shows only for a featured ad whose expiration date is not before
        // AppUtils.getTodayMidnight(), so an ad expiring at exactly that instant still shows it; a
        // null flag or null date hides it.
        if (ad.getFeatured() != null && ad.getFeatured() && ad.getExpirationDate() != null) {
            Date today = AppUtils.getTodayMidnight();
            if (ad.getExpirationDate().compareTo(today) >= 0) {
                holder.featuredImage.setVisibility(View.VISIBLE);
            }
        }

        // getTitle() must not be null, since it is trimmed without a check. With title "T" and
        // name "N", adTitle becomes "T N"; a blank title gives just "N".
        String adTitle = "";
        if (!ad.getTitle().trim().equals(""))
            adTitle += ad.getTitle().trim() + " ";

        // Title
        if (ad.getWorkplace() != null && !ad.getWorkplace().equals("")) {
            // With a workplace, the workplace becomes the main title and "T N" moves to the
            // subtitle; without one, "T N" is the title and the subtitle is hidden.
            holder.titleView.setText(ad.getWorkplace());
            adTitle += ad.getName();
            holder.subtitleView.setText(adTitle);
            holder.subtitleView.setVisibility(View.VISIBLE);
        }
        else {
            adTitle += ad.getName();
            holder.titleView.setText(adTitle);
            holder.subtitleView.setVisibility(View.GONE);
        }

        // Especialty
        holder.especialtyView.setText(ad.getEspecialty());

        // Place
        String place = "";
        // Neighborhood "North" and city "Riverside" give "North, Riverside"; with no neighborhood,
        // only the city is shown.
        if (ad.getNeighborhood() != null && !ad.getNeighborhood().equals(""))
            place += ad.getNeighborhood() + ", ";
        place += ad.getCity();
        holder.placeView.setText(place);

        // First offer
        if (ad.getFirstOffer() != null && !ad.getFirstOffer().equals("")) {
            holder.firstOfferView.setText(ad.getFirstOffer());
            holder.firstOfferLayout.setVisibility(View.VISIBLE);
        } else
            holder.firstOfferLayout.setVisibility(View.GONE);

        // Offer
        if (ad.getOffer() == null || ad.getOffer().trim().length() == 0)
            holder.offerLayout.setVisibility(View.GONE);
        else {
            // Emptiness is tested on the trimmed offer, but the untrimmed text is shown. Over 100
            // characters it is cut to the first 100 plus "...", so a 250-character offer shows as
            // 103 characters.
            holder.offerLayout.setVisibility(View.VISIBLE);
            String adOffer = ad.getOffer();
            if (adOffer.length() > 100)
                adOffer = adOffer.substring(0, 100) + "...";
            holder.offerView.setText(adOffer);
        }

        // More info
        holder.moreInfoView.setPaintFlags(holder.moreInfoView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Listener and position are set on every bind because a recycled view still carries the
        // position of the row it showed before.
        applyClickListener(holder.moreInfoView);
        tagPosition(holder.moreInfoView, position);
        applyClickListener(holder.whatsappButton);
        tagPosition(holder.whatsappButton, position);

        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Holds the child views found once at inflation, so later binds skip findViewById.
     */
    private static class ViewHolder {
        ImageView featuredImage;
        TextView titleView;
        TextView subtitleView;
        TextView especialtyView;
        TextView placeView;
        LinearLayout firstOfferLayout;
        TextView firstOfferView;
        LinearLayout offerLayout;
        TextView offerView;
        TextView moreInfoView;
        ImageView whatsappButton;
    }

}
