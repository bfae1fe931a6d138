/*
 * Spinner that shows the rows of an ItemAdapter and reads or selects the current row by its label,
 * number, code or extra text. Programmatic selection comes in two kinds. setIndex and the lookups
 * built on it let the change reach the onSetListener. setIndexNotEvent and setNumberNotEvent clear
 * isEnableEventSpinner so that the next item-selected callback is swallowed. That flag is shared
 * by the selection listener, reenableEvents and a delayed EnableEventRunnable, which restores it
 * after 300 ms if no callback arrives. loadAdapter, called directly or through the setItems
 * methods, must run before any getter or setter finds rows.
 */
package acc.db.arbdatabase;

import acc.db.arbdatabase.SpinnerHandler;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import arb.mhm.arbstandard.ArbCompatSpinner;
import arb.mhm.arbstandard.ArbGlobal;

public class DatabaseSpinner extends ArbCompatSpinner {

    /**
     * Set by loadAdapter and null until then; while it is null, every getter and lookup below ends
     * in a swallowed exception and returns its default.
     */
    public ItemAdapter adapter;
    /**
     * False while the callback of a programmatic selection is to be ignored; reenableEvents sets
     * it back to true.
     */
    public boolean isEnableEventSpinner = true;
    /**
     * When true, each change of the flag is logged through ArbGlobal.addMes with a tag that tells
     * which path changed it.
     */
    public boolean logEvents = false;
    public SpinnerSetListener onSetListener;

    /**
     * Fallback hook for setNumber and setNumberNotEvent. It returns false here, so a number not
     * found among the rows leaves the selection unchanged.
     */
    public boolean hasNumber(int number) {
        return false;
    }

    public String getCode() {
        return "";
    }

    /**
     * Reads the code of the selected row. With no adapter or no selection (position -1), the array
     * lookup throws and the empty string is returned.
     */
    public String getGUID() {
        String result = "";

        try {
            int i = this.getSelectedItemPosition();
            result = adapter.items[i].code;

        } catch (Exception e) {
        }

        return result;
    }

    public String getHold() {
        String result = "";

        try {
            int i = this.getSelectedItemPosition();
            result = adapter.items[i].extra;

        } catch (Exception e) {
        }

        return result;
    }

    public int getIndex() {
        int result = -1;

        try {
            result = this.getSelectedItemPosition();

        } catch (Exception e) {
        }

        return result;
    }

    public String getName() {
        String result = "";

        try {
            int i = this.getSelectedItemPosition();
            result = adapter.items[i].label;

        } catch (Exception e) {
        }

        return result;
    }

    public int getNumber() {
        int result = 0;

        try {
            int i = this.getSelectedItemPosition();
            result = adapter.items[i].value;

        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Clears any pending suppression first, so a setIndexNotEvent call still waiting for its
     * callback cannot swallow the event of this selection.
     */
    public void setIndex(int index) {
        try {
            reenableEvents(1);

            this.setSelection(index);

        } catch (Exception ignored) {
        }
    }

    public final void loadAdapter(ArbBaseActivity activity, int[] ids, String[] labels, int[] values, String[] codes, String[] extras) {
        try {
            adapter = new ItemAdapter(activity, ids, labels, values, codes, extras);
            setAdapter(adapter);
            this.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    try {
                        // This is the callback that setIndexNotEvent suppressed: reenableEvents
                        // restores the flag and reports true, so this one selection is not passed
                        // on.
                        if (reenableEvents(0)) {
                            return;
                        }

                        // The listener must also implement SpinnerHandler; otherwise the cast
                        // throws and the error is logged as DB111.
                        if (onSetListener != null) {
                            ((SpinnerHandler) onSetListener).onSet();
                        }

                    } catch (Exception e) {
                        ArbGlobal.addError("DB111", e);
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } catch (Exception ignored) {
        }
    }

    public void setIndexNotEvent(int index) {
        try {
            // Only the first of back-to-back calls posts the 300 ms restore; later calls find the
            // flag already false and only change the selection.
            if (isEnableEventSpinner) {
                isEnableEventSpinner = false;
                if (logEvents)
                    ArbGlobal.addMes("isEnableEventSpinner: False1");

                // Fallback restore: if setSelection produces no callback, the flag would otherwise
                // stay false and swallow the user's next pick.
                new Handler().postDelayed(new EnableEventRunnable(this), 300);
            }
        } catch (Exception ignored) {
        }

        try {
            this.setSelection(index);
        } catch (Exception ignored) {
        }
    }

    /**
     * Rows carry only labels and numbers; ids, codes and extras are passed as null.
     */
    public final void setItemsWithNumbers(ArbBaseActivity activity, String[] labels, int[] values) {
        int[] ids = null;
        String[] codes = null;
        loadAdapter(activity, ids, labels, values, codes, null);
    }

    /**
     * Rows carry labels, plus codes and hold strings that getGUID and getHold read back; ids and
     * numbers are passed as null.
     */
    public final void setItemsWithCodes(ArbBaseActivity activity, String[] labels, String[] codes, String[] holds) {
        int[] ids = null;
        int[] values = null;
        loadAdapter(activity, ids, labels, values, codes, holds);
    }

    public DatabaseSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Returns true when events were suppressed and have just been re-enabled.
    public final boolean reenableEvents(int number) {
        boolean result = false;
        if (!isEnableEventSpinner) {
            isEnableEventSpinner = true;
            if (logEvents)
                ArbGlobal.addMes("isEnableEventSpinner: True" + Integer.toString(number));
            result = true;
        }
        return result;
    }

    /**
     * Selects the first row whose code equals guid and fires the selection event; with no match
     * the selection stays as it is.
     */
    public final void selectByGuid(String guid) {
        try {
            for (int i = 0; i < adapter.items.length; i++) {
                ItemAdapter.Item t = adapter.items[i];
                if (t.code.equals(guid)) {
                    setIndex(i);
                    break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void setName(String name) {
        try {
            for (int i = 0; i < adapter.items.length; i++) {
                ItemAdapter.Item t = adapter.items[i];
                if (t.label.equals(name)) {
                    setIndex(i);
                    break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Selects the first row whose value equals number through setIndex, so the selection event
     * fires. Example: with values {5, 7, 7} and number 7, position 1 is selected.
     */
    public void setNumber(int number) {
        try {
            boolean del = false;

            for (int i = 0; i < adapter.items.length; i++) {
                ItemAdapter.Item t = adapter.items[i];
                if (t.value == number) {
                    setIndex(i);
                    del = true;
                    break;
                }
            }

            // Not found: if hasNumber accepts the number, the rows are searched again.
            if (!del) {
                if (hasNumber(number)) {
                    for (int i = 0; i < adapter.items.length; i++) {
                        ItemAdapter.Item t = adapter.items[i];
                        if (t.value == number) {
                            setIndex(i);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same search as setNumber, but it selects through setIndexNotEvent, so the onSetListener is
     * not called for this change.
     */
    public void setNumberNotEvent(int number) {
        try {
            boolean del = false;

            for (int i = 0; i < adapter.items.length; i++) {
                ItemAdapter.Item t = adapter.items[i];
                if (t.value == number) {
                    setIndexNotEvent(i);
                    del = true;
                    break;
                }
            }

            if (!del) {
                if (hasNumber(number)) {
                    for (int i = 0; i < adapter.items.length; i++) {
                        ItemAdapter.Item t = adapter.items[i];
                        if (t.value == number) {
                            setIndexNotEvent(i);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void setOnSetSpinner(SpinnerSetListener onSetSpinner) {
        this.onSetListener = onSetSpinner;
    }

    public interface SpinnerSetListener {
    }
}
