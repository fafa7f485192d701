package com.garmevex.roby.settings;

import static com.garmevex.roby.AppTestSupport.idleUntil;
import static com.garmevex.roby.AppTestSupport.top;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.garmevex.roby.AppTestSupport.Account;
import com.garmevex.roby.R;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.service.api.model.User;

/** The settings screens' rows, menu entries and the back end's copy of a user. */
final class SettingsTestSupport {

    private SettingsTestSupport() {
    }

    /** The back end's copy of the user. */
    static User stored(Account account) throws Exception {
        return account.api.parseUser(account.api.userGetOne(account.user.getId()).execute().body());
    }

    /** Taps a settings row (the row's inner container holds the click). */
    static void tapRow(View row) {
        row.findViewById(R.id.item_settings_container).performClick();
    }

    /** Waits for a screen of the given class on top. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T screen(MainActivity main, Class<T> type) throws InterruptedException {
        idleUntil(type.getSimpleName(), () -> type.isInstance(top(main)) && top(main).getView() != null);
        return (T) top(main);
    }

    /** Lets the main thread run what a tap posted (dialog buttons answer through a message). */
    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Opens the drawer entry with this title. */
    static void openMenu(MainActivity main, String title) throws InterruptedException {
        androidx.recyclerview.widget.RecyclerView menu = main.findViewById(R.id.nav_recycler);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            final int item = i;
            menu.scrollToPosition(i);
            idleUntil("menu entry " + i, () -> menu.findViewHolderForAdapterPosition(item) != null);
            View row = menu.findViewHolderForAdapterPosition(i).itemView;
            if (((android.widget.TextView) row).getText().toString().equals(title)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }
}
