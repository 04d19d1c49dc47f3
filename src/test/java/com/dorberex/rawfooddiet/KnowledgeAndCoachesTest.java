/*
 * Robolectric tests for knowledge lists and details, health coaches and the premium knowledge
 * page, driven through Sandbox helpers. KnowledgeListActivity and KnowledgeDetailActivity are
 * built directly from intents that carry Gson JSON. The coaches list and premium knowledge are
 * reached through MainActivity's tabs. Visible titles are compared before and after a pull to
 * refresh or a scroll to the end. Premium access comes from has_premium together with
 * premium_types or premium_categories merged into the user document. Row taps are checked by the
 * activity intent they start.
 */
package com.dorberex.rawfooddiet;

import static com.dorberex.rawfooddiet.Sandbox.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dorberex.rawfooddiet.fragment.HealthCoachDetailFragment;
import com.dorberex.rawfooddiet.fragment.PremiumKnowledgeListFragment;
import com.dorberex.rawfooddiet.model.knowledge.Knowledge;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Jobs 15, 16, 17 and 21: knowledge lists and details, health coaches, premium knowledge. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeAndCoachesTest {

    @Before
    public void setUp() {
        reset();
    }

    /**
     * A null category leaves the extra out, and the screen lists all categories under the title
     * "Knowledge". Otherwise the extra is the category JSON, whose title becomes the toolbar
     * title.
     */
    private static KnowledgeListActivity knowledgeList(String categoryJson) {
        Intent intent = new Intent();
        if (categoryJson != null) {
            intent.putExtra("category", categoryJson);
        }
        KnowledgeListActivity activity = Robolectric.buildActivity(KnowledgeListActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static List<String> titles(View list) {
        // Only texts containing " note " are kept, which matches the knowledge titles such as
        // "Tips note 2" and drops other text on the rows.
        return texts(list(list)).stream().filter(t -> t.contains(" note ")).collect(Collectors.toList());
    }

    private static void scrollDown(RecyclerView list) {
        // The list is given a fixed 400-pixel height so a scroll has somewhere to go. Scrolling by
        // 100000 pixels reaches the end, which the premium tests expect to bring in more entries.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        list.scrollBy(0, 100000);
        idle();
    }

    @Test
    public void knowledgeListShowsFreeEntriesOfAllOrOneCategoryInPagesAndRefreshes() throws Exception {
        KnowledgeListActivity all = knowledgeList(null);
        assertEquals("Knowledge", ((Toolbar) all.findViewById(R.id.toolbar)).getTitle());
        RecyclerView list = all.findViewById(R.id.list);
        List<String> titles = titles(list);
        // A free user sees 10 entries, and none of them are the premium ones "Tips note 5" and
        // "Lifestyle note 10".
        assertEquals(10, titles.size());
        assertFalse(titles.contains("Tips note 5"));
        assertFalse(titles.contains("Lifestyle note 10"));

        KnowledgeListActivity tips = knowledgeList("{\"id\":\"tips\",\"title\":\"Tips\"}");
        assertEquals("Tips", ((Toolbar) tips.findViewById(R.id.toolbar)).getTitle());
        assertEquals(Arrays.asList("Tips note 11", "Tips note 8", "Tips note 2"), titles(tips.findViewById(R.id.list)));

        // A new free tip, "Tips note 14", is added after the list has loaded. It must show only
        // after the pull to refresh, at the top.
        merge("knowledge-i18n/locale/en", "k14", "title", "Tips note 14", "category", "tips",
                "app_categories", Arrays.asList("raw_food"), "is_premium", false);
        SwipeRefreshLayout refresh = tips.findViewById(R.id.pullToRefresh);
        pullToRefresh(refresh);
        assertEquals(Arrays.asList("Tips note 14", "Tips note 11", "Tips note 8", "Tips note 2"), titles(tips.findViewById(R.id.list)));

        list = list(tips.findViewById(R.id.list));
        // The first child is "Tips note 14", so the list has no header before its entries. Its tap
        // must open the detail with that entry as JSON.
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(tips).getNextStartedActivity();
        assertEquals(KnowledgeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Tips note 14", new Gson().fromJson(detail.getStringExtra("knowledge"), Knowledge.class).getTitle());
    }

    @Test
    public void knowledgePremiumUsersGetPremiumEntriesPageByPage() {
        merge("users", "local-user", "has_premium", true, "premium_types", Arrays.asList("knowledge"));
        start();
        KnowledgeListActivity all = knowledgeList(null);
        RecyclerView list = all.findViewById(R.id.list);
        // The first load shows 10 entries. The scroll to the end brings the total to 12, including
        // the two premium ones.
        assertEquals(10, titles(list).size());
        scrollDown(list);
        List<String> titles = titles(list);
        assertEquals(12, titles.size());
        assertTrue(titles.containsAll(Arrays.asList("Tips note 5", "Lifestyle note 10")));

        // A row that showed a premium entry shows a free one without the premium flag.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // One holder is rebound to every position in turn, so a holder that just showed a premium
        // entry must hide the flag for the next free one.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.bindViewHolder(row, i);
            List<String> texts = texts(row.itemView);
            boolean premium = texts.contains("Tips note 5") || texts.contains("Lifestyle note 10");
            assertEquals(premium ? View.VISIBLE : View.GONE, row.itemView.findViewById(R.id.premium_flag).getVisibility());
        }

        // A premium user whose document names no premium types gets the free entries.
        reset();
        // With has_premium true but premium_types null, the list holds the same 10 entries a free
        // user sees.
        merge("users", "local-user", "has_premium", true, "premium_types", null);
        start();
        assertEquals(10, titles(knowledgeList(null).findViewById(R.id.list)).size());
    }

    @Test
    public void knowledgeDetailShowsTheItemAndUpOrBackCloseIt() {
        Knowledge knowledge = new Knowledge();
        knowledge.setId("k02");
        knowledge.setTitle("Tips note 2");
        knowledge.setCategory("tips");
        knowledge.setContent("Soak nuts overnight.");
        // The detail reads the entry from the "knowledge" extra as Gson JSON. Title, category and
        // content must all be shown in the container.
        Intent intent = new Intent().putExtra("id", "k02").putExtra("knowledge", new Gson().toJson(knowledge));
        ActivityController<KnowledgeDetailActivity> controller = Robolectric.buildActivity(KnowledgeDetailActivity.class, intent).setup();
        idle();
        KnowledgeDetailActivity activity = controller.get();
        assertTrue(texts(activity.findViewById(R.id.container)).containsAll(Arrays.asList("Tips note 2", "tips", "Soak nuts overnight.")));
        // The home item, as the action bar's up button sends it, must finish the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());

        // A fresh activity is built for the back test, since the first one is already finishing.
        activity = Robolectric.buildActivity(KnowledgeDetailActivity.class, intent).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void coachesListOpensADetailWhoseInquiryMailsTheCoach() {
        MainActivity main = start();
        tab(main, R.id.nav_profile);
        screen(main).getView().findViewById(R.id.coaches_card_image).performClick();
        RecyclerView list = list(screen(main).getView());
        // Each coach row shows a name and a description, so child 1 is Tom Berg's row.
        assertEquals(Arrays.asList("Mara Lind", "Raw food coach for beginners.", "Tom Berg", "Sports nutrition, raw."), texts(list));
        list.getChildAt(1).performClick();
        assertTrue(screen(main) instanceof HealthCoachDetailFragment);
        assertTrue(texts(screen(main).getView()).containsAll(Arrays.asList("Tom Berg", "Sports nutrition, raw.")));

        screen(main).getView().findViewById(R.id.inquiryBtn).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        // The inquiry button starts ACTION_SENDTO to the coach's mailto address, with the subject
        // "Inquiry about " followed by the coach's name.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:tom@coaches.example", mail.getDataString());
        assertEquals("Inquiry about Tom Berg", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void premiumKnowledgeShowsCategoriesThenTheLatestAndOpensThem() {
        // Premium knowledge is gated here by premium_categories. The knowledge list test uses
        // premium_types.
        merge("users", "local-user", "has_premium", true, "premium_categories", Arrays.asList("raw_food"));
        MainActivity main = start();
        tab(main, R.id.nav_coach);
        ((ViewPager) main.findViewById(R.id.coach_pager)).setCurrentItem(1);
        idle();
        Fragment premium = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PremiumKnowledgeListFragment).findFirst().get();
        RecyclerView list = list(premium.getView());
        List<String> texts = texts(list);
        // The page lists a "Categories" label, each category with its description, and then a
        // "Latest" label. The latest entries follow: five at first, ten after scrolling.
        assertEquals(Arrays.asList("Categories", "Lifestyle", "Living raw every day.", "Nutrition", "What raw food gives you.",
                "Tips", "Small things that help.", "Latest"), texts.subList(0, 8));
        assertEquals(Arrays.asList("Lifestyle note 1", "Tips note 2", "Nutrition note 3", "Lifestyle note 4", "Tips note 5"),
                titles(list));
        scrollDown(list);
        assertEquals(10, titles(list).size());

        list = list(premium.getView());
        // By the texts above, child 3 is the Tips category row, which opens KnowledgeListActivity
        // with the tips category JSON. Child 5 is the first latest entry, "Lifestyle note 1",
        // which opens its detail.
        list.getChildAt(3).performClick();
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(KnowledgeListActivity.class.getName(), category.getComponent().getClassName());
        assertTrue(category.getStringExtra("category").contains("\"id\":\"tips\""));
        list.getChildAt(5).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(KnowledgeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Lifestyle note 1", new Gson().fromJson(detail.getStringExtra("knowledge"), Knowledge.class).getTitle());
    }
}
