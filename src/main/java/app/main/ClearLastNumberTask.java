/*
 * Empties the remembered incoming number so the same caller is handled again.
 */
package app.main;

public final class ClearLastNumberTask
        implements Runnable
{
    @Override
    public final void run()
    {
        IncomingCallReceiver.lastIncomingNumber = "";
    }
}
