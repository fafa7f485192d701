// Stand-in for the Zendesk help article screen (see zendesk.support.SupportScreenActivity): shows
// the article id and the configurations it was opened with.
package zendesk.support.guide;

import android.content.Context;

import zendesk.configurations.Configuration;
import zendesk.support.SupportScreenActivity;

public class ViewArticleActivity extends SupportScreenActivity {

    public static Builder builder(long articleId) {
        return new Builder(articleId);
    }

    public static class Builder {
        private final long articleId;

        Builder(long articleId) {
            this.articleId = articleId;
        }

        public void show(Context context, Configuration... configurations) {
            start(context, ViewArticleActivity.class, "Help article", "Article: " + articleId, configurations);
        }
    }
}
