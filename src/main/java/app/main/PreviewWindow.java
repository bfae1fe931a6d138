/*
 * Shows a preview dialog for a bill report and wires its title and four image buttons to the menu,
 * print, share and WhatsApp actions. The constructor builds and shows the dialog, then starts a
 * BitmapLoadThread behind a progress dialog. The bitmaps array is released by recycleBitmaps when
 * the dialog is dismissed or the menu button is pressed. Print hands the stored printer, report
 * name and detail flag to a BillPrintThread. Share and WhatsApp both go through export, which runs
 * a PdfExportThread. Print, share and WhatsApp first pass AppOptions.checkPrintDemoLimit.
 */
package app.main;

import acc.db.arbdatabase.AppSettings;
import acc.app.accapp.BillPrintThread;
import acc.app.accapp.PrintManager2;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ArbDatabase;
import acc.db.arbdatabase.ArbDbProcessorActivity;
import acc.db.arbdatabase.PreviewLabels;
import acc.db.arbdatabase.ReportStorage;
import acc.db.arbdatabase.TitledDialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class PreviewWindow
{
  public ArbBaseActivity activity;
  
  public PreviewWindow(ArbBaseActivity activity, String reportName, BillPrinter printer, PreviewLabels labels, boolean detailed)
  {
    try
    {
      // Null labels fall back to a PreviewLabels(0) whose label is the localized preview string.
      if (labels == null)
      {
        labels = new PreviewLabels(0);
        labels.label = ArbDatabase.getLang(R.string.preview);
      }
      ArbGlobal.addMes("GeneralPreview");
      this.activity = activity;
      item = labels;
      this.printer = printer;
      this.reportName = reportName;
      this.detailed = detailed;
      dialog = new TitledDialog(activity, R.layout.preview, 0, 0);
      String label = labels.label;
      // The dialog title joins label and value with " / ", so label "Bill" and value "12" give
      // "Bill / 12". An empty value leaves only the label. This separator differs from the one
      // getTitle uses.
      String str = !labels.value.equals("") ? label + " / " + labels.value : label;
      TextView localTextView = (TextView)dialog.findViewById(R.id.textTitle);
      localTextView.setText(str);
      localTextView.setOnClickListener(new TitleClickListener());
      localTextView.setOnLongClickListener(new TitleLongClickListener());
      ((ImageView)dialog.findViewById(R.id.imageMenu)).setOnClickListener(new MenuClickListener());
      ((ImageView)dialog.findViewById(R.id.imagePrint)).setOnClickListener(new PrintClickListener());
      ((ImageView)dialog.findViewById(R.id.imageShare)).setOnClickListener(new ShareClickListener());
      ((ImageView)dialog.findViewById(R.id.imageWhatsapp)).setOnClickListener(new WhatsappClickListener());
      previewLayout = (LinearLayout)dialog.findViewById(R.id.layoutPreview);
      // Bitmaps are released on every dismissal, including the outside-touch cancel enabled below,
      // which ties their lifetime to the dialog.
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
      {
        @Override
        public final void onDismiss(DialogInterface dialog)
        {
          PreviewWindow.recycleBitmaps(PreviewWindow.this);
        }
      });
      dialog.setCanceledOnTouchOutside(true);
      dialog.show();
      // Field initializers run before the constructor body, so printStarted is false here and the
      // loader thread starts exactly once for this window, after the dialog is visible.
      if (!printStarted)
      {
        printStarted = true;
        ProgressDialog localProgressDialog = ProgressDialog.show(activity, "", ArbDatabase.getLang(R.string.print_please_wait), true);
        new BitmapLoadThread(this, localProgressDialog).start();
      }
    }
    catch (Exception e)
    {
      ArbGlobal.addError("Acc875", e);
    }
  }
  
  public LinearLayout previewLayout;
  public PreviewLabels item;
  public String reportName;
  public boolean detailed;
  
  /**
   * Does nothing when there is no printer or when the storage check fails. Otherwise a
   * PdfExportThread does the work off the UI thread behind a progress dialog. useDefaults is true
   * from the WhatsApp button and false from the share button.
   */
  public static void export(PreviewWindow window, boolean useDefaults)
  {
    if (window.printer != null)
    {
      ArbBaseActivity localActivity = window.activity;
      if (ReportStorage.checkStorage(localActivity, localActivity.getLang(R.string.export_failed), true))
      {
        ProgressDialog localProgressDialog = ProgressDialog.show(localActivity, "", ArbDatabase.getLang(R.string.print_please_wait), true);
        new PdfExportThread(window, useDefaults, localProgressDialog).start();
      }
    }
  }
  
  /**
   * With showLabelWithValue on, the label and value are joined with "=" through
   * StringUtil.builderOf. Otherwise the value alone is used when it is non-empty, else the label.
   * An empty value always yields just the label.
   */
  public static String getTitle(PreviewWindow window)
  {
    PreviewLabels localLabels = window.item;
    String str;
    if (AppSettings.showLabelWithValue)
    {
      str = localLabels.label;
      if (!localLabels.value.equals("")) {
        str = StringUtil.builderOf(str, "=").append(localLabels.value).toString();
      }
    }
    else if (!localLabels.value.equals(""))
    {
      str = localLabels.value;
    }
    else
    {
      str = localLabels.label;
    }
    return str;
  }
  
  /**
   * Recycles each non-null bitmap and clears its slot, then drops the array. A second call finds
   * null and does nothing. That matters because the menu button recycles first, and its dismiss
   * then fires the dismiss listener, which recycles again.
   */
  public static void recycleBitmaps(PreviewWindow window)
  {
    try
    {
      if (window.bitmaps != null)
      {
        for (int i = 0; i < window.bitmaps.length; i++)
        {
          Bitmap localBitmap = window.bitmaps[i];
          if (localBitmap != null)
          {
            ArbDatabase.recycleBitmap(localBitmap);
            window.bitmaps[i] = null;
          }
        }
        window.bitmaps = null;
      }
    }
    catch (Exception e)
    {
      ArbGlobal.addError("Acc339", e);
    }
  }
  
  public final class MenuClickListener
    implements View.OnClickListener
  {
    @Override
    public final void onClick(View view)
    {
      PreviewWindow localPreviewWindow = PreviewWindow.this;
      try
      {
        PreviewWindow.recycleBitmaps(localPreviewWindow);
        localPreviewWindow.dialog.dismiss();
      }
      catch (Exception e)
      {
        ArbGlobal.addError("Acc339", e);
      }
    }
  }
  
  public final class PrintClickListener
    implements View.OnClickListener
  {
    @Override
    public final void onClick(View view)
    {
      PreviewWindow localPreviewWindow = PreviewWindow.this;
      // Without a printer the button does nothing, and the demo limit check is skipped as well.
      if (localPreviewWindow.printer == null) {
        return;
      }
      try
      {
        if (!AppOptions.checkPrintDemoLimit(localPreviewWindow.activity)) {
          return;
        }
        // The cast assumes the shared print manager is a PrintManager2. Any other type throws, and
        // the error is logged as Acc1133.
        PrintManager2 localPrintManager2 = (PrintManager2) AppContext.printManager;
        ArbBaseActivity localActivity = localPreviewWindow.activity;
        BillPrinter localBillPrinter = localPreviewWindow.printer;
        String str = localPreviewWindow.reportName;
        boolean bool = localPreviewWindow.detailed;
        if (localBillPrinter != null) {
          try
          {
            new BillPrintThread(localPrintManager2, localBillPrinter, localActivity, str, bool).start();
          }
          catch (Exception e)
          {
            ArbGlobal.addError("Acc892", e);
          }
        }
      }
      catch (Exception e)
      {
        ArbGlobal.addError("Acc1133", e);
      }
    }
  }
  
  public final class ShareClickListener
    implements View.OnClickListener
  {
    @Override
    public final void onClick(View view)
    {
      PreviewWindow localPreviewWindow = PreviewWindow.this;
      try
      {
        if (!AppOptions.checkPrintDemoLimit(localPreviewWindow.activity)) {
          return;
        }
        PreviewWindow.export(localPreviewWindow, false);
      }
      catch (Exception e)
      {
        ArbGlobal.addError("Acc359", e);
      }
    }
  }
  
  public final class TitleClickListener
    implements View.OnClickListener
  {
    @Override
    public final void onClick(View view)
    {
      ArbDbProcessorActivity.resetCounters();
    }
  }
  
  public final class TitleLongClickListener
    implements View.OnLongClickListener
  {
    @Override
    public final boolean onLongClick(View view)
    {
      // Returning true consumes the long press, so the title's click listener does not also reset
      // the counters.
      activity.showProcessorMes();
      return true;
    }
  }
  
  public final class WhatsappClickListener
    implements View.OnClickListener
  {
    @Override
    public final void onClick(View view)
    {
      PreviewWindow localPreviewWindow = PreviewWindow.this;
      try
      {
        if (!AppOptions.checkPrintDemoLimit(localPreviewWindow.activity)) {
          return;
        }
        PreviewWindow.export(localPreviewWindow, true);
      }
      catch (Exception e)
      {
        ArbGlobal.addError("Acc359", e);
      }
    }
  }
  
  public TitledDialog dialog;
  public BillPrinter printer;
  public boolean printStarted = false;
  public Bitmap[] bitmaps;
}
