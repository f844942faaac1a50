/*
 * Gson adapter for Android SparseArray values whose element class is given at construction.
 * Writing hands the whole array to an inner plain Gson. Reading lets that Gson build a SparseArray
 * of untyped values, then converts each value to the element class by turning it back into a JSON
 * tree and deserializing that tree. JSON null maps to a null array in both directions.
 */
package com.cydalin.common.util;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public class SparseArrayTypeAdapter<T> extends TypeAdapter {

    /**
     * A separate Gson with no custom adapters registered, so the inner calls use Gson's default
     * handling and never call back into this adapter.
     */
    private final Gson gson = new Gson();
    private final Type sparseArrayType = new TypeToken<SparseArray<T>>() {
    }.getType();
    private final Type objectSparseArrayType = new TypeToken<SparseArray<Object>>() {
    }.getType();
    private final Class<T> valueClass;

    @Override
    public Object read(JsonReader in) throws IOException {
        return readSparseArray(in);
    }

    @Override
    public void write(JsonWriter out, Object array) throws IOException {
        writeSparseArray(out, (SparseArray<T>) array);
    }

    public SparseArrayTypeAdapter(Class<T> valueClass) {
        this.valueClass = valueClass;
    }

    public void writeSparseArray(JsonWriter out, SparseArray<T> array) throws java.io.IOException {
        if (array == null) {
            out.nullValue();
            return;
        }
        gson.toJson(gson.toJsonTree(array, sparseArrayType), out);
    }

    public SparseArray<T> readSparseArray(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // Values come back in Gson's generic forms (maps, lists, strings, numbers), because this
        // call is given Object as the element type.
        SparseArray<Object> array = gson.fromJson(reader, objectSparseArrayType);
        SparseArray<T> array2 = new SparseArray<T>(array.size());
        for (int i = 0; i < array.size(); i++) {
            int key = array.keyAt(i);
            // Each value makes a round trip through a JsonElement so that valueClass decides its
            // final type; keys are copied unchanged.
            JsonElement element = gson.toJsonTree(array.get(key));
            array2.put(key, gson.fromJson(element, valueClass));
        }
        return array2;
    }
}
