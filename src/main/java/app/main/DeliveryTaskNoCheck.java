/*
 * Like DeliveryTask, wraps one printBill call as a Runnable, but passes true instead of false as
 * the seventh argument. isLast is always false because the constructor takes no last parameter, so
 * printBill always receives false for it from this task.
 */
package app.main;

import acc.db.arbdatabase.PreviewLabels;

public final class DeliveryTaskNoCheck implements Runnable{

    public final String key;
    public final boolean flag;
    public final String name;
    public final SyncActivity2 activity;
    public final boolean isFirst;
    public final boolean isLast;
    public final PreviewLabels callback;

    public DeliveryTaskNoCheck(SyncActivity2 act, String guid, boolean deleted, String patternsGuid,  boolean first, PreviewLabels callbackInstance){
        activity = act;
        key = guid;
        flag = deleted;
        name = patternsGuid;
        isFirst = first;
        isLast = false;
        callback = callbackInstance;
    }

    @Override
    public final void run(){
        AppContext.printer.printBill(activity, key, "00000000-0000-0000-0000-000000000000", flag, name, false, true, isFirst, isLast, callback);
    }
}
