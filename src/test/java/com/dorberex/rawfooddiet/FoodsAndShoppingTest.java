/*
 * Robolectric tests for the foods list and the shopping list, driven through Sandbox helpers. They
 * tap rows, the toolbar search and sort items, and the edit and delete controls. Each result is
 * checked twice: in the texts the RecyclerView shows, and in the ingredient documents under
 * users-shopping/local-user/ingredients, read back as Ingredient objects. Amounts are kept in the
 * entry's own unit: grams for "weight-g", ounces for the almond entry. They are shown in grams or
 * ounces, following the measurement field of the user document.
 */
package com.dorberex.rawfooddiet;

import static com.dorberex.rawfooddiet.Sandbox.*;
import static org.junit.Assert.*;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorberex.rawfooddiet.model.ingredients.Ingredient;
import com.google.firebase.auth.FirebaseAuth;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Jobs 8 to 11: foods, adding a food, the shopping list and its actions. */
@RunWith(RobolectricTestRunner.class)
public class FoodsAndShoppingTest {

    @Before
    public void setUp() {
        reset();
    }

    private static Ingredient stored(String id) {
        // Reads a stored shopping entry by its document id and maps it to Ingredient.
        // stored("i-apple") is the Apple entry.
        return doc("users-shopping/local-user/ingredients", id).toObject(Ingredient.class);
    }

    @Test
    public void foodsShowUnderCategoryLabelsWithColouredWarningsAndReachSearchAndSort() {
        MainActivity main = start();
        tab(main, R.id.nav_foods);
        RecyclerView list = list(screen(main).getView());
        // Rows go category label, food name, warning. Durian has no rating and shows "Not rated"
        // in place of a warning.
        assertEquals(Arrays.asList("Fruits", "Apple", "Alkaline-forming", "Banana", "Alkaline-forming", "Durian", "Not rated",
                "Leafy greens", "Kale", "Alkaline-forming", "Spinach", "Alkaline-forming",
                "Nuts and seeds", "Almonds", "Good acid-forming", "Cashews", "Bad acid-forming"), texts(list));
        // Colours pair by index with the foods: Banana (alkaline-forming) green, Durian grey,
        // Almonds (good acid-forming) yellow, Cashews (bad acid-forming) red.
        int[] colours = {R.color.colorActionGreen, R.color.colorGreyPrimary, R.color.colorActionYellow, R.color.colorActionRed};
        String[] foods = {"Banana", "Durian", "Almonds", "Cashews"};
        for (int i = 0; i < foods.length; i++) {
            TextView warning = row(list, foods[i]).findViewById(R.id.item_subtitle);
            assertEquals(main.getColor(colours[i]), warning.getCurrentTextColor());
        }

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The search item is expanded before its SearchView is read. setQuery with true submits
        // "kale" as if the user pressed enter.
        toolbar.getMenu().findItem(R.id.search).expandActionView();
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("kale", true);
        idle();
        // Only the category holding a match stays, with its label.
        assertEquals(Arrays.asList("Leafy greens", "Kale", "Alkaline-forming"), texts(list(screen(main).getView())));

        // Collapsing the search restores the full list before A-Z is applied. The A-Z list has a
        // letter row before each initial instead of category labels.
        toolbar.getMenu().findItem(R.id.search).collapseActionView();
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.sort_az));
        idle();
        List<String> azOrder = Arrays.asList("A", "Almonds", "Apple", "B", "Banana", "C", "Cashews", "D", "Durian", "K", "Kale", "S", "Spinach");
        assertEquals(azOrder, names(main));

        // A Foods tab shown anew starts with no search, in category order: A-Z reorders at once.
        tab(main, R.id.nav_shopping);
        tab(main, R.id.nav_foods);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("kale", true);
        idle();
        tab(main, R.id.nav_shopping);
        tab(main, R.id.nav_foods);
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.sort_az));
        idle();
        assertEquals(azOrder, names(main));
    }

    @Test
    public void aTurnedFoodsListKeepsItsPageAndGoesOnAfterIt() {
        for (int i = 10; i < 30; i++) {
            // Twenty more raw_food vegetables, "Zucchini 10" to "Zucchini 29", make the English
            // foods list much longer than the six seeded names.
            merge("ingredients-i18n/locale/en", "i-z" + i, "name", "zucchini " + i, "label", "Zucchini " + i, "category", "vegetables",
                    "app_categories", Arrays.asList("raw_food"), "diet_warning", java.util.Collections.singletonMap("raw_food", "raw-alkaline-forming"));
        }
        tab(start(), R.id.nav_foods);
        List<String> names = names(rotate());
        // After the turn, Banana must appear exactly once, so the loaded rows are not repeated.
        // The list must also still reach "Zucchini 29".
        assertEquals(1, java.util.Collections.frequency(names, "Banana"));
        assertTrue(names.contains("Zucchini 29"));
    }

    private static List<String> names(MainActivity main) {
        // Any text with a hyphen is dropped along with "Not rated", which strips the warnings
        // ("Alkaline-forming", "Good acid-forming") but keeps names and A-Z letter rows. A food
        // name with a hyphen would be dropped as well.
        return texts(list(screen(main).getView())).stream().filter(t -> !t.contains("-") && !t.equals("Not rated"))
                .collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void aFoodIsAddedToTheShoppingListOrItsAmountGrows() {
        MainActivity main = start();
        tab(main, R.id.nav_foods);
        RecyclerView list = list(screen(main).getView());
        // The add icon creates a new entry for Banana with 100 of "weight-g", taking the food's
        // label and category.
        row(list, "Banana").findViewById(R.id.item_addImage).performClick();
        idle();
        assertEquals("Banana added to your shopping list", toast());
        Ingredient banana = stored("i-banana");
        assertEquals("Banana", banana.getLabel());
        assertEquals("fruits", banana.getCategory());
        assertEquals(100, banana.getAmount(), 0.001);
        assertEquals("weight-g", banana.getW_measurement());

        // A tap on the whole card also adds. Apple already holds 150 g, so 100 g more gives 250.
        row(list, "Apple").findViewById(R.id.ingredient_card).performClick();
        idle();
        assertEquals(150 + 100, stored("i-apple").getAmount(), 0.001);
        // The food's grams are added to the entry's ounces in ounces.
        row(list, "Almonds").findViewById(R.id.item_addImage).performClick();
        idle();
        // The almond entry holds 2 oz. 100 g times 0.03527 is 3.527 oz, so 5.527 is stored.
        assertEquals(2 + 0.03527 * 100, stored("i-almond").getAmount(), 0.001);

        // Once signed out, the add icon only shows a toast asking for sign-in.
        FirebaseAuth.getInstance().signOut();
        row(list, "Kale").findViewById(R.id.item_addImage).performClick();
        assertEquals("Please sign in first", toast());
    }

    @Test
    public void shoppingListGroupsItsEntriesAndShowsAmountsInTheUsersUnits() {
        MainActivity main = start();
        tab(main, R.id.nav_shopping);
        RecyclerView list = list(screen(main).getView());
        // Each category label is followed by name and amount rows. Almonds' 2 oz show as 56.7 gram
        // (2 × 28.35 = 56.7).
        assertEquals(Arrays.asList("Fruits", "Apple", "150 gram", "Leafy greens", "Kale", "100 gram", "Nuts and seeds", "Almonds", "56.7 gram"),
                texts(list));
        TextView kale = row(list, "Kale").findViewById(R.id.first_line);
        // Kale's name must be drawn struck through.
        assertTrue((kale.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        // With imperial set on the user document, 150 g shows as 5.3 ounce (150 × 0.03527 = 5.29)
        // and 100 g as 3.5 ounce. The 2 oz entry shows "2", with the whole decimal dropped.
        merge("users", "local-user", "measurement", "imperial");
        main = start();
        tab(main, R.id.nav_shopping);
        assertEquals(Arrays.asList("Fruits", "Apple", "5.3 ounce", "Leafy greens", "Kale", "3.5 ounce", "Nuts and seeds", "Almonds", "2 ounce"),
                texts(list(screen(main).getView())));
    }

    @Test
    public void entriesAreTickedEditedAndDeletedByCategory() {
        MainActivity main = start();
        tab(main, R.id.nav_shopping);
        RecyclerView list = list(screen(main).getView());
        // A tap on the text line ticks the entry in the store and strikes its name through. The
        // row is looked up again from the screen afterwards.
        row(list, "Apple").findViewById(R.id.textline).performClick();
        idle();
        assertTrue(stored("i-apple").isChecked());
        TextView apple = row(list(screen(main).getView()), "Apple").findViewById(R.id.first_line);
        assertTrue((apple.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        row(list(screen(main).getView()), "Almonds").findViewById(R.id.minor_icon).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView amount = dialog.findViewById(R.id.amount);
        // The edit dialog shows the stored 2 oz converted to 56.7 gram.
        assertEquals("56.7", amount.getText().toString());
        assertEquals("gram", ((TextView) dialog.findViewById(R.id.w_measurement)).getText().toString());
        // A blank amount is saved without changing the entry, so 2 oz stays.
        amount.setText(" ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, stored("i-almond").getAmount(), 0.001);

        row(list(screen(main).getView()), "Almonds").findViewById(R.id.minor_icon).performClick();
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.amount)).setText("113.4");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(4, stored("i-almond").getAmount(), 0.001);
        assertTrue(texts(list(screen(main).getView())).contains("113.4 gram"));

        // The delete icon on the "Fruits" label removes that category's entries (Apple) and its
        // label. Other categories stay.
        row(list(screen(main).getView()), "Fruits").findViewById(R.id.item_deleteImage).performClick();
        idle();
        assertFalse(doc("users-shopping/local-user/ingredients", "i-apple").exists());
        List<String> texts = texts(list(screen(main).getView()));
        assertFalse(texts.contains("Fruits"));
        assertFalse(texts.contains("Apple"));
        assertTrue(texts.contains("Kale"));
        TextView almonds = row(list(screen(main).getView()), "Almonds").findViewById(R.id.first_line);
        // After the delete, Almonds must not show strike-through.
        assertEquals(0, almonds.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
