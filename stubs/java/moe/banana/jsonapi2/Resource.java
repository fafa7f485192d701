// Stand-in for the moshi-jsonapi library (moe.banana.jsonapi2), which no registry serves.
// Written from the calls in this app's code.
package moe.banana.jsonapi2;

/**
 * Base of the JSON:API model classes. The fields a subclass declares are its attributes, except
 * {@link HasOne}/{@link HasMany} fields, which are its relationships. The type defaults to the
 * class's {@link JsonApi} type. A subclass needs a no-argument constructor to be read.
 */
public class Resource extends ResourceIdentifier {
    private transient Document<?> document;

    @Override
    public String getType() {
        String type = super.getType();
        if (type == null) {
            JsonApi annotation = getClass().getAnnotation(JsonApi.class);
            return annotation != null ? annotation.type() : null;
        }
        return type;
    }

    /**
     * The document this resource was read from or set into, or null.
     */
    public Document<?> getDocument() {
        return document;
    }

    void setDocument(Document<?> document) {
        this.document = document;
    }
}
