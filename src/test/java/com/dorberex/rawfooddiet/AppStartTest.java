/*
 * Robolectric tests that drive MainActivity and LanguageSelectionActivity through the static
 * helpers of Sandbox. On a first start, MainActivity asks LanguageSelectionActivity for a result.
 * Each test hands that result back by hand, then checks the stored language in Paper and in the
 * Firestore user document, the content the tabs show, and that a later start keeps the choice. The
 * coach tab is checked twice: once for a free user, and once after premium fields are merged into
 * the user document. picture saves the window as PNG files, and the class's native graphics mode
 * gives those drawings real pixels.
 */
package com.dorberex.rawfooddiet;

import static com.dorberex.rawfooddiet.Sandbox.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.dorberex.rawfooddiet.fragment.DailyRecipeFragment;
import com.dorberex.rawfooddiet.fragment.FoodsListFragment;
import com.dorberex.rawfooddiet.fragment.PrefsFragment;
import com.dorberex.rawfooddiet.fragment.PremiumKnowledgeListFragment;
import com.dorberex.rawfooddiet.fragment.RecipeListFragment;
import com.dorberex.rawfooddiet.fragment.ShoppingListFragment;
import com.dorberex.rawfooddiet.fragment.SubscribePremiumAnnualFragment;
import com.dorberex.rawfooddiet.fragment.SubscribePremiumLifetimeFragment;
import com.dorberex.rawfooddiet.model.users.User;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.gson.Gson;

import io.paperdb.Paper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Jobs 1, 2 and 18: the start, the language choice and the coach tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Before
    public void setUp() {
        // Sandbox.reset runs before every test. The coach test calls it again midway, so that its
        // premium half starts from the same point as its free half.
        reset();
    }

    /** Writes what the screen shows to target/screens/{name}.png for a person to look at. */
    private static void picture(Activity activity, String name) throws Exception {
        // The decor view is measured and laid out at exactly 1080 by 1920 before it is drawn, so
        // each picture has the bitmap's size whatever the emulated display is.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored because the folder may already exist. If it could not be
        // made, opening the stream fails and the test fails.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void firstStartAsksForALanguageThenShowsTheTabs() throws Exception {
        MainActivity main = start(new Intent());
        // The first start must launch an activity for a result, and that activity must be
        // LanguageSelectionActivity.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LanguageSelectionActivity.class.getName(), asked.getComponent().getClassName());

        // The language screen is built from the very intent MainActivity sent, so it runs as
        // MainActivity started it.
        LanguageSelectionActivity language = Robolectric.buildActivity(LanguageSelectionActivity.class, asked).setup().get();
        idle();
        picture(language, "1-language");
        RadioGroup group = language.findViewById(R.id.languageGroup);
        // Radio ids follow the store order checked in the third test (0 is Deutsch, 1 is English),
        // so checking 1 leads to the "en" asserted below.
        group.check(1);
        // A RoboMenu item with the submit id stands in for a tap on the real menu item.
        language.onOptionsItemSelected(new RoboMenu(language).add(0, R.id.submit, 0, "submit"));
        // The two activities were built separately, so the language screen's result code and
        // intent are passed to MainActivity by hand.
        shadowOf(main).receiveResult(asked, shadowOf(language).getResultCode(), shadowOf(language).getResultIntent());
        idle();
        assertEquals("en", Paper.book().read("language"));

        assertTrue(screen(main) instanceof RecipeListFragment);
        assertTrue(texts(list(screen(main).getView())).contains("Spinach wraps"));
        picture(main, "2-recipes");
        // The tabs and their expected fragments are paired by index. The pictures go on from
        // "1-language" and "2-recipes", so i = 0 writes "3-FoodsListFragment".
        int[] tabs = {R.id.nav_foods, R.id.nav_shopping, R.id.nav_profile};
        Class<?>[] screens = {FoodsListFragment.class, ShoppingListFragment.class, PrefsFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            tab(main, tabs[i]);
            assertEquals(screens[i], screen(main).getClass());
            picture(main, (3 + i) + "-" + screens[i].getSimpleName());
        }
        tab(main, R.id.nav_coach);
        // The coach tab is checked through the visibility of its pager, not through a fragment
        // type.
        assertEquals(View.VISIBLE, main.findViewById(R.id.coach_pager).getVisibility());
        picture(main, "6-coach");
    }

    @Test
    public void aChosenLanguageShowsItsContentAndHoldsAtTheNextStart() {
        MainActivity main = start(new Intent());
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        // This result has the same shape the language screen returns (RESULT_OK with a "lang"
        // extra, as the third test shows), so the selection activity does not need to run.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("lang", "de"));
        idle();
        // The choice must reach both the Firestore user document and the User JSON that Paper
        // keeps under "user-data" in the "user" book.
        assertEquals("de", doc("users", "local-user").getString("language"));
        assertEquals("de", new Gson().fromJson(Paper.book("user").<String>read("user-data"), User.class).getLanguage());

        // A second start must keep "de" and show German names in the recipe, foods and shopping
        // lists.
        main = start(new Intent());
        assertEquals("de", Paper.book().read("language"));
        assertTrue(texts(list(screen(main).getView())).contains("Grünkohl-Apfel-Salat"));
        tab(main, R.id.nav_foods);
        assertTrue(texts(list(screen(main).getView())).containsAll(Arrays.asList("Obst", "Banane", "Basenbildend")));
        tab(main, R.id.nav_shopping);
        assertTrue(texts(list(screen(main).getView())).contains("150 Gramm"));
    }

    @Test
    public void languagesComeFromTheStoreAndSubmitShowsOnceOneIsPicked() {
        ActivityController<LanguageSelectionActivity> controller = Robolectric.buildActivity(LanguageSelectionActivity.class).setup();
        idle();
        LanguageSelectionActivity language = controller.get();
        RadioGroup group = language.findViewById(R.id.languageGroup);
        // Enabled languages with raw_food only: French is disabled, Spanish has no raw_food.
        assertEquals(Arrays.asList("Deutsch", "English"), texts(group));
        // Before any button is checked, the submit item must be hidden when the menu is built.
        Menu menu = new RoboMenu(language);
        language.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.submit).isVisible());

        group.check(0);
        // A fresh menu is filled again after the pick, because the item's visibility is set while
        // onCreateOptionsMenu runs.
        menu = new RoboMenu(language);
        language.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.submit).isVisible());
        language.onOptionsItemSelected(menu.findItem(R.id.submit));
        assertEquals(Activity.RESULT_OK, shadowOf(language).getResultCode());
        assertEquals("de", shadowOf(language).getResultIntent().getStringExtra("lang"));
    }

    private static boolean hasFragment(MainActivity main, Class<?> type) {
        // isInstance matches subclasses too, and any added fragment counts, whether or not it is
        // on screen.
        return main.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance);
    }

    @Test
    public void coachTabOffersPremiumToFreeUsersAndShowsItToPremiumUsers() {
        MainActivity main = start();
        tab(main, R.id.nav_coach);
        ViewPager pager = main.findViewById(R.id.coach_pager);
        // A free user's coach pager offers two pages, "Annual" and "Lifetime", and starts with the
        // annual fragment.
        assertEquals("Annual", pager.getAdapter().getPageTitle(0));
        assertEquals("Lifetime", pager.getAdapter().getPageTitle(1));
        assertTrue(hasFragment(main, SubscribePremiumAnnualFragment.class));
        pager.setCurrentItem(1);
        idle();
        assertTrue(hasFragment(main, SubscribePremiumLifetimeFragment.class));

        reset();
        Map<String, Object> premium = new HashMap<>();
        premium.put("has_premium", true);
        premium.put("premium_categories", Arrays.asList("raw_food"));
        // SetOptions.merge writes only these two fields and keeps the rest of the local-user
        // document that the next start reads.
        FirebaseFirestore.getInstance().collection("users").document("local-user").set(premium, SetOptions.merge());
        main = start();
        tab(main, R.id.nav_coach);
        pager = main.findViewById(R.id.coach_pager);
        // With premium set, the same pager's first page becomes the daily recipe and its second
        // page becomes premium knowledge.
        assertEquals("Daily recipe", pager.getAdapter().getPageTitle(0));
        assertTrue(hasFragment(main, DailyRecipeFragment.class));
        pager.setCurrentItem(1);
        idle();
        assertTrue(hasFragment(main, PremiumKnowledgeListFragment.class));
    }
}
