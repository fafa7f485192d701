// Stand-in for the moshi-jsonapi library (moe.banana.jsonapi2), which no registry serves.
// Written from the calls in this app's code.
package moe.banana.jsonapi2;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A JSON:API document: primary data (one resource or an array), included resources and meta.
 * The document is itself the list of its primary resources.
 */
public class Document<T> extends AbstractList<T> {
    final List<T> data = new ArrayList<>();
    final List<Resource> included = new ArrayList<>();
    /** True when the primary data is an array. */
    boolean array;
    private JsonBuffer meta;

    /**
     * Makes the resource the single primary data of this document.
     */
    public void set(T resource) {
        data.clear();
        array = false;
        if (resource != null) {
            data.add(resource);
            if (resource instanceof Resource) {
                ((Resource) resource).setDocument(this);
            }
        }
    }

    /**
     * The (first) primary resource, or null when there is none.
     */
    public T get() {
        return data.isEmpty() ? null : data.get(0);
    }

    @Override
    public T get(int index) {
        return data.get(index);
    }

    @Override
    public int size() {
        return data.size();
    }

    /**
     * This document, which is also the list of its primary resources.
     */
    public Document<T> asList() {
        return this;
    }

    public JsonBuffer getMeta() {
        return meta;
    }

    public void setMeta(JsonBuffer meta) {
        this.meta = meta;
    }

    /**
     * The resource of this document (primary or included) with the identifier's type and id.
     */
    Resource find(ResourceIdentifier identifier) {
        for (T resource : data) {
            if (resource instanceof Resource && sameIdentity((Resource) resource, identifier)) {
                return (Resource) resource;
            }
        }
        for (Resource resource : included) {
            if (sameIdentity(resource, identifier)) {
                return resource;
            }
        }
        return null;
    }

    private static boolean sameIdentity(Resource resource, ResourceIdentifier identifier) {
        return resource.getId() != null && resource.getId().equals(identifier.getId())
                && resource.getType() != null && resource.getType().equals(identifier.getType());
    }
}
