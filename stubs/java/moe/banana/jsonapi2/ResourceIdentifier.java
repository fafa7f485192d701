// Stand-in for the moshi-jsonapi library (moe.banana.jsonapi2), which no registry serves.
// Written from the calls in this app's code.
package moe.banana.jsonapi2;

/**
 * A JSON:API resource linkage: {"type": ..., "id": ...}. Two identifiers are equal when both
 * type and id match and the id is set.
 */
public class ResourceIdentifier {
    private String type;
    private String id;

    protected ResourceIdentifier() {
    }

    public ResourceIdentifier(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public String getType() {
        return type;
    }

    void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ResourceIdentifier)) return false;
        ResourceIdentifier other = (ResourceIdentifier) obj;
        return getId() != null && getId().equals(other.getId())
                && getType() != null && getType().equals(other.getType());
    }

    @Override
    public int hashCode() {
        return 31 * (getType() == null ? 0 : getType().hashCode()) + (getId() == null ? 0 : getId().hashCode());
    }

    @Override
    public String toString() {
        return getType() + ":" + getId();
    }
}
