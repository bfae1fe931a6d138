/*
 * Holds a bill GUID, title and preview-label device, and passes them to printService.printBill
 * when run. printAll and duplicate are always false. The preview choice is read from
 * SettingsActivity.printPreview when run executes, not when the task is built.
 */
package app.main;

import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.PreviewLabels;

// Runnable that hands a bill to the print service.
public final class ReportPrintTask implements Runnable
{
    public final BillEditActivity form;
    public final String        guid;
    public final boolean       printAll;
    public final String        title;
    public final boolean       duplicate;
    public final PreviewLabels device;

    public ReportPrintTask(BillEditActivity form, String guid, String title, PreviewLabels device)
    {
        this.form      = form;
        this.guid      = guid;
        this.printAll  = false;
        this.title     = title;
        this.duplicate = false;
        this.device    = device;
    }

    @Override
    public void run()
    {
        AppContext.printService.printBill(form, guid, "00000000-0000-0000-0000-000000000000", printAll, title, true,
                false, SettingsActivity.printPreview, duplicate, device);
    }
}
