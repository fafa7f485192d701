package com.garmevex.roby.service.api.model.action;

import java.util.LinkedHashSet;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * Feedback Action Class
 */
@JsonApi(type = "RunRequest")
public class FeedbackAction extends Resource {

    /**
     * Feedback tags
     */
    public String[] tags;

    /**
     * Feedback comment
     */
    public String comment;

    /** For reading it back from JSON. */
    private FeedbackAction() {
    }

    /**
     * Constructor
     *
     * @param tags    LinkedHashSet tags
     * @param comment String comment
     */
    public FeedbackAction(LinkedHashSet<String> tags, String comment) {
        // Copies the set into an array in its iteration order. A null set throws
        // NullPointerException.
        String[] tagsArray = new String[tags.size()];
        tags.toArray(tagsArray);
        this.tags = tagsArray;
        this.comment = comment;
    }
}
