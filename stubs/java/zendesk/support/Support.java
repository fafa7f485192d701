// Stand-in for the Zendesk support SDK entry point (see zendesk.core.Zendesk), written from
// Application.onCreate's call.
package zendesk.support;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    private Zendesk zendesk;

    public void init(Zendesk zendesk) {
        this.zendesk = zendesk;
    }
}
