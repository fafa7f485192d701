// Stand-in for the moshi-jsonapi library (moe.banana.jsonapi2), which no registry serves.
// Written from the calls in this app's code.
package moe.banana.jsonapi2;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;

import okio.Buffer;
import okio.ByteString;

/**
 * A JSON value kept as its text (a document's meta), decoded on demand with the adapter the
 * caller gives.
 */
public class JsonBuffer {
    private final ByteString json;

    private JsonBuffer(ByteString json) {
        this.json = json;
    }

    public static <T> JsonBuffer create(JsonAdapter<T> adapter, T value) {
        Buffer buffer = new Buffer();
        try {
            adapter.toJson(buffer, value);
        } catch (IOException e) {
            throw new JsonDataException(e);
        }
        return new JsonBuffer(buffer.readByteString());
    }

    public <T> T get(JsonAdapter<T> adapter) {
        try {
            return adapter.fromJson(JsonReader.of(new Buffer().write(json)));
        } catch (IOException e) {
            throw new JsonDataException(e);
        }
    }

    /**
     * Reads the next value of the reader as it is written (numbers keep their text).
     */
    static JsonBuffer read(JsonReader reader) throws IOException {
        Buffer buffer = new Buffer();
        JsonWriter writer = JsonWriter.of(buffer);
        writer.setSerializeNulls(true);
        copy(reader, writer);
        writer.close();
        return new JsonBuffer(buffer.readByteString());
    }

    void write(JsonWriter writer) throws IOException {
        writer.value(new Buffer().write(json));
    }

    private static void copy(JsonReader reader, JsonWriter writer) throws IOException {
        switch (reader.peek()) {
            case BEGIN_ARRAY:
                reader.beginArray();
                writer.beginArray();
                while (reader.hasNext()) {
                    copy(reader, writer);
                }
                reader.endArray();
                writer.endArray();
                break;
            case BEGIN_OBJECT:
                reader.beginObject();
                writer.beginObject();
                while (reader.hasNext()) {
                    writer.name(reader.nextName());
                    copy(reader, writer);
                }
                reader.endObject();
                writer.endObject();
                break;
            case STRING:
                writer.value(reader.nextString());
                break;
            case NUMBER:
                writer.value(new Buffer().writeUtf8(reader.nextString()));
                break;
            case BOOLEAN:
                writer.value(reader.nextBoolean());
                break;
            default:
                reader.nextNull();
                writer.nullValue();
                break;
        }
    }

    @Override
    public String toString() {
        return json.utf8();
    }
}
