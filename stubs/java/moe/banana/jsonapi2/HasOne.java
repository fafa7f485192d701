// Stand-in for the moshi-jsonapi library (moe.banana.jsonapi2), which no registry serves.
// Written from the calls in this app's code.
package moe.banana.jsonapi2;

/**
 * A to-one relationship field: {"data": {"type": ..., "id": ...}} or {"data": null}.
 */
public class HasOne<T extends Resource> {
    ResourceIdentifier linkage;
}
