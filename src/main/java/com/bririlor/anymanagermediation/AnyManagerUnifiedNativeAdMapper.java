/*
 * Turns an already loaded NativeAd into a UnifiedNativeAdMapper so mediation can render it, with
 * all copying done in the constructor. Text fields, star rating, store, advertiser and price are
 * copied only when non-null; the icon and images are wrapped in the older formats image type,
 * keeping only those with both a drawable and a URI. Click handling and impression recording are
 * left to the SDK, and the overridden tracking methods only delegate to the superclass.
 */
package com.bririlor.anymanagermediation;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AnyManagerUnifiedNativeAdMapper  extends UnifiedNativeAdMapper {
    /**
     * Kept so the icon wrapper can read the icon again each time it is asked.
     */
    private final NativeAd mNativeAd;

    public AnyManagerUnifiedNativeAdMapper(NativeAd nativeAd) {

        mNativeAd = nativeAd;
        if(mNativeAd.getHeadline() != null) {
            setHeadline(mNativeAd.getHeadline());
        }
        if(mNativeAd.getBody() != null) {
            setBody(mNativeAd.getBody());
        }
        if(mNativeAd.getCallToAction() != null) {
            setCallToAction(mNativeAd.getCallToAction());
        }
        if(mNativeAd.getStarRating() != null) {
            setStarRating(mNativeAd.getStarRating());
        }
        if(mNativeAd.getStore() != null) {
            setStore(mNativeAd.getStore());
        }
        // The icon is set only when the ad has one with both a drawable and a URI, and it is read
        // lazily.
        NativeAd.Image icon = mNativeAd.getIcon();
        if(icon != null && icon.getDrawable() != null && icon.getUri() != null) {
        setIcon(new com.google.android.gms.ads.formats.NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                // Re-reads the icon from the source ad on each call; if the icon or its drawable
                // is gone by then, requireNonNull throws NullPointerException.
                return Objects.requireNonNull(Objects.requireNonNull(mNativeAd.getIcon()).getDrawable());
            }
            @Override
            public Uri getUri() {
                return Objects.requireNonNull(Objects.requireNonNull(mNativeAd.getIcon()).getUri());
            }
            @Override
            public double getScale() {
                // No scale is taken from the source ad, so the icon and every image report 0.
                return 0;
            }
        });
        }
        if(mNativeAd.getAdvertiser() != null) {
            setAdvertiser(mNativeAd.getAdvertiser());
        }
         List<com.google.android.gms.ads.formats.NativeAd.Image> images = new ArrayList<>();
        // Images without a drawable or URI are skipped: three images where one lacks a URI give a
        // list of two, and none qualifying gives an empty list.
        for(NativeAd.Image image : nativeAd.getImages()) {
            if(image.getDrawable() != null && image.getUri() != null) {
                images.add(new com.google.android.gms.ads.formats.NativeAd.Image() {
                    @Override
                    public Drawable getDrawable() {
                        return image.getDrawable();
                    }
                    @Override
                    public Uri getUri() {
                        return image.getUri();
                    }
                    @Override
                    public double getScale() {
                        return 0;
                    }
                });
            }
        }
        setImages(images);
        if(mNativeAd.getPrice() != null) {
            setPrice(mNativeAd.getPrice());
        }
        // With both set to false, the SDK records clicks and impressions itself instead of relying
        // on handleClick and recordImpression here.
        setOverrideClickHandling(false);
        setOverrideImpressionRecording(false);
    }

    @Override
    public void recordImpression() {
        super.recordImpression();
    }

    @Override
    public void handleClick(View view) {
        super.handleClick(view);
    }

    /**
     * Delegates unchanged, like the other overrides, so tracking behaves as in the base mapper.
     */
    @Override
    public void trackViews(View containerView, Map<String, View> clickableAssetViews,
                           Map<String, View> nonClickableAssetViews) {
        super.trackViews(containerView, clickableAssetViews, nonClickableAssetViews);
    }

    @Override
    public void untrackView(View view) {
        super.untrackView(view);
    }
}
