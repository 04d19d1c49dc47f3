/*
 * Lists knowledge entries, optionally limited to one category that arrives as a JSON "category"
 * extra. The same JSON is handed to KnowledgeListFragment, and this activity titles its toolbar
 * from the category or a default string. When the fragment reports a tapped item, the item goes to
 * KnowledgeDetailActivity as "id" plus full JSON, with the tapped view shared under the
 * "knowledge_image" transition name.
 */
package com.dorberex.rawfooddiet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.dorberex.rawfooddiet.fragment.KnowledgeListFragment;
import com.dorberex.rawfooddiet.helper.LocaleHelper;
import com.dorberex.rawfooddiet.model.knowledge.Knowledge;
import com.dorberex.rawfooddiet.model.knowledge.KnowledgeCategory;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class KnowledgeListActivity extends AppCompatActivity implements KnowledgeListFragment.OnListFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_list);

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/airbnbcereal_book.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        final Intent intent = getIntent();
        String category_json = intent.getStringExtra("category");
        // Gson returns null for a null string, so a missing extra leaves category null and falls
        // through to the default title.
        KnowledgeCategory category = new Gson().fromJson(category_json, KnowledgeCategory.class);

        if (category == null) {
            setActionBar(getString(R.string.title_knowledge_list));
        } else {
            setActionBar(category.getTitle());
        }

        // Only on first creation; a recreated activity already has the restored fragment in the
        // container.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            KnowledgeListFragment fragment = new KnowledgeListFragment();
            arguments.putString("category", category_json);
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitNow();
        }
    }

    /**
     * Sets the title before setSupportActionBar, so the toolbar shows the given title rather than
     * the activity label.
     */
    private void setActionBar(String title) {

        final AppBarLayout appBarLayout = findViewById(R.id.app_bar);

        // cancel elevate
        appBarLayout.setOutlineProvider(null);
        final Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(title);
        invalidateOptionsMenu();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.onAttach(newBase)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Plain finish, so no return transition runs here, unlike the detail screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListFragmentInteraction(Knowledge item, View view) {
        // The "id" and "knowledge" keys are the ones KnowledgeDetailActivity reads in its
        // onCreate.
        Intent i = new Intent(this, KnowledgeDetailActivity.class);
        i.putExtra("id", item.getId());
        i.putExtra("knowledge", new Gson().toJson(item));
        // The transition name pairs the tapped view with the view that has the same name in the
        // detail layout, so that view animates between the two screens.
        startActivity(i, ActivityOptionsCompat.makeSceneTransitionAnimation(
                KnowledgeListActivity.this, view, "knowledge_image").toBundle());
        // Clearing this window's exit transition keeps the list from animating out while the
        // shared image moves.
        getWindow().setExitTransition(null);
    }
}
