// Stand-in for Play services' Api: the Play services host app is not here; an Api only names what
// a GoogleApiClient was built with.
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
