/*
 * Activity base with dialog and intent helpers. Every showMesDialog variant builds one string and
 * posts it to the UI thread, where a non-cancelable alert with a single OK button shows it.
 * showQuestion likewise posts a two-button alert. Its answer goes to the one registered
 * QuestionListener together with the resId passed in, so the listener can tell questions apart.
 * The getExtras readers return a fixed default when the intent has no extras, the key is missing
 * or reading fails.
 */
package acc.db.arbdatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import acc.db.arbdatabase.StringHelper;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class DialogActivity extends ArbCompatActivity {

    /**
     * Can be called from worker threads such as DatabaseUpdateThread, because the dialog is built
     * inside runOnUiThread.
     */
    public void showMesDialog(final String str) {
        runOnUiThread(new Runnable() {
            public void run() {
                showMesDialog2(str);
            }
        });
    }

    public void showMesDialog(int resId) {
        showMesDialog(AppDatabase.getText(resId));
    }

    public void showMesDialog(int resId, String str) {
        // The resource text and str are joined with a newline, resource text first.
        String s = AppDatabase.getText(resId) + "\n" + str;
        showMesDialog(s);
    }

    /**
     * If the exception has no message, Java string concatenation adds the text null after the
     * newline.
     */
    public void showMesDialog(final Exception ex) {
        String s = AppDatabase.getText("Error") + "\n" + ex.getMessage();
        showMesDialog(s);
    }

    public void showMesDialog(String str1, String str2) {
        String s = str1 + "\n" + str2;
        showMesDialog(s);
    }

    /**
     * Same layout as the two-part variant above, with the order reversed: str first, then the
     * resource text.
     */
    public void showMesDialog(String str, int resId) {
        showMesDialog(StringHelper.concat(str, "\n").append(AppDatabase.getText(resId)).toString());
    }

    private void showMesDialog2(final String str) {
        try {
            AlertDialog.Builder b = new AlertDialog.Builder(this);

            b.setMessage(str);

            b.setCancelable(false);
            b.setNegativeButton(AppDatabase.getText(R.string.ok), new CancelClickListener());

            AlertDialog alert = b.create();
            alert.show();

        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 010", e);
        }
    }

    /**
     * Receives the resId given to showQuestion, with true for the positive button and false for
     * the negative one.
     */
    public interface QuestionListener {

        void onAnswer(int id, boolean answer);
    }

    /**
     * Only one listener is held; registering another replaces it, and with none set the answer is
     * dropped.
     */
    public QuestionListener mOnSetDBQuestion;

    public void setOnSetDBQuestion(QuestionListener onMyQuestion) {
        mOnSetDBQuestion = onMyQuestion;
    }

    private void setCurrentDBQuestion(boolean result, int resId) {
        QuestionListener call = this.mOnSetDBQuestion;
        if (call != null) {
            call.onAnswer(resId, result);
        }
    }

    /**
     * Uses the library's ok and cancel texts as the button labels.
     */
    public void showQuestion(final String str, int resId) {

        showQuestion(str, AppDatabase.getText(arb.mhm.arbstandard.R.string.arb_ok), AppDatabase.getText(arb.mhm.arbstandard.R.string.arb_cancel), resId);
    }

    /**
     * yes and no are captured by the runnable, so they must stay effectively final.
     */
    public void showQuestion(final String str, String yes, String no, final int resId) {

        runOnUiThread(new Runnable() {
            public void run() {
                showQuestion2(str, yes, no, resId);
            }
        });

    }

    private void showQuestion2(final String str, String yes, String no, final int resId) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);

        b.setMessage(str);

        b.setCancelable(false);
        b.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    setCurrentDBQuestion(true, resId);
                } catch (Exception e) {
                    ArbGlobal.addError("ArbActivity 010", e);
                }
            }
        });

        b.setNegativeButton(no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    setCurrentDBQuestion(false, resId);
                } catch (Exception e) {
                    ArbGlobal.addError("ArbActivity 010", e);
                }
            }
        });

        AlertDialog alert = b.create();
        alert.show();
    }

    public void addError(String error, Exception ex) {
        ArbGlobal.addError(error, ex);
    }

    public void addMes(String str) {
        ArbGlobal.addMes(str);
    }

    /**
     * A missing key gives Bundle's default of false.
     */
    public boolean getExtrasBool(String name) {
        boolean result = false;
        try {
            if (this.getIntent().getExtras() != null) {
                result = this.getIntent().getExtras().getBoolean(name);
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Returns the given string only when it is non-empty, differs from the all-zero GUID and
     * passes ArbSQLGlobal.isValueGUID. In every other case the all-zero GUID string comes back.
     */
    public String getExtrasGUID(String name) {
        String result = "00000000-0000-0000-0000-000000000000";
        try {
            if (this.getIntent().getExtras() != null) {
                String str = this.getIntent().getExtras().getString(name);
                if (str != null && !str.equals("") && !str.equals("00000000-0000-0000-0000-000000000000") && ArbSQLGlobal.isValueGUID(str)) {
                    result = str;
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * A missing key gives Bundle's default of 0.
     */
    public int getExtrasInt(String name) {
        int result = 0;
        try {
            if (this.getIntent().getExtras() != null) {
                result = this.getIntent().getExtras().getInt(name);
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * A missing key or a null value gives the empty string.
     */
    public String getExtrasStr(String name) {
        String result = "";
        try {
            if (this.getIntent().getExtras() != null) {
                String str = this.getIntent().getExtras().getString(name);
                if (str != null) {
                    result = str;
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    public void hideKeyboard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                // input_method is the value of Context.INPUT_METHOD_SERVICE.
                InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 001", e);
        }
    }

    public void hideKeyboardStart() {
        try {
            // Asks the window to keep the soft keyboard hidden when it opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception e) {

        }
    }

    /**
     * Shows the message through AppDatabase.showMessage; a failure is logged under ArbActivity
     * 001.
     */
    public void showMes(int resId) {
        try {
            AppDatabase.showMessage(resId);

        } catch (Exception e) {
            addError("ArbActivity 001", e);
        }
    }

    public void showMes(String str) {
        try {
            AppDatabase.showMessage(str);
        } catch (Exception e) {
            addError("ArbActivity 001", e);
        }
    }

    /**
     * Empty hook for subclasses.
     */
    public void startSetting() {
    }
}
