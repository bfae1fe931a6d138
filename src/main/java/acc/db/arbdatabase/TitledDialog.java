package acc.db.arbdatabase;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;

import com.taldavik.delivery.R;

/**
 * Dialog with a title bar; the content layout and the title are given
 * as resource ids.
 */
public final class TitledDialog extends Dialog {
    public Context context;

    public TitledDialog(@NonNull Context context, int layoutId, int titleResId) {
        super(context);
        initDialog(context, layoutId, titleResId);
    }

    /**
     * Opens the dialog full screen; the last argument is not used.
     */
    public TitledDialog(Context context, int layoutId, int titleResId, int size) {
        // The theme must go to super before initDialog sets the content view, so every caller of
        // this constructor gets a full-screen dialog.
        super(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        initDialog(context, layoutId, titleResId);
    }

    /** Sets the dialog title text via translation lookup. */
    public void setTitleText(String key) {
        TextView titleView = findViewById(R.id.textTitle);
        titleView.setText(AppDatabase.translate(key));
    }

    /** Recursively applies text alignment to the text views inside the layout. */
    public static void applyTextAlignment(LinearLayout layout, boolean isRtl) {
        // A failure partway stops the walk without logging; views already visited keep their new
        // gravity.
        try {
            int count = layout.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = layout.getChildAt(i);
                if (child instanceof LinearLayout) {
                    applyTextAlignment((LinearLayout) child, isRtl);
                }
                else if (child instanceof RadioButton || child instanceof CheckBox) {
                    TextView textView = (TextView) child;
                    textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                }
                else if (child instanceof Button || child instanceof EditText) {
                    // do not touch
                }
                else if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    // Plain text views are left-aligned when isRtl is true and right-aligned
                    // otherwise.
                    if (isRtl) {
                        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    }
                    else {
                        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /** Aligns the dialog text views when the app runs in Arabic. */
    public void alignForLocale() {
        try {
            if (ArbInfo.isAutoArabic(context)) {
                LinearLayout layout = findViewById(R.id.layoutTexts);
                // Only the children of layoutTexts are aligned, and always with isRtl true.
                applyTextAlignment(layout, true);
            }
        }
        catch (Exception e) {
            ArbGlobal.addError("DB325", e);
        }
    }

    /** Sets up the dialog layout with title and content. */
    public void initDialog(Context context, int layoutId, int titleResId) {
        // The context is stored first so alignForLocale can use it later.
        this.context = context;
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        AppDatabase.applyDialogStyle(this);
        AppDatabase.setupLayout(null, TitledDialog.this, R.id.layout_main, false);
        // A title resource id of 0 leaves the layout's own title text untouched.
        if (titleResId != 0) {
            TextView tv = findViewById(R.id.textTitle);
            tv.setText(AppDatabase.getText(titleResId));
        }
    }
}
