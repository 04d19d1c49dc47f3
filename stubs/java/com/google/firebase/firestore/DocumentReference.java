// Stand-in for Firestore's DocumentReference: reads and writes one document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike Firestore, a merge set here replaces a nested map whole rather than merging into it, and
 * update takes its field name as one literal key, where Firestore reads dots in it as a path into
 * nested maps.
 */
public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collectionPath, String id) {
        this.db = db;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(db, collectionPath + "/" + id + "/" + path);
    }

    public Task<DocumentSnapshot> get() {
        return db.run(this::snapshot);
    }

    public Task<Void> set(Object data) {
        return set(data, null);
    }

    public Task<Void> set(Object data, SetOptions options) {
        Map<String, Object> fields = Mapper.toMap(data);
        return db.run(() -> write(fields, options != null && options.merge));
    }

    public Task<Void> update(String field, Object value) {
        Object encoded = Mapper.encode(value);
        return db.run(() -> change(field, encoded));
    }

    public Task<Void> delete() {
        return db.run(() -> {
            db.documents(collectionPath).remove(id);
            return null;
        });
    }

    DocumentSnapshot snapshot() {
        Map<String, Object> fields = db.documents(collectionPath).get(id);
        return new DocumentSnapshot(id, fields == null ? null : new LinkedHashMap<>(fields));
    }

    Void write(Map<String, Object> fields, boolean merge) {
        Map<String, Object> old = db.documents(collectionPath).get(id);
        Map<String, Object> doc = merge && old != null ? old : new LinkedHashMap<>();
        doc.putAll(fields);
        db.documents(collectionPath).put(id, doc);
        return null;
    }

    /** Changes one field of an existing document; a missing document fails, as in Firestore. */
    Void change(String field, Object encoded) throws FirebaseFirestoreException {
        Map<String, Object> doc = db.documents(collectionPath).get(id);
        if (doc == null) throw new FirebaseFirestoreException("NOT_FOUND: " + collectionPath + "/" + id);
        doc.put(field, encoded);
        return null;
    }
}
