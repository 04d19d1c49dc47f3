// Stand-in for Firebase Functions' HttpsCallableReference. manualCreateDailyRecipeForUser adds a
// users-premium-recipe/{uid}/daily-recipes entry of the given app_category, created now, holding
// one recipe of that category in the language of the user's document, and returns the entry's id.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        if (!name.equals("manualCreateDailyRecipeForUser")) {
            // Failures come back as IllegalArgumentException with the code in the message, where
            // Firebase Functions reports a FirebaseFunctionsException carrying a code.
            return Tasks.forException(new IllegalArgumentException("NOT_FOUND: " + name));
        }
        Map<String, Object> args = (Map<String, Object>) data;
        String category = (String) args.get("app_category");
        String uid = (String) args.get("uid");
        if (uid == null) {
            return Tasks.forException(new IllegalArgumentException("FAILED_PRECONDITION: no user"));
        }
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        return db.collection("users").document(uid).get()
                .continueWithTask(user -> {
                    String language = user.getResult().getString("language");
                    return db.collection("recipes-i18n").document("locale").collection(language != null ? language : "en")
                            .whereArrayContains("categories", category).get();
                })
                .continueWithTask(found -> {
                    List<DocumentSnapshot> recipes = found.getResult().getDocuments();
                    if (recipes.isEmpty()) {
                        throw new IllegalArgumentException("FAILED_PRECONDITION: no recipe");
                    }
                    Map<String, Object> entry = new HashMap<>();
                    entry.put("category", category);
                    entry.put("created_at", new Timestamp(new Date()));
                    entry.put("recipes", Collections.singletonList(recipes.get(new Random().nextInt(recipes.size())).getId()));
                    DocumentReference ref = db.collection("users-premium-recipe").document(uid).collection("daily-recipes").document();
                    return ref.set(entry).continueWith(written -> new HttpsCallableResult(ref.getId()));
                });
    }
}
