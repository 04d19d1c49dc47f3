/*
 * Shows one recipe read from Firestore, lets the user scale its servings, add chosen ingredients
 * to their shopping list, and report the recipe. onCreate takes the recipe id from the arguments
 * and the language from Paper storage. onViewCreated binds the views and starts the recipe read.
 * That read's callback fills the screen and creates the ingredient adapter, and only then starts
 * the ingredient read, whose callback fills that adapter. The serving multiplier is shared by the
 * display, the adapter and the shopping writes. The host activity must implement the nested
 * listener interface, which receives load results and login prompts.
 */
package com.dorberex.rawfooddiet.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.adapter.IngredientListViewAdapter;
import com.dorberex.rawfooddiet.adapter.PreparationListViewAdapter;
import com.dorberex.rawfooddiet.helper.Helper;
import com.dorberex.rawfooddiet.model.Request.IngredientRequest;
import com.dorberex.rawfooddiet.model.ingredients.Ingredient;
import com.dorberex.rawfooddiet.model.preparations.Preparation;
import com.dorberex.rawfooddiet.model.recipes.Recipes;
import com.dorberex.rawfooddiet.model.recipes.RecipesIngredients;
import com.dorberex.rawfooddiet.model.recipes.RecipesReporting;
import com.dorberex.rawfooddiet.services.HeightConverter;
import com.dorberex.rawfooddiet.services.WeightConverter;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RecipeDetailFragment extends Fragment {

    private TextView circleCalText;
    private TextView circleCalperservText;
    private TextView minutesToPrepareText;
    private TextView minutesToCookText;
    private TextView titleText;
    private TextView descriptionText;
    private TextView calorieText;
    private TextView carbohydrateText;
    private TextView proteinText;
    private TextView fatText;
    private TextView servingText;
    private Button servingAddButton;
    private Button servingReduceButton;
    private Button addToShoppingButton;
    private Button reportRecipeButton;
    private ListView ingredientListView;
    private ListView preparationListView;

    /**
     * Host callback, set in onAttach and cleared in onDetach.
     */
    private OnRecipeDetailFragmentInteractionListener mListener;
    private HeightConverter heightConverter;
    private WeightConverter weightConverter;
    /**
     * Replaced by the loaded document; until then it is an empty object.
     */
    private Recipes recipe = new Recipes();
    /**
     * Filled by loadIngredients; the adapter is built over this list and also receives it through
     * addAll once loaded.
     */
    List<RecipesIngredients> ingredientList = new ArrayList<>();
    List<Preparation> preparationList = new ArrayList<>();
    /**
     * Whole-number factor on the base servings, starting at 1; the reduce button never takes it
     * below 1. It scales the shown serving count, the adapter's amounts and every amount written
     * to the shopping list.
     */
    private int serving_multiplier = 1;
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    StorageReference storageRef;
    FirebaseStorage fs;
    FirebaseUser user;
    private Context mContext;
    View rootView;
    IngredientListViewAdapter ingredientListViewAdapter;

    /**
     * Comes from the "id" argument and names the recipe document in both the recipe and ingredient
     * collections.
     */
    private String recipeId;
    /**
     * Used as the locale sub-collection name in every Firestore path here.
     */
    String language = "en";


    public RecipeDetailFragment() {

        fs = FirebaseStorage.getInstance();
        storageRef = fs.getReference();
    }

    /**
     * Sets no arguments, so the caller must attach a Bundle with an "id" string before the
     * fragment is created, or recipeId stays null.
     */
    public static RecipeDetailFragment newInstance() {
        RecipeDetailFragment fragment = new RecipeDetailFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            recipeId = getArguments().getString("id");
        }

        // Paper returns null when no language was ever stored, hence the fallback to "en".
        language = Paper.book().read("language");
        if (language == null) {
            language = "en";
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recipe_detail, container, false);
        // Kept so that getString calls in later async callbacks have a context.
        mContext = container.getContext();


        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The signed-in user is read once here; the shopping and report handlers test this
        // captured value, not the live auth state.
        user = FirebaseAuth.getInstance().getCurrentUser();
        rootView = view;
        weightConverter = new WeightConverter(view.getContext());
        heightConverter = new HeightConverter(view.getContext());
        circleCalText = view.findViewById(R.id.circle_calText);
        circleCalperservText = view.findViewById(R.id.circle_calperservText);
        minutesToPrepareText = view.findViewById(R.id.minutesToPrepareText);
        minutesToCookText = view.findViewById(R.id.minutesToCookText);
        titleText = view.findViewById(R.id.title);
        descriptionText = view.findViewById(R.id.description);
        calorieText = view.findViewById(R.id.calorie);
        carbohydrateText = view.findViewById(R.id.carbohydrate);
        proteinText = view.findViewById(R.id.protein);
        fatText = view.findViewById(R.id.fat);
        servingText = view.findViewById(R.id.servingText);
        servingAddButton = view.findViewById(R.id.servingAdd);
        servingReduceButton = view.findViewById(R.id.servingReduce);
        addToShoppingButton = view.findViewById(R.id.addToShopping);
        reportRecipeButton = view.findViewById(R.id.reportRecipe);
        ingredientListView = view.findViewById(R.id.ingredients_list);
        preparationListView = view.findViewById(R.id.preparations_list);


        loadRecipeDetail(recipeId);
    }


    /**
     * Reads recipes-i18n/locale/{language}/{recipeId} once. When the document exists it is mapped
     * to Recipes and handed to the listener, and then the views are filled. A missing document or
     * a failed read both end in onNoRecipeLoaded.
     */
    public void loadRecipeDetail(String recipeId) {

         db.collection("recipes-i18n").document("locale").collection(language).document(recipeId).get()
                 .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                     @Override
                     public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                         // A screen left before the read completes shows nothing.
                         if (!isAdded()) {
                             return;
                         }
                         if (task.isSuccessful()) {
                             DocumentSnapshot doc = task.getResult();
                             if (doc.exists()) {
                                 recipe = doc.toObject(Recipes.class);
                                 // The id is stored on the object because the report dialog later
                                 // records recipe.getId().
                                 recipe.setId(recipeId);
                                 mListener.onRecipeLoaded(recipe);
                                 loadRecipeDataToView();
                             } else {
                                 mListener.onNoRecipeLoaded();
                             }
                         } else {
                             mListener.onNoRecipeLoaded();
                         }
                     }
                 });

    }

    /**
     * Binds the loaded recipe to the views and wires the buttons. Nutrition figures are stored as
     * totals and shown per serving by dividing by the base servings. For example, 900 calories
     * over 3 servings gives prettyPrint(300.0) = "300". It must run before loadIngredients, which
     * it calls last, because that method's callback uses the adapter created here.
     */
    public void loadRecipeDataToView() {
        circleCalText.setText(
                mContext.getString(R.string.text_calorie_with_serving, recipe.getN_calorie(), recipe.getServings()));
        circleCalperservText.setText(
                mContext.getString(R.string.text_calorie_with_one_serving, prettyPrint(recipe.getN_calorie().doubleValue() / recipe.getServings())));
        minutesToPrepareText.setText(mContext.getString(R.string.text_minutestoprepare, recipe.getPrepare_time()));
        minutesToCookText.setText(mContext.getString(R.string.text_minutestocook, recipe.getCooking_time()));

        titleText.setText(recipe.getTitle());
        descriptionText.setText(recipe.getDescription());
        calorieText.setText(prettyPrint(recipe.getN_calorie().doubleValue() / recipe.getServings()) );
        carbohydrateText.setText(prettyPrint(recipe.getN_carbo().doubleValue() / recipe.getServings()) + "g");
        proteinText.setText(prettyPrint(recipe.getN_protein().doubleValue() / recipe.getServings()) + "g");
        fatText.setText(prettyPrint(recipe.getN_fat().doubleValue() / recipe.getServings()) + "g");
        // Shows base servings times the multiplier, e.g. 4 × 2 shows 8.
        servingText.setText(mContext.getString(R.string.text_servings, recipe.getServings().intValue() * serving_multiplier));

        // ingredients
        ingredientListViewAdapter = new IngredientListViewAdapter(getContext(),ingredientList);
        ingredientListView.setAdapter(ingredientListViewAdapter);
        ingredientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ingredientListViewAdapter.toggleSelected(position);
            }
        });


        servingAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter gets the new multiplier so its shown amounts follow the serving
                // count.
                serving_multiplier += 1;
                servingText.setText(mContext.getString(R.string.text_servings, recipe.getServings().intValue() * serving_multiplier));
                ingredientListViewAdapter.setServing_multiplier(serving_multiplier);
            }
        });

        servingReduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored at 1, which keeps the multiplier at least 1.
                if (serving_multiplier > 1)  {
                    serving_multiplier -= 1;
                    servingText.setText(mContext.getString(R.string.text_servings, recipe.getServings().intValue() * serving_multiplier));
                    ingredientListViewAdapter.setServing_multiplier(serving_multiplier);
                }

            }
        });
        addToShoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a signed-in user the listener is asked to prompt login. With one, an
                // empty selection does nothing.
                if (user != null) {
                    List<RecipesIngredients> recipesIngredients = ingredientListViewAdapter.getSelectedIngredients();
                    if (recipesIngredients.size() > 0) {
                        addIngredientsToShopping(recipesIngredients);

                    }

                } else {
                    mListener.onLoginOnly();
                }

            }
        });
        reportRecipeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user != null) {
                    showInputReportDialog(getContext());
                } else {
                    mListener.onLoginOnly();

                }

            }
        });

        // preparations
        preparationList.clear();
        for (String step: recipe.getSteps()) {
            preparationList.add(new Preparation(step));
        }

        preparationListView.setAdapter(new PreparationListViewAdapter(getContext(),preparationList));

        // Called after the adapter exists, since the ingredient callback calls addAll on it.
        loadIngredients();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time with a
        // RuntimeException.
        if (context instanceof OnRecipeDetailFragmentInteractionListener) {
            mListener = (OnRecipeDetailFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnRecipeDetailFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Rounds half up to one decimal and drops the fraction when the result is whole. For example,
     * 12.34 → round(123.4) = 123 → 12.3 → "12.3", and 299.96 → round(2999.6) = 3000 → 300.0 →
     * "300".
     */
    public static String prettyPrint(double d) {
        // round to one decimal place
        double rounded = Math.round(d * 10.0) / 10.0;
        // The long cast is equal only when there is no fractional part, so whole values print
        // through %d without ".0".
        if (rounded == (long) rounded)
            return String.format("%d", (long) rounded);
        else
            return String.format("%s", rounded);
    }

    /**
     * Reads every document in recipes-ingredients/locale/{language}/{recipeId}/ingredients,
     * replacing the list contents. A failed read leaves the list and adapter as they were.
     */
    private void loadIngredients() {
        db.collection("recipes-ingredients").document("locale").collection(language).document(recipeId).collection("ingredients")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            ingredientList.clear();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                RecipesIngredients ingredients = document.toObject(RecipesIngredients.class);
                                // The document id becomes the ingredient id, which is also used as
                                // the document id in the user's shopping list.
                                ingredients.setId(document.getId());
                                ingredientList.add(ingredients);
                            }
                            ingredientListViewAdapter.addAll(ingredientList);



                        }
                    }
                });

    }

    /**
     * Merges the selected ingredients into users-shopping/{uid}/ingredients. It reads the user's
     * whole shopping collection, then updates the amount of each entry that already exists and
     * creates a document for each one that does not. All writes go into one WriteBatch, which
     * Firestore commits as a single atomic write. The button is hidden while this runs and shown
     * again when the commit finishes or the read fails.
     */
    private void addIngredientsToShopping(final List<RecipesIngredients> recipesIngredients) {

        if (user != null) {
            addToShoppingButton.setVisibility(View.INVISIBLE);
            db.collection("users-shopping").document(user.getUid()).collection("ingredients")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                WriteBatch batch = db.batch();
                                List<Ingredient> cloudIngredients = new ArrayList<>();
                                // Starts with one entry per selected ingredient; every match found
                                // in the cloud list is removed, so it ends holding only the new
                                // ones. For example, selecting A (already stored) and B (not
                                // stored) leaves [B].
                                List<RecipesIngredients> temp = new ArrayList<>();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Ingredient ingredients = document.toObject(Ingredient.class);
                                    ingredients.setId(document.getId());
                                    cloudIngredients.add(ingredients);
                                }

                                for (RecipesIngredients recipesIngredient : recipesIngredients) {
                                    temp.add(new RecipesIngredients(recipesIngredient));
                                    for (Ingredient ingredient: cloudIngredients) {
                                        if(ingredient.getId().equals(recipesIngredient.getId())) {
                                            // The new total is the recipe amount scaled by the
                                            // serving multiplier, in the stored entry's unit, plus
                                            // the amount already stored. For example, 200 × 2 + 150 = 550.
                                            Double newAmount = weightConverter.Convert(Helper.getWeightSymbol(recipesIngredient.getW_measurement()),
                                                    Helper.getWeightSymbol(ingredient.getW_measurement()), recipesIngredient.getAmount() * serving_multiplier) + ingredient.getAmount();
                                            // Updates only the amount field, so the stored label,
                                            // category and unit stay as they are.
                                            batch.update(db.collection("users-shopping").document(user.getUid()).collection("ingredients").document(recipesIngredient.getId()), "amount", newAmount);
                                            Iterator<RecipesIngredients> i = temp.iterator();
                                            while (i.hasNext()) {
                                                // Removes every temp entry with this id, including
                                                // any that share the same id.
                                                if (i.next().getId().equals(recipesIngredient.getId())) i.remove();
                                            }

                                        }
                                    }

                                }
                                // New entries are written in the recipe's own unit with the scaled
                                // amount; for example, 200 g at multiplier 2 stores 400.
                                for (RecipesIngredients recipesIngredient : temp) {
                                    DocumentReference documentReference = db.collection("users-shopping")
                                            .document(user.getUid())
                                            .collection("ingredients")
                                            .document(recipesIngredient.getId());
                                    IngredientRequest ingredientRequest = new IngredientRequest();
                                    ingredientRequest.setAmount(recipesIngredient.getAmount() * serving_multiplier);
                                    ingredientRequest.setCategory(recipesIngredient.getCategory());
                                    ingredientRequest.setLabel(recipesIngredient.getLabel());
                                    ingredientRequest.setW_measurement(recipesIngredient.getW_measurement());
                                    // set writes the whole document at that id.
                                    batch.set(documentReference,ingredientRequest);

                                }


                                batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            // The toast appears only on a successful commit, but
                                            // the button below is restored whatever the outcome.
                                            Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.text_message_success_shopping_add) , Toast.LENGTH_SHORT).show();
                                        }
                                        if(task.isComplete())  {
                                            addToShoppingButton.setVisibility(View.VISIBLE);

                                        }
                                    }
                                });



                            } else {
                                Log.d("ERROR", "Error getting collection: ", task.getException());
                                addToShoppingButton.setVisibility(View.VISIBLE);
                            }
                        }
                    });


        }
    }

    /**
     * The Snackbar is attached to the activity's content view. The empty listener still shows a
     * "dismiss" action, because a Snackbar closes itself when its action is tapped.
     */
    public void showSnackbar(String message) {
        Snackbar.make(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .setAction("dismiss", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    /**
     * Builds a dialog with one radio button per report reason and an optional free-text
     * description, then writes a report document when Send is pressed.
     */
    private void showInputReportDialog(final Context context) {
        View viewInflated = this.getLayoutInflater().inflate(R.layout.dialog_recipereport, null);
        RadioGroup recipe_radio_group_report = viewInflated.findViewById(R.id.radio_group);
        final EditText input = viewInflated.findViewById(R.id.description);

        final String[] recipe_report_array = getResources().getStringArray(R.array.recipe_report_array);
        // Parallel to the label array: entry i holds the integer that becomes radio button i's
        // view id.
        final String[] recipe_report_array_value = getResources().getStringArray(R.array.recipe_report_value_array);

// add radio buttons dynamically
        for (int i = 0; i < recipe_report_array.length; i++) {
            RadioButton radioView = new RadioButton(context);
            // The parsed value becomes the button's id, so getCheckedRadioButtonId returns this
            // value, which is stored as the report flag.
            radioView.setId(Integer.valueOf(recipe_report_array_value[i]));
            radioView.setText(recipe_report_array[i]);
            recipe_radio_group_report.addView(radioView);
        }



        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.AppTheme_AlertDialog);

        builder.setView(viewInflated);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.text_set_value));
        // The null listeners are set here and the Send click is replaced in onShow. A click with
        // no reason chosen can then return without closing the dialog, which the default button
        // handling would do.
        builder.setPositiveButton("Send", null);
        builder.setNegativeButton("Cancel", null);

        final AlertDialog alertDialog = builder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                Button btn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int reportFlag = recipe_radio_group_report.getCheckedRadioButtonId();
                        // no reason selected yet
                        if (reportFlag == View.NO_ID) {
                            return;
                        }
                        // A new random document id is taken from the collection first, and the
                        // reference is built from it.
                        String document_id = db.collection("recipes-reports").document().getId();
                        DocumentReference reportRef = db.collection("recipes-reports").document(document_id);

                        RecipesReporting recipeReporting = new RecipesReporting();
                        recipeReporting.setCreated_at(new Timestamp(new Date()));
                        // The chosen value minus one indexes the label array, so values are taken
                        // to run 1..n in label order. For example, value 2 picks label index 1,
                        // followed by " - " and the typed text.
                        recipeReporting.setDescription(recipe_report_array[reportFlag - 1] + " - " +input.getText());
                        recipeReporting.setLanguage(Paper.book().read("language","en"));
                        recipeReporting.setReport_flag(reportFlag);
                        recipeReporting.setRecipe_id(recipe.getId());
                        recipeReporting.setRecipe_title(recipe.getTitle());
                        // Reporter fields are filled only when a user is signed in.
                        if (user != null) {
                            recipeReporting.setReporter_id(user.getUid());
                            recipeReporting.setReporter_name(user.getDisplayName());
                        }



                        // The write is started and the dialog is closed at once without waiting
                        // for it. The "sent" toast appears only if the write succeeds.
                        reportRef.set(recipeReporting).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Toast.makeText(mContext.getApplicationContext(),"sent",Toast.LENGTH_SHORT).show();
                            }
                        });


                        dialogInterface.dismiss();
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Must be implemented by the host activity. It reports whether a recipe loaded and asks for
     * login when a signed-in action is tapped without a user.
     */
    public interface OnRecipeDetailFragmentInteractionListener {
        void onRecipeLoaded(Recipes recipe);
        void onNoRecipeLoaded();
        void onLoginOnly();
    }
}
