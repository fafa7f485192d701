/*
 * Shows one advertisement card while a client waits. An ad arrives as a map, is turned into JSON
 * text and parsed with Gson into ClientAd, and that JSON text is kept in the fragment arguments.
 * onCreateView restores ad from those arguments when the instance was rebuilt without it, then
 * inflates the layout and binds the four views. onViewCreated fills the top container with a Glide
 * image or GIF, or with a Lottie animation loaded from a URL, and fills the bottom container with
 * a title, a subtitle and colors. restartAnimation replays a Lottie top from its start.
 */
package com.garmevex.roby.fragments.main.order.clientWaiting;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.garmevex.roby.R;
import com.squareup.moshi.Json;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class ClientWaitingAdFragment extends Fragment {

    @BindView(R.id.client_waiting_ad_item_title)
    TextView clientWaitingAdItemTitle;
    @BindView(R.id.client_waiting_ad_item_description)
    TextView clientWaitingAdItemDescription;
    @BindView(R.id.client_waiting_ad_top_container)
    LinearLayout clientWaitingAdTopContainer;
    @BindView(R.id.client_waiting_ad_bottom_container)
    LinearLayout clientWaitingAdBottomContainer;

    /**
     * Set only when the top part is a Lottie animation; the load callbacks and restartAnimation
     * use it, and for other types it stays null.
     */
    private LottieAnimationView mAnimationView;

    /**
     * Arguments key under which the ad's JSON text is stored and read back.
     */
    private static final String AD_KEY = "ad";

    /**
     * Parsed ad; while it is null, onViewCreated draws nothing.
     */
    private ClientAd ad;

    /**
     * Used when the system recreates the fragment; ad is then rebuilt from the arguments in
     * onCreateView.
     */
    public ClientWaitingAdFragment() {
    }

    /**
     * Turns the map into JSON text and parses it into ClientAd. A null map or a parse failure
     * leaves ad null, and then nothing is drawn. A parsed ad is also kept in the arguments, so
     * that an instance the system recreates through the no-argument constructor shows it again.
     */
    public ClientWaitingAdFragment(LinkedHashMap ad) {
        if (ad != null) {
            JSONObject jsonObject = new JSONObject(ad);
            String adStr = jsonObject.toString();
            try {
                this.ad = new Gson().fromJson(adStr, ClientAd.class);
                Bundle args = new Bundle();
                args.putString(AD_KEY, adStr);
                setArguments(args);
            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.getMessage());
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Only the map constructor sets the field, so a recreated instance starts with ad null and
        // must parse the saved JSON before the view is drawn.
        if (ad == null && getArguments() != null) {
            ad = new Gson().fromJson(getArguments().getString(AD_KEY), ClientAd.class);
        }

        View root = inflater.inflate(R.layout.fragment_client_ad_item, container, false);
        // Binding has to happen here because onViewCreated writes to the bound views right after
        // this returns.
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (ad != null) {
            // The top part is drawn only when the ad also has a bottom section.
            if (ad.bottom != null) {
                if (ad.top != null && ad.top.backgroundColor != null) {
                    // Color.parseColor accepts strings such as "#FF0000" for red, or "#80FF0000"
                    // for the same red at about half opacity.
                    clientWaitingAdTopContainer.setBackgroundColor(Color.parseColor(ad.top.backgroundColor));
                }
                /* Setup top part */
                if (ad.top != null && ad.top.type != null) {
                    // Type matching ignores case, so "GIF" or "Image" also take this branch;
                    // images and GIFs share one ImageView that fills the top container, and any
                    // other type leaves the container empty apart from its background.
                    if (ad.top.type.equalsIgnoreCase(ClientAd.ClientAdType.ClientAdTypeGif.type) || ad.top.type.equalsIgnoreCase(ClientAd.ClientAdType.ClientAdTypeImage.type)) {
                        ImageView view1 = new ImageView(getContext());
                        view1.setScaleType(ImageView.ScaleType.FIT_CENTER);

                        // Spinner shown inside the ImageView until Glide finishes loading the URL.
                        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(getActivity());
                        circularProgressDrawable.setStrokeWidth(5f);
                        circularProgressDrawable.setCenterRadius(30f);
                        circularProgressDrawable.start();

                        Glide.with(getContext())
                                .load(ad.top.url)
                                .placeholder(circularProgressDrawable)
                                .into(view1);
                        clientWaitingAdTopContainer.addView(view1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    } else if (ad.top.type.equalsIgnoreCase(ClientAd.ClientAdType.ClientAdTypeLottie.type)) {
                        // The view is added to the container before the composition arrives, so it
                        // stays blank until one of the two listeners runs.
                        mAnimationView = new LottieAnimationView(getContext());
                        clientWaitingAdTopContainer.addView(mAnimationView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        LottieCompositionFactory.fromUrl(getContext(), ad.top.url)
                                .addListener(new LottieListener<LottieComposition>() {
                                    @Override
                                    public void onResult(LottieComposition result) {
                                        mAnimationView.setComposition(result);
                                        mAnimationView.setProgress(0);
                                        mAnimationView.playAnimation();
                                    }
                                })
                                .addFailureListener(new LottieListener<Throwable>() {
                                    @Override
                                    public void onResult(Throwable result) {
                                        // When the URL cannot be loaded, the bundled asset
                                        // default.json plays instead.
                                        mAnimationView.setAnimation("default.json");
                                        mAnimationView.setProgress(0);
                                        mAnimationView.playAnimation();
                                        Log.e(this.getClass().getName(), "" + result.getMessage());
                                    }
                                });
                    }
                }
                /* Setup bottom part */
                clientWaitingAdItemTitle.setText(ad.bottom.title);
                clientWaitingAdItemDescription.setText(ad.bottom.subtitle);
                // Font and background colors are optional; a null value keeps the color set in the
                // layout.
                if (ad.bottom.titleFontColor != null) {
                    clientWaitingAdItemTitle.setTextColor(Color.parseColor(ad.bottom.titleFontColor));
                }
                if (ad.bottom.subtitleFontColor != null) {
                    clientWaitingAdItemDescription.setTextColor(Color.parseColor(ad.bottom.subtitleFontColor));
                }
                if (ad.bottom.backgroundColor != null) {
                    clientWaitingAdBottomContainer.setBackgroundColor(Color.parseColor(ad.bottom.backgroundColor));
                }
            }
        }
    }

    /**
     * Replays the Lottie top from frame zero; when the top is an image, a GIF or absent, it does
     * nothing.
     */
    public void restartAnimation() {
        if (mAnimationView != null) {
            mAnimationView.setProgress(0);
            mAnimationView.playAnimation();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Gson fills these fields by JSON key name, and a section missing from the JSON stays null.
     */
    public static class ClientAd {

        public Bottom bottom;
        public Top top;

        /**
         * Gson parses Top.type as a plain String, so these constants only supply the strings that
         * onViewCreated compares it with; the Json annotations are read by Moshi.
         */
        public enum ClientAdType {
            @Json(name = "image")
            ClientAdTypeImage("image"),
            @Json(name = "lottie")
            ClientAdTypeLottie("lottie"),
            @Json(name = "gif")
            ClientAdTypeGif("gif");

            private final String type;

            ClientAdType(String type) {
                this.type = type;
            }

            /**
             * Unlike the checks in onViewCreated, this comparison is case-sensitive.
             */
            public boolean equalsName(String otherName) {
                return type.equals(otherName);
            }

            @Override
            public String toString() {
                return this.type;
            }
        }

        public static class Bottom {

            public String title;
            public String subtitle;
            public String titleFontColor;
            public String subtitleFontColor;
            public String backgroundColor;

        }

        public static class Top {

            /**
             * Read from the JSON key androidUrl and used as the source for both Glide and Lottie.
             */
            @SerializedName("androidUrl")
            public String url;
            public String type;
            public String backgroundColor;

        }

    }

}
