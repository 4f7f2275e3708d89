/*
 * Base ArrayAdapter that mixes ad rows into a song list: list position 3 and every 16th position
 * after it are ad rows, getCount adds them to the song count, getSongAt maps the other positions
 * back to song indexes, and getAdAt cycles through the application's loaded native ads. Subclasses
 * supply getView and onItemClick and use isAdPosition, getSongAt and buildAdView to decide what
 * each row shows. An ad row is reserved even when no ads have loaded; it then shows a placeholder
 * layout.
 */
package pl.weldevo.pianos.playlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.ArrayList;
import java.util.List;

import pl.weldevo.pianos.PianoApplication;
import pl.weldevo.pianounicorn.R;

abstract class PlaylistAdapterBase extends ArrayAdapter implements ClickableListAdapter {
	/**
	 * Routed through getSongAt so lookups use positions that include ad rows, and ad rows yield
	 * null.
	 */
	@Override
	public Object getItem(final int i) {
		return getSongAt(i);
	}

	public PlaylistAdapterBase(final Context context, final int resource) {
		super(context, resource);
		// Constructing any playlist adapter triggers the application's maybeShowAd call.
		PianoApplication.getInstance().maybeShowAd();
	}

	public NativeAd getAdAt(int i) {
        if (!hasAds()) return null;
        final ArrayList<NativeAd> loadedAds = PianoApplication.getInstance().getLoadedAds();
        final int ads = loadedAds.size();
        // Ad rows sit at 3, 19 and 35, so position 19 gives occurrence 1; with 2 loaded ads,
        // position 35 gives index 0 again, so the ads cycle.
        final int adOccurrences = i / 16;
        final int adIndex = adOccurrences % ads;
        return loadedAds.get(adIndex);
    }

	public boolean hasAds() {
		return PianoApplication.getInstance().getLoadedAds().size() > 0;
	}

	/**
	 * Example: position 4 maps to song 3 because one ad row, at position 3, comes before it, and
	 * position 20 maps to song 18 after the ads at 3 and 19; ad positions return null.
	 */
	public ISongData getSongAt(final int i) {
		if (!this.isAdPosition(i)) {
			// shift back by the number of ad rows placed before this position
			final int originalIndex = i - ((i + 16 - 3) / 16);
            return (ISongData) super.getItem(originalIndex);
		}
		return null;
	}

	@Override
	public int getCount() {
        final int cloudListSize = super.getCount();
        // With fewer than 3 songs the first ad slot is never reached, so no ad row is added.
        if (cloudListSize < 3)
            return cloudListSize;

        // One ad follows the first 3 songs, then one follows each further 15: 18 songs give 18 + 1
        // + 1 = 20 rows, with ads at 3 and 19.
        return cloudListSize + (cloudListSize - 3) / 15 + 1;
    }

	public boolean isAdPosition(final int i) {
		// Must agree with getCount and getSongAt; changing the spacing means changing all three.
		return (i % 16 == 3);
	}

	public View buildAdView(final ViewGroup parent, final LayoutInflater inflater, final int position)
	{
		if (this.hasAds())
		{
			final NativeAd loadedAd = this.getAdAt(position);
			// Only the two native ad formats are rendered; any other ad type, or having no ads,
			// falls through to the placeholder layout.
			if( loadedAd instanceof NativeAppInstallAd)
	        	return this.buildAppInstallAdView(inflater, parent, (NativeAppInstallAd)loadedAd);
			if( loadedAd instanceof NativeContentAd)			
				return this.buildContentAdView(inflater, parent, (NativeContentAd)loadedAd);
		}
		
		return inflater.inflate(R.layout.playlist_ad_element, parent, false);
	}

	private View buildContentAdView(final LayoutInflater inflater, final ViewGroup parent, final NativeContentAd contentAd) {
        final NativeContentAdView result = (NativeContentAdView) inflater.inflate(R.layout.ad_content, parent, false);

        // Asset views are registered with the ad view before they are filled, because the getters
        // below read them back from it.
        result.setHeadlineView(result.findViewById(R.id.contentad_headline));
        result.setImageView(result.findViewById(R.id.contentad_image));
        result.setBodyView(result.findViewById(R.id.contentad_body));
        result.setCallToActionView(result.findViewById(R.id.contentad_call_to_action));
        result.setLogoView(result.findViewById(R.id.contentad_logo));
        result.setAdvertiserView(result.findViewById(R.id.contentad_advertiser));

        // Get the headline from the NativeContentAd and set the view text.
        ((TextView) result.getHeadlineView()).setText(contentAd.getHeadline());

        ((TextView) result.getBodyView()).setText(contentAd.getBody());

        ((TextView) result.getCallToActionView()).setText(contentAd.getCallToAction());

        ((TextView) result.getAdvertiserView()).setText(contentAd.getAdvertiser());

        final List<NativeAd.Image> images = contentAd.getImages();
        // With no images, the image view keeps whatever the layout sets.
        if (images.size() > 0) {
            ((ImageView) result.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Some assets are optional: only get the ad "logo" asset if present.
        final NativeAd.Image logoImage = contentAd.getLogo();
        // Missing optional assets are hidden with INVISIBLE rather than GONE, so the layout keeps
        // their space.
        if (logoImage == null) {
            result.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) result.getLogoView()).setImageDrawable(logoImage.getDrawable());
            result.getLogoView().setVisibility(View.VISIBLE);
        }

        // Hands the ad to the view only after every asset view is assigned and filled.
        result.setNativeAd(contentAd);

        return result;
    }


    private View buildAppInstallAdView(final LayoutInflater inflater, final ViewGroup parent, final NativeAppInstallAd appInstallAd) {
		// Get the ad view from the inflater
        final NativeAppInstallAdView result = (NativeAppInstallAdView) inflater.inflate(R.layout.ad_app_install, parent, false);

        result.setMediaView(result.findViewById(R.id.appinstall_media));
        result.setHeadlineView(result.findViewById(R.id.appinstall_headline));
        result.setBodyView(result.findViewById(R.id.appinstall_body));
        result.setCallToActionView(result.findViewById(R.id.appinstall_call_to_action));
        result.setIconView(result.findViewById(R.id.appinstall_app_icon));
        result.setPriceView(result.findViewById(R.id.appinstall_price));
        result.setStarRatingView(result.findViewById(R.id.appinstall_stars));
        result.setStoreView(result.findViewById(R.id.appinstall_store));

        ((ImageView) result.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());
        ((TextView) result.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) result.getBodyView()).setText(appInstallAd.getBody());
        ((Button) result.getCallToActionView()).setText(appInstallAd.getCallToAction());


        // Price, store and star rating are each optional; a missing one is made INVISIBLE, and a
        // present one is filled and set VISIBLE.
        if (appInstallAd.getPrice() == null) {
            result.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            result.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) result.getPriceView()).setText(appInstallAd.getPrice());
        }

        if (appInstallAd.getStore() == null) {
            result.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            result.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) result.getStoreView()).setText(appInstallAd.getStore());
        }

        if (appInstallAd.getStarRating() == null) {
            result.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) result.getStarRatingView()).setRating(appInstallAd.getStarRating().floatValue());
            result.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        result.setNativeAd(appInstallAd);

        return result;
    }
}
