/*
 * Holds one bill's print arguments so the print can run as a Runnable. run hands them to
 * AppContext.printer.printBill with a fixed all-zero GUID as the third argument and false as the
 * sixth and seventh, passing isFirst and isLast through unchanged.
 */
package app.main;

import acc.db.arbdatabase.PreviewLabels;

public final class DeliveryTask implements Runnable{

    public final String key;
    public final boolean flag;
    public final String name;
    public final SyncActivity2 activity;
    public final boolean isFirst;
    public final boolean isLast;
    public final PreviewLabels callback;

    public DeliveryTask(SyncActivity2 act, String guid, boolean deleted, String patternsGuid, boolean first, boolean last, PreviewLabels callbackInstance){
        activity = act;
        key = guid;
        flag = deleted;
        name = patternsGuid;
        isFirst = first;
        isLast = last;
        callback = callbackInstance;
    }

    @Override
    public final void run(){
        AppContext.printer.printBill(activity, key, "00000000-0000-0000-0000-000000000000", flag, name, false, false, isFirst, isLast, callback);
    }
}
