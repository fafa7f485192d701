/*
 * Pairs a media id with its URL; the no-argument constructor leaves both null.
 */
package com.garmevex.roby.service.api.model;

public class Media {

    public String id;
    public String url;

    public Media() {

    }

    public Media(String id, String url) {
        this.id = id;
        this.url = url;
    }
}
