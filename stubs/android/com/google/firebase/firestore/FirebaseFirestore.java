// Stand-in for com.google.firebase.firestore.FirebaseFirestore (Cloud Firestore): an in-memory,
// read-only document store loaded from a JSON file {"collection": {"docId": {field: value}}}.
// The file is System.getProperty("firestore.data"), by default "stubs/firestore.json" relative to
// the working directory.
package com.google.firebase.firestore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** collection name -> document id -> fields; documents keep the order of the file */
    final Map<String, Map<String, Map<String, Object>>> data = new LinkedHashMap<>();
    /** set when the file could not be read; every get() then fails with it */
    Exception loadError;

    private FirebaseFirestore() {
        try {
            String path = System.getProperty("firestore.data", "stubs/firestore.json");
            JSONObject root = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            for (Iterator<String> c = root.keys(); c.hasNext(); ) {
                String collection = c.next();
                JSONObject docs = root.getJSONObject(collection);
                Map<String, Map<String, Object>> map = new LinkedHashMap<>();
                for (Iterator<String> d = docs.keys(); d.hasNext(); ) {
                    String id = d.next();
                    map.put(id, (Map<String, Object>) convert(docs.getJSONObject(id)));
                }
                data.put(collection, map);
            }
        } catch (Exception e) {
            loadError = e;
        }
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null)
            instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** JSON values as Firestore gives them: arrays as List, objects as Map, whole numbers as Long. */
    static Object convert(Object value) {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                String key = k.next();
                map.put(key, convert(o.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++)
                list.add(convert(a.opt(i)));
            return list;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte)
            return ((Number) value).longValue();
        if (value == JSONObject.NULL)
            return null;
        return value;
    }
}
