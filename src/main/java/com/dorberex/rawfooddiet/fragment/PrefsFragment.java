/*
 * Shows the signed-in user's profile, with name, photo, gender, BMR, age, height, weight, activity
 * level and a premium flag, and sends card taps to the host activity. onCreateView binds the views
 * and, when Firebase Auth has a current user, calls loadUserData, which uses the user JSON cached
 * in Paper or else fetches users/<uid> from Firestore and caches it before filling the views.
 * loadDataToView shows height and weight in metric or imperial units depending on the stored
 * "measurement" setting. Every call back to the host goes through mListener, which is set on
 * attach and cleared on detach.
 */
package com.dorberex.rawfooddiet.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.gson.Gson;
import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.model.users.User;
import com.dorberex.rawfooddiet.services.HeightConverter;
import com.dorberex.rawfooddiet.services.WeightConverter;

import io.paperdb.Paper;

/**
 * Activities that contain this fragment must implement the
 * {@link PrefsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PrefsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PrefsFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Created with each new view's context and used to show stored height and weight in the chosen
     * display unit.
     */
    private WeightConverter weightConverter;
    private HeightConverter heightConverter;
    TextView textName;
    TextView textBMR;
    TextView textAge;
    TextView textGender;
    TextView textHeight;
    TextView textHeightMeasurement;
    TextView textWeight;
    TextView textWeightMeasurement;
    TextView textActivity;
    MaterialCardView cardProfile;
    MaterialCardView cardSavedRecipes;
    MaterialCardView cardKnowledge;
    MaterialCardView cardCoaches;
    SimpleDraweeView userImage;
    ImageView imageCardKnowledge;
    ImageView imageCardSavedRecipe;
    ImageView imageCardCoaches;
    ImageView premiumFlag;


    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private User user;
    /**
     * Current Firebase Auth user, read again each time the view is built; the displayed name and
     * photo come from it rather than from the profile document.
     */
    private FirebaseUser fUser;


    /**
     * Stores the two strings as arguments under the param keys.
     */
    public static PrefsFragment newInstance(String param1, String param2) {
        PrefsFragment fragment = new PrefsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_prefs, container, false);
        weightConverter = new WeightConverter(view.getContext());
        heightConverter = new HeightConverter(view.getContext());

        textName = view.findViewById(R.id.user_name);
        textBMR = view.findViewById(R.id.user_bmr);
        textAge = view.findViewById(R.id.user_age);
        textGender = view.findViewById(R.id.user_gender);
        textHeight = view.findViewById(R.id.user_height);
        textHeightMeasurement = view.findViewById(R.id.user_height_measurement);
        textWeight = view.findViewById(R.id.user_weight);
        textWeightMeasurement = view.findViewById(R.id.user_weight_measurement);
        textActivity = view.findViewById(R.id.user_activitylevel);
        cardProfile = view.findViewById(R.id.profile_card);
        cardSavedRecipes = view.findViewById(R.id.saved_recipes_card);
        cardKnowledge = view.findViewById(R.id.knowledge_card);
        cardCoaches = view.findViewById(R.id.coaches_card);
        userImage = view.findViewById(R.id.user_image);
        imageCardKnowledge = view.findViewById(R.id.knowledge_card_image);
        imageCardSavedRecipe = view.findViewById(R.id.saved_recipes_card_image);
        imageCardCoaches = view.findViewById(R.id.coaches_card_image);
        premiumFlag = view.findViewById(R.id.premium_flag);

        // Without a signed-in user no profile is loaded; onNotLogin is called instead.
        fUser = FirebaseAuth.getInstance().getCurrentUser();

        if(fUser == null){
            onNotLogin();
        } else {
            loadUserData();
        }

        // The profile card listens on the card itself, while the other three listen on the images
        // inside their cards.
        cardProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onEditProfile();
            }
        });

        imageCardKnowledge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onTouchCardKnowledge();
            }
        });
        imageCardSavedRecipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onTouchCardSavedRecipes();
            }
        });
        imageCardCoaches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onTouchCardCoaches();
            }
        });

        return view;
    }

    /**
     * Cache first: a stored user JSON is parsed and shown at once with no network call; only
     * without it is Firestore queried.
     */
    public void loadUserData(){
        if(Paper.book("user").read("user-data") != null){
            String userJson = Paper.book("user").read("user-data");
            user = new Gson().fromJson(userJson, User.class);
            loadDataToView();
        } else {
            db.collection("users").document(fUser.getUid()).get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    // A screen left before the fetch completes has no view or host to tell.
                    if (!isAdded()) {
                        return;
                    }
                    // A failed fetch is ignored, leaving the fields empty.
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document.exists()) {
                            user = document.toObject(User.class);
                            // Caching the profile makes later calls take the cached path; the
                            // language also goes under "language" in the default book, the key
                            // KnowledgeListFragment reads for its collection name.
                            Paper.book("user").write("user-data", new Gson().toJson(user));
                            if(user.getLanguage() != null){
                                Paper.book().write("language", user.getLanguage());
                            }

                            loadDataToView();
                        } else {
                            // No profile document yet, so the host is told the profile is empty.
                            mListener.onEmptyProfile();
                        }
                    }
                }
            });
        }
    }

    /**
     * Fills the views from user and fUser; loadUserData calls it only after setting user.
     */
    private void loadDataToView() {
        textName.setText(fUser.getDisplayName());
        // Without a BMR only the name is shown and the host is told through onEmptyBMR(false).
        if(user.getBMR() == null){
            mListener.onEmptyBMR(false);
        } else {
            // "m" shows the male label; any other value shows the female label.
            textGender.setText(user.getGender().equals("m") ? getString(R.string.text_male) : getString(R.string.text_female));
            textBMR.setText(String.valueOf(user.getBMR()));
            textAge.setText(String.valueOf(user.getAge()));
            // Any value other than "metric" selects feet and pounds; metric is the default when
            // nothing is stored.
            String savedMeasurement = Paper.book().read("measurement", "metric");
            if(savedMeasurement.equals("metric")) {
                // Each converter gets the user's stored unit, the target unit and the stored
                // value; the result goes through prettyPrint for one decimal.
                textHeight.setText(prettyPrint(heightConverter.Convert(user.getH_measurement(), "cm", user.getHeight())));
                textHeightMeasurement.setText(getString(R.string.lengthunitcm));
                textWeight.setText(prettyPrint(weightConverter.Convert(user.getW_measurement(), "kg", user.getWeight())));
                textWeightMeasurement.setText(getString(R.string.weightunitkg));
            } else {
                textHeight.setText(prettyPrint(heightConverter.Convert(user.getH_measurement(), "ft", user.getHeight())));
                textHeightMeasurement.setText(getString(R.string.lengthunitfeet));
                textWeight.setText(prettyPrint(weightConverter.Convert(user.getW_measurement(), "lb", user.getWeight())));
                textWeightMeasurement.setText(getString(R.string.weightunitlb));
            }
            textActivity.setText(String.valueOf(user.getDaily_exercise_level()));
            if(fUser.getPhotoUrl() != null) {
                userImage.setImageURI(fUser.getPhotoUrl());
            }

            // Only premium users change the flag's visibility; others keep whatever the layout
            // sets.
            if(user.isHas_premium()) {
                premiumFlag.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onButtonPressed(Uri uri) {
        // Forwards the uri only while a host is attached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Rounds to one decimal and drops a zero decimal: 172.04 becomes 1720.4, rounds to 1720, gives
     * 172.0 and prints "172"; 70.26 becomes 702.6, rounds to 703 and prints "70.3".
     */
    public static String prettyPrint(double d) {
        double rounded = (double) Math.round(d * 10) / 10;
        long intVal = (long) rounded;
        // Comparing the rounded value with its truncation tells whether the decimal is zero.
        if (rounded == intVal) {
            return String.format("%d", intVal);
        } else {
            return String.format("%s", rounded);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails with a RuntimeException.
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
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onEmptyProfile();
        void onEditProfile();
        void onTouchCardKnowledge();
        void onTouchCardSavedRecipes();
        void onTouchCardCoaches();
        /**
         * This fragment always passes false.
         */
        void onEmptyBMR(Boolean bmrReady);
        void onSignOut();
    }
}
