// Stand-in for com.google.firebase.firestore.DocumentReference (Cloud Firestore): one document of
// the in-memory store of FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    /** Completes with the document; a missing one gives a snapshot without fields. */
    public Task<DocumentSnapshot> get() {
        if (firestore.loadError != null)
            return Tasks.forException(firestore.loadError);
        Map<String, Map<String, Object>> docs = firestore.data.get(collection);
        return Tasks.forResult(new DocumentSnapshot(docs == null ? null : docs.get(id)));
    }
}
