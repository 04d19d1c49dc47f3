/*
 * Builds the raw-food daily screen: it shows today's date, the nutrition of the user's newest
 * daily raw-food recipe, and one random tip card. onCreateView binds the views and then starts
 * three separate loads in order: the user profile (from the Paper cache or Firestore), the latest
 * daily-recipe entry, and up to fifteen localized tips. When no daily entry exists, the fragment
 * asks a callable cloud function to create one and then reloads, and the tried flag limits this to
 * one attempt. The recipe callback reads the user field for BMR, and every Firestore path uses the
 * db and language fields inherited from the base fragment. Clicks and the missing-BMR notice reach
 * the host activity through OnFragmentInteractionListener, which is held from attach to detach.
 */
package com.dorberex.rawfooddiet.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.progresviews.ProgressWheel;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.gson.Gson;
import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.helper.Helper;
import com.dorberex.rawfooddiet.model.knowledge.Knowledge;
import com.dorberex.rawfooddiet.model.knowledge.PremiumKnowledge;
import com.dorberex.rawfooddiet.model.recipes.DailyRecipes;
import com.dorberex.rawfooddiet.model.recipes.Recipes;
import com.dorberex.rawfooddiet.model.users.User;

import io.paperdb.Paper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class DailyRecipeFragment extends BaseFragment {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public DailyRecipeFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both strings into the arguments Bundle instead of fields, so the system can restore
     * them when it recreates the fragment; onCreate copies them into mParam1 and mParam2.
     */
    public static DailyRecipeFragment newInstance(String param1, String param2) {
        DailyRecipeFragment fragment = new DailyRecipeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor instead of
        // newInstance, and in that case both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    TextView todayDateText;
    TextView recipeTitleText;
    TextView carbText;
    TextView proteinText;
    TextView fatText;
    ProgressWheel progressWheel;
    MaterialButton historyButton;
    MaterialButton detailButton;
    private FirebaseFunctions mFunctions;

    // Tips
    MaterialCardView tipsCard;
    TextView tipsItemTitle;
    TextView tipsItemSubtitle;
    TextView tipsContent;
    SimpleDraweeView tips_item_image;

    /**
     * Starts as an empty Recipes and is replaced once the localized recipe document loads. The
     * detail button gets its listener only after that replacement, so it never passes this empty
     * instance.
     */
    Recipes todayRecipe = new Recipes();

    /**
     * Set just before the cloud function is called. Once it is true, an empty daily-recipe result
     * takes the display branch and shows nothing instead of calling the function again, so an
     * empty result cannot loop forever.
     */
    boolean tried = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Assigned before loadTodayDailyRecipe runs, because an empty daily-recipe result calls
        // manualCreateDailyRecipeForUser, which uses mFunctions.
        mFunctions = FirebaseFunctions.getInstance();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_daily_recipe, container, false);

        todayDateText = view.findViewById(R.id.today_date);
        recipeTitleText = view.findViewById(R.id.recipe_title);
        carbText = view.findViewById(R.id.carb);
        proteinText = view.findViewById(R.id.protein);
        fatText = view.findViewById(R.id.fat);
        progressWheel = view.findViewById(R.id.wheelprogress);
        detailButton = view.findViewById(R.id.detailButton);
        historyButton = view.findViewById(R.id.historyButton);

        tipsCard = view.findViewById(R.id.tips_card) ;
        tips_item_image = view.findViewById(R.id.tips_item_image);
        tipsItemTitle = view.findViewById(R.id.tips_item_title);
        tipsItemSubtitle = view.findViewById(R.id.tips_item_subtitle);
        tipsContent = view.findViewById(R.id.tips_content);

        // Full weekday name, two-digit day and full month name, written in the locale built from
        // the inherited language code.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMMM", new Locale(language));
        todayDateText.setText(sdf.format(new Date()));

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onHistoryDailyRecipe();
            }
        });

        // loadUserData runs first so that, on a cache hit, user is already set when the recipe
        // callback reads its BMR. On a cache miss, user is filled in asynchronously, and the two
        // Firestore reads may finish in either order.
        loadUserData();
        loadTodayDailyRecipe();
        loadKnowledgeTips();

        return view;
    }

    /**
     * Forwards the Uri to the host only while a listener is attached. After onDetach the listener
     * is null and the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Fills the inherited user field from the JSON cached in the Paper book "user" under
     * "user-data". Only when that cache is empty does it read users/{uid} from Firestore. When no
     * one is signed in and nothing is cached, user is left unchanged.
     */
    public void loadUserData() {
        if (Paper.book("user").read("user-data") != null) {
            String userDataJson = Paper.book("user").read("user-data");
            user = new Gson().fromJson(userDataJson, User.class);
        } else {
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser != null) {
                // The profile document is keyed by the signed-in user's uid.
                DocumentReference docRef = db.collection("users").document(firebaseUser.getUid());
                docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists() == true) {
                                user = document.toObject(User.class);
                                // Caching the profile as JSON makes later calls take the
                                // synchronous branch above instead of reading Firestore again.
                                Paper.book("user").write("user-data", new Gson().toJson(user));
                                if (user.getLanguage() != null) {
                                    // Only a non-null language is written to the default book, so
                                    // a stored language is never replaced by null.
                                    Paper.book().write("language", user.getLanguage());
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads the newest raw_food entry under users-premium-recipe/{uid}/daily-recipes, takes its
     * first recipe id, and loads that recipe from the localized recipes-i18n collection to fill
     * the title, calorie wheel and macro texts. Nothing happens when no user is signed in.
     */
    public void loadTodayDailyRecipe() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            // Ordering by created_at descending with limit 1 returns only the most recent entry,
            // so the loop below runs at most once.
            Query query = db.collection("users-premium-recipe")
                    .document(firebaseUser.getUid())
                    .collection("daily-recipes")
                    .whereEqualTo("category","raw_food")
                    .orderBy("created_at", Query.Direction.DESCENDING)
                    .limit(1);
            query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                 @Override
                                                 public void onComplete(@NonNull Task<QuerySnapshot> recipesTask) {
                                                     // A failed query has no result to read, and the
                                                     // screen stays without a recipe.
                                                     if (!recipesTask.isSuccessful()) {
                                                         return;
                                                     }
                                                     // Example: on the first call with no entries, size
                                                     // is 0 and tried is false, so the else branch
                                                     // creates one and calls this method again. On that
                                                     // second call tried is true, so an empty result
                                                     // comes here and the loop simply runs zero times.
                                                     if (recipesTask.getResult().size() > 0 || tried == true) {
                                                         for (QueryDocumentSnapshot document: recipesTask.getResult()) {
                                                             DailyRecipes dailyRecipe = document.toObject(DailyRecipes.class);
                                                             dailyRecipe.setId(document.getId());
                                                             // An entry with an empty recipes list shows nothing;
                                                             // only the first recipe id of a non-empty list is
                                                             // used.
                                                             if (dailyRecipe.getRecipes().size() > 0) {
                                                                 String recipeId = dailyRecipe.getRecipes().get(0);
                                                                 // Recipe texts are stored per language at
                                                                 // recipes-i18n/locale/{language}/{recipeId}, so the
                                                                 // same id resolves to the user's language.
                                                                 DocumentReference docRef = db
                                                                         .collection("recipes-i18n")
                                                                         .document("locale")
                                                                         .collection(language)
                                                                         .document(recipeId);
                                                                 docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                                                     @Override
                                                                     public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                                                         if (task.isSuccessful()) {
                                                                             DocumentSnapshot doc = task.getResult();
                                                                             if (doc.exists() == true) {
                                                                                 todayRecipe = doc.toObject(Recipes.class);
                                                                                 todayRecipe.setId(recipeId);
                                                                                 recipeTitleText.setText(todayRecipe.getTitle());

                                                                                 // All values shown are per serving. With n_calorie
                                                                                 // 600 and servings 2, the wheel reads "300 kcal" (as
                                                                                 // formatted by Helper.prettyPrint) next to "of {BMR}
                                                                                 // kcal".
                                                                                 if (user.getBMR() != null) {
                                                                                     progressWheel.setStepCountText(
                                                                                             Helper.prettyPrint(
                                                                                                     (todayRecipe.getN_calorie().doubleValue() / todayRecipe.getServings()))
                                                                                             + " kcal");
                                                                                     progressWheel.setDefText("of " + user.getBMR() + " kcal");

                                                                                     // The per-serving calories are taken as a percent of
                                                                                     // BMR and then multiplied by 3.6. Example: 300 /
                                                                                     // 1500 = 0.2, times 100 gives 20, times 3.6 gives
                                                                                     // 72, which rounds to 72 and is passed to
                                                                                     // setPercentage.
                                                                                     double percentage = (todayRecipe.getN_calorie().doubleValue() / todayRecipe.getServings()) / user.getBMR().doubleValue() * 100 * 3.6;
                                                                                     percentage = Math.round(percentage);
                                                                                     progressWheel.setPercentage((int) percentage);
                                                                                 } else {
                                                                                     // Without a BMR the wheel keeps its layout defaults,
                                                                                     // and the host is told so it can react; this is
                                                                                     // skipped when the fragment is detached.
                                                                                     if (mListener != null) {
                                                                                         mListener.onEmptyBMR(true);
                                                                                     }
                                                                                 }

                                                                                 // Each macro is divided by servings in the same way:
                                                                                 // for example, n_carbo 40 with servings 2 gives 20,
                                                                                 // shown as the prettyPrint text followed by "g".
                                                                                 carbText.setText(
                                                                                         Helper.prettyPrint(
                                                                                                 todayRecipe.getN_carbo().doubleValue() /
                                                                                                         todayRecipe.getServings())
                                                                                                 + "g");

                                                                                 proteinText.setText(
                                                                                         Helper.prettyPrint(
                                                                                                 todayRecipe.getN_protein().doubleValue() /
                                                                                                         todayRecipe.getServings())
                                                                                                 + "g");

                                                                                 fatText.setText(
                                                                                         Helper.prettyPrint(
                                                                                                 todayRecipe.getN_fat().doubleValue() /
                                                                                                         todayRecipe.getServings())
                                                                                                 + "g");

                                                                                 // Set only after a recipe has loaded, so before
                                                                                 // that, pressing the detail button does nothing from
                                                                                 // this fragment.
                                                                                 detailButton.setOnClickListener(new View.OnClickListener() {
                                                                                     @Override
                                                                                     public void onClick(View v) {
                                                                                         mListener.onRecipeDetail(todayRecipe);
                                                                                     }
                                                                                 });

                                                                             }
                                                                         }
                                                                     }
                                                                 });
                                                             }
                                                         }
                                                     } else {
                                                         // Must be set before the asynchronous call, so the
                                                         // reload started from its callback sees it.
                                                         tried = true;
                                                         manualCreateDailyRecipeForUser().addOnCompleteListener(new OnCompleteListener<String>() {
                                                                 @Override
                                                                 public void onComplete(@NonNull Task<String> task) {
                                                                     if (task.isSuccessful()) {
                                                                         // Reloads only on success; if the function fails,
                                                                         // the screen stays without a recipe and no further
                                                                         // attempt is made.
                                                                         loadTodayDailyRecipe();
                                                                     }
                                                                 }
                                                             }
                                                         );
                                                     }
                                                 }
                                             }
            );
        }
    }

    /**
     * Fetches up to 15 documents in the language's knowledge-i18n collection that have category
     * "tips" and list "raw_food" in app_categories, and shows one of them at random in the tips
     * card. If the query fails, the card's visibility is left as it was.
     */
    public void loadKnowledgeTips(){
        Query query = db.collection("knowledge-i18n")
                .document("locale")
                .collection(language)
                .whereEqualTo("category","tips")
                .whereArrayContains("app_categories","raw_food")
                .limit(15);

        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // Built fresh in each callback, so a repeated load never mixes in tips from an
                // earlier result.
                List<PremiumKnowledge> premiumKnowledges = new ArrayList<>();

                if (task.isSuccessful()) {
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        // Each Knowledge is copied field by field into a PremiumKnowledge, the
                        // type the host's onKnowledgeListInteraction expects.
                        Knowledge knowledge = document.toObject(Knowledge.class);
                        knowledge.setId(document.getId());
                        PremiumKnowledge premiumKnowledge = new PremiumKnowledge();
                        premiumKnowledge.setId(knowledge.getId());
                        premiumKnowledge.setContent(knowledge.getContent());
                        premiumKnowledge.setTitle(knowledge.getTitle());
                        premiumKnowledge.setCategory(knowledge.getCategory());
                        premiumKnowledge.setCategories(knowledge.getCategories());
                        premiumKnowledge.setImage(knowledge.getImage());
                        premiumKnowledges.add(premiumKnowledge);
                    }
                    // With at least one tip the card is shown; with none it is hidden, so an empty
                    // card never appears.
                    if (premiumKnowledges.size() > 0) {
                        tipsCard.setVisibility(View.VISIBLE);

                        Random rand = new Random();
                        // nextInt(size) returns 0 to size-1; with 15 tips any index from 0 to 14
                        // can be chosen, and the size>0 check above keeps nextInt from getting 0.
                        final PremiumKnowledge selectedKnowledge = premiumKnowledges.get(rand.nextInt(premiumKnowledges.size()));

                        tipsItemTitle.setText(selectedKnowledge.getTitle());
                        tipsContent.setText(selectedKnowledge.getContent());
                        tipsItemSubtitle.setText(selectedKnowledge.getCategory());
                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(ImageRequest.fromUri(selectedKnowledge.getImage()))
                                .setOldController(tips_item_image.getController())
                                .build();
                        tips_item_image.setController(controller);

                        tipsCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mListener != null) {
                                    // The image view is passed along with the tip so the host can
                                    // use it when handling the tap.
                                    mListener.onKnowledgeListInteraction(selectedKnowledge, tips_item_image);
                                }
                            }
                        });
                    } else {
                        tipsCard.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Calls the manualCreateDailyRecipeForUser HTTPS callable with app_category "raw_food" and the
     * current uid, and maps the result to its data cast to String. If the call fails, the
     * continuation's getResult throws, so the returned task fails and the caller does not reload.
     */
    private Task<String> manualCreateDailyRecipeForUser() {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("app_category", "raw_food");
        FirebaseUser firebaseUser = FirebaseAuth
                .getInstance()
                .getCurrentUser();
        if (firebaseUser != null) {
            // When no one is signed in, the request carries only app_category.
            data.put("uid", firebaseUser.getUid());
        }

        return mFunctions
                .getHttpsCallable("manualCreateDailyRecipeForUser")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        return (String) task.getResult().getData();
                    }
                });
    }

    /**
     * The host activity, set in onAttach and cleared in onDetach. Callbacks that check it for null
     * do nothing once the fragment is detached.
     */
    private OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the listener, so every later callback can
        // rely on the interface being present while the fragment is attached.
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
        // Cleared so the fragment holds no reference to the activity after detach, and guarded
        // callbacks stop forwarding.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
        /**
         * Called with true when the loaded user has no BMR, so the calorie wheel could not be
         * filled.
         */
        void onEmptyBMR(Boolean isEmpty);
        /**
         * Receives the recipe shown on screen when the detail button is pressed.
         */
        void onRecipeDetail(Recipes recipes);
        /**
         * Called when the history button is pressed.
         */
        void onHistoryDailyRecipe();

        /**
         * Receives the tapped tip and the image view it is shown in.
         */
        void onKnowledgeListInteraction(PremiumKnowledge item, View image);
    }
}
