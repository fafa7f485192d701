// Stand-in for the Zendesk request (ticket) screen (see zendesk.support.SupportScreenActivity):
// its builder is also the request configuration; the screen shows the request id, subject, tags
// and custom fields.
package zendesk.support.request;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zendesk.configurations.Configuration;
import zendesk.support.CustomField;
import zendesk.support.SupportScreenActivity;

public class RequestActivity extends SupportScreenActivity {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String requestId;
        private String subject;
        private final List<String> tags = new ArrayList<>();
        private final List<CustomField> customFields = new ArrayList<>();

        public Builder withRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder withRequestSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder withTags(String... tags) {
            this.tags.clear();
            this.tags.addAll(Arrays.asList(tags));
            return this;
        }

        public Builder withCustomFields(List<CustomField> customFields) {
            this.customFields.clear();
            this.customFields.addAll(customFields);
            return this;
        }

        public Configuration config() {
            final String text = describe();
            return new Configuration() {
                @Override
                public String describe() {
                    return text;
                }
            };
        }

        /**
         * This screen only shows the builder's settings as text and sends nothing, unlike the
         * Zendesk SDK, whose RequestActivity opens a conversation where the user writes the
         * request and submits it to the support service.
         */
        public void show(Context context, Configuration... configurations) {
            start(context, RequestActivity.class, "Request", describe(), configurations);
        }

        private String describe() {
            StringBuilder text = new StringBuilder();
            if (requestId != null) text.append("Request id: ").append(requestId).append('\n');
            if (subject != null) text.append("Subject: ").append(subject).append('\n');
            if (!tags.isEmpty()) text.append("Tags: ").append(TextUtils.join(", ", tags)).append('\n');
            for (CustomField field : customFields) {
                text.append("Field ").append(field.getId()).append(": ").append(field.getValue()).append('\n');
            }
            return text.toString();
        }
    }
}
