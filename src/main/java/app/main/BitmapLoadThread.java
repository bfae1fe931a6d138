/*
 * Renders print pages off the UI thread and shows them in a PreviewWindow. run calls
 * task.printer.generate() here and stores the array in task.bitmaps, then posts a Runnable to the
 * activity's UI thread that adds one ImageView per page to task.previewLayout and clears
 * task.printStarted. All view work stays inside that posted Runnable, because Android lets only
 * the UI thread touch views.
 */
package app.main;

import android.app.ProgressDialog;
import android.view.ViewGroup;
import android.widget.ImageView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Thread لتحميل بيتمآبات الطباعة في الخلفية ثم إضافتها إلى واجهة PreviewWindow.
 */
public final class BitmapLoadThread extends Thread {

    public final PreviewWindow task;

    public final ProgressDialog dialog;

    public BitmapLoadThread(PreviewWindow runnable, ProgressDialog progressDialog) {

        task = runnable;
        dialog = progressDialog;
    }

    @Override
    public void run() {

        // Errors here are logged as Acc358, and the finally block still cancels the progress
        // dialog; the dialog closes once the Runnable is posted, which can be before the pages are
        // added.
        try {

            // استدعاء تحميل البيتمآبات من الطابعة
            task.bitmaps = task.printer.generate();

            // تحديث الواجهة على UI thread بعد انتهاء التحميل
            task.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    try {

                        if (task.bitmaps != null) {

                            ImageView imageView;

                            // إضافة كل صفحة طباعة كـ ImageView ضمن مخطط الكشف
                            for (int i = 0; i < task.bitmaps.length; i++) {

                                // Null pages are skipped without leaving a gap.
                                if (task.bitmaps[i] != null) {

                                    imageView = new ImageView(task.dialog.getContext());
                                    imageView.setImageBitmap(task.bitmaps[i]);
                                    imageView.setPadding(0, 10, 0, 10);
                                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

                                    // تفعيل ضبط الحدود التلقائي للصورة
                                    imageView.setAdjustViewBounds(true);

                                    task.previewLayout.addView(imageView);
                                }
                            }
                        }

                        // Cleared whether or not any pages were produced; it stays set only if an
                        // exception is thrown before this line.
                        task.printStarted = false;

                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc358", ex);
                    }
                }
            });

        } catch (Exception ex) {
            ArbGlobal.addError("Acc358", ex);
        } finally {
            // إغلاق مربع التحميل
            dialog.cancel();
        }
    }
}
