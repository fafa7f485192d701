// Base of the stand-in Zendesk support screens (see zendesk.core.Zendesk): the support service is
// not here, so each screen is a plain activity showing, in a TextView built in code, what it was
// opened with (article id, labels, subject, tags, custom fields).
package zendesk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import zendesk.configurations.Configuration;

public abstract class SupportScreenActivity extends Activity {
    private static final String EXTRA_TITLE = "zendesk.title";
    private static final String EXTRA_TEXT = "zendesk.text";

    /** Starts the screen {@code screen} with a title and the given text followed by the configurations. */
    public static void start(Context context, Class<? extends SupportScreenActivity> screen, String title,
                             CharSequence text, Configuration... configurations) {
        StringBuilder all = new StringBuilder(text);
        if (configurations != null) {
            for (Configuration configuration : configurations) {
                if (configuration != null) all.append('\n').append(configuration.describe());
            }
        }
        Intent intent = new Intent(context, screen)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_TEXT, all.toString().trim());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        TextView text = new TextView(this);
        text.setPadding(padding, padding, padding, padding);
        text.setText(getIntent().getStringExtra(EXTRA_TITLE) + "\n\n" + getIntent().getStringExtra(EXTRA_TEXT));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
