package com.garmevex.roby.service.api;

import moe.banana.jsonapi2.Document;
import moe.banana.jsonapi2.Resource;

/**
 * Helper class to create a {@link Document} containing a single {@link Resource}.
 */
public class DocumentBuilder {

    /**
     * Creates an {@link Document} containing a single {@link Resource}
     * @param resource The resource to incorporate in the document
     * @param <T> The type of resource to incorporate in the document
     * @return The document containing the resource
     */
    public static <T extends Resource> Document<T> build( T resource) {
        // set() stores the resource as the document's primary data; the caller's resource is
        // placed in the document, not rebuilt.
        Document<T> result = new Document<>();
        result.set(resource);

        return result;
    }
}
