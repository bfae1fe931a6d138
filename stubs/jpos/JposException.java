// Stand-in for JavaPOS (jpos.JposException), as the Bixolon JavaPOS SDK for Android serves it,
// which no registry serves: the error a JavaPOS device call throws.
package jpos;

public class JposException extends Exception {
    public static final int JPOS_E_CLOSED = 101;
    public static final int JPOS_E_NOTCLAIMED = 103;
    public static final int JPOS_E_NOEXIST = 109;
    public static final int JPOS_E_ILLEGAL = 106;
    public static final int JPOS_E_DISABLED = 105;

    private final int errorCode;

    public JposException(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
