// Stand-in for the FloatingActionMenu library's menu. No registry serves it; written from
// MapFragment's calls: a vertical group whose own main FloatingActionButton (added last, at the
// bottom) expands and collapses the material FloatingActionButtons declared inside it in the
// layout. It reads no custom XML attributes.
package toan.android.floatingactionmenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FloatingActionsMenu extends LinearLayout {
    private final FloatingActionButton mainButton;
    private boolean expanded;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        mainButton = new FloatingActionButton(context);
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) collapse();
                else expand();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(mainButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setItemsVisible(false);
    }

    /** Shows the buttons above the main button. */
    public void expand() {
        expanded = true;
        setItemsVisible(true);
    }

    /** Hides the buttons above the main button. */
    public void collapse() {
        expanded = false;
        setItemsVisible(false);
    }

    /** The main button's icon. */
    public void setIcon(Drawable icon) {
        mainButton.setImageDrawable(icon);
    }

    /** Tints the main button. */
    @Override
    public void setBackgroundTintList(@Nullable ColorStateList tint) {
        if (mainButton != null) mainButton.setBackgroundTintList(tint);
        else super.setBackgroundTintList(tint);
    }

    private void setItemsVisible(boolean visible) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mainButton) child.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
