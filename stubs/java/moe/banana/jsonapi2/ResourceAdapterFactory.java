// Stand-in for the moshi-jsonapi library (moe.banana.jsonapi2), which no registry serves.
// Written from the calls in this app's code.
package moe.banana.jsonapi2;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Moshi adapters for {@link Document} and {@link Resource} types. Attribute values go through the
 * Moshi instance the factory is registered on, so its other adapters apply to them. Registered
 * classes give the JSON:API types that included resources may have; included resources of other
 * types are skipped. Primary data is read as the document's declared class, or as a registered
 * subclass of it when the type names one.
 */
public class ResourceAdapterFactory implements JsonAdapter.Factory {
    private final Map<String, Class<? extends Resource>> types;

    private ResourceAdapterFactory(Map<String, Class<? extends Resource>> types) {
        this.types = types;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<String, Class<? extends Resource>> types = new HashMap<>();

        @SafeVarargs
        public final Builder add(Class<? extends Resource>... classes) {
            for (Class<? extends Resource> c : classes) {
                JsonApi annotation = c.getAnnotation(JsonApi.class);
                if (annotation == null) {
                    throw new IllegalArgumentException(c + " has no @JsonApi annotation");
                }
                types.put(annotation.type(), c);
            }
            return this;
        }

        public ResourceAdapterFactory build() {
            return new ResourceAdapterFactory(new HashMap<>(types));
        }
    }

    @Override
    public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
        if (!annotations.isEmpty()) return null;
        Class<?> raw = Types.getRawType(type);
        if (raw == Document.class) {
            Type element = type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[0] : Resource.class;
            Class<?> elementClass = Types.getRawType(element);
            return new DocumentAdapter(Resource.class.isAssignableFrom(elementClass) ? elementClass : Resource.class, moshi);
        }
        if (Resource.class.isAssignableFrom(raw)) {
            return new ResourceAdapter(raw, moshi);
        }
        return null;
    }

    /**
     * The "type" member of the resource object the reader is at, without consuming it.
     */
    private static String peekType(JsonReader reader) throws IOException {
        JsonReader peek = reader.peekJson();
        if (peek.peek() != JsonReader.Token.BEGIN_OBJECT) return null;
        peek.beginObject();
        while (peek.hasNext()) {
            if ("type".equals(peek.nextName()) && peek.peek() == JsonReader.Token.STRING) {
                return peek.nextString();
            }
            peek.skipValue();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static JsonAdapter<Object> adapterOf(Moshi moshi, Class<?> c) {
        return (JsonAdapter<Object>) moshi.adapter(c);
    }

    private class DocumentAdapter extends JsonAdapter<Document<?>> {
        private final Class<?> elementClass;
        private final Moshi moshi;

        DocumentAdapter(Class<?> elementClass, Moshi moshi) {
            this.elementClass = elementClass;
            this.moshi = moshi;
        }

        @Override
        public Document<?> fromJson(JsonReader reader) throws IOException {
            if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull();
            Document<Object> document = new Document<>();
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "data":
                        if (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
                            document.array = true;
                            reader.beginArray();
                            while (reader.hasNext()) {
                                readPrimary(reader, document);
                            }
                            reader.endArray();
                        } else if (reader.peek() == JsonReader.Token.NULL) {
                            reader.nextNull();
                        } else {
                            readPrimary(reader, document);
                        }
                        break;
                    case "included":
                        reader.beginArray();
                        while (reader.hasNext()) {
                            Class<?> c = types.get(peekType(reader));
                            if (c == null) {
                                reader.skipValue();
                                continue;
                            }
                            Resource resource = (Resource) adapterOf(moshi, c).fromJson(reader);
                            resource.setDocument(document);
                            document.included.add(resource);
                        }
                        reader.endArray();
                        break;
                    case "meta":
                        document.setMeta(JsonBuffer.read(reader));
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            return document;
        }

        private void readPrimary(JsonReader reader, Document<Object> document) throws IOException {
            Class<?> c = types.get(peekType(reader));
            if (c == null || !elementClass.isAssignableFrom(c)) {
                c = elementClass;
            }
            Resource resource = (Resource) adapterOf(moshi, c).fromJson(reader);
            resource.setDocument(document);
            document.data.add(resource);
        }

        @Override
        public void toJson(JsonWriter writer, Document<?> document) throws IOException {
            if (document == null) {
                writer.nullValue();
                return;
            }
            writer.beginObject();
            writer.name("data");
            if (document.array) {
                writer.beginArray();
                for (Object resource : document.data) {
                    adapterOf(moshi, resource.getClass()).toJson(writer, resource);
                }
                writer.endArray();
            } else if (document.get() == null) {
                writeNull(writer);
            } else {
                adapterOf(moshi, document.get().getClass()).toJson(writer, document.get());
            }
            if (!document.included.isEmpty()) {
                writer.name("included");
                writer.beginArray();
                for (Resource resource : document.included) {
                    adapterOf(moshi, resource.getClass()).toJson(writer, resource);
                }
                writer.endArray();
            }
            if (document.getMeta() != null) {
                writer.name("meta");
                document.getMeta().write(writer);
            }
            writer.endObject();
        }
    }

    private static void writeNull(JsonWriter writer) throws IOException {
        boolean serializeNulls = writer.getSerializeNulls();
        writer.setSerializeNulls(true);
        writer.nullValue();
        writer.setSerializeNulls(serializeNulls);
    }

    /**
     * A resource object: {"type", "id", "attributes": {...}, "relationships": {...}}. On reading,
     * members of "attributes" and of "relationships" both fill the field of that JSON name.
     */
    private static class ResourceAdapter extends JsonAdapter<Resource> {
        private final Class<?> type;
        private final Moshi moshi;
        private Map<String, Field> fields;
        private final Map<Field, JsonAdapter<Object>> adapters = new ConcurrentHashMap<>();

        ResourceAdapter(Class<?> type, Moshi moshi) {
            this.type = type;
            this.moshi = moshi;
        }

        /** The fields the subclasses of Resource declare, by JSON name. */
        private synchronized Map<String, Field> fields() {
            if (fields == null) {
                List<Class<?>> classes = new ArrayList<>();
                for (Class<?> c = type; c != null && c != Resource.class && c != Object.class; c = c.getSuperclass()) {
                    classes.add(0, c);
                }
                Map<String, Field> map = new LinkedHashMap<>();
                for (Class<?> c : classes) {
                    for (Field field : c.getDeclaredFields()) {
                        int modifiers = field.getModifiers();
                        if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                            continue;
                        }
                        field.setAccessible(true);
                        Json json = field.getAnnotation(Json.class);
                        map.put(json != null ? json.name() : field.getName(), field);
                    }
                }
                fields = map;
            }
            return fields;
        }

        @SuppressWarnings("unchecked")
        private JsonAdapter<Object> adapter(Field field) {
            JsonAdapter<Object> adapter = adapters.get(field);
            if (adapter == null) {
                adapter = (JsonAdapter<Object>) moshi.adapter(field.getGenericType(),
                        Types.getFieldJsonQualifierAnnotations(field.getDeclaringClass(), field.getName()));
                adapters.put(field, adapter);
            }
            return adapter;
        }

        private static boolean isRelationship(Field field) {
            return field.getType() == HasOne.class || field.getType() == HasMany.class;
        }

        private Resource newInstance() {
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return (Resource) constructor.newInstance();
            } catch (NoSuchMethodException e) {
                throw new JsonDataException("No default constructor on " + type.getName());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create " + type.getName(), e);
            }
        }

        @Override
        public Resource fromJson(JsonReader reader) throws IOException {
            if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull();
            Resource resource = newInstance();
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "id":
                        resource.setId(reader.peek() == JsonReader.Token.NULL ? reader.<String>nextNull() : reader.nextString());
                        break;
                    case "type":
                        resource.setType(reader.nextString());
                        break;
                    case "attributes":
                    case "relationships":
                        readFields(reader, resource);
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            return resource;
        }

        private void readFields(JsonReader reader, Resource resource) throws IOException {
            if (reader.peek() == JsonReader.Token.NULL) {
                reader.nextNull();
                return;
            }
            reader.beginObject();
            while (reader.hasNext()) {
                Field field = fields().get(reader.nextName());
                if (field == null) {
                    reader.skipValue();
                    continue;
                }
                Object value;
                if (isRelationship(field)) {
                    value = readRelationship(reader, field.getType() == HasMany.class);
                } else if (reader.peek() == JsonReader.Token.NULL) {
                    reader.nextNull();
                    if (field.getType().isPrimitive()) continue;
                    value = null;
                } else {
                    value = adapter(field).fromJson(reader);
                }
                try {
                    field.set(resource, value);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
            reader.endObject();
        }

        /** {"data": identifier or null} as a HasOne, {"data": [identifiers]} as a HasMany. */
        private static Object readRelationship(JsonReader reader, boolean many) throws IOException {
            if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull();
            HasOne<?> one = new HasOne<>();
            HasMany<?> all = new HasMany<>();
            reader.beginObject();
            while (reader.hasNext()) {
                if (!"data".equals(reader.nextName()) || reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue();
                } else if (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        all.add(readIdentifier(reader));
                    }
                    reader.endArray();
                } else {
                    one.linkage = readIdentifier(reader);
                }
            }
            reader.endObject();
            return many ? all : one;
        }

        private static ResourceIdentifier readIdentifier(JsonReader reader) throws IOException {
            String type = null;
            String id = null;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (reader.peek() == JsonReader.Token.NULL) {
                    reader.nextNull();
                } else if ("type".equals(name)) {
                    type = reader.nextString();
                } else if ("id".equals(name)) {
                    id = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return new ResourceIdentifier(type, id);
        }

        private static void writeIdentifier(JsonWriter writer, ResourceIdentifier identifier) throws IOException {
            writer.beginObject();
            writer.name("type").value(identifier.getType());
            writer.name("id").value(identifier.getId());
            writer.endObject();
        }

        @Override
        public void toJson(JsonWriter writer, Resource resource) throws IOException {
            if (resource == null) {
                writer.nullValue();
                return;
            }
            Map<String, Object> relationships = new LinkedHashMap<>();
            writer.beginObject();
            writer.name("type").value(resource.getType());
            if (resource.getId() != null) {
                writer.name("id").value(resource.getId());
            }
            writer.name("attributes");
            writer.beginObject();
            for (Map.Entry<String, Field> entry : fields().entrySet()) {
                Object value;
                try {
                    value = entry.getValue().get(resource);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
                if (value == null) continue;
                if (isRelationship(entry.getValue())) {
                    relationships.put(entry.getKey(), value);
                } else {
                    writer.name(entry.getKey());
                    adapter(entry.getValue()).toJson(writer, value);
                }
            }
            writer.endObject();
            if (!relationships.isEmpty()) {
                writer.name("relationships");
                writer.beginObject();
                for (Map.Entry<String, Object> entry : relationships.entrySet()) {
                    writer.name(entry.getKey());
                    writer.beginObject();
                    writer.name("data");
                    if (entry.getValue() instanceof HasMany) {
                        writer.beginArray();
                        for (ResourceIdentifier identifier : ((HasMany<?>) entry.getValue()).linkage) {
                            writeIdentifier(writer, identifier);
                        }
                        writer.endArray();
                    } else if (((HasOne<?>) entry.getValue()).linkage == null) {
                        writeNull(writer);
                    } else {
                        writeIdentifier(writer, ((HasOne<?>) entry.getValue()).linkage);
                    }
                    writer.endObject();
                }
                writer.endObject();
            }
            writer.endObject();
        }
    }
}
