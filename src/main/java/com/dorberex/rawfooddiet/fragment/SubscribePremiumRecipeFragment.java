/*
 * Shows a premium-recipe subscription offer. onCreate picks the matching subscription details out
 * of a Paper cache of Gson-serialized SkuDetails and reads the user's language. onCreateView fills
 * in the price, trial flag and billing term from those details, then loadSystemText fetches the
 * localized description, benefit list and card image from Firestore asynchronously. Taps on the
 * button or the card image go to the host activity, which onAttach requires to implement
 * OnFragmentInteractionListener; onDetach clears that listener again. The fragment lifecycle runs
 * onCreate before onCreateView, so skuDetails and language are set before they are read.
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

public class SubscribePremiumRecipeFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private TextView priceText, termText, textFlagTry, textDescription, textBillTerm;
    private Button subButton;
    private ImageView cardSub;
    /**
     * Starts empty so the adapter can be built before the Firestore text arrives; loadSystemText
     * later replaces this field with a new list.
     */
    private List<String> benefitList = new ArrayList<>();
    /**
     * Stays null when the billing cache is empty or has no entry with the expected sku id, and
     * then onCreateView leaves the price and billing views as the layout defines them.
     */
    private SkuDetails skuDetails;
    private SimpleDraweeView cardImage;

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    SubscriptionBenefitsListViewAdapter subscriptionBenefitsListViewAdapter;
    FirebaseFirestore db;
    String language;

    public SubscribePremiumRecipeFragment() {
        // Required empty public constructor
        language = "en";
        // Set in the no-argument constructor, so every instance has it, including one the system
        // recreates without going through newInstance.
        db = FirebaseFirestore.getInstance();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SubscribePremiumRecipeFragment.
     */
    public static SubscribePremiumRecipeFragment newInstance(String param1, String param2) {
        // The parameters travel in the arguments Bundle, so they survive recreation; onCreate
        // reads them back under the same keys.
        SubscribePremiumRecipeFragment fragment = new SubscribePremiumRecipeFragment();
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

        //Load subscription data from book
        if(Paper.book("billing").read("sku-details") != null) {
            String skuDetailsJson = Paper.book("billing").read("sku-details");
            // The cache holds the whole list as one JSON string, and the TypeToken gives Gson the
            // generic List<SkuDetails> type to build.
            Type listType = new TypeToken<List<SkuDetails>>() {
            }.getType();
            List<SkuDetails> skuDetailsList = new Gson().fromJson(skuDetailsJson, listType);
            // If several entries share the sku id, the loop keeps the last one.
            for (SkuDetails detail : skuDetailsList) {
                if (detail.getSku().equals("test_recipe_subscribe")) {
                    skuDetails = detail;
                }
            }
        }
        // Read from the default book; a missing value falls back to "en", and this value also
        // picks the Firestore collection that loadSystemText reads.
        language = Paper.book().read("language");
        if (language ==null){
            language = "en";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_subscribe_premium_recipe, container, false);
        priceText = view.findViewById(R.id.price);
        termText = view.findViewById(R.id.term);
        textFlagTry = view.findViewById(R.id.flag_try);
        textBillTerm= view.findViewById(R.id.bill_term);
        subButton = view.findViewById(R.id.SubButton);
        textDescription = view.findViewById(R.id.description);
        cardImage = view.findViewById(R.id.card_image);
        cardSub = view.findViewById(R.id.card_sub);
        ListView listView = view.findViewById(R.id.benefits);
        // Removing the divider and its height lets the benefit rows sit flush against each other.
        listView.setDividerHeight(0);
        listView.setDivider(null);
        // The adapter gets the still-empty benefitList, and its rows arrive later through
        // resetList in loadSystemText.
        subscriptionBenefitsListViewAdapter = new SubscriptionBenefitsListViewAdapter(getContext(), benefitList,"red");
        listView.setAdapter(subscriptionBenefitsListViewAdapter);
        // The button and the card image both start the same subscribe flow through the host
        // activity.
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSubscribeRecipe();
            }
        });

        cardSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSubscribeRecipe();
            }
        });

        if(skuDetails != null) {
            priceText.setText(skuDetails.getPrice());
            // The trial flag, hidden by the layout, shows only for a trial period that is neither
            // null nor empty.
            if(skuDetails.getFreeTrialPeriod() != null && !skuDetails.getFreeTrialPeriod().equals("")) {
                textFlagTry.setVisibility(View.VISIBLE);
            }
            // Subscription periods are ISO 8601 durations; any period other than these five leaves
            // bill_term with its layout text.
            switch (skuDetails.getSubscriptionPeriod()) {
                case "P1W":
                    textBillTerm.setText("Billed weekly");
                    break;
                case "P1M":
                    textBillTerm.setText("Billed monthly");
                    break;
                case "P3M":
                    textBillTerm.setText("Billed every 3 months");
                    break;
                case "P6M":
                    textBillTerm.setText("Billed every 6 months");
                    break;
                case "P1Y":
                    textBillTerm.setText("Billed annually");
                    break;
            }
        }
        // Runs after all views are bound, because both Firestore callbacks write into them.
        loadSystemText();
        return view;
    }

    private void  loadSystemText() {

        // Reads system/strings/<language>/premium-recipe, for example strings/en/premium-recipe.
        // The two reads run independently and may finish in either order; a failed task or a
        // missing document leaves the views unchanged.
        db.collection("system").document("strings").collection(language).document("premium-recipe")
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                // SystemString supplies the description text and, through
                                // getArray_1, the benefit rows.
                                SystemString system = document.toObject(SystemString.class);
                                textDescription.setText(system.getText());
                                benefitList = new ArrayList<>();
                                benefitList.addAll(system.getArray_1());
                                // The adapter receives the fetched list itself, not the
                                // benefitList built just above.
                                subscriptionBenefitsListViewAdapter.resetList(system.getArray_1());
                            }
                        }
                    }
                });

        //Load image from firestore
        db.collection("system-images").document("premium-recipe")
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                // The document's url field becomes the image request, and
                                // setOldController passes the view's current controller to Fresco
                                // so it can be reused.
                                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequest.fromUri(document.getString("url")))
                                        .setOldController(cardImage.getController())
                                        .build();
                                cardImage.setController(controller);
                                // FIT_XY stretches the image to fill the card bounds without
                                // keeping its aspect ratio.
                                cardImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                        }
                    }

                });
    }

    /**
     * Forwards the Uri only while attached, because mListener is null before onAttach and after
     * onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at once when the host does not implement the listener, since both click handlers
        // call it.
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

    /**
     * Both parameters are ignored and the title is always the same fixed string.
     */
    static String getTitle(Context context, int position) {
        return  "Premium Recipe";
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        /**
         * Called by both the subscribe button and the card image.
         */
        void onSubscribeRecipe();
    }
}
