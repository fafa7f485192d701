/*
 * Inflates every layout file in the app's resource folder under the app theme, after storing an
 * installation config fetched from the API and signing in a client user. It gathers each failure
 * instead of stopping at the first, so one run reports all broken layouts.
 */
package com.garmevex.roby;

import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** Every screen and item of the app inflates under the app theme, for a signed-in client. */
    @Test
    public void everyLayoutInflates() throws Exception {
        AppTestSupport.freshApp();
        Services.session().updateInstallation(Services.api().updateConfig("layouts").execute().body());
        User user = new User();
        user.isClient = true;
        Services.session().setCurrentUser(user);
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<>();
        // The folder is read relative to the working directory, which must be the module root. A
        // file named home.xml is looked up by reflection as the field R.layout.home.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            try {
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), true);
            } catch (Exception e) {
                // Walks to the innermost cause so the report names the real error rather than the
                // inflation wrapper around it.
                Throwable cause = e;
                while (cause.getCause() != null)
                    cause = cause.getCause();
                failed.add(name + ": " + cause);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
