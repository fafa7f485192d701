// Stand-in for Firebase Realtime Database's DataSnapshot: firebase-database is not served and
// Google's servers are not here; a snapshot is the JSON the stand-in back end's db/ tree answered.
// getValue() gives Firebase's shapes (HashMap for objects, ArrayList, Long for whole numbers,
// Double, String, Boolean); getValue(Class) maps with Gson.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final JsonElement json;

    DataSnapshot(DatabaseReference ref, JsonElement json) {
        this.ref = ref;
        this.json = json == null ? JsonNull.INSTANCE : json;
    }

    public String getKey() {
        return ref.getKey();
    }

    public boolean exists() {
        return !json.isJsonNull();
    }

    public DataSnapshot child(String path) {
        JsonElement value = json;
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            value = value.isJsonObject() ? value.getAsJsonObject().get(key) : null;
            if (value == null) {
                value = JsonNull.INSTANCE;
                break;
            }
        }
        return new DataSnapshot(ref.child(path), value);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (json.isJsonObject()) {
            // Children come in the order of the answer's JSON, whereas Firebase gives them sorted
            // by key unless a query orders them otherwise.
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                children.add(new DataSnapshot(ref.child(entry.getKey()), entry.getValue()));
            }
        } else if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                children.add(new DataSnapshot(ref.child(String.valueOf(i)), array.get(i)));
            }
        }
        return children;
    }

    public Object getValue() {
        return toJava(json);
    }

    public <T> T getValue(Class<T> valueType) {
        // Gson maps by field names, whereas Firebase's own mapper goes through getters, setters,
        // public fields and its annotations, so classes that rely on those may map differently.
        return json.isJsonNull() ? null : new Gson().fromJson(json, valueType);
    }

    private static Object toJava(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        if (value.isJsonObject()) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), toJava(entry.getValue()));
            }
            return map;
        }
        if (value.isJsonArray()) {
            ArrayList<Object> list = new ArrayList<>();
            for (JsonElement item : value.getAsJsonArray()) {
                list.add(toJava(item));
            }
            return list;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            try {
                return number.longValueExact();
            } catch (ArithmeticException notWhole) {
                return number.doubleValue();
            }
        }
        return primitive.getAsString();
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + json + " }";
    }
}
