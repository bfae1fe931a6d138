/*
 * Prints a bitmap through the Android print framework as a one-page photo document. printBitmap
 * picks portrait or landscape media from the image's shape and hands PrintManager an adapter;
 * onLayout stores the chosen attributes, and onWrite uses them to draw the image into a PDF page
 * and write it to the supplied descriptor.
 */
package printer2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helper for accessing features in {@link PrintManager}.
 */
public final class PrintHelper {

    public final Context context;

    public PrintHelper(Context context) {
        this.context = context;
    }

    /**
     * Print a bitmap.
     * <p>
     * The image is centered on the page and scaled so that it fills the page.
     * </p>
     *
     * @param jobName the print job name
     * @param image   the bitmap to print
     */
    @SuppressLint("NewApi")
    public void printBitmap(final String jobName, final Bitmap image) {
        if (image == null)
            return;

        final PrintManager printManager = (PrintManager) context
                .getSystemService(Context.PRINT_SERVICE);
        // Wider than tall selects landscape; a square image counts as portrait.
        final PrintAttributes.MediaSize mediaSize = image.getWidth() > image.getHeight() ?
                PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE :
                PrintAttributes.MediaSize.UNKNOWN_PORTRAIT;

        final PrintAttributes attr = new PrintAttributes
                .Builder()
                .setMediaSize(mediaSize)
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .build();

        PrintDocumentAdapter pda = new PrintDocumentAdapter() {

            // Set in onLayout and read in onWrite to build the PDF with the page size and margins
            // the user chose.
            public PrintAttributes layoutAttributes;

            @Override
            public void onLayout(final PrintAttributes oldAttributes, final PrintAttributes newAttributes, final CancellationSignal cancellationSignal, final LayoutResultCallback layoutResultCallback, final Bundle extras) {

                this.layoutAttributes = newAttributes;
                // Always reports one page, and flags the layout as changed whenever the new
                // attributes differ from the old ones.
                layoutResultCallback.onLayoutFinished(new PrintDocumentInfo.Builder(jobName)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO)
                        .setPageCount(1)
                        .build(), !newAttributes.equals(oldAttributes));
            }

            @Override
            public void onWrite(final PageRange[] pageRanges, final ParcelFileDescriptor parcelFileDescriptor, final CancellationSignal cancellationSignal, final WriteResultCallback writeResultCallback) {
                final Bitmap locImage = image;

                final PrintedPdfDocument document = new PrintedPdfDocument(context, layoutAttributes);

                try {

                    final PdfDocument.Page page = document.startPage(1);

                    RectF content = new RectF(page.getInfo().getContentRect());

                    final Matrix matrix = new Matrix();
                    // Scaling by the larger ratio fills the content area and crops the side that
                    // overflows. Example: content 500 by 700 and an image of 1000 by 1000 give
                    // ratios 0.5 and 0.7, so scale 0.7 draws 700 by 700, and translateX = (500 -
                    // 700) / 2 = -100 crops 100 from each side while translateY is 0.
                    float scale = Math.max(
                            content.width() / locImage.getWidth(),
                            content.height() / locImage.getHeight());
                    matrix.postScale(scale, scale);

                    // Center the content
                    final float translateX = (content.width() - locImage.getWidth() * scale) / 2;
                    final float translateY = (content.height() - locImage.getHeight() * scale) / 2;
                    matrix.postTranslate(translateX, translateY);
                    page.getCanvas().drawBitmap(locImage, matrix, null);

                    document.finishPage(page);

                    try {
                        // Success is reported for all pages; the requested pageRanges are not
                        // consulted.
                        document.writeTo(new FileOutputStream(parcelFileDescriptor.getFileDescriptor()));
                        writeResultCallback.onWriteFinished(
                                new PageRange[]{PageRange.ALL_PAGES});
                    } catch (IOException ioe) {
                        // Handle error
                        Log.e("PrintHelperKitkat", "Error writing printed content", ioe);
                        // The failure is reported with a null message.
                        writeResultCallback.onWriteFailed(null);
                    }
                } finally {
                    // Runs on every path, so the PDF document and the descriptor are closed even
                    // after a drawing or write error; a failure while closing the descriptor is
                    // ignored.
                    document.close();
                    if (parcelFileDescriptor != null) {
                        try {
                            parcelFileDescriptor.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        };
        // Starts the job; the framework then calls onLayout and onWrite on the adapter.
        printManager.print(jobName, pda, attr);
    }


}
