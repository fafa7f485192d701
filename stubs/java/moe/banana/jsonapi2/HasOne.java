// Stand-in for the moshi-jsonapi library (moe.banana.jsonapi2), which no registry serves.
// Written from the calls in this app's code.
package moe.banana.jsonapi2;

/**
 * A to-one relationship field: {"data": {"type": ..., "id": ...}} or {"data": null}.
 */
public class HasOne<T extends Resource> {
    ResourceIdentifier linkage;

    public HasOne() {
    }

    /** A link to this resource, by its type and id. */
    public HasOne(T resource) {
        linkage = new ResourceIdentifier(resource.getType(), resource.getId());
    }

    /** The linked type and id, or null. */
    public ResourceIdentifier get() {
        return linkage;
    }

    /** The linked resource found in the document (its data and included resources), or null. */
    @SuppressWarnings("unchecked")
    public T get(Document<?> document) {
        return linkage == null ? null : (T) document.find(linkage);
    }
}
