// Stand-in for the Zendesk list of the user's requests (see zendesk.support.SupportScreenActivity):
// with no support service there are no past requests, so it shows that and the configuration new
// requests would use.
package zendesk.support.requestlist;

import android.content.Context;

import zendesk.configurations.Configuration;
import zendesk.support.SupportScreenActivity;

public class RequestListActivity extends SupportScreenActivity {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public void show(Context context, Configuration... configurations) {
            start(context, RequestListActivity.class, "Requests", "No requests.\nNew request:", configurations);
        }
    }
}
