/*
 * Robolectric tests for the premium side of the app: the coach tab's daily recipe with its calorie
 * wheel, the history of daily recipes, the offer screens and the purchase callback. Each test
 * begins from reset(), seeds Firestore through merge and the daily helper, and starts
 * MainActivity. It then drives the app by tab, click or direct activity calls. It reads back
 * rendered texts, toasts, started intents, Firestore documents and the Paper cache. The statically
 * imported Sandbox helpers do the starting, idling and reading.
 */
package com.dorberex.rawfooddiet;

import static com.dorberex.rawfooddiet.Sandbox.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.app.progresviews.ProgressWheel;
import com.dorberex.rawfooddiet.fragment.DailyRecipeFragment;
import com.dorberex.rawfooddiet.fragment.PremiumRecipeListFragment;
import com.dorberex.rawfooddiet.fragment.RecipeDetailFragment;
import com.dorberex.rawfooddiet.fragment.SubscribePremiumAnnualFragment;
import com.dorberex.rawfooddiet.fragment.SubscribePremiumLifetimeFragment;
import com.dorberex.rawfooddiet.model.knowledge.Knowledge;
import com.dorberex.rawfooddiet.model.recipes.DailyRecipes;
import com.dorberex.rawfooddiet.model.users.User;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import io.paperdb.Paper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Jobs 19, 20 and 22: the daily recipe, its history, the offers and the purchase path. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    /**
     * Firestore path of the local user's daily-recipe entries. The daily helper writes into it,
     * and the second test reads it back to count the entries the app made itself.
     */
    private static final String DAILY = "users-premium-recipe/local-user/daily-recipes";

    /**
     * Runs before each test so every test starts from the same seeded state, not from the
     * documents and screens an earlier test left.
     */
    @Before
    public void setUp() {
        reset();
    }

    /**
     * Marks the local user premium for the raw_food category with both the recipe and knowledge
     * types, the set the coach tab's daily recipe relies on here.
     */
    private static void premium() {
        merge("users", "local-user", "has_premium", true, "premium_categories", Arrays.asList("raw_food"),
                "premium_types", Arrays.asList("recipe", "knowledge"));
    }

    /**
     * Keeps the current time of day and steps back whole calendar days. daysAgo(0) is now and
     * daysAgo(3) falls on the date three days back, which the history headers are compared
     * against.
     */
    private static Date daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -days);
        return day.getTime();
    }

    /**
     * Writes one daily entry with the given id, the raw_food category, a creation time daysAgo
     * days back and the recipe ids in order. For example, daily("d3", 3, "r3", "r4") gives one
     * entry holding two recipes.
     */
    private static void daily(String id, int daysAgo, String... recipes) {
        merge(DAILY, id, "category", "raw_food", "created_at", new Timestamp(daysAgo(daysAgo)), "recipes", Arrays.asList(recipes));
    }

    /**
     * idle() first lets pending fragment transactions attach the page. The first fragment of the
     * wanted class is then returned, and get() throws NoSuchElementException if there is none,
     * which fails the test.
     */
    private static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        idle();
        return type.cast(main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    @Test
    public void dailyRecipeShowsTodaysRecipeAgainstTheBmrAndOpensItsScreens() {
        premium();
        merge("recipes-i18n/locale/en", "r1", "servings", 3);
        daily("d1", 0, "r1");
        MainActivity main = start();
        tab(main, R.id.nav_coach);
        View view = page(main, DailyRecipeFragment.class).getView();
        List<String> texts = texts(view);
        // The card opens with today's date in this English pattern.
        assertEquals(new SimpleDateFormat("EEEE dd MMMM", Locale.ENGLISH).format(new Date()), texts.get(0));
        // Per serving, to one decimal: 800 kcal, 120 g carbs, 20 g protein and 30 g fat over 3 servings.
        assertTrue(texts.containsAll(Arrays.asList("Banana almond smoothie", "40g", "6.7g", "10g")));
        ProgressWheel wheel = view.findViewById(R.id.wheelprogress);
        // 800 / 3 = 266.67, shown to one decimal as 266.7 kcal. The 1900.0 is the seeded user's
        // daily calorie figure.
        assertEquals("266.7 kcal", wheel.getStepCountText());
        assertEquals("of 1900.0 kcal", wheel.getDefText());
        // The wheel takes the serving's share of the day in degrees: 266.67 / 1900 × 360 ≈ 50.5,
        // rounded to 51.
        assertEquals(Math.round(800 / 3.0 / 1900.0 * 360), wheel.getPercentage());

        view.findViewById(R.id.tips_card).performClick();
        // The knowledge extra carries JSON, so Gson turns it back into a Knowledge to check its
        // category.
        Intent tip = shadowOf(main).getNextStartedActivity();
        assertEquals("tips", new Gson().fromJson(tip.getStringExtra("knowledge"), Knowledge.class).getCategory());
        view.findViewById(R.id.historyButton).performClick();
        assertTrue(screen(main) instanceof PremiumRecipeListFragment);
        main.onSupportNavigateUp();
        idle();
        // The fragment is looked up afresh after navigating up rather than reusing the view read
        // before the history was opened.
        page(main, DailyRecipeFragment.class).getView().findViewById(R.id.detailButton).performClick();
        assertTrue(screen(main) instanceof RecipeDetailFragment);
        assertEquals("Banana almond smoothie", main.getSupportActionBar().getTitle());
    }

    @Test
    public void withoutAnEntryTheFunctionMakesOneAndWithoutABmrTheUserIsAsked() {
        premium();
        // With no daily entry seeded and bmr cleared, opening the coach tab must create an entry
        // itself and has no calorie figure to compare against.
        merge("users", "local-user", "bmr", null);
        MainActivity main = start();
        tab(main, R.id.nav_coach);
        // await blocks on the Firestore query so the count sees what the app wrote. Exactly one
        // entry means opening the tab did not write twice.
        List<DocumentSnapshot> entries = await(FirebaseFirestore.getInstance().collection(DAILY).get()).getDocuments();
        assertEquals(1, entries.size());
        DailyRecipes entry = entries.get(0).toObject(DailyRecipes.class);
        assertEquals("raw_food", entry.getCategory());
        // The picked recipe is not fixed by the test, so its title is looked up in the recipes
        // collection and then searched for on screen.
        String title = doc("recipes-i18n/locale/en", entry.getRecipes().get(0)).getString("title");
        View view = page(main, DailyRecipeFragment.class).getView();
        assertTrue(texts(view).contains(title));
        assertEquals("", ((ProgressWheel) view.findViewById(R.id.wheelprogress)).getStepCountText());
        // The prompt is searched for in the whole window because it is shown outside the
        // fragment's own view.
        assertTrue(texts(main.getWindow().getDecorView()).contains("Complete your profile to see your daily calories"));
    }

    @Test
    public void historyListsDailyEntriesNewestFirstUnderDateHeadersInPagesOfFive() {
        premium();
        daily("d1", 0, "r1");
        daily("d2", 1, "r2");
        daily("d3", 3, "r3", "r4");
        daily("d4", 3, "r5");
        daily("d5", 4, "r6");
        daily("d6", 5, "r7");
        daily("d7", 6, "r2");
        MainActivity main = start();
        main.onHistoryDailyRecipe();
        RecyclerView list = list(screen(main).getView());
        List<String> texts = texts(list);
        String threeDaysAgo = DateFormat.format("EEE, dd MMM yyyy", daysAgo(3)).toString();
        // d1 is the newest entry, so its Today header and recipe come first.
        assertEquals(Arrays.asList("Today", "Banana almond smoothie"), texts.subList(0, 2));
        assertEquals("Yesterday", texts.get(texts.indexOf("Kale apple salad") - 1));
        // d3 and d4 share the same date, and their three recipes sit under a single header.
        assertEquals(1, Collections.frequency(texts, threeDaysAgo));
        assertTrue(texts.containsAll(Arrays.asList("Cashew cream dip", "Zucchini noodles", "Spinach wraps", "Sprouted buckwheat bowl")));
        // The first page holds five entries, d1 to d5. d6's recipe arrives only with the next
        // page.
        assertFalse(texts.contains("Raw cacao truffles"));

        // Turned after the first page, the history keeps it and goes on after it.
        main = rotate();
        list = list(screen(main).getView());
        // A fixed 1080×400 measure and layout gives the list a size, so the large scrollBy reaches
        // its end and asks for the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        list.scrollBy(0, 100000);
        idle();
        texts = texts(list(screen(main).getView()));
        assertTrue(texts.contains("Raw cacao truffles"));
        // Seen once, the first page was kept across rotation and not loaded again.
        assertEquals(1, Collections.frequency(texts, "Banana almond smoothie"));
        assertTrue(texts.contains(DateFormat.format("EEE, dd MMM yyyy", daysAgo(6)).toString()));

        row(list(screen(main).getView()), "Kale apple salad").performClick();
        assertTrue(screen(main) instanceof RecipeDetailFragment);
        assertEquals("Kale apple salad", main.getSupportActionBar().getTitle());

        // A history left before its page arrives shows nothing.
        main.onHistoryDailyRecipe();
        // The history is left at once, and the detail screen opened before it must still be on
        // top.
        leaveAtOnce(main);
        assertTrue(screen(main) instanceof RecipeDetailFragment);
    }

    @Test
    public void offersShowPriceTermAndTrialAndAnUnpaidAnswerChangesNothing() {
        // Each offer shows its own card: the lifetime offer's image is there without the monthly one.
        await(FirebaseFirestore.getInstance().collection("system-images").document("premium-monthly").delete());
        MainActivity main = start();
        tab(main, R.id.nav_coach);
        // Without premium the annual offer is the first coach page, reachable straight after the
        // tab.
        List<String> annual = texts(page(main, SubscribePremiumAnnualFragment.class).getView());
        assertTrue(annual.containsAll(Arrays.asList("USD 39.99", "Billed annually", "Premium annual: every daily recipe and all knowledge.",
                "Daily raw recipes", "No ads")));
        assertFalse(annual.contains("Free trial"));
        ((ViewPager) main.findViewById(R.id.coach_pager)).setCurrentItem(1);
        View lifetime = page(main, SubscribePremiumLifetimeFragment.class).getView();
        assertTrue(texts(lifetime).containsAll(Arrays.asList("$79.99", "One payment, yours for life", "Buy now", "One payment")));
        assertFalse(texts(lifetime).contains("Free trial"));
        assertNotNull(((SimpleDraweeView) lifetime.findViewById(R.id.card_image)).getController());

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The offer menu items are fired through onOptionsItemSelected, and each opens its offer
        // as its own screen. Navigating up between them returns to the coach tab.
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.offer_monthly));
        assertTrue(texts(screen(main).getView()).containsAll(Arrays.asList("USD 4.99", "Billed monthly", "Free trial",
                "Premium monthly: every daily recipe and all knowledge.")));
        main.onSupportNavigateUp();
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.offer_recipe));
        assertTrue(texts(screen(main).getView()).containsAll(Arrays.asList("$2.99", "Billed monthly", "Free trial", "All premium recipes")));

        // Subscribe starts the purchase flow. With no paid result coming back, a toast is shown
        // and has_premium stays false in the user document.
        screen(main).getView().findViewById(R.id.SubButton).performClick();
        idle();
        assertEquals("No purchase was made", toast());
        assertFalse(doc("users", "local-user").toObject(User.class).isHas_premium());
    }

    @Test
    public void aPaidPurchaseRecordsPremiumAndTurnsTheCoachTab() throws Exception {
        MainActivity main = start();
        tab(main, R.id.nav_coach);
        // A response code of OK is what makes this result a paid one.
        BillingResult paid = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // The purchase is built from JSON naming only the annual product, with an empty signature.
        main.onPurchasesUpdated(paid, Collections.singletonList(new Purchase("{\"productId\":\"annual_premium\"}", "")));
        idle();
        User user = doc("users", "local-user").toObject(User.class);
        assertTrue(user.isHas_premium());
        // The paid purchase writes the same types and category that premium() seeds in the other
        // tests.
        assertEquals(Arrays.asList("recipe", "knowledge"), user.getPremium_types());
        assertEquals(Arrays.asList("raw_food"), user.getPremium_categories());
        // The Paper book user holds the user as JSON under user-data, and it must agree with
        // Firestore.
        assertTrue(new Gson().fromJson(Paper.book("user").<String>read("user-data"), User.class).isHas_premium());
        // With premium, the coach pager's first page becomes the daily recipe instead of an offer.
        assertEquals("Daily recipe", ((ViewPager) main.findViewById(R.id.coach_pager)).getAdapter().getPageTitle(0));
        assertEquals("Premium is active", toast());
    }
}
