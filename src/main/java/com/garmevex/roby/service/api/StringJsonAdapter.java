/*
 * Decodes any JSON value into a String that holds its JSON text, copying tokens from the reader to
 * a writer over an in-memory buffer. The copy loop matches JsonPathJsonAdapter's, except that
 * numbers pass through a double. Encoding a String back is not supported.
 */
package com.garmevex.roby.service.api;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;

import okio.Buffer;

public class StringJsonAdapter extends JsonAdapter<String> {

    @Override
    public String fromJson(JsonReader reader) throws IOException {
        Buffer buffer = new Buffer();
        JsonWriter writer = JsonWriter.of(buffer);

        parse(writer, reader);
        return buffer.buffer().readUtf8();
    }

    public void parse(JsonWriter writer, JsonReader reader) throws IOException {
        // count tracks nesting depth, raised by each opening bracket and lowered by each closing
        // one.
        int count = 0;

        while (reader.hasNext() || count > 0) {
            switch (reader.peek()) {
                case BEGIN_ARRAY:
                    reader.beginArray();
                    writer.beginArray();
                    count++;
                    break;
                case END_ARRAY:
                    reader.endArray();
                    writer.endArray();
                    count--;
                    break;
                case BEGIN_OBJECT:
                    reader.beginObject();
                    writer.beginObject();
                    count++;
                    break;
                case END_OBJECT:
                    reader.endObject();
                    writer.endObject();
                    count--;
                    break;
                case NAME:
                    writer.name(reader.nextName());
                    break;
                case STRING:
                    writer.value(reader.nextString());
                    break;
                case NUMBER:
                    // Passing through a double loses digits beyond double precision, so a 20-digit
                    // integer comes back rounded.
                    writer.value(reader.nextDouble());
                    break;
                case BOOLEAN:
                    writer.value(reader.nextBoolean());
                    break;
                case NULL:
                    reader.nextNull();
                    writer.nullValue();
                    break;
            }

            // This check runs before the depth check and is the only place the writer is closed,
            // which happens once the reader reaches the end of its input.
            if (reader.peek() == JsonReader.Token.END_DOCUMENT) {
                writer.close();
                break;
            }

            // The value is complete once its outermost container has closed, or at once for a scalar.
            if (count == 0) {
                break;
            }
        }
    }

    @Override
    public void toJson(JsonWriter writer, String value) throws IOException {
        // Only decoding is implemented, and every encode call fails with an IOException.
        throw new IOException("Not implemented");
    }
}
