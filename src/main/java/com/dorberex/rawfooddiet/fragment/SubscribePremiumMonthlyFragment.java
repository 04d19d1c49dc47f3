/*
 * Shows the card for the monthly premium subscription. onCreate picks the "test_monthly" entry
 * from the SkuDetails list cached as JSON in the Paper "billing" book and reads the saved
 * language. onCreateView binds the views, formats the price from micros, shows the trial flag and
 * the billing term, and starts loadSystemText. Its Firestore callbacks later fill in the
 * description, the benefit rows and the card image. Taps go to the hosting activity through
 * OnFragmentInteractionListener, which onAttach requires and onDetach clears; onCreate has to run
 * first because onCreateView uses the SKU it found.
 */
package com.dorberex.rawfooddiet.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.SkuDetails;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.adapter.SubscriptionBenefitsListViewAdapter;
import com.dorberex.rawfooddiet.model.system.SystemString;

import io.paperdb.Paper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SubscribePremiumMonthlyFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Views bound in onCreateView and later written by the Firestore callbacks, so they are null
     * until the layout has been inflated.
     */
    private TextView textBillTerm;
    private ImageView cardSub;
    private TextView termText;
    private TextView priceText;
    private TextView textFlagTry;
    private TextView textDescription;
    private SimpleDraweeView cardImage;
    private Button subButton;

    private String mParam1;
    private String mParam2;
    /**
     * The cached entry whose SKU id is "test_monthly"; it stays null when nothing is cached or no
     * entry matches, and the price, trial flag and term then keep their layout state.
     */
    private SkuDetails skuDetails;
    /**
     * Non-null only between onAttach and onDetach.
     */
    private OnFragmentInteractionListener mListener;
    SubscriptionBenefitsListViewAdapter subscriptionBenefitsListViewAdapter;
    /**
     * Starts empty, so the benefits list shows no rows until the Firestore strings arrive.
     */
    private List<String> benefitList = new ArrayList<>();
    /**
     * Names the Firestore subcollection under system/strings; onCreate overwrites this default.
     */
    String language = "en";
    FirebaseFirestore db = FirebaseFirestore.getInstance();

    public SubscribePremiumMonthlyFragment() {
        // Required empty public constructor
    }

    /**
     * Ignores both arguments and always returns the same label.
     */
    static String getTitle(Context context, int position) {
        return "Premium Recipe";
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SubscribePremiumMonthlyFragment.
     */
    public static SubscribePremiumMonthlyFragment newInstance(String param1, String param2) {
        SubscribePremiumMonthlyFragment fragment = new SubscribePremiumMonthlyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The first read only checks for presence. The TypeToken keeps the generic
        // List<SkuDetails> type for Gson. There is no break, so the last matching entry wins.
        if(Paper.book("billing").read("sku-details") != null){
            String skuString = Paper.book("billing").read("sku-details");
            Type type = new TypeToken<List<SkuDetails>>(){}.getType();
            List<SkuDetails> skuDetailsList = new Gson().fromJson(skuString, type);
            for (SkuDetails sku : skuDetailsList){
                if(sku.getSku().equals("test_monthly")){
                    skuDetails = sku;
                }
            }
        }
        // Reads and assigns in one step; a missing value falls back to "en", giving
        // system/strings/en/premium-monthly.
        if((language = Paper.book().read("language")) == null) {
            language = "en";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_subscribe_premium_monthly, container, false);

        priceText = view.findViewById(R.id.price);
        termText = view.findViewById(R.id.term);
        textFlagTry = view.findViewById(R.id.flag_try);
        textBillTerm = view.findViewById(R.id.bill_term);
        subButton = view.findViewById(R.id.SubButton);
        textDescription = view.findViewById(R.id.description);
        cardImage = view.findViewById(R.id.card_image);
        cardSub = view.findViewById(R.id.card_sub);

        ListView listViewBenefits = view.findViewById(R.id.benefits);
        listViewBenefits.setDividerHeight(0);
        listViewBenefits.setDivider(null);
        // The adapter starts over the empty benefitList and is refilled later through resetList.
        subscriptionBenefitsListViewAdapter = new SubscriptionBenefitsListViewAdapter(getContext(), benefitList, "blue");
        listViewBenefits.setAdapter(subscriptionBenefitsListViewAdapter);

        // The button and the card both start the same subscription flow through the host activity.
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSubscribeMonthly();
            }
        });

        cardSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSubscribeMonthly();
            }
        });

        if(skuDetails != null){
            // Builds the price from micros rather than the store's preformatted string: the amount
            // is divided by 1,000,000 and printed with US grouping and two decimals. For example,
            // 4990000 micros with code USD gives "USD 4.99", and 12345670000 gives "USD
            // 12,345.67".
            priceText.setText(skuDetails.getPriceCurrencyCode() + " " + String.format(Locale.US,"%,.2f", skuDetails.getPriceAmountMicros() / 1000000.0));
            // The free-trial flag, hidden by the layout, shows only for a trial. Both null and
            // empty strings count as having no trial.
            if((skuDetails.getFreeTrialPeriod() != null) && !skuDetails.getFreeTrialPeriod().equals("")){
                textFlagTry.setVisibility(View.VISIBLE);
            }
            // Maps the ISO 8601 period to a billing label, for example "P3M" becomes the
            // three-month label. Any period not listed, such as "P2M", leaves the layout's text in
            // place.
            switch (skuDetails.getSubscriptionPeriod()){
                case "P1M":
                    textBillTerm.setText(R.string.text_billed_monthly);
                    break;
                case "P3M":
                    textBillTerm.setText(R.string.text_billed_3_months);
                    break;
                case "P6M":
                    textBillTerm.setText(R.string.text_billed_6_months);
                    break;
                case "P1Y":
                    textBillTerm.setText(R.string.text_billed_annually);
                    break;
                case "P1W":
                    textBillTerm.setText(R.string.text_billed_weekly);
                    break;
            }
        }

        // Called only after every view is bound, because its callbacks write to those views.
        loadSystemText();

        return view;
    }

    private void loadSystemText(){
        // Reads system/strings/{language}/premium-monthly. The callback runs later; a failed task
        // or a missing document leaves the views unchanged. The SystemString text fills the
        // description and array_1 fills the benefit rows.
        db.collection("system").document("strings").collection(language).document("premium-monthly").get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                SystemString systemString =  document.toObject(SystemString.class);
                                textDescription.setText(systemString.getText());
                                // The field gets a fresh copy, while the adapter is refilled
                                // directly from array_1 through resetList.
                                benefitList = new ArrayList<>();
                                benefitList.addAll(systemString.getArray_1());
                                subscriptionBenefitsListViewAdapter.resetList(systemString.getArray_1());
                            }
                        }
                    }
                });

        // The image document holds a "url" field. Passing the old controller lets Fresco reuse it,
        // and FIT_XY stretches the image to the card's bounds.
        db.collection("system-images").document("premium-monthly").get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequest.fromUri(document.getString("url")))
                                        .setOldController(cardImage.getController())
                                        .build();
                                cardImage.setController(controller);
                                cardImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                        }
                    }
                });
    }

    /**
     * Forwards the uri to the host only while attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time rather than later on a
        // tap.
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
        // Dropping the reference keeps the fragment from holding the activity after detachment.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called when the user taps the subscribe button or the card.
         */
        void onSubscribeMonthly();

        void onFragmentInteraction(Uri uri);
    }
}
