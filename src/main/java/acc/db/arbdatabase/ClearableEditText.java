/*
 * Text field that shows a clear icon as a compound drawable on one side and converts numbers to
 * and from its text. The icon goes on the left when AppOptions.isUseRightLang was set at
 * construction and on the right otherwise. Every typed setter builds a string, mostly through
 * BillingUtils formatting, and goes through setStr, which runs initViews and setButton again so
 * the icon is resized once a real height is known and put back in place. initViews attaches the
 * touch, text, focus and layout listeners only once, guarded by needsListeners.
 */
package acc.db.arbdatabase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import app.main.BillingUtils;

import arb.mhm.arbstandard.ArbCompatEditText;
import arb.mhm.arbstandard.ArbConvert;

import com.taldavik.delivery.R;

public class ClearableEditText extends ArbCompatEditText {

    /**
     * Stays true until initViews sees a nonzero height, so each setStr retries the icon sizing.
     */
    public boolean       needsSizing=true;

    public boolean       readOnly=false;
    /**
     * Read once in the constructor; later changes to the option do not move the icon.
     */
    public final boolean isRtl;

    public Drawable      clearIcon;
    public boolean       needsListeners=true;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.isRtl=AppOptions.isUseRightLang;
        initViews();
    }

    public void setStr(String str) {
        this.setText(str);
        initViews();
        this.setButton();
    }

    public void setPrice(double doublePrice) {
        final String price= BillingUtils.formatPrice(doublePrice,false);
        setStr(price);
    }

    public void setPriceNone(double doublePriceNone) {
        final String priceNone= BillingUtils.formatPriceNone(doublePriceNone,true);
        setStr(priceNone);
    }

    public void setQty(double doublePrice) {
        final String price=BillingUtils.formatPriceDecimals(doublePrice, false);
        setStr(price);
    }

    public void setDouble2(double    doubleValue) {
        final String    textValue=Double.toString(doubleValue);
        setStr(textValue);
    }

    public void setInt(int    intValue) {
        final String    textValue=Integer.toString(intValue);
        setStr(textValue);
    }

    public void setPrice(String  numberText) {
        String    price=BillingUtils.formatAmountText(numberText);
        setStr(price);
    }

    public void setQty(String  numberText) {
        String    price=BillingUtils.formatPriceText(numberText);
        setStr(price);
    }

    /**
     * Never returns null; any failure reading the text yields an empty string.
     */
    public String getStr() {
        String    str="";
        try {
            str=this.getText().toString();
            if (str==null) str="";
        } catch (Exception error) {
            str="";
        }
        return str;
    }

    /**
     * Returns 0 when the text cannot be parsed, so a 0 result looks the same as a typed zero.
     */
    public double getDouble() {
        try {
            return ArbConvert.StrToDouble(getStr());
        } catch (Exception error) {
            return 0D;
        }
    }

    public int getInt() {
        try {
            return ArbConvert.StrToInt(getStr());
        } catch (Exception error) {
            return 0;
        }
    }

    /**
     * Only the text changes; the icon is not placed again.
     */
    public void clearText() {
        this.setText("");
    }

    /**
     * Removing the key listener stops typing, and setButton then drops the clear icon from its
     * side.
     */
    public final void setReadOnly() {
        this.setKeyListener(null);
        readOnly=true;
        setButton();
    }

    /**
     * Subclasses can return another drawable; initViews sizes and setButton places whatever this
     * returns.
     */
    public Drawable getBitmap() {
        return clearIcon;
    }

    public final void initViews() {
        if (needsListeners) {
            needsListeners = false;

            setOnTouchListener(new ButtonTouchListener(this));

            this.addTextChangedListener(new TextChangeWatcher(this));

            this.setOnFocusChangeListener(new FocusChangeForwarder(this));

            this.addOnLayoutChangeListener(new LayoutChangeHandler(this));
        }

        if (needsSizing) {
            reloadImage();
            int iconSize =this.getHeight();
            // before the first layout the height is still unknown
            if (iconSize==0) {
                // In the constructor the height is 0, so the icon gets 32 by 32 bounds and
                // needsSizing stays true; a later setStr with a height of 48 sets 48 by 48 bounds
                // and stops further sizing.
                iconSize = 32;
            } else {
                this.needsSizing = false;
            }
            // setCompoundDrawables draws using the drawable's bounds, so the bounds must be set
            // before setButton.
            // A subclass may keep its icon elsewhere (getBitmap), so the bounds go on that one.
            Drawable icon = getBitmap();
            if (icon != null) icon.setBounds(0, 0, iconSize, iconSize);
            setButton();
        }
    }

    public void reloadImage() {
        if (clearIcon==null) clearIcon=this.getResources().getDrawable(R.drawable.arb_remove);
    }

    /**
     * Empty here; subclasses may override these hooks.
     */
    public void clickButton() {
    }

    public void clickAfterText() {
    }

    public void clickFocus(boolean hasFocus) {
    }

    /**
     * getCompoundDrawables is ordered left, top, right, bottom; only the icon side changes, and
     * the top, bottom and opposite-side drawables are kept. In read-only mode the icon side is
     * cleared: the left side when right-to-left, the right side otherwise.
     */
    public final void setButton() {
        if (readOnly) {
            this.setCompoundDrawables(isRtl ? null : this.getCompoundDrawables()[0],this.getCompoundDrawables()[1], isRtl ? this.getCompoundDrawables()[2] : null, this.getCompoundDrawables()[3]);
        } else if (isRtl) {
            this.setCompoundDrawables(getBitmap(),this.getCompoundDrawables()[1], this.getCompoundDrawables()[2], this.getCompoundDrawables()[3]);
        } else {
            this.setCompoundDrawables(this.getCompoundDrawables()[0],this.getCompoundDrawables()[1], getBitmap(), this.getCompoundDrawables()[3]);
        }
    }

}
