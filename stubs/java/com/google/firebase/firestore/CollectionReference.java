// Stand-in for Firestore's CollectionReference: a query over every document of a collection.
package com.google.firebase.firestore;

import java.util.Random;

public class CollectionReference extends Query {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    /** A new document with a 20-character automatic id. */
    public DocumentReference document() {
        Random random = new Random();
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        return document(id.toString());
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, path, id);
    }
}
