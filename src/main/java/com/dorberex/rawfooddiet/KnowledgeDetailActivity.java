/*
 * Shows one knowledge entry passed in as JSON, with a collapsing header image and a fragment for
 * the body. onCreate sets up shared-element transitions, the font interceptor, the toolbar and its
 * tint listener, then deserializes the "knowledge" extra to load the header image through Fresco.
 * It forwards the same "id" and raw JSON to KnowledgeDetailFragment. The Up button and the back
 * key both close the screen with supportFinishAfterTransition, so the image animates back on
 * return.
 */
package com.dorberex.rawfooddiet;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.DraweeTransition;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.dorberex.rawfooddiet.fragment.KnowledgeDetailFragment;
import com.dorberex.rawfooddiet.helper.LocaleHelper;
import com.dorberex.rawfooddiet.model.knowledge.Knowledge;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class KnowledgeDetailActivity extends AppCompatActivity {

    FirebaseFirestore db = FirebaseFirestore.getInstance();
    FirebaseStorage fs = FirebaseStorage.getInstance();
    StorageReference storageRef = fs.getReference();
    Knowledge knowledge = new Knowledge();
    SimpleDraweeView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SharedElementTransition
        getWindow().setEnterTransition(null);
        // While entering, the shared Drawee image morphs from CENTER_CROP to FIT_CENTER; the
        // return set below runs the same morph in reverse.
        getWindow().setSharedElementEnterTransition(
                DraweeTransition.createTransitionSet(ScalingUtils.ScaleType.CENTER_CROP, ScalingUtils.ScaleType.FIT_CENTER));
        getWindow().setSharedElementReturnTransition(
                DraweeTransition.createTransitionSet(ScalingUtils.ScaleType.FIT_CENTER, ScalingUtils.ScaleType.CENTER_CROP));

        // ViewPump.init sets a process-wide interceptor, so it replaces whatever font setup
        // another screen installed; it runs before setContentView so this layout inflates with the
        // medium font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/airbnbcereal_medium.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_knowledge_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation icon exists only after Up is enabled on the line above; it starts white
        // to stand out on the expanded image.
        toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (toolbar.getMenu() != null) {
                    // verticalOffset is 0 when fully expanded and grows negative as the bar
                    // collapses. Example: height 600 and minimum height 168 give a threshold of
                    // 336, so the icon turns grey once the offset drops below -264.
                    if ((collapsingToolbarLayout.getHeight() + verticalOffset) < (2 * ViewCompat.getMinimumHeight(collapsingToolbarLayout))) {
                        toolbar.getNavigationIcon().setColorFilter(getColor(R.color.colorGreyPrimary), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        toolbar.getNavigationIcon().setColorFilter(getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        });

        imageView = findViewById(R.id.sdvImage);

        final Intent intent = getIntent();
        final String id = intent.getStringExtra("id");
        String json = intent.getStringExtra("knowledge");
        // The freshly built Knowledge from the field initializer is replaced here by the object
        // decoded from the intent's JSON.
        knowledge = new Gson().fromJson(json, Knowledge.class);

        // Fresco
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(knowledge.getImage()))
                .setOldController(imageView.getController())
                .build();
        imageView.setController(controller);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // After a configuration change the fragment manager restores the existing fragment, so
        // adding one again would stack a duplicate.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            KnowledgeDetailFragment fragment = new KnowledgeDetailFragment();
            arguments.putString("id", id);
            // The fragment receives the original JSON string rather than a re-serialized copy of
            // the decoded object.
            arguments.putString("knowledge", json);
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale-adjusted context from LocaleHelper is wrapped by ViewPump, so inflation sees
        // both the chosen language and the font interceptor.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.onAttach(newBase)));
    }

    @Override
    public void onBackPressed() {
        // Closes the screen with its return transition, the same as the Up button.
        supportFinishAfterTransition();
    }
}
