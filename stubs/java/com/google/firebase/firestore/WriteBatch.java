// Stand-in for Firestore's WriteBatch: writes gathered now and applied together on commit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    private interface Write {
        void apply() throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore db;
    private final List<Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore db) {
        this.db = db;
    }

    public WriteBatch set(DocumentReference ref, Object data) {
        return set(ref, data, null);
    }

    public WriteBatch set(DocumentReference ref, Object data, SetOptions options) {
        Map<String, Object> fields = Mapper.toMap(data);
        writes.add(() -> ref.write(fields, options != null && options.merge));
        return this;
    }

    public WriteBatch update(DocumentReference ref, String field, Object value) {
        Object encoded = Mapper.encode(value);
        writes.add(() -> ref.change(field, encoded));
        return this;
    }

    public Task<Void> commit() {
        return db.run(() -> {
            // A failing update stops here with earlier writes kept, while a Firestore batch
            // applies all or none.
            for (Write write : writes) write.apply();
            return null;
        });
    }
}
