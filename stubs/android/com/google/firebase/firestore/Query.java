// Stand-in for com.google.firebase.firestore.Query (Cloud Firestore): equality filters over one
// collection of the in-memory store of FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final FirebaseFirestore firestore;
    final String collection;
    private final List<String> fields;
    private final List<Object> values;

    Query(FirebaseFirestore firestore, String collection, List<String> fields, List<Object> values) {
        this.firestore = firestore;
        this.collection = collection;
        this.fields = fields;
        this.values = values;
    }

    public Query whereEqualTo(String field, Object value) {
        List<String> f = new ArrayList<>(fields);
        List<Object> v = new ArrayList<>(values);
        f.add(field);
        v.add(FirebaseFirestore.convert(value));
        return new Query(firestore, collection, f, v);
    }

    /** Completes with the matching documents; listeners run on the main thread. */
    public Task<QuerySnapshot> get() {
        if (firestore.loadError != null)
            return Tasks.forException(firestore.loadError);
        List<DocumentSnapshot> documents = new ArrayList<>();
        Map<String, Map<String, Object>> docs = firestore.data.get(collection);
        if (docs != null) {
            // Matching documents come back in the order of the in-memory map, whereas real
            // Firestore queries return them sorted by document id unless another order is asked
            // for.
            for (Map.Entry<String, Map<String, Object>> doc : docs.entrySet()) {
                boolean match = true;
                for (int i = 0; i < fields.size(); i++)
                    match &= doc.getValue().containsKey(fields.get(i))
                            && Objects.equals(doc.getValue().get(fields.get(i)), values.get(i));
                if (match)
                    documents.add(new DocumentSnapshot(doc.getValue()));
            }
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }
}
