/*
 * Shows the annual subscription offer. onCreate searches the SKU list cached as JSON in the
 * "billing" Paper book, keeps the entry whose id is annual_premium and reads the stored language.
 * onCreateView fills the price, billing term and trial flag from that SKU when it exists. It then
 * starts two independent Firestore reads: the description and benefits from
 * system/strings/{language}/premium-annual, and the card image URL from
 * system-images/premium-annual. Taps on the button and on the card are both forwarded to the host
 * through onSubscribeAnnual.
 */
package com.dorberex.rawfooddiet.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.SkuDetails;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.adapter.SubscriptionBenefitsListViewAdapter;
import com.dorberex.rawfooddiet.model.system.SystemString;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the annual subscription offer ("annual_premium"), in the shape of the monthly one: price,
 * billing term and trial flag from the cached SKU details, description, benefits and card image
 * from Firestore; subscribe taps go to the host activity.
 */
public class SubscribePremiumAnnualFragment extends Fragment {
    /**
     * Argument keys under which newInstance stores its two strings.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Stays null when no SKU list is cached or no entry has the id annual_premium. The price, term
     * and trial views then keep their layout state.
     */
    private SkuDetails skuDetails;
    private OnFragmentInteractionListener mListener;
    /**
     * Replaced in onCreate by the stored language; "en" is used when none is stored.
     */
    String language = "en";
    FirebaseFirestore db = FirebaseFirestore.getInstance();

    public static SubscribePremiumAnnualFragment newInstance(String param1, String param2) {
        SubscribePremiumAnnualFragment fragment = new SubscribePremiumAnnualFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String skuString = Paper.book("billing").read("sku-details");
        if (skuString != null) {
            // The cache holds a JSON array of SkuDetails, and Gson needs the TypeToken to build a
            // List with that element type.
            List<SkuDetails> skuDetailsList = new Gson().fromJson(skuString, new TypeToken<List<SkuDetails>>() {}.getType());
            // There is no break, so if several entries share the id, the last one wins.
            for (SkuDetails sku : skuDetailsList) {
                if (sku.getSku().equals("annual_premium")) {
                    skuDetails = sku;
                }
            }
        }
        language = Paper.book().read("language", "en");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscribe_premium_annual, container, false);
        TextView priceText = view.findViewById(R.id.price);
        TextView textFlagTry = view.findViewById(R.id.flag_try);
        TextView textBillTerm = view.findViewById(R.id.bill_term);
        TextView textDescription = view.findViewById(R.id.description);
        SimpleDraweeView cardImage = view.findViewById(R.id.card_image);
        ListView listViewBenefits = view.findViewById(R.id.benefits);
        listViewBenefits.setDivider(null);
        // Starts empty; resetList fills it once the strings document arrives.
        SubscriptionBenefitsListViewAdapter benefitsAdapter = new SubscriptionBenefitsListViewAdapter(getContext(), new ArrayList<>(), "blue");
        listViewBenefits.setAdapter(benefitsAdapter);

        // Both the button and the whole card start the same purchase call. mListener is set in
        // onAttach and cleared in onDetach.
        view.findViewById(R.id.SubButton).setOnClickListener(v -> mListener.onSubscribeAnnual());
        view.findViewById(R.id.card_sub).setOnClickListener(v -> mListener.onSubscribeAnnual());

        if (skuDetails != null) {
            // The price is in micros, millionths of the currency unit, so it is divided by
            // 1,000,000 and printed in US format with grouping and two decimals. For example,
            // 29990000 micros in USD shows "USD 29.99", and 1234500000 shows "USD 1,234.50".
            priceText.setText(skuDetails.getPriceCurrencyCode() + " " + String.format(Locale.US, "%,.2f", skuDetails.getPriceAmountMicros() / 1000000.0));
            // The trial flag becomes visible only when the SKU has a non-null, non-empty free
            // trial period; otherwise it keeps its layout state.
            if (skuDetails.getFreeTrialPeriod() != null && !skuDetails.getFreeTrialPeriod().equals("")) {
                textFlagTry.setVisibility(View.VISIBLE);
            }
            textBillTerm.setText(R.string.text_billed_annually);
        }

        // If the document is missing or the read fails, the description and benefits keep their
        // layout state.
        db.collection("system").document("strings").collection(language).document("premium-annual").get()
                .addOnSuccessListener(document -> {
                    if (document.exists()) {
                        SystemString systemString = document.toObject(SystemString.class);
                        textDescription.setText(systemString.getText());
                        benefitsAdapter.resetList(systemString.getArray_1());
                    }
                });
        // Runs alongside the strings read. The two callbacks touch different views, so the order
        // in which they finish does not matter.
        db.collection("system-images").document("premium-annual").get()
                .addOnSuccessListener(document -> {
                    if (document.exists()) {
                        // Passing the view's current controller lets Fresco reuse it instead of
                        // building a new one.
                        cardImage.setController(Fresco.newDraweeControllerBuilder()
                                .setImageRequest(ImageRequest.fromUri(document.getString("url")))
                                .setOldController(cardImage.getController())
                                .build());
                        cardImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails at attach time instead of leaving mListener null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onSubscribeAnnual();

        void onFragmentInteraction(Uri uri);
    }
}
