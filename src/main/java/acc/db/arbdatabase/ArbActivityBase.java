/*
 * Walks an activity's or dialog's view tree, starting from a LinearLayout root, to recolour
 * backgrounds and to resize text. The public entry points look the root up by id and pass it to
 * private overloads that recurse by container type. LinearLayouts visit every child, while
 * TabHost, TabWidget, FrameLayout and ScrollView descend only into the LinearLayout or FrameLayout
 * children they hold. The colour pass swaps matching layout backgrounds and paints plain buttons,
 * and the size pass applies a text appearance and then the screen font chosen from AppOptions.
 * Each overload catches and logs its own exceptions under a distinct code, so a failure ends only
 * the loop it happens in.
 */
package acc.db.arbdatabase;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Subclasses inherit both passes and can override setStyleView to claim leaf views during the
 * colour pass.
 */
public class ArbActivityBase extends LanguageActivity {
    //#region Methods

    public void setColorLayout(LanguageActivity parent, int id, ColorPair[] colors) {
        // The view with this id must be a LinearLayout; the cast runs outside any try, so a wrong
        // type throws ClassCastException to the caller instead of being logged.
        setColorLayout((LinearLayout) parent.findViewById(id), colors);
    }

    /**
     * Same as the activity form, but the root is looked up in the dialog's own content.
     */
    public void setColorLayout(Dialog parent, int id, ColorPair[] colors) {
        setColorLayout((LinearLayout) parent.findViewById(id), colors);
    }

    /**
     * The layout's own background is handled before its children, which are then visited in order.
     * TabHost is tested before FrameLayout and TabWidget before LinearLayout because each is a
     * subclass of the later type and would otherwise take the more general branch.
     */
    private void setColorLayout(LinearLayout parent, ColorPair[] colors) {
        try {
            setColorLayoutValue(parent, colors);//set color layout

            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = parent.getChildAt(i);

                if (v instanceof TabHost) {
                    setColorLayout((TabHost) v, colors);
                } else if (v instanceof FrameLayout) {
                    setColorLayout((FrameLayout) v, colors);
                } else if (v instanceof TabWidget) {
                    setColorLayout((TabWidget) v, colors);
                } else if (v instanceof ScrollView) {
                    setColorLayout((ScrollView) v, colors);
                } else if (v instanceof LinearLayout) {
                    LinearLayout lL5 = (LinearLayout) v;
                    setColorLayout(lL5, colors);
                } else if (!setStyleView(v)) {
                    if (!(v instanceof RadioButton) && !(v instanceof CheckBox)
                            && !(v instanceof RadioGroup) && v instanceof Button) {
                        Button L = (Button) v;
                        try {
                            // Only the first pair is used here, and its newColor is applied as the
                            // background colour. An empty colors array throws, and the error is logged
                            // under DB294.
                            L.setBackgroundColor(colors[0].newColor);
                        } catch (Exception e) {
                            ArbGlobal.addError("DB294", e);
                        }
                    }
                }
            }// For

        } catch (Exception e) {
            // A null root, from an id that findViewById did not find, is logged twice: first under
            // DB293 by setColorLayoutValue, then here when getChildCount fails.
            ArbGlobal.addError("DB295", e);
        }
    }

    /**
     * Only LinearLayout children of a frame are followed; other direct children are left
     * unchanged.
     */
    private void setColorLayout(FrameLayout parent, ColorPair[] colors) {
        try {
            int count = parent.getChildCount();

            /* Loop to set color in all elements */
            for (int i = 0; i < count; i++) {
                View v2 = parent.getChildAt(i);

                if (v2 instanceof LinearLayout) {
                    LinearLayout lL2 = (LinearLayout) v2;
                    setColorLayout(lL2, colors);

                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB292", e);
        }
    }

    private void setColorLayout(final ScrollView parent, final ColorPair[] colors) {
        // runOnUiThread runs the block at once when called on the UI thread; otherwise the
        // recolouring is queued and happens after this method has returned, and its errors are
        // logged from the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int count = parent.getChildCount();

                    /* Loop to set color in all elements */
                    for (int i = 0; i < count; i++) {
                        View v2 = parent.getChildAt(i);

                        if (v2 instanceof LinearLayout) {
                            LinearLayout lL2 = (LinearLayout) v2;
                            setColorLayout(lL2, colors);
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("DB300", e);
                }
            }
        });
    }

    private void setColorLayout(TabHost parent, ColorPair[] colors) {
        try {
            int count = parent.getChildCount();

            /* Loop to set color in all elements */
            for (int i = 0; i < count; i++) {
                View v2 = parent.getChildAt(i);

                // A TabWidget child is passed to setElement without the colour pairs, so the tab
                // strip gets no colours on this path; FrameLayout children, which hold the tab
                // content, are recoloured.
                if (v2 instanceof TabWidget) {
                    TabWidget v = (TabWidget) v2;
                    setElement(v);

                } else if (v2 instanceof FrameLayout) {
                    FrameLayout v = (FrameLayout) v2;
                    setColorLayout(v, colors);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB301", e);
        }
    }

    /**
     * Only FrameLayout children of the tab strip are followed.
     */
    private void setColorLayout(TabWidget parent, ColorPair[] colors) {
        try {
            int count = parent.getChildCount();

            /* Loop to set color in all elements */
            for (int i = 0; i < count; i++) {
                View v2 = parent.getChildAt(i);

                if (v2 instanceof FrameLayout) {
                    FrameLayout v = (FrameLayout) v2;
                    setColorLayout(v, colors);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB302", e);
        }
    }

    private void setColorLayoutValue(LinearLayout parent, ColorPair[] colors) {
        try {
            /* Replace the background color when it matches one of the pairs */
            Drawable background = parent.getBackground();
            // The current colour is read once before the loop, so pairs do not chain: with pairs A
            // to B and B to C, a layout coloured A ends as B. A background that is not a plain
            // ColorDrawable reads as 0, so a pair whose oldColor is 0 also repaints layouts that
            // have an image background or none.
            int color = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
            for (int i = 0; i < colors.length; i++) {
                ColorPair pair = colors[i];
                // When several pairs share the same oldColor, each one sets the background and the
                // last match wins.
                if (pair.oldColor == color) {
                    parent.setBackgroundColor(pair.newColor);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB293", e);
        }
    }

    /**
     * The id must name a LinearLayout; as in setColorLayout, the cast is outside any try.
     */
    public void setSizeLayout(LanguageActivity parent, int id, SizeLevel size) {
        setSizeLayout((LinearLayout) parent.findViewById(id), size);

    }

    public void setSizeLayout(Dialog parent, int id, SizeLevel size) {
        setSizeLayout((LinearLayout) parent.findViewById(id), size);

    }

    /**
     * Unlike the colour pass, this overload leaves the layout itself untouched and never calls
     * setStyleView. RadioButton and CheckBox are tested before Button, and Button before TextView,
     * because each is a subclass of the later type; leaf views of any other type are skipped.
     */
    private void setSizeLayout(LinearLayout parent, SizeLevel size) {
        try {

            /* Loop to get all elements */
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = parent.getChildAt(i);

                if (v instanceof TabHost) {
                    setSizeLayout((TabHost) v, size);
                } else if (v instanceof FrameLayout) {
                    setSizeLayout((FrameLayout) v, size);
                } else if (v instanceof TabWidget) {
                    setSizeLayout((TabWidget) v, size);
                } else if (v instanceof ScrollView) {
                    setSizeLayout((ScrollView) v, size);
                } else if (v instanceof LinearLayout) {
                    setSizeLayout((LinearLayout) v, size);
                } else if (v instanceof RadioButton) {
                    setSizeRadioButton((RadioButton) v, size);
                } else if (v instanceof CheckBox) {
                    setSizeCheckBox((CheckBox) v, size);
                } else if (v instanceof RadioGroup) {
                } else if (v instanceof Button) {
                    setSizeButton((Button) v, size);
                } else if (v instanceof TextView) {
                    setSizeTextView((TextView) v, size);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB303", e);
        }
    }

    /**
     * Only LinearLayout children of the scroll view are resized, and synchronously, unlike the
     * colour pass for ScrollView.
     */
    private void setSizeLayout(ScrollView parent, SizeLevel size) {
        try {
            int count = parent.getChildCount();

            /* Loop to set size in all elements */
            for (int i = 0; i < count; i++) {
                View v2 = parent.getChildAt(i);

                if (v2 instanceof LinearLayout) {
                    LinearLayout lL2 = (LinearLayout) v2;
                    setSizeLayout(lL2, size);

                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB296", e);
        }
    }

    private void setSizeLayout(TabWidget parent, SizeLevel size) {
        try {
            int count = parent.getChildCount();

            /* Loop to set size in all elements */
            for (int i = 0; i < count; i++) {
                View v2 = parent.getChildAt(i);

                if (v2 instanceof FrameLayout) {
                    FrameLayout v = (FrameLayout) v2;
                    setSizeLayout(v, size);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB297", e);
        }
    }

    private void setSizeLayout(FrameLayout parent, SizeLevel size) {
        try {
            int count = parent.getChildCount();

            /* Loop to set size in all elements */
            for (int i = 0; i < count; i++) {
                View v2 = parent.getChildAt(i);

                if (v2 instanceof LinearLayout) {
                    LinearLayout lL2 = (LinearLayout) v2;
                    setSizeLayout(lL2, size);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB298", e);
        }
    }

    /**
     * As in the colour pass, a TabWidget child goes to setElement and receives no size; only
     * FrameLayout children are resized.
     */
    private void setSizeLayout(TabHost parent, SizeLevel size) {
        try {
            int count = parent.getChildCount();

            /* Loop to set size in all elements */
            for (int i = 0; i < count; i++) {
                View v2 = parent.getChildAt(i);

                if (v2 instanceof TabWidget) {
                    TabWidget v = (TabWidget) v2;
                    setElement(v);

                } else if (v2 instanceof FrameLayout) {
                    FrameLayout v = (FrameLayout) v2;
                    setSizeLayout(v, size);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB299", e);
        }
    }

    /**
     * The font set depends on lastRunMode (1 picks print_ar, anything else print_en) and on
     * indexScreenFont 1 to 4. Any other store id returns null, which callers treat as keeping the
     * current typeface.
     */
    private Typeface getFont() {
        Typeface tf = null;
        if (AppOptions.lastRunMode == 1) {
            if (AppOptions.indexScreenFont == 1) tf = ResourcesCompat.getFont(this, R.font.print_ar1);
            else if (AppOptions.indexScreenFont == 2)
                tf = ResourcesCompat.getFont(this, R.font.print_ar2);
            else if (AppOptions.indexScreenFont == 3)
                tf = ResourcesCompat.getFont(this, R.font.print_ar3);
            else if (AppOptions.indexScreenFont == 4)
                tf = ResourcesCompat.getFont(this, R.font.print_ar4);
        } else {
            if (AppOptions.indexScreenFont == 1) tf = ResourcesCompat.getFont(this, R.font.print_en1);
            else if (AppOptions.indexScreenFont == 2)
                tf = ResourcesCompat.getFont(this, R.font.print_en2);
            else if (AppOptions.indexScreenFont == 3)
                tf = ResourcesCompat.getFont(this, R.font.print_en3);
            else if (AppOptions.indexScreenFont == 4)
                tf = ResourcesCompat.getFont(this, R.font.print_en4);
        }

        return tf;
    }

    public void setSizeButton(final Button button, SizeLevel size) {
        try {
            // The text colours and typeface are saved before setTextAppearance because the
            // platform style can replace them, and they are restored right after, so only the
            // style's other attributes, such as text size, take effect. A size other than Large,
            // Medium or Small leaves the appearance alone, but the saved values and the screen
            // font are still applied.
            ColorStateList tc = button.getTextColors();
            Typeface tf = button.getTypeface();

            if (size == SizeLevel.Large) {
                button.setTextAppearance(this, android.R.style.TextAppearance_Large);
            } else if (size == SizeLevel.Medium) {
                button.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            } else if (size == SizeLevel.Small) {
                button.setTextAppearance(this, android.R.style.TextAppearance_Small);
            }

            button.setTextColor(tc);
            button.setTypeface(tf);

            /* Set Type Face */
            Typeface t = getFont();
            if (t != null) button.setTypeface(t);
        } catch (Exception e) {
            ArbGlobal.addError("DB306", e);
        }
    }

    /**
     * Uses the same save, apply, restore and font steps as setSizeButton, logging failures under
     * DB307.
     */
    public void setSizeTextView(final TextView textView, SizeLevel size) {
        try {
            ColorStateList tc = textView.getTextColors();
            Typeface tf = textView.getTypeface();

            if (size == SizeLevel.Large) {
                textView.setTextAppearance(this, android.R.style.TextAppearance_Large);
            } else if (size == SizeLevel.Medium) {
                textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            } else if (size == SizeLevel.Small) {
                textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
            }

            textView.setTextColor(tc);
            textView.setTypeface(tf);

            /* Set Type Face */
            Typeface t = getFont();
            if (t != null) textView.setTypeface(t);
        } catch (Exception e) {
            ArbGlobal.addError("DB307", e);
        }
    }

    /**
     * Same steps as setSizeButton for a radio button, with failures logged under DB304.
     */
    public void setSizeRadioButton(RadioButton rb, SizeLevel size) {
        try {
            ColorStateList tc = rb.getTextColors();
            Typeface tf = rb.getTypeface();

            if (size == SizeLevel.Large) {
                rb.setTextAppearance(this, android.R.style.TextAppearance_Large);
            } else if (size == SizeLevel.Medium) {
                rb.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            } else if (size == SizeLevel.Small) {
                rb.setTextAppearance(this, android.R.style.TextAppearance_Small);
            }

            rb.setTextColor(tc);
            rb.setTypeface(tf);

            /* Set Type Face */
            Typeface t = getFont();
            if (t != null) rb.setTypeface(t);
        } catch (Exception e) {
            ArbGlobal.addError("DB304", e);
        }
    }

    /**
     * Same steps as setSizeButton for a check box, with failures logged under DB305.
     */
    public void setSizeCheckBox(CheckBox cb, SizeLevel size) {
        try {
            ColorStateList tc = cb.getTextColors();
            Typeface tf = cb.getTypeface();

            if (size == SizeLevel.Large) {
                cb.setTextAppearance(this, android.R.style.TextAppearance_Large);
            } else if (size == SizeLevel.Medium) {
                cb.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            } else if (size == SizeLevel.Small) {
                cb.setTextAppearance(this, android.R.style.TextAppearance_Small);
            }

            cb.setTextColor(tc);
            cb.setTypeface(tf);

            /* Set Type Face */
            Typeface t = getFont();
            if (t != null) cb.setTypeface(t);
        } catch (Exception e) {
            ArbGlobal.addError("DB305", e);
        }
    }

    /**
     * Hook for the colour pass: an override that returns true marks the view as already styled and
     * skips the default button background. The size pass never calls it.
     */
    public boolean setStyleView(View v) {
        //Do not do anything
        return false;
    }

    //#endregion

}
