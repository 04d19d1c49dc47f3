/*
 * Shows the card for a one-time lifetime premium purchase. onCreate picks the "lifetime_premium"
 * entry from the SkuDetails list cached as JSON in the Paper "billing" book and reads the saved
 * language. onCreateView binds the views, shows that entry's price and starts loadSystemText,
 * whose Firestore callbacks later fill in the description, the benefit rows and the card image.
 * Taps on the button or the card reach the hosting activity through OnFragmentInteractionListener,
 * which onAttach requires and onDetach clears. onCreate runs before onCreateView, which relies on
 * the SKU and language it sets.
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

public class SubscribePremiumLifetimeFragment extends Fragment {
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
     * The cached entry whose SKU id is "lifetime_premium"; it stays null when nothing is cached or
     * no entry matches.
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
     * Names the Firestore subcollection under system/strings that loadSystemText reads; onCreate
     * overwrites this default.
     */
    String language = "en";
    FirebaseFirestore db = FirebaseFirestore.getInstance();

    public SubscribePremiumLifetimeFragment() {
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
     * @return A new instance of fragment SubscribePremiumLifetimeFragment.
     */
    public static SubscribePremiumLifetimeFragment newInstance(String param1, String param2) {
        SubscribePremiumLifetimeFragment fragment = new SubscribePremiumLifetimeFragment();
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
        // The first read only checks for presence. The stored value is a JSON string, and the
        // TypeToken carries the generic List<SkuDetails> type that erasure would otherwise lose.
        // The loop does not break, so if two entries share the id, the later one wins.
        if(Paper.book("billing").read("sku-details") != null){
            String skuString = Paper.book("billing").read("sku-details");
            Type type = new TypeToken<List<SkuDetails>>(){}.getType();
            List<SkuDetails> skuDetailsList = new Gson().fromJson(skuString, type);
            for (SkuDetails sku : skuDetailsList){
                if(sku.getSku().equals("lifetime_premium")){
                    skuDetails = sku;
                }
            }
        }
        // Reads and assigns in one step; a missing value falls back to "en", so with no saved
        // language the text comes from system/strings/en/premium-lifetime.
        if((language = Paper.book().read("language")) == null) {
            language = "en";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_subscribe_premium_lifetime, container, false);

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

        // The button and the whole card both start the same purchase through the host activity.
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onPurchaseLifetime();
            }
        });
        subButton.setText(R.string.text_button_buy_now);

        cardSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onPurchaseLifetime();
            }
        });

        // With no cached SKU, the price and billing-term views keep the layout's text.
        if(skuDetails != null){
            priceText.setText(skuDetails.getPrice());
            textBillTerm.setText(getString(R.string.text_apply_lifetime));
        }

        // Called only after every view is bound, because its callbacks write to those views.
        loadSystemText();

        return view;
    }

    private void loadSystemText(){
        // Reads system/strings/{language}/premium-lifetime. The callback runs later; a failed task
        // or a missing document leaves the description and benefits unchanged. The document maps
        // to SystemString: its text fills the description and array_1 fills the benefit rows.
        db.collection("system").document("strings").collection(language).document("premium-lifetime").get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                SystemString systemString =  document.toObject(SystemString.class);
                                textDescription.setText(systemString.getText());
                                benefitList = new ArrayList<>();
                                benefitList.addAll(systemString.getArray_1());
                                subscriptionBenefitsListViewAdapter.resetList(systemString.getArray_1());
                            }
                        }
                    }
                });

        // The image document holds a "url" field. Passing the old controller lets Fresco reuse it
        // instead of starting fresh, and FIT_XY stretches the image to the card's bounds.
        db.collection("system-images").document("premium-lifetime").get()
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
         * Called when the user taps the buy button or the card.
         */
        void onPurchaseLifetime();

        void onFragmentInteraction(Uri uri);
    }
}
