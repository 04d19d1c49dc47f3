/*
 * Builds the signed-in user's shopping list with a header row before each category. onCreateView
 * installs an empty adapter and calls loadShoppingList, which chains two Firestore reads. The
 * first reads the category labels for the stored language and passes them to the adapter. The
 * second reads the user's ingredients ordered by category, groups them and hands the result to the
 * adapter in one reset. The adapter field must be set before loadShoppingList runs, because both
 * callbacks write into it.
 */
package com.dorberex.rawfooddiet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.adapter.ShoppingListRecyclerViewAdapter;
import com.dorberex.rawfooddiet.model.ingredients.Ingredient;
import com.dorberex.rawfooddiet.model.ingredients.IngredientCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's shopping list from users-shopping/{uid}/ingredients, sorted by category with
 * a header item before each category. Activities containing this fragment MUST implement the
 * {@link OnListFragmentInteractionListener} interface.
 */
public class ShoppingListFragment extends BaseFragment {

    private OnListFragmentInteractionListener mListener;
    /**
     * Kept as a field so loadShoppingList, which is public, refills this same adapter each time it
     * is called.
     */
    private ShoppingListRecyclerViewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_shoppinglist_list, container, false);
        view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new ShoppingListRecyclerViewAdapter(view.getContext(), new ArrayList<>(), mListener);
        view.setAdapter(adapter);
        // Must come after the adapter assignment, since both callbacks in loadShoppingList use the
        // field.
        loadShoppingList();
        return view;
    }

    /**
     * Loads the category labels first, since the adapter reads them when it binds a header, then
     * the list itself.
     */
    public void loadShoppingList() {
        FirebaseUser fUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user there is no uid to read under, so only a toast is shown and the
        // list keeps its current rows.
        if (fUser == null) {
            onNotLogin();
            return;
        }
        db.collection("ingredients-category-i18n").document("locale").collection(language).get()
                .addOnSuccessListener(categories -> {
                    List<IngredientCategory> categoryList = new ArrayList<>();
                    for (QueryDocumentSnapshot document : categories) {
                        IngredientCategory category = document.toObject(IngredientCategory.class);
                        category.setId(document.getId());
                        categoryList.add(category);
                    }
                    adapter.setCategories(categoryList);
                    // The list read starts inside the category callback, so categories always
                    // reach the adapter before the list. If the category read fails, the list is
                    // never requested.
                    db.collection("users-shopping").document(fUser.getUid()).collection("ingredients")
                            .orderBy("category", Query.Direction.ASCENDING)
                            .get()
                            .addOnSuccessListener(items -> {
                                List<Ingredient> shoppingList = new ArrayList<>();
                                // Starts null so the first ingredient always opens a group. The
                                // one-pass grouping depends on the ascending orderBy placing equal
                                // categories next to each other.
                                String lastCategory = null;
                                for (QueryDocumentSnapshot document : items) {
                                    Ingredient ingredient = document.toObject(Ingredient.class);
                                    ingredient.setId(document.getId());
                                    // Each ingredient's category must be non-null, since equals is
                                    // called on it. Example: categories fruit, fruit, nuts produce
                                    // header(fruit), fruit, fruit, header(nuts), nuts.
                                    if (!ingredient.getCategory().equals(lastCategory)) {
                                        // The header is a bare Ingredient with only is_header and
                                        // category set; its id, label and amount stay null.
                                        Ingredient header = new Ingredient();
                                        header.setIs_header(true);
                                        header.setCategory(ingredient.getCategory());
                                        shoppingList.add(header);
                                        lastCategory = ingredient.getCategory();
                                    }
                                    shoppingList.add(ingredient);
                                }
                                adapter.reset(shoppingList);
                            });
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails at attach time instead of leaving mListener null.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnListFragmentInteractionListener {
        void onShoppingListFragmentInteraction(Ingredient ingredient);

        void onShoppingListToggleItem(Ingredient ingredient);

        void onShoppingListEditItem(Ingredient ingredient);

        void onShoppingListDeleteCategory(String category);
    }
}
