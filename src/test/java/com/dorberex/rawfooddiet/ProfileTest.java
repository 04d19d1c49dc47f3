/*
 * Robolectric tests for the profile tab: the summary card, the edit screen with its choice, number
 * and date dialogs, saving with the daily calorie figure, and picking a photo. Each test starts
 * from reset() and changes the seeded local user with merge or by deleting its document. It opens
 * the tab through profile() and acts on views or menu items. It then checks texts, toasts, the
 * screen on top, the Firestore user document and the Paper cache. The dialog helpers read
 * ShadowDialog's latest dialog, so each must follow the click that opened that dialog.
 */
package com.dorberex.rawfooddiet;

import static com.dorberex.rawfooddiet.Sandbox.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dorberex.rawfooddiet.fragment.EditProfileFragment;
import com.dorberex.rawfooddiet.fragment.HealthCoachListFragment;
import com.dorberex.rawfooddiet.fragment.PrefsFragment;
import com.dorberex.rawfooddiet.fragment.SavedRecipeListFragment;
import com.dorberex.rawfooddiet.model.users.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import io.paperdb.Paper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Jobs 12 to 14: the profile summary, editing and saving it, and the photo. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        reset();
    }

    /**
     * Starts MainActivity and switches to the profile tab. The other helpers then act on whatever
     * screen is on top.
     */
    private static MainActivity profile() {
        MainActivity main = start();
        tab(main, R.id.nav_profile);
        return main;
    }

    /**
     * Clicks a view by id in the top screen, then idles so any fragment change, dialog or
     * background work it started is done before the test checks.
     */
    private static void click(MainActivity main, int id) {
        screen(main).getView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void profileShowsTheUserAndItsCardsOpenTheirScreens() {
        MainActivity main = profile();
        List<String> texts = texts(screen(main).getView());
        // The seeded user's name, 1900.0 daily calories, age 30, gender, height, weight and the
        // seeded 2 all show on the summary.
        assertTrue(texts.containsAll(Arrays.asList("Local User", "1900.0", "30", "Female", "168", "cm", "60", "kg", "2")));
        assertEquals(View.GONE, screen(main).getView().findViewById(R.id.premium_flag).getVisibility());

        click(main, R.id.knowledge_card_image);
        Intent knowledge = shadowOf(main).getNextStartedActivity();
        assertEquals(KnowledgeListActivity.class.getName(), knowledge.getComponent().getClassName());
        // Opened from the profile card, the knowledge list gets no category extra.
        assertNull(knowledge.getStringExtra("category"));
        click(main, R.id.coaches_card_image);
        assertTrue(screen(main) instanceof HealthCoachListFragment);
        main.onSupportNavigateUp();
        click(main, R.id.saved_recipes_card_image);
        assertTrue(screen(main) instanceof SavedRecipeListFragment);
        main.onSupportNavigateUp();
        click(main, R.id.profile_card);
        assertTrue(screen(main) instanceof EditProfileFragment);

        // reset() mid-test clears the state, so the next merge acts on a fresh seed.
        reset();
        merge("users", "local-user", "has_premium", true);
        main = profile();
        assertEquals(View.VISIBLE, screen(main).getView().findViewById(R.id.premium_flag).getVisibility());

        // Stored in feet and pounds, height and weight show in centimetres and kilograms.
        reset();
        // 5.5 ft × 30.48 = 167.64 cm, shown as 167.6, and the pounds are likewise turned to
        // kilograms.
        merge("users", "local-user", "height", 5.5, "h_measurement", "ft", "weight", 132.3, "w_measurement", "lb");
        texts = texts(screen(profile()).getView());
        // The texts are passed as the message, so a failure prints what was actually shown.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("167.6", "cm", "60.1", "kg")));
        assertFalse(texts.contains("ft"));
        assertFalse(texts.contains("lb"));
    }

    @Test
    public void profileLeadsTheUserOnWithoutASignInADocumentOrABmr() {
        FirebaseAuth.getInstance().signOut();
        MainActivity signedOut = profile();
        assertEquals("Please sign in first", toast());
        for (int card : new int[]{R.id.profile_card, R.id.saved_recipes_card_image}) {
            // Clearing toasts first makes each card's toast its own, not the one left from opening
            // the tab.
            ShadowToast.reset();
            click(signedOut, card);
            assertTrue(screen(signedOut) instanceof PrefsFragment);
            assertEquals("Please sign in first", toast());
        }

        reset();
        // With no user document, the profile goes straight to the edit screen so one can be made.
        await(FirebaseFirestore.getInstance().collection("users").document("local-user").delete());
        assertTrue(screen(profile()) instanceof EditProfileFragment);
        // A profile left before its fetch completes opens nothing.
        MainActivity left = start();
        com.google.android.material.bottomnavigation.BottomNavigationView navigation = left.findViewById(R.id.navigation);
        // Switching tabs twice without idling leaves the profile before its fetch returns.
        navigation.setSelectedItemId(R.id.nav_profile);
        navigation.setSelectedItemId(R.id.nav_recipes);
        assertTrue(screen(left) instanceof com.dorberex.rawfooddiet.fragment.RecipeListFragment);

        reset();
        // A null bmr brings up a snackbar prompt whose action opens the edit screen.
        merge("users", "local-user", "bmr", null);
        MainActivity main = profile();
        View decor = main.getWindow().getDecorView();
        assertTrue(texts(decor).contains("Complete your profile to see your daily calories"));
        decor.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(screen(main) instanceof EditProfileFragment);
    }

    /**
     * Picks the item at index from the newest AlertDialog's list. The first idle lets the dialog
     * appear, and the last one applies the choice.
     */
    private static void choose(int index) {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, index, 0);
        idle();
    }

    /**
     * Types value into the newest dialog's amount field and presses OK. A blank value keeps the
     * dialog open, as the edit test checks.
     */
    private static void enter(String value) {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.amount)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Checks that the save item is visible before firing it, so a hidden save button fails the
     * test instead of saving anyway.
     */
    private static void save(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.save).isVisible());
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.save));
        idle();
    }

    @Test
    public void editedProfileIsSavedWithItsDailyCaloriesAndTheCacheFollows() {
        MainActivity main = profile();
        click(main, R.id.profile_card);
        View edit = screen(main).getView();
        assertTrue(texts(edit).containsAll(Arrays.asList("Local User", "Female", "30", "168 cm", "60 kg", "Maintain weight")));

        click(main, R.id.genderText);
        // Gender index 0 gives Male, and activity index 2 with goal index 0 gives level 3 and Lose
        // weight, as the later assertions show.
        choose(0);
        click(main, R.id.activityText);
        choose(2);
        click(main, R.id.dietGoalText);
        choose(0);
        click(main, R.id.heightText);
        enter(" ");
        // The blank height is refused and the dialog stays up for another value.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        enter("180");
        click(main, R.id.weightText);
        enter("70");
        click(main, R.id.ageText);
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -40);
        // Born forty years and one day ago, the birthday has passed, so the age is exactly 40.
        born.add(Calendar.DATE, -1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, which Calendar.MONTH already is.
        picker.updateDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DATE));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(texts(edit).containsAll(Arrays.asList("Male", "40", "180 cm", "70 kg", "Lose weight")));

        save(main);
        // Male, 70 kg, 180 cm, 40 years: 1659.5 kcal, times 1.55 for level 3, less 20% to lose weight.
        User stored = doc("users", "local-user").toObject(User.class);
        // 1659.5 × 1.55 = 2572.2, and 20% less is 2057.8, rounded to 2058.
        assertEquals(2058, stored.getBMR(), 0.001);
        // Male is stored as m.
        assertEquals("m", stored.getGender());
        assertEquals(2058, new Gson().fromJson(Paper.book("user").<String>read("user-data"), User.class).getBMR(), 0.001);
        assertEquals("Profile saved", toast());
        // After saving, the app returns to the summary, which shows the new figure.
        assertTrue(screen(main) instanceof PrefsFragment);
        assertTrue(texts(screen(main).getView()).contains("2058.0"));
    }

    @Test
    public void dailyCaloriesUseKgAndCmUnderImperialAndWaitForEveryValue() {
        // An imperial user sees feet and pounds, yet the calorie figure must come from the metric
        // values.
        merge("users", "local-user", "measurement", "imperial");
        MainActivity main = profile();
        click(main, R.id.profile_card);
        assertTrue(texts(screen(main).getView()).containsAll(Arrays.asList("5.5 ft", "132.3 lb")));
        save(main);
        // Female, 60 kg, 168 cm, 30 years, level 2, keep weight: 1924 kcal, give or take the converters' rounding.
        assertEquals(1924, doc("users", "local-user").toObject(User.class).getBMR(), 2);
        // No date was picked, so no birth date is written.
        assertNull(doc("users", "local-user").toObject(User.class).getBirth_date());

        reset();
        await(FirebaseFirestore.getInstance().collection("users").document("local-user").delete());
        main = profile();
        // With no document, saving creates one. It has gender u and no daily calories because not
        // every value is known.
        save(main);
        User created = doc("users", "local-user").toObject(User.class);
        assertNull(created.getBMR());
        assertEquals("u", created.getGender());
    }

    @Test
    public void aProfileIsNeitherErasedByAnEarlySaveNorLostByLeaving() {
        MainActivity main = profile();
        // Saved before the profile has loaded, the stored profile stays and the user is told.
        main.onEditProfile();
        // Running the transaction creates the edit fragment, but without idling its profile has
        // not loaded.
        main.getSupportFragmentManager().executePendingTransactions();
        // A RoboMenuItem with the save id reaches onOptionsItemSelected even though the toolbar
        // item may not be showing yet.
        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.save));
        idle();
        assertEquals("The profile could not be saved", toast());
        assertEquals("Local User", doc("users", "local-user").getString("name"));
        // The unchanged name and 1900 calories show that the empty form was not written over the
        // stored user.
        assertEquals(1900, doc("users", "local-user").toObject(User.class).getBMR(), 0);

        // Left before it loads, or right after a save, the screen stays quiet; the save is stored.
        main.onSupportNavigateUp();
        main.onEditProfile();
        // The edit screen is left at once, and opening it again through the card must still work.
        leaveAtOnce(main);
        click(main, R.id.profile_card);
        click(main, R.id.dietGoalText);
        choose(0);
        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.save));
        // Popping straight after save leaves the screen while the write runs, and idle then lets
        // the write finish.
        main.getSupportFragmentManager().popBackStackImmediate();
        idle();
        // Lose weight, chosen at index 0, is stored as diet goal 1.
        assertEquals(1, doc("users", "local-user").toObject(User.class).getDiet_goal().intValue());
    }

    @Test
    public void aPickedPhotoShowsAndIsStoredOnTheAccount() {
        MainActivity main = profile();
        click(main, R.id.profile_card);
        click(main, R.id.changePhotoButton);
        // The photo button starts an activity for a result, and the shadow hands back the intent
        // it launched.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // A RESULT_OK carrying a content URI is delivered as the picked image.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        idle();
        assertEquals(photo, FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl());
        // A controller on userImage means the picked photo was set to load.
        assertNotNull(((EditProfileFragment) screen(main)).userImage.getController());
    }
}
