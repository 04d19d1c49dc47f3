/*
 * Lets the user choose a language from a list that starts with bundled resource arrays and is then
 * replaced by a Firestore query. Every radio button's id is an index into the parallel
 * langArray/langValue lists, which is how a check turns into a language id. Picking a language
 * stores its id in selected_lang and rebuilds the menu, which shows the submit item only after a
 * choice. Submitting returns the id with RESULT_OK. A successful query also caches the fetched
 * names and ids with Paper.
 */
package com.dorberex.rawfooddiet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.dorberex.rawfooddiet.helper.LocaleHelper;
import com.dorberex.rawfooddiet.model.system.SystemLanguage;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user pick a language. The choice is returned as the "lang" extra with RESULT_OK.
 */
public class LanguageSelectionActivity extends AppCompatActivity {

    private RadioGroup radioGrp;
    /**
     * An empty string means nothing is chosen yet; both the submit item's visibility and the
     * submit check test for it.
     */
    private String selected_lang = "";
    /**
     * Display names and language ids are parallel lists: index i in one matches index i in the
     * other.
     */
    private List<String> langArray = new ArrayList<>();
    private List<String> langValue = new ArrayList<>();
    /**
     * Held as a field so the anonymous Firestore listener can build views, since this inside the
     * listener is the listener.
     */
    private Context context = this;
    FirebaseFirestore db = FirebaseFirestore.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/airbnbcereal_book.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setActionBar(getString(R.string.title_language), false);
        radioGrp = findViewById(R.id.languageGroup);
        langArray.addAll(Arrays.asList(getResources().getStringArray(R.array.language_array)));
        langValue.addAll(Arrays.asList(getResources().getStringArray(R.array.language_value_array)));
        // The query is asynchronous and its callback runs on the main thread after onCreate, so
        // the loop below first fills the group from the resource arrays and the callback later
        // replaces it.
        loadLanguage();
        for(int i=0;i<langArray.size();i++){
            MaterialRadioButton rdbtn = new MaterialRadioButton(this);
            rdbtn.setText(langArray.get(i));
            // The id equals the list index, so the change listener can use checkedId directly in
            // langValue.
            rdbtn.setId(i);
            radioGrp.addView(rdbtn);
        }

        radioGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                selected_lang = langValue.get(checkedId);
                // Rebuilds the menu so onCreateOptionsMenu can show the submit item now that a
                // value is set.
                invalidateOptionsMenu();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.onAttach(newBase)));
    }

    private void setActionBar(String title, boolean back) {
        // cancel elevate
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.setOutlineProvider(null);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        invalidateOptionsMenu();
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.language_menu, menu);
        // Item 0 stays hidden until a language is picked.
        if (selected_lang.equals("")) {
            menu.getItem(0).setVisible(false);
        } else {
            menu.getItem(0).setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.submit) {
            if (selected_lang.equals("")) {
                Toast.makeText(getApplicationContext(),"Pick a language", Toast.LENGTH_SHORT).show();
            } else {
                Intent it = new Intent();
                // The returned value is an id from langValue: a resource value before the query
                // completes, a Firestore document id after.
                it.putExtra("lang", selected_lang);
                setResult(RESULT_OK, it);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadLanguage() {
        // Only documents whose active_categories array contains "raw_food" are listed.
        db.collection("languages")
                .whereArrayContains("active_categories", "raw_food")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // New lists and an empty group replace the resource-based entries, so
                            // ids and indices line up with the query results.
                            langArray = new ArrayList<>();
                            langValue = new ArrayList<>();
                            radioGrp.removeAllViews();
                            // iter increases for every document, including disabled ones, so ids
                            // stay aligned with the lists. Example: A enabled, B disabled, C
                            // enabled gives buttons with ids 0 and 2, and id 2 maps to C's
                            // document id.
                            int iter = 0;
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                SystemLanguage language = document.toObject(SystemLanguage.class);
                                language.setId(document.getId());

                                langArray.add(language.getName());
                                langValue.add(language.getId());
                                if (language.isEnable()) {
                                    MaterialRadioButton rdbtn = new MaterialRadioButton(context);
                                    rdbtn.setText(language.getName());
                                    rdbtn.setId(iter);
                                    radioGrp.addView(rdbtn);
                                }
                                iter++;
                            }
                            // paperdb
                            Paper.book("languages").write("array", langArray);
                            Paper.book("languages").write("value", langValue);
                        } else {
                            // On failure nothing is replaced, so the radio buttons built from the
                            // resource arrays stay.
                            Log.d("ERROR", "Error getting documents: ", task.getException());
                        }
                    }
                });
    }
}
