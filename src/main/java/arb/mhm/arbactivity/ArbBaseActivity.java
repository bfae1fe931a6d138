/*
 * Base activity giving subclasses shared helpers: a timer-driven startup sequence, permission
 * requests, keyboard control, short messages, modal dialogs and an optional
 * press-back-twice-to-exit guard. In the startup sequence, startTimer posts ticks that each raise
 * timeStart by one. At fixed counts indexTime fires the overridable hooks startSetting,
 * reloadLanguageReg, openConnection and reloadLanguageDB, and finally showProgram, so subclasses
 * override those hooks rather than the timer. Yes/no dialogs report their answer through the
 * OnSetQuestion listener set with setOnSetQuestion.
 */
package arb.mhm.arbactivity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.R;

import java.util.Timer;
import java.util.TimerTask;

public class ArbBaseActivity extends ArbCompatActivity {
    /**
     * Receives the answer from showQuestion dialogs; when it is null the answer is dropped.
     */
    public OnSetQuestion mOnSetQuestion;
    public boolean isDoubleClose = false;
    public boolean isShowProgram = false;
    /**
     * Startup progress counter running toward 100, advanced only by startTimer ticks and read by
     * indexTime.
     */
    public int timeStart = 0;
    /**
     * Set by the first back press when isDoubleClose is on, and cleared again 2000 ms later.
     */
    private boolean doubleBackToExitPressedOnce = false;

    private void setCurrentQuestion(boolean mes) {
        if (mOnSetQuestion != null) {
            mOnSetQuestion.onSetQuestion(mes);
        }
    }

    private void showMesDialog2(String mes) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(mes);
            // Not cancelable, so the dialog closes only through its cancel button; the question
            // dialog below works the same way.
            builder.setCancelable(false);
            builder.setNegativeButton(getString(R.string.arb_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 010", e);
        }
    }

    private void showQuestion2(String mes, String yes, String no) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mes);
        builder.setCancelable(false);
        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    setCurrentQuestion(true);
                } catch (Exception e) {
                    ArbGlobal.addError("ArbActivity 010", e);
                }
            }
        });
        builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    setCurrentQuestion(false);
                } catch (Exception e) {
                    ArbGlobal.addError("ArbActivity 010", e);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void addError(String nameFunction, Exception e) {
        ArbGlobal.addError(nameFunction, e);
    }

    public void addMes(String mes) {
        ArbGlobal.addMes(mes);
    }

    /**
     * Returns true only when a request was just issued, meaning the permission is not granted and
     * the system offers no rationale to show. A granted permission, the rationale case or an
     * exception all return false, and in the rationale case nothing is requested. The outcome
     * arrives later through the activity's permission result callback under request code 23.
     */
    public boolean checkPermission(@NonNull String permission) {
        try {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 23);
                return true;
            }
        } catch (Exception e) {
            addError("ArbActivity 001", e);
        }
        return false;
    }

    public void closeAll() {
        // finish alone would leave the process running; System.exit(0) ends it right after, so
        // this call does not return.
        super.finish();
        System.exit(0);
    }

    /**
     * Hook that decides whether a back press reaching it may close the activity; a subclass
     * returning false swallows the press.
     */
    public boolean doubleClose() {
        return true;
    }

    public void hideKeyboard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            addError("ArbActivity 001", e);
        }
    }

    public void hideKeyboardStart() {
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception e) {
        }
    }

    /**
     * Runs the step for the current timeStart and returns false when the sequence must stop. Steps
     * match exact counts, so each hook runs once per pass: 10 startSetting, 25 reloadLanguageReg,
     * 50 openConnection, 60 reloadLanguageDB, and 100 or more showProgram. With isRepeat the next
     * tick is scheduled. An exception is logged and true is returned, but the rest of that tick,
     * including the re-arm, is skipped.
     */
    public boolean indexTime(final int time, boolean isRepeat) {
        try {
            if (timeStart == 10) {
                startSetting();
            }
            if (timeStart == 25) {
                reloadLanguageReg();
            }
            if (timeStart == 50) {
                // A false connection result ends the sequence at 50 without rescheduling, so
                // showProgram is not reached.
                if (!openConnection()) {
                    return false;
                }
            }
            if (timeStart == 60) {
                reloadLanguageDB();
            }
            // Shown only when ticks are more than 1 ms apart, so the burst mode of startTimer(0)
            // shows no progress message.
            if (timeStart == 75 && time > 1) {
                ArbGlobal.showMes(this, getString(R.string.arb_loading) + " 75%");
            }
            if (timeStart >= 100) {
                showProgram();
                return false;
            }
            if (isRepeat) {
                startTimer(time);
            }
        } catch (Exception e) {
            addError("ArbActivity 001", e);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // With the guard on, the first press only arms the flag and shows the hint. A second press
        // within the 2000 ms window falls through to doubleClose and then to the normal back
        // handling.
        if (isDoubleClose && !doubleBackToExitPressedOnce) {
            this.doubleBackToExitPressedOnce = true;
            ArbGlobal.showMes(this, R.string.arb_press_again_exit);
            // The Handler binds to the looper of the thread handling the back press, so the flag
            // is reset on that same thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
            return;
        }
        if (doubleClose()) {
            super.onBackPressed();
        }
    }

    public boolean openConnection() {
        return true;
    }

    public boolean permissionBLUETOOTH() {
        // Only the BLUETOOTH_ADMIN result is returned; the first check may still issue its own
        // request.
        checkPermission(Manifest.permission.BLUETOOTH);
        return checkPermission(Manifest.permission.BLUETOOTH_ADMIN);
    }

    public boolean permissionFullWifi() {
        checkPermission(Manifest.permission.INTERNET);
        checkPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        checkPermission(Manifest.permission.CHANGE_WIFI_STATE);
        checkPermission(Manifest.permission.ACCESS_WIFI_STATE);
        // Only the last permission's result is returned; each earlier check can issue its own
        // separate request.
        return checkPermission(Manifest.permission.CHANGE_WIFI_MULTICAST_STATE);
    }

    public boolean permissionREAD_PHONE_STATE() {
        return checkPermission(Manifest.permission.READ_PHONE_STATE);
    }

    public boolean permissionWRITE_EXTERNAL_STORAGE() {
        return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void reloadLanguageDB() {

    }

    public void reloadLanguageReg() {

    }

    public void setOnSetQuestion(OnSetQuestion mOnSetQuestion) {
        this.mOnSetQuestion = mOnSetQuestion;
    }

    /**
     * Shows the keyboard for edit only when some view already has focus; with no focused view
     * nothing happens.
     */
    public void showKeyboard(EditText edit) {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edit, 0);
            }
        } catch (Exception e) {
            addError("ArbActivity 001", e);
        }
    }

    public void showMes(int mes) {
        try {
            ArbGlobal.showMes(this, mes);
        } catch (Exception e) {
            addError("ArbActivity 001", e);
        }
    }

    public void showMes(String mes) {
        try {
            ArbGlobal.showMes(this, mes);
        } catch (Exception e) {
            addError("ArbActivity 001", e);
        }
    }

    public void showMesDialog(int mes) {
        showMesDialog(getString(mes));
    }

    public void showMesDialog(final String mes) {
        // The dialog is built inside runOnUiThread, so this may be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMesDialog2(mes);
            }
        });
    }

    public void showProgram() {
        isShowProgram = true;
    }

    /**
     * Uses the OK and Cancel strings for the two buttons; the answer goes to mOnSetQuestion.
     */
    public void showQuestion(String mes) {
        showQuestion(mes, getString(R.string.arb_ok), getString(R.string.arb_cancel));
    }

    public void showQuestion(final String mes, final String yes, final String no) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showQuestion2(mes, yes, no);
            }
        });
    }

    public void startAdsHeight(int percent) {
    }

    public void startSetting() {
    }

    public void startTimer() {
        startTimer(14);
    }

    /**
     * Schedules one tick after time milliseconds, and each tick posts to the Handler made here on
     * the calling thread's looper. startTimer therefore needs a thread with a looper, normally the
     * UI thread. With time 0 the single tick runs all remaining counts in a loop; otherwise
     * indexTime reschedules the next tick. Example: the default 14 ms gives 100 ticks, so
     * showProgram comes no sooner than about 1.4 s after the start.
     */
    public void startTimer(final int time) {
        final Handler handler = new Handler();
        Timer timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            if (time == 0) {
                                while (true) {
                                    if (timeStart >= 100) {
                                        return;
                                    }
                                    timeStart++;
                                    if (!indexTime(time, false)) {
                                        return;
                                    }
                                }
                            } else {
                                timeStart++;
                                indexTime(time, true);
                            }
                        } catch (Exception e) {
                            addError("ArbActivity 001", e);
                        }
                    }
                });
            }
        };
        // A zero delay becomes 1 ms for the single burst tick.
        timer.schedule(doAsynchronousTask, time == 0 ? 1 : time);
    }

    public interface OnSetQuestion {
        void onSetQuestion(boolean mes);
    }
}
