/*
 * Decodes any JSON value into a JsonPath ReadContext. It copies the value token by token into an
 * in-memory buffer, then parses that text with JsonPath. fromJson supplies the buffer-backed
 * writer and parse does the copying. Encoding is not supported and always throws.
 */
package com.garmevex.roby.service.api;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.ReadContext;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

import okio.Buffer;

public class JsonPathJsonAdapter extends JsonAdapter<ReadContext> {

    @Override
    public ReadContext fromJson(JsonReader reader) throws IOException {
        Buffer buffer = new Buffer();
        JsonWriter writer = JsonWriter.of(buffer);

        parse(writer, reader);
        return JsonPath.parse(buffer.buffer().readUtf8());
    }

    /**
     * count is the current nesting depth: opening an array or object raises it and closing one
     * lowers it. For {"a":[1]} the depth goes 1, stays 1 after the name, rises to 2, stays 2 after
     * the number, falls to 1, then to 0, where the writer is closed and the loop ends.
     */
    public void parse(JsonWriter writer, JsonReader reader) throws IOException {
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
                    // Numbers are copied from their text form, so integers stay integers and keep
                    // full precision.
                    writer.value(new BigDecimal(reader.nextString()));
                    break;
                case BOOLEAN:
                    writer.value(reader.nextBoolean());
                    break;
                case NULL:
                    reader.nextNull();
                    writer.nullValue();
                    break;
            }

            // Depth 0 after a step means one whole value has been copied, a lone scalar included.
            // The check stops there, so any later tokens of an enclosing document are left unread
            // for the caller.
            if (count == 0 || reader.peek() == JsonReader.Token.END_DOCUMENT) {
                writer.close();
                break;
            }
        }
    }

    @Override
    public void toJson(JsonWriter writer, ReadContext value) throws IOException {
        throw new IOException("Not implemented");
    }
}
