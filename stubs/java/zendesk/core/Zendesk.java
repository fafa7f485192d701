// Stand-in for the Zendesk core SDK entry point. No registry serves it here and the support
// service it talks to is not here; written from Application.onCreate's calls: it only keeps what
// it is given.
package zendesk.core;

import android.content.Context;

public enum Zendesk {
    INSTANCE;

    private Context context;
    private String url;
    private String applicationId;
    private String clientId;
    private AnonymousIdentity identity;

    public void init(Context context, String url, String applicationId, String clientId) {
        this.context = context.getApplicationContext();
        this.url = url;
        this.applicationId = applicationId;
        this.clientId = clientId;
    }

    public void setIdentity(AnonymousIdentity identity) {
        this.identity = identity;
    }
}
