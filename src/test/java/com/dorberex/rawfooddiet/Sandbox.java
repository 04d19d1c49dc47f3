package com.dorberex.rawfooddiet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import io.paperdb.Paper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Test helpers: a fresh store, account and Paper for each test, and ways to drive the screens. */
final class Sandbox {
    private static org.robolectric.android.controller.ActivityController<MainActivity> started;

    private Sandbox() {
    }

    /** The stand-ins', Paper's and the snackbars' statics outlive a test in the same sandbox: start them afresh. */
    static void reset() {
        // The framework's clock starts at a fixed time; dates the app makes are today's.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        try {
            for (Class<?> c : new Class<?>[]{FirebaseFirestore.class, FirebaseAuth.class}) {
                Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            }
            // A snackbar of an earlier test, whose timeout went with its looper, would hold back the next.
            Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            snackbars.setAccessible(true);
            snackbars.set(null, null);
            Field books = Paper.class.getDeclaredField("mBookMap");
            books.setAccessible(true);
            ((Map<?, ?>) books.get(null)).clear();
            Paper.book().destroy();
            for (String book : new String[]{"user", "measurement", "billing", "languages"}) {
                Paper.book(book).destroy();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** Starts the app as a returning user: a language is stored, so no language screen. */
    static MainActivity start() {
        Paper.book().write("language", "en");
        return start(new Intent());
    }

    static MainActivity start(Intent intent) {
        started = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return started.get();
    }

    /** Turns the screen: the last started activity is made anew from its saved state. */
    static MainActivity rotate() {
        started.recreate();
        idle();
        return started.get();
    }

    /** Leaves the screen just opened before any of its reads complete. */
    static void leaveAtOnce(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
    }

    static Fragment screen(MainActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void tab(MainActivity activity, int id) {
        activity.<com.google.android.material.bottomnavigation.BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(id);
        idle();
    }

    /** Lays a list out tall enough to bind all its rows. */
    static RecyclerView list(View root) {
        RecyclerView list = root instanceof RecyclerView ? (RecyclerView) root : root.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The row of a laid-out list that shows the text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The texts of a view and its children, depth first. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Pulls a list down, as a user does to refresh it. */
    static void pullToRefresh(androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh) throws ReflectiveOperationException {
        Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        idle();
    }

    static <T> T await(com.google.android.gms.tasks.Task<T> task) {
        idle();
        return task.getResult();
    }

    static com.google.firebase.firestore.DocumentSnapshot doc(String collection, String id) {
        return await(FirebaseFirestore.getInstance().collection(collection).document(id).get());
    }

    /** Merges fields into a stored document, as a test's seed. */
    static void merge(String collection, String id, Object... fields) {
        Map<String, Object> map = new java.util.HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            map.put((String) fields[i], fields[i + 1]);
        }
        await(FirebaseFirestore.getInstance().collection(collection).document(id).set(map, com.google.firebase.firestore.SetOptions.merge()));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
