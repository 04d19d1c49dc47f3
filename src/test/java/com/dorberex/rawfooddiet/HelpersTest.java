/*
 * Robolectric tests for the push service and the public helpers. A RemoteMessage goes into
 * MyFirebaseMessagingService, and the posted notification's tap intent is started in MainActivity.
 * The height and weight converters, the BMR formulas, Helper's cached-unit conversion and each
 * prettyPrint are checked against fixed numbers. MediaProvider, registered under the "media"
 * authority, answers the two content-resolver queries that Helper's path and video id methods
 * make.
 */
package com.dorberex.rawfooddiet;

import static com.dorberex.rawfooddiet.Sandbox.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dorberex.rawfooddiet.adapter.IngredientListViewAdapter;
import com.dorberex.rawfooddiet.adapter.ShoppingListRecyclerViewAdapter;
import com.dorberex.rawfooddiet.fragment.EditProfileFragment;
import com.dorberex.rawfooddiet.fragment.PrefsFragment;
import com.dorberex.rawfooddiet.fragment.RecipeDetailFragment;
import com.dorberex.rawfooddiet.helper.BasalMetabolicRateFormulas;
import com.dorberex.rawfooddiet.helper.Helper;
import com.dorberex.rawfooddiet.model.system.Measurement;
import com.dorberex.rawfooddiet.model.system.SystemMeasurementWeight;
import com.dorberex.rawfooddiet.model.users.User;
import com.dorberex.rawfooddiet.services.HeightConverter;
import com.dorberex.rawfooddiet.services.MyFirebaseMessagingService;
import com.dorberex.rawfooddiet.services.WeightConverter;
import com.google.firebase.messaging.RemoteMessage;

import io.paperdb.Paper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleFunction;

/** Jobs 23 to 25: the push notification and the public helpers. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * The application context, set before each test and shared by the converters, the notification
     * manager and the content resolver.
     */
    private Context context;

    @Before
    public void setUp() {
        reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void pushPostsARecipeNotificationWhoseTapOpensTheRecipe() {
        Bundle bundle = new Bundle();
        // The gcm.n. keys give the message its notification part: title, body and click action.
        // "id" and "recipe" are data entries, and the tap intent must carry the "recipe" one.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Today's recipe");
        bundle.putString("gcm.n.body", "Try the smoothie");
        bundle.putString("gcm.n.click_action", "com.dorberex.rawfooddiet.OPEN_RECIPE");
        bundle.putString("id", "r1");
        bundle.putString("recipe", "Banana almond smoothie");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(bundle));

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The service must create channel "N_1" and post on it, and exactly one notification must
        // be posted.
        assertNotNull(manager.getNotificationChannel("N_1"));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("N_1", notification.getChannelId());
        assertEquals("Today's recipe", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try the smoothie", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification's content intent is read back through its shadow to check the action
        // and the recipe extra.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.dorberex.rawfooddiet.OPEN_RECIPE", tap.getAction());
        assertEquals("Banana almond smoothie", tap.getStringExtra("recipe"));

        // The manifest sends that action to MainActivity, which opens the recipe.
        assertEquals(MainActivity.class.getName(), context.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        // A stored language is the state a returning user has. With it, this start opens the
        // recipe from the tap intent.
        Paper.book().write("language", "en");
        MainActivity main = start(tap);
        assertTrue(screen(main) instanceof RecipeDetailFragment);
        assertEquals("Banana almond smoothie", main.getSupportActionBar().getTitle());

        Bundle dataOnly = new Bundle();
        dataOnly.putString("id", "r2");
        // A message with no notification keys must post nothing, so the count stays at 1.
        service.onMessageReceived(new RemoteMessage(dataOnly));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    private static void convert(DoubleFunction<Double> converter, double value, double expected) {
        // Every conversion is checked to within 0.0001, absolute.
        assertEquals(expected, converter.apply(value), 0.0001);
    }

    @Test
    public void heightConverterConvertsEachListedPairAndGivesZeroForOthers() {
        HeightConverter height = new HeightConverter(context);
        // Each pair converts 10 and pairs by index with expected. For example, m→cm gives 1000 and
        // ft→in gives 120. cm→cm returns 10 unchanged, and the unlisted m→ft gives 0.
        String[][] pairs = {{"m", "cm"}, {"cm", "m"}, {"cm", "in"}, {"in", "cm"}, {"cm", "ft"}, {"ft", "cm"}, {"in", "ft"}, {"ft", "in"}, {"cm", "cm"}, {"m", "ft"}};
        double[] expected = {1000, 0.1, 3.9370079, 25.4, 0.328084, 304.8, 0.833333, 120, 10, 0};
        for (int i = 0; i < pairs.length; i++) {
            String[] pair = pairs[i];
            convert(v -> height.Convert(pair[0], pair[1], v), 10, expected[i]);
        }
    }

    @Test
    public void weightConverterConvertsEachListedPairAndGivesZeroForOthers() {
        WeightConverter weight = new WeightConverter(context);
        String[][] pairs = {{"kg", "g"}, {"g", "kg"}, {"kg", "lb"}, {"lb", "kg"}, {"kg", "oz"}, {"oz", "kg"}, {"kg", "mg"}, {"mg", "kg"},
                {"g", "lb"}, {"lb", "g"}, {"g", "mg"}, {"mg", "g"}, {"g", "oz"}, {"oz", "g"}, {"lb", "mg"}, {"mg", "lb"},
                {"oz", "mg"}, {"mg", "oz"}, {"lb", "oz"}, {"oz", "lb"}, {"g", "g"}, {"st", "kg"}};
        // The tolerance pins each pair's own factor, and pairs and their reverses do not always
        // use exact inverses. kg→lb is 10 × 2.2046 = 22.046, while lb→kg is 10 × 0.454 = 4.54. g→g
        // keeps 10, and the unlisted st→kg gives 0.
        double[] expected = {10000, 0.01, 22.046, 4.54, 352.7396, 0.2835, 10000000, 0.00001, 0.022, 4536, 10000, 0.01, 0.3527,
                283.4952, 4535923.7, 10 / 453592.37, 283495.2313, 10 / 28349.0, 160, 0.625, 10, 0};
        for (int i = 0; i < pairs.length; i++) {
            String[] pair = pairs[i];
            convert(v -> weight.Convert(pair[0], pair[1], v), 10, expected[i]);
        }
    }

    /**
     * Age 40, height 180 and weight 70 stay fixed, so only gender, activity level and diet goal
     * change between cases.
     */
    private static User user(String gender, int level, int goal) {
        User user = new User();
        user.setGender(gender);
        user.setAge(40);
        user.setHeight(180.0);
        user.setWeight(70.0);
        user.setDaily_exercise_level(level);
        user.setDiet_goal(goal);
        return user;
    }

    @Test
    public void bmrFormulasFollowGenderActivityAndGoal() {
        // With these inputs, male works out to 962.612 + 66.473 + 900.594 − 270.2 = 1659.479 and
        // female to 669.438 + 655.0955 + 332.928 − 187.024 = 1470.4375.
        double male = 13.7516 * 70 + 66.473 + 5.0033 * 180 - 6.755 * 40;
        double female = 9.5634 * 70 + 655.0955 + 1.8496 * 180 - 4.6756 * 40;
        assertEquals(male, new BasalMetabolicRateFormulas(40, 1, "m", 180.0, 70.0).calculateBMR(), 0.0001);
        // Gender "u" and a null gender both fall back to the male formula. Only "f" selects the
        // female one.
        assertEquals(male, new BasalMetabolicRateFormulas(user("u", 1, 2)).calculateBMR(), 0.0001);
        assertEquals(male, new BasalMetabolicRateFormulas(user(null, 1, 2)).calculateBMR(), 0.0001);
        assertEquals(female, new BasalMetabolicRateFormulas(user("f", 1, 2)).calculateBMR(), 0.0001);

        // Levels 1 to 5 map to these factors by index. An unknown level such as 9 falls back to
        // 1.2.
        double[] activity = {1.2, 1.375, 1.55, 1.725, 1.9, 1.2};
        int[] levels = {1, 2, 3, 4, 5, 9};
        for (int i = 0; i < levels.length; i++) {
            assertEquals(Math.round(male * activity[i]), new BasalMetabolicRateFormulas(user("m", levels[i], 2)).calculateDailyKiloCalorie(), 0);
        }
        // Goal 1 scales by 0.8 and goal 3 by 1.2; goal 2 keeps the activity result. For example,
        // 1659.479 × 1.2 = 1991.37 rounds to 1991, × 0.8 gives 1593.10, rounded to 1593.
        assertEquals(Math.round(male * 1.2 * 0.8), new BasalMetabolicRateFormulas(user("m", 1, 1)).calculateDailyKiloCalorie(), 0);
        assertEquals(Math.round(male * 1.2 * 1.2), new BasalMetabolicRateFormulas(user("m", 1, 3)).calculateDailyKiloCalorie(), 0);
        // Built without a diet goal, the calories keep the weight.
        assertEquals(Math.round(male * 1.2), new BasalMetabolicRateFormulas(40, 1, "m", 180.0, 70.0).calculateDailyKiloCalorie(), 0);
    }

    private static SystemMeasurementWeight unit(String id, String label, String symbol) {
        SystemMeasurementWeight weight = new SystemMeasurementWeight();
        weight.setId(id);
        weight.setLabel(label);
        weight.setSymbol(symbol);
        return weight;
    }

    @Test
    public void measurementConversionFollowsTheUsersSystemWithTheCachedUnits() {
        List<SystemMeasurementWeight> units = new ArrayList<>();
        units.add(unit("weight-g", "gram", "g"));
        units.add(unit("weight-oz", "ounce", "oz"));
        units.add(unit("weight-lb", "pound", "lb"));
        units.add(unit("weight-piece", "piece", null));
        // The units are cached in the "measurement" book under "weight", where the conversion
        // looks up labels and symbols. The piece unit has no symbol.
        Paper.book("measurement").write("weight", units);

        // With no system written to the default book, ounces go to grams: 2 × 28.34952 = 56.69904.
        // The result keeps the source id "weight-oz" but takes the gram label and symbol.
        Measurement ounces = Helper.getMeasurementConversion(context, "weight-oz", 2);
        assertEquals(56.69904, ounces.getValue(), 0.0001);
        assertEquals("gram", ounces.getLabel());
        assertEquals("g", ounces.getSymbol());
        assertEquals("weight-oz", ounces.getId());
        assertEquals(453.6, Helper.getMeasurementConversion(context, "weight-lb", 1).getValue(), 0.0001);
        // Pieces are not converted: the value stays 3, the label stays "piece" and the id comes
        // back empty.
        Measurement pieces = Helper.getMeasurementConversion(context, "weight-piece", 3);
        assertEquals(3, pieces.getValue(), 0);
        assertEquals("piece", pieces.getLabel());
        assertEquals("", pieces.getId());

        // Under "imperial", grams go to ounces (100 × 0.03527 = 3.527), and an ounce value stays
        // as it is.
        Paper.book().write("measurement", "imperial");
        Measurement grams = Helper.getMeasurementConversion(context, "weight-g", 100);
        assertEquals(3.527, grams.getValue(), 0.0001);
        assertEquals("ounce", grams.getLabel());
        assertEquals(2, Helper.getMeasurementConversion(context, "weight-oz", 2).getValue(), 0);
    }

    @Test
    public void prettyPrintsRoundHalvesUpAndDropAWholeDecimal() {
        // All six prettyPrint copies must agree on the same cases.
        List<DoubleFunction<String>> prints = List.of(Helper::prettyPrint, ShoppingListRecyclerViewAdapter::prettyPrint,
                IngredientListViewAdapter::prettyPrint, RecipeDetailFragment::prettyPrint, EditProfileFragment::prettyPrint,
                PrefsFragment::prettyPrint);
        for (DoubleFunction<String> print : prints) {
            // Halves round up to one decimal: 0.25 is exact in binary and gives 0.3, not 0.2. A
            // result like 3.0 drops its ".0", so 2.96 and 3.04 both print "3".
            assertEquals("0.3", print.apply(0.25));
            assertEquals("3", print.apply(2.96));
            assertEquals("3", print.apply(3.04));
            assertEquals("2.9", print.apply(2.94));
        }
    }

    /** Answers the two queries the helpers make, as the media store would. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes whatever projection the caller asks for. Each answer row holds a
            // single value, so it fits only a one-column projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            // An image URI returns one row with the file path. A LIKE query on the data column for
            // that exact path returns the video id 42. Any other query gets an empty cursor.
            if (uri.getPath().startsWith("/external/images/")) {
                cursor.addRow(new Object[]{"/sdcard/DCIM/clip.mp4"});
            } else if (selection.equals(MediaStore.Video.VideoColumns.DATA + " LIKE ?") && args[0].equals("/sdcard/DCIM/clip.mp4")) {
                cursor.addRow(new Object[]{42L});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void filePathAndVideoIdComeFromTheContentResolver() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Helper helper = new Helper();
        // The path /external/images/media/7 matches the image branch, so the helper reads back the
        // file path. Passing that path to the video lookup matches the LIKE branch and yields 42.
        String path = helper.getFilePathFromContentUri(Uri.parse("content://media/external/images/media/7"), context.getContentResolver());
        assertEquals("/sdcard/DCIM/clip.mp4", path);
        assertEquals(42L, helper.getVideoIdFromFilePath(path, context.getContentResolver()));
    }
}
