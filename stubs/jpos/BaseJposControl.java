// Stand-in for JavaPOS (jpos.BaseJposControl), as the Bixolon JavaPOS SDK for Android serves it,
// which no registry serves: a JavaPOS device, opened by logical name, claimed, then enabled.
// There is no device here: any named device opens, and claiming it always succeeds.
package jpos;

public class BaseJposControl {
    protected String logicalName = null;
    protected boolean claimed = false;
    protected boolean deviceEnabled = false;

    public synchronized void open(String logicalName) throws JposException {
        if (this.logicalName != null)
            throw new JposException(JposException.JPOS_E_ILLEGAL, "already open");
        if (logicalName == null || logicalName.trim().equals(""))
            throw new JposException(JposException.JPOS_E_NOEXIST, "no device name");
        this.logicalName = logicalName;
    }

    /**
     * The timeout is not used; JavaPOS waits up to that many milliseconds for another holder to
     * release the device.
     */
    public synchronized void claim(int timeout) throws JposException {
        if (logicalName == null)
            throw new JposException(JposException.JPOS_E_CLOSED, "not open");
        claimed = true;
    }

    public synchronized void release() throws JposException {
        if (!claimed)
            throw new JposException(JposException.JPOS_E_NOTCLAIMED, "not claimed");
        deviceEnabled = false;
        claimed = false;
    }

    public synchronized void close() throws JposException {
        if (logicalName == null)
            throw new JposException(JposException.JPOS_E_CLOSED, "not open");
        deviceEnabled = false;
        claimed = false;
        logicalName = null;
    }

    public synchronized boolean getClaimed() throws JposException {
        return claimed;
    }

    public synchronized boolean getDeviceEnabled() throws JposException {
        return deviceEnabled;
    }

    public synchronized void setDeviceEnabled(boolean deviceEnabled) throws JposException {
        if (!claimed)
            throw new JposException(JposException.JPOS_E_NOTCLAIMED, "not claimed");
        this.deviceEnabled = deviceEnabled;
    }

    protected synchronized void checkEnabled() throws JposException {
        if (!deviceEnabled)
            throw new JposException(JposException.JPOS_E_DISABLED, "not enabled");
    }
}
