// Stand-in for Firestore's Query, with Firestore's meaning: filters, orderBy (a document without the
// field drops out), document-id order by default and as the last tie-break, startAfter and limit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * get scans the whole collection, so unlike Firestore no query is ever refused for lacking a
 * composite index.
 */
public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String path;
    private List<Predicate<Map<String, Object>>> filters = new ArrayList<>();
    private List<String> orderFields = new ArrayList<>();
    private List<Direction> orderDirections = new ArrayList<>();
    private int limit = Integer.MAX_VALUE;
    private DocumentSnapshot after;

    Query(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.filters = new ArrayList<>(filters);
        q.orderFields = new ArrayList<>(orderFields);
        q.orderDirections = new ArrayList<>(orderDirections);
        q.limit = limit;
        q.after = after;
        return q;
    }

    private Query where(String field, Predicate<Object> test) {
        Query q = copy();
        q.filters.add(doc -> doc.containsKey(field) && test.test(doc.get(field)));
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        Object v = Mapper.encode(value);
        return where(field, x -> sameKind(x, v) && compare(x, v) == 0);
    }

    public Query whereLessThan(String field, Object value) {
        Object v = Mapper.encode(value);
        return where(field, x -> sameKind(x, v) && compare(x, v) < 0);
    }

    public Query whereArrayContains(String field, Object value) {
        Object v = Mapper.encode(value);
        return where(field, x -> x instanceof List && ((List<?>) x).stream().anyMatch(e -> sameKind(e, v) && compare(e, v) == 0));
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orderFields.add(field);
        q.orderDirections.add(direction);
        return q;
    }

    public Query limit(long limit) {
        Query q = copy();
        // Any value is taken here, where Firestore rejects a limit that is not positive.
        q.limit = (int) limit;
        return q;
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        Query q = copy();
        q.after = snapshot;
        return q;
    }

    public Task<QuerySnapshot> get() {
        return db.run(() -> {
            List<QueryDocumentSnapshot> found = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> doc : db.documents(path).entrySet()) {
                Map<String, Object> data = doc.getValue();
                if (filters.stream().allMatch(f -> f.test(data)) && orderFields.stream().allMatch(data::containsKey)) {
                    found.add(new QueryDocumentSnapshot(doc.getKey(), new LinkedHashMap<>(data)));
                }
            }
            Comparator<DocumentSnapshot> order = order();
            found.sort(order);
            List<QueryDocumentSnapshot> page = new ArrayList<>();
            for (QueryDocumentSnapshot doc : found) {
                if (page.size() < limit && (after == null || order.compare(doc, after) > 0)) page.add(doc);
            }
            return new QuerySnapshot(page);
        });
    }

    private Comparator<DocumentSnapshot> order() {
        return (a, b) -> {
            for (int i = 0; i < orderFields.size(); i++) {
                int c = compare(a.data.get(orderFields.get(i)), b.data.get(orderFields.get(i)));
                if (c != 0) return orderDirections.get(i) == Direction.DESCENDING ? -c : c;
            }
            int c = a.getId().compareTo(b.getId());
            boolean descending = !orderDirections.isEmpty() && orderDirections.get(orderDirections.size() - 1) == Direction.DESCENDING;
            return descending ? -c : c;
        };
    }

    /** Firestore's order of types: null, booleans, numbers, timestamps, strings, then the rest. */
    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    private static boolean sameKind(Object a, Object b) {
        return rank(a) == rank(b);
    }

    private static int compare(Object a, Object b) {
        if (rank(a) != rank(b)) return Integer.compare(rank(a), rank(b));
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        // Double.compare puts NaN above every number, where Firestore orders NaN below all others.
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Timestamp) return ((Timestamp) a).compareTo((Timestamp) b);
        if (a instanceof String) return ((String) a).compareTo((String) b);
        // Arrays, maps and other values share one rank and compare by their text, where Firestore
        // ranks them by type and compares arrays and maps element by element.
        return a == null ? 0 : String.valueOf(a).compareTo(String.valueOf(b));
    }
}
