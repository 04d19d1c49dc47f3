/*
 * Robolectric tests for the recipe screens: the paged list with ads and pull to refresh, keeping
 * pages across rotation, premium recipes, and the detail with per-serving nutrition, serving
 * scaling and units. They also cover adding ticked ingredients to the shopping list, reporting a
 * recipe and the saved-recipe list. Tests seed Firestore with merge and drive MainActivity through
 * entry points such as onRecipeDetail and onTouchCardSavedRecipes. scrollToEnd and rows turn lists
 * into plain strings, so order and counts can be compared directly.
 */
package com.dorberex.rawfooddiet;

import static com.dorberex.rawfooddiet.Sandbox.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dorberex.rawfooddiet.fragment.RecipeDetailFragment;
import com.dorberex.rawfooddiet.fragment.SavedRecipeListFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 3 to 7: the recipe list, the detail, shopping from a recipe, reports, saved recipes. */
@RunWith(RobolectricTestRunner.class)
public class RecipesTest {

    @Before
    public void setUp() {
        reset();
    }

    /**
     * Pages the recipe list towards its end. Each pass gives the RecyclerView a fixed 1080×400
     * size, because an unlaid-out list has nothing to scroll, then scrolls far down to ask for the
     * next page and idles for the load. It stops after five passes whatever is left.
     */
    private static List<String> scrollToEnd(MainActivity main) {
        RecyclerView list = screen(main).getView().findViewById(R.id.list);
        for (int i = 0; i < 5; i++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 400);
            list.scrollBy(0, 10000);
            idle();
        }
        // The texts are read from the list as it stands after the last pass.
        return texts(list(list));
    }

    @Test
    public void freeUsersPageThroughFreeRecipesWithAnAdPerFullPage() throws Exception {
        MainActivity main = start();
        List<String> page = texts(list(screen(main).getView()));
        // The filter drops calorie, time and Ad labels, leaving titles and the Sponsored row: a
        // full first page of three recipes followed by one ad.
        assertEquals(Arrays.asList("Spinach wraps", "Zucchini noodles", "Cashew cream dip", "Sponsored"),
                page.stream().filter(t -> !t.contains("kcal") && !t.contains("min") && !t.equals("Ad")).collect(java.util.stream.Collectors.toList()));

        List<String> all = scrollToEnd(main);
        assertTrue(all.containsAll(Arrays.asList("Kale apple salad", "Banana almond smoothie")));
        assertFalse(all.contains("Raw cacao truffles"));
        assertFalse(all.contains("Baked potato"));
        // The second page holds the two remaining free recipes and is not full, so Sponsored
        // appears just once.
        assertEquals(1, Collections.frequency(all, "Sponsored"));

        // Pull to refresh reads the list again from the first page.
        merge("recipes-i18n/locale/en", "r9", "title", "Sunflower pate", "categories", Arrays.asList("raw_food"),
                "is_premium", false, "n_calorie", 300, "n_carbo", 10, "n_fat", 20, "n_protein", 9, "prepare_time", 5,
                "cooking_time", 0, "servings", 1, "steps", Arrays.asList("Blend."));
        SwipeRefreshLayout refresh = screen(main).getView().findViewById(R.id.pullToRefresh);
        // r9 is added after the first load, so finding it first shows that the refresh read the
        // list again from page one.
        pullToRefresh(refresh);
        assertEquals("Sunflower pate", texts(list(screen(main).getView())).get(0));

        RecyclerView list = list(screen(main).getView());
        // Tapping the first row opens its detail with that title in the action bar.
        list.getChildAt(0).performClick();
        assertTrue(screen(main) instanceof RecipeDetailFragment);
        assertEquals("Sunflower pate", main.getSupportActionBar().getTitle());
    }

    @Test
    public void aTurnedRecipeListKeepsItsPageAndGoesOnAfterIt() {
        start();
        List<String> all = scrollToEnd(rotate());
        for (String title : Arrays.asList("Spinach wraps", "Zucchini noodles", "Cashew cream dip", "Kale apple salad", "Banana almond smoothie")) {
            // Each title appears exactly once, so the page kept across rotation was not fetched a
            // second time.
            assertEquals(title, 1, Collections.frequency(all, title));
        }

        // A premium user whose document names no premium types sees the free recipes.
        reset();
        // premium_types is set to null while has_premium stays true.
        merge("users", "local-user", "has_premium", true, "premium_types", null);
        assertTrue(scrollToEnd(start()).containsAll(Arrays.asList("Spinach wraps", "Banana almond smoothie")));
    }

    @Test
    public void premiumRecipeUsersGetPremiumRecipesAndNoAds() {
        // The recipe type with the raw_food category unlocks premium recipes and removes the ad
        // rows.
        merge("users", "local-user", "has_premium", true, "premium_types", Arrays.asList("recipe"),
                "premium_categories", Arrays.asList("raw_food"));
        MainActivity main = start();
        List<String> all = scrollToEnd(main);
        assertTrue(all.containsAll(Arrays.asList("Raw cacao truffles", "Sprouted buckwheat bowl", "Banana almond smoothie")));
        assertFalse(all.contains("Sponsored"));
    }

    /**
     * Opens the detail through the activity with a Recipes holding only an id. Title and body
     * appear on screen after that, so the fragment fetches them by id.
     */
    private static RecipeDetailFragment openRecipe(MainActivity main, String id) {
        main.onRecipeDetail(recipe(id));
        return (RecipeDetailFragment) screen(main);
    }

    private static com.dorberex.rawfooddiet.model.recipes.Recipes recipe(String id) {
        com.dorberex.rawfooddiet.model.recipes.Recipes recipe = new com.dorberex.rawfooddiet.model.recipes.Recipes();
        recipe.setId(id);
        return recipe;
    }

    /**
     * Binds a fresh view for each adapter position, drops empty texts and joins the rest with " |
     * ". A row with no note reads "Banana | 200 gram".
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = texts(list.getAdapter().getView(i, null, list));
            texts.removeIf(String::isEmpty);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    @Test
    public void detailShowsPerServingNutritionScalesServingsAndShowsUnitsInTheUsersSystem() {
        MainActivity main = start();
        View detail = openRecipe(main, "r1").getView();
        assertEquals("Banana almond smoothie", main.getSupportActionBar().getTitle());
        List<String> texts = texts(detail);
        // 800 kcal over 2 servings is 400 per serving, and 120, 20 and 30 g become 60, 10 and 15
        // g.
        assertTrue(texts.containsAll(Arrays.asList("800 kcal for 2 servings", "400 kcal per serving", "400", "60g", "10g", "15g",
                "10 min to prepare", "0 min to cook", "2 servings")));
        ListView ingredients = detail.findViewById(R.id.ingredients_list);
        // Metric: ounces become grams.
        assertEquals(Arrays.asList("Almonds | 56.7 gram", "Banana | 200 gram"), rows(ingredients));

        Button add = detail.findViewById(R.id.servingAdd);
        Button reduce = detail.findViewById(R.id.servingReduce);
        add.performClick();
        assertTrue(texts(detail).contains("4 servings"));
        // One add click goes from 2 to 4 servings, so 56.7 g doubles to 113.4. Two reduce clicks
        // then come back to 2 servings.
        assertEquals("Almonds | 113.4 gram", rows(ingredients).get(0));
        reduce.performClick();
        reduce.performClick();
        assertTrue(texts(detail).contains("2 servings"));
        assertEquals("Banana | 200 gram", rows(ingredients).get(1));

        ListView steps = detail.findViewById(R.id.preparations_list);
        assertEquals(3, steps.getAdapter().getCount());
        // Each step row shows its number, its text and the total count.
        assertEquals("Step 1 | Wash and cut the produce for the banana almond smoothie. | of 3", rows(steps).get(0));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.steps));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The steps dialog holds a pager with one page per step, and findPager digs it out of the
        // dialog's views.
        ViewPager pager = findPager(dialog.getWindow().getDecorView());
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(texts(pager).contains("1 / 3"));

        dialog.dismiss();
        main.onSupportNavigateUp();
        main.onRecipeDetail(recipe("gone"));
        idle();
        assertEquals("This recipe is not available", toast());
        // An id with no recipe gives a toast and pushes nothing onto the back stack.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        // An imperial user's units come from their document at the start: grams become ounces.
        // Per-serving values keep one decimal.
        merge("users", "local-user", "measurement", "imperial");
        // With 3 servings the figures become 800 / 3 = 266.7, 120 / 3 = 40, 20 / 3 = 6.7 and 30 /
        // 3 = 10.
        merge("recipes-i18n/locale/en", "r1", "servings", 3);
        detail = openRecipe(start(), "r1").getView();
        assertTrue(texts(detail).containsAll(Arrays.asList("266.7 kcal per serving", "266.7", "40g", "6.7g", "10g")));
        // 200 g × 0.03527 = 7.05, shown as 7.1 ounce.
        assertEquals("Banana | 7.1 ounce", rows(detail.findViewById(R.id.ingredients_list)).get(1));
    }

    /**
     * Depth-first search of the view tree that returns the first ViewPager it meets, or null if
     * there is none.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPager(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads the stored amount of one entry in the local user's shopping list.
     */
    private static double amount(String id) {
        return doc("users-shopping/local-user/ingredients", id).toObject(com.dorberex.rawfooddiet.model.ingredients.Ingredient.class).getAmount();
    }

    @Test
    public void tickedIngredientsGoToTheShoppingListScaledAndMerged() {
        // Kale on the list is in ounces; the recipe's grams are added in ounces.
        merge("users-shopping/local-user/ingredients", "i-kale", "amount", 2, "w_measurement", "weight-oz");
        MainActivity main = start();
        View detail = openRecipe(main, "r2").getView();
        ListView ingredients = detail.findViewById(R.id.ingredients_list);
        // Each row shows the amount in grams, followed by the note when there is one.
        assertEquals(Arrays.asList("Apple | 150 gram | or pear", "Cashews | 453.6 gram", "Kale | 100 gram | one bunch"), rows(ingredients));
        // Every box starts ticked; tapping the apple row unticks it and its box shows that.
        ingredients.performItemClick(ingredients.getAdapter().getView(0, null, ingredients), 0, 0);
        assertFalse(((android.widget.CheckBox) ingredients.getAdapter().getView(0, null, ingredients).findViewById(R.id.checkBox)).isChecked());
        assertTrue(((android.widget.CheckBox) ingredients.getAdapter().getView(1, null, ingredients).findViewById(R.id.checkBox)).isChecked());
        // Going from 2 to 4 servings doubles each amount before it is added.
        detail.findViewById(R.id.servingAdd).performClick();
        detail.findViewById(R.id.addToShopping).performClick();
        idle();
        assertEquals("Added to your shopping list", toast());
        // Kale: 100 g doubled to 200 g, × 0.03527 = 7.054 oz, added to the 2 oz already listed
        // gives 9.054.
        assertEquals(2 + 0.03527 * 2 * 100, amount("i-kale"), 0.001);
        // The result is 150 rather than a doubled 300, so the unticked apple was not added.
        assertEquals(150, amount("i-apple"), 0.001);
        // The cashews' one unit is doubled by the servings.
        assertEquals(2 * 1, amount("i-cashew"), 0.001);
        assertEquals("Cashews", doc("users-shopping/local-user/ingredients", "i-cashew").getString("label"));

        // An entry deleted elsewhere while the ingredients are added fails the write: no success is shown.
        org.robolectric.shadows.ShadowToast.reset();
        detail.findViewById(R.id.addToShopping).performClick();
        // The delete is issued before idle, so it lands while the add is still running.
        FirebaseFirestore.getInstance().collection("users-shopping/local-user/ingredients").document("i-kale").delete();
        idle();
        assertNull(toast());
        // The add button stays visible after the failed write.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.addToShopping).getVisibility());

        FirebaseAuth.getInstance().signOut();
        detail = openRecipe(main, "r2").getView();
        detail.findViewById(R.id.addToShopping).performClick();
        // Signed out, adding to the list only shows the sign-in toast.
        assertEquals("Please sign in first", toast());
    }

    @Test
    public void aReportNeedsAReasonAndIsStored() {
        MainActivity main = start();
        View detail = openRecipe(main, "r1").getView();
        detail.findViewById(R.id.reportRecipe).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioGroup reasons = dialog.findViewById(R.id.radio_group);
        assertEquals(5, reasons.getChildCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing OK with no reason chosen keeps the dialog open.
        assertTrue(dialog.isShowing());

        // check takes a view id, and the stored description joins the reason's text and the typed
        // note with " - ".
        reasons.check(2);
        ((android.widget.EditText) dialog.findViewById(R.id.description)).setText("fat is higher");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        List<DocumentSnapshot> reports = await(FirebaseFirestore.getInstance().collection("recipes-reports").get()).getDocuments();
        assertEquals(1, reports.size());
        assertEquals("Wrong nutrition values - fat is higher", reports.get(0).getString("description"));
        assertEquals("r1", reports.get(0).getString("recipe_id"));
        // The report records the recipe and the reporting user's id.
        assertEquals("local-user", reports.get(0).getString("reporter_id"));

        // A report sent just before leaving the recipe is stored and told all the same.
        detail = openRecipe(main, "r2").getView();
        detail.findViewById(R.id.reportRecipe).performClick();
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.radio_group)).check(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        leaveAtOnce(main);
        // Both reports are stored even though the detail was left straight after sending.
        assertEquals(2, await(FirebaseFirestore.getInstance().collection("recipes-reports").get()).size());
        assertEquals("sent", toast());

        // A recipe left before it loads shows nothing.
        main.onRecipeDetail(recipe("r2"));
        leaveAtOnce(main);
        assertTrue(texts(screen(main).getView()).contains("Banana almond smoothie"));
    }

    @Test
    public void savedRecipesListTheUsersSavedRecipesAndOpenTheirDetail() throws Exception {
        MainActivity main = start();
        tab(main, R.id.nav_profile);
        screen(main).getView().findViewById(R.id.saved_recipes_card_image).performClick();
        assertTrue(screen(main) instanceof SavedRecipeListFragment);
        RecyclerView list = list(screen(main).getView());
        List<String> texts = texts(list);
        assertTrue(texts.containsAll(Arrays.asList("Banana almond smoothie", "Cashew cream dip")));
        // Exactly the two saved recipes are listed.
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        assertTrue(screen(main) instanceof RecipeDetailFragment);

        // They are shown in the chosen language.
        reset();
        merge("users", "local-user", "language", "de");
        main = start();
        main.onTouchCardSavedRecipes();
        // The German titles follow the user's language field.
        assertTrue(texts(list(screen(main).getView())).containsAll(Arrays.asList("Bananen-Mandel-Smoothie", "Cashew-Creme-Dip")));

        // A signed-in user without a document has none, and a refresh ends at once.
        reset();
        await(FirebaseFirestore.getInstance().collection("users").document("local-user").delete());
        main = start();
        main.onTouchCardSavedRecipes();
        View saved = screen(main).getView();
        // A signed-in user with no document gets an empty list.
        assertEquals(0, list(saved).getAdapter().getItemCount());
        SwipeRefreshLayout refresh = saved.findViewById(R.id.pullToRefresh);
        refresh.setRefreshing(true);
        pullToRefresh(refresh);
        // A refresh started by hand stops at once because there is nothing to load.
        assertFalse(refresh.isRefreshing());
    }
}
