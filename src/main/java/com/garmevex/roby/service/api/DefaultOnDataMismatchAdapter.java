/*
 * Wraps the next Moshi adapter for one exact type, so that a value with a mismatching shape
 * decodes to a fixed default instead of throwing. The factory from newFactory builds the wrapper
 * only for that type and hands both decoding and encoding to the adapter Moshi would otherwise
 * use.
 */
package com.garmevex.roby.service.api;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Set;

/**
 * Catches {@link JsonDataException} and falls back to the specified default value.
 */
public final class DefaultOnDataMismatchAdapter<T> extends JsonAdapter<T> {
    private final JsonAdapter<T> delegate;
    private final T defaultValue;

    private DefaultOnDataMismatchAdapter(JsonAdapter<T> delegate, T defaultValue) {
        this.delegate = delegate;
        this.defaultValue = defaultValue;
    }

    @Override
    public T fromJson(JsonReader reader) throws IOException {
        // Read the whole value before decoding so the reader has advanced even when decoding fails.
        Object value = reader.readJsonValue();
        try {
            // Only JsonDataException falls back, and every mismatch gets the same defaultValue
            // instance. Errors from readJsonValue, such as malformed JSON, still propagate.
            return delegate.fromJsonValue(value);
        } catch (JsonDataException e) {
            return defaultValue;
        }
    }

    @Override
    public void toJson(JsonWriter writer, T value) throws IOException {
        // Encoding has no fallback.
        delegate.toJson(writer, value);
    }

    public static <T> Factory newFactory(final Class<T> type, final T defaultValue) {
        return new Factory() {
            @Override
            public JsonAdapter<?> create(Type t, Set<? extends Annotation> annotations, Moshi moshi) {
                // The comparison is by reference, so a Class matches only itself. Returning null
                // lets Moshi try later factories.
                if (type != t) return null;
                // nextAdapter skips this factory, which keeps the wrapper from wrapping itself.
                JsonAdapter<T> delegate = moshi.nextAdapter(this, type, annotations);
                return new DefaultOnDataMismatchAdapter<T>(delegate, defaultValue);
            }
        };
    }
}
