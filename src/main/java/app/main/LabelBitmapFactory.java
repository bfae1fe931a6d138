/*
 * Draws a 128 by 40 pixel white label bitmap with one or two lines of bold black centred text,
 * plus an optional stored image on its right edge. createLabelBitmap sizes the text bands and
 * places the image, then calls drawCenteredText once for each line.
 */
package app.main;

import acc.db.arbdatabase.ReportStorage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import arb.mhm.arbstandard.ArbGlobal;

public final class LabelBitmapFactory
{
  /**
   * Height of each text band. It is overwritten on every createLabelBitmap call, so its initial
   * value never reaches the drawing.
   */
  public int lineHeight = 20;
  
  public final Bitmap createLabelBitmap(String firstLine, String secondLine, String imageGuid)
  {
    try
    {
      // A single line fills the whole 40 pixel height. Two lines get a 20 pixel band each, the
      // first from 0 to 20 and the second from 20 to 40. A null secondLine throws here, and the
      // method then returns null.
      if (secondLine.equals("")) {
        lineHeight = 40;
      } else {
        lineHeight = 20;
      }
      Bitmap localBitmap = Bitmap.createBitmap(128, 40, Bitmap.Config.ARGB_8888);
      Canvas localCanvas = new Canvas(localBitmap);
      localCanvas.drawColor(-1);
      int textWidth = localCanvas.getWidth();
      // An image is looked up only when imageGuid differs from this fixed guid constant.
      if (!imageGuid.equals("00000000-0000-0000-0000-000000000000"))
      {
        textWidth = localCanvas.getWidth();
        try
        {
          // If the image is null or loading throws, textWidth stays at 128 and the text spans the
          // full width.
          Bitmap localImage = ReportStorage.loadInternalImage(imageGuid, true);
          if (localImage != null)
          {
            // The image takes the right-hand 40 pixels, the text the rest
            textWidth = localCanvas.getWidth() - 40;
            localCanvas.drawBitmap(localImage, null, new Rect(textWidth, 0, localCanvas.getWidth(), 40), null);
          }
        }
        catch (Exception localException)
        {
          ArbGlobal.addError("Acc099", localException);
        }
      }
      drawCenteredText(localCanvas, new Rect(0, 0, textWidth, lineHeight + 0), firstLine);
      int secondLineTop = lineHeight + 0;
      if (!secondLine.equals("")) {
        drawCenteredText(localCanvas, new Rect(0, secondLineTop, textWidth, lineHeight + secondLineTop), secondLine);
      }
      return localBitmap;
    }
    catch (Exception localException3)
    {
      ArbGlobal.addError("Acc606", localException3);
    }
    return null;
  }
  
  public static void drawCenteredText(Canvas canvas, Rect rect, String text)
  {
    try
    {
      Paint localPaint = new Paint();
      localPaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
      localPaint.setColor(-16777216);
      localPaint.setTextAlign(Paint.Align.CENTER);
      localPaint.setTextSize(15.0F);
      Rect textBounds = new Rect();
      localPaint.getTextBounds(text, 0, text.length(), textBounds);
      float centerY = rect.centerY();
      // The baseline sits 0.4 of the text height below the band centre. For a 0 to 20 band with 11
      // pixel high text, centerY is 10 and the baseline is 14.4.
      float baseline = textBounds.height() * 0.4F + centerY;
      Rect localRect2 = new Rect();
      localPaint.getTextBounds(text, 0, text.length(), localRect2);
      int left = rect.left;
      canvas.drawText(text, left + (rect.right - left) / 2, baseline, localPaint);
    }
    catch (Exception localException)
    {
      ArbGlobal.addError("Acc151", localException);
    }
  }
}
