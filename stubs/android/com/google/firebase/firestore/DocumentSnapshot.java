// Stand-in for com.google.firebase.firestore.DocumentSnapshot (Cloud Firestore): the fields of one
// document of the in-memory store (null for a missing document).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final Map<String, Object> fields;

    DocumentSnapshot(Map<String, Object> fields) {
        this.fields = fields;
    }

    /** Arrays come back as List, whole numbers as Long; null when absent. */
    public Object get(String field) {
        return fields == null ? null : fields.get(field);
    }

    public String getString(String field) {
        return (String) get(field);
    }
}
