// Stand-in for the Zendesk help centre screen (see zendesk.support.SupportScreenActivity): shows
// the label filter and the configurations it was opened with.
package zendesk.support.guide;

import android.content.Context;
import android.text.TextUtils;

import zendesk.configurations.Configuration;
import zendesk.support.SupportScreenActivity;

public class HelpCenterActivity extends SupportScreenActivity {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String[] labelNames = new String[0];

        public Builder withLabelNames(String... labelNames) {
            this.labelNames = labelNames;
            return this;
        }

        public void show(Context context, Configuration... configurations) {
            start(context, HelpCenterActivity.class, "Help center",
                    "Labels: " + TextUtils.join(", ", labelNames), configurations);
        }
    }
}
