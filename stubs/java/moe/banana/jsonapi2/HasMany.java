// Stand-in for the moshi-jsonapi library (moe.banana.jsonapi2), which no registry serves.
// Written from the calls in this app's code.
package moe.banana.jsonapi2;

import java.util.ArrayList;
import java.util.List;

/**
 * A to-many relationship field: {"data": [{"type": ..., "id": ...}, ...]}.
 */
public class HasMany<T extends Resource> {
    final List<ResourceIdentifier> linkage = new ArrayList<>();

    public void add(ResourceIdentifier identifier) {
        linkage.add(identifier);
    }

    /**
     * The linked resources found in the document (its data and included resources), in linkage
     * order; links to resources the document does not hold are left out.
     */
    @SuppressWarnings("unchecked")
    public List<T> get(Document<?> document) {
        List<T> result = new ArrayList<>();
        for (ResourceIdentifier identifier : linkage) {
            Resource resource = document.find(identifier);
            if (resource != null) {
                result.add((T) resource);
            }
        }
        return result;
    }
}
