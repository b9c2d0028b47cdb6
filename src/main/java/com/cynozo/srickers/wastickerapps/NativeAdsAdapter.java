/*
 * Interleaves ad rows into another adapter's positions. Each method maps an outer position either
 * to the ad row or to a wrapped position through isAd and toWrapped, and hands view types, holders
 * and binding for other rows to the wrapped adapter. The single loadedAd field switches this
 * mapping on; while it is null, counts and positions equal the wrapped ones. Attaching to a
 * RecyclerView starts one ad request, and its success sets loadedAd and forces a full redraw. A
 * ForwardingObserver relays the wrapped adapter's changes, and the Builder is the only way to
 * construct an instance.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynozo.goodnight.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter and puts a Facebook native banner row after every adInterval items. The ad
 * is requested when the list is attached and ads are on; until one fills (or when none does), the
 * wrapped list is passed through unchanged.
 */
public class NativeAdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Returned as the view type of ad rows and checked in onCreateViewHolder, so it must differ
     * from every view type the wrapped adapter returns, or that adapter's rows would be inflated
     * as ads.
     */
    private static final int AD_VIEW_TYPE = 0x0adadad;

    private final RecyclerView.Adapter adapter;
    private final String placementId;
    private final int adInterval;
    /**
     * The request created on first attach; kept so a later attach does not load a second ad, and
     * so onAdLoaded can tell this ad from any other.
     */
    private NativeBannerAd nativeBannerAd;
    /**
     * Null until the ad fills. Every position calculation checks it, so setting it changes the
     * item count and must be followed by notifyDataSetChanged.
     */
    private NativeBannerAd loadedAd;

    private NativeAdsAdapter(Builder builder) {
        adapter = builder.adapter;
        placementId = builder.placementId;
        // Clamped to at least 1 because getItemCount divides by it; a builder value of 0 or less
        // gives an ad after every item.
        adInterval = Math.max(1, builder.adInterval);
        // The RecyclerView observes only this adapter, so without this observer the wrapped
        // adapter's changes would never reach it.
        adapter.registerAdapterDataObserver(new ForwardingObserver());
        if (builder.gridLayoutManager != null) {
            final GridLayoutManager manager = builder.gridLayoutManager;
            // Ad rows take every span of the grid and other rows one span; before an ad loads,
            // isAd is false everywhere, so every row takes one span.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isAd(position) ? manager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final Context context = recyclerView.getContext();
        // Re-attaching after the first request does nothing, and with ads off no request is made,
        // so the list stays unwrapped.
        if (nativeBannerAd == null && AdGate.isAdEnabled(context)) {
            nativeBannerAd = new NativeBannerAd(context, placementId);
            nativeBannerAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // No fill: the wrapped list stays as it is.
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (ad == nativeBannerAd) {
                        loadedAd = nativeBannerAd;
                        // The item count grows when the ad arrives, so the whole list is redrawn
                        // rather than single rows.
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            nativeBannerAd.loadAd();
        }
    }

    private boolean isAd(int position) {
        // Every (adInterval+1)-th position is an ad: with adInterval 3 the ads sit at 3, 7, 11,
        // since (3+1) % 4 == 0.
        return loadedAd != null && (position + 1) % (adInterval + 1) == 0;
    }

    private int toWrapped(int position) {
        // Subtracts the ads that come before the position: with adInterval 3, position 5 has 6 / 4
        // = 1 ad before it and maps to wrapped item 4, while position 2 maps to 2.
        return loadedAd == null ? position : position - (position + 1) / (adInterval + 1);
    }

    @Override
    public int getItemCount() {
        int count = adapter.getItemCount();
        // Adds one ad per full group of adInterval items, including after the last group: with
        // adInterval 3, 6 items give 6 + 2 = 8 rows with ads at 3 and 7, and 5 items give 6 rows.
        return loadedAd == null ? count : count + count / adInterval;
    }

    @Override
    public int getItemViewType(int position) {
        return isAd(position) ? AD_VIEW_TYPE : adapter.getItemViewType(toWrapped(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == AD_VIEW_TYPE) {
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fb_banner_ad_layout, parent, false));
        }
        // Any type other than the ad type is created by the wrapped adapter, whose holders it then
        // binds.
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).bind(loadedAd);
        } else {
            adapter.onBindViewHolder(holder, toWrapped(position));
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View itemView) {
            super(itemView);
        }

        void bind(NativeBannerAd ad) {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // In a staggered grid the ad row is stretched over all columns; a GridLayoutManager
            // gets this from the span lookup instead.
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
            // The same ad object is bound to every ad row, so it is detached from the view it was
            // last registered on before being registered on this one.
            ad.unregisterView();
            RelativeLayout adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);
            // Holders are reused, so the previous AdChoices view is removed before a new one is
            // added.
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(new AdChoicesView(itemView.getContext(), ad, true), 0);
            TextView title = itemView.findViewById(R.id.native_ad_title);
            TextView socialContext = itemView.findViewById(R.id.native_ad_social_context);
            TextView sponsoredLabel = itemView.findViewById(R.id.native_ad_sponsored_label);
            AdIconView iconView = itemView.findViewById(R.id.native_icon_view);
            Button callToAction = itemView.findViewById(R.id.native_ad_call_to_action);
            callToAction.setText(ad.getAdCallToAction());
            // When the ad has no call to action the button is made invisible rather than gone, so
            // the row keeps its size.
            callToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            title.setText(ad.getAdvertiserName());
            socialContext.setText(ad.getAdSocialContext());
            sponsoredLabel.setText(ad.getSponsoredTranslation());
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(title);
            clickableViews.add(callToAction);
            // Only the title and the button are registered as clickable; the icon view is handed
            // over to show the ad's icon.
            ad.registerViewForInteraction(itemView, iconView, clickableViews);
        }
    }

    /** Passes the wrapped adapter's changes on; once an ad shows, positions shift, so it redraws all. */
    class ForwardingObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (loadedAd == null) notifyItemRangeChanged(positionStart, itemCount);
            else notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (loadedAd == null) notifyItemRangeInserted(positionStart, itemCount);
            else notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (loadedAd == null) notifyItemRangeRemoved(positionStart, itemCount);
            else notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // notifyItemMoved covers a single item, so moves of several items, like any change
            // while an ad shows, redraw the whole list.
            if (loadedAd == null && itemCount == 1) notifyItemMoved(fromPosition, toPosition);
            else notifyDataSetChanged();
        }
    }

    public static class Builder {
        final String placementId;
        final RecyclerView.Adapter adapter;
        /**
         * Default interval from AdGate unless adInterval() overrides it.
         */
        int adInterval = AdGate.adInterval;
        GridLayoutManager gridLayoutManager;

        private Builder(String placementId, RecyclerView.Adapter adapter) {
            this.placementId = placementId;
            this.adapter = adapter;
        }

        public static Builder with(String placementId, RecyclerView.Adapter adapter) {
            return new Builder(placementId, adapter);
        }

        public Builder adInterval(int adInterval) {
            this.adInterval = adInterval;
            return this;
        }

        /** Makes ad rows span the whole width of this grid. */
        public Builder gridLayoutManager(GridLayoutManager gridLayoutManager) {
            this.gridLayoutManager = gridLayoutManager;
            return this;
        }

        /**
         * Each call builds a new adapter that registers its own observer on the wrapped adapter
         * and, if a grid was given, replaces that grid's span lookup.
         */
        public NativeAdsAdapter build() {
            return new NativeAdsAdapter(this);
        }
    }
}
