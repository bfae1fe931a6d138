/*
 * Holds five price slots and a label whose contents depend on the constructor mode: mode 1 fills
 * every slot with AccessLevel.Low, and any other mode fills them with empty strings. The slots are
 * typed Object, so readers get a String or an AccessLevel depending on that mode.
 */
package acc.db.arbdatabase;

public final class PriceSettings {
	// Fields the screens of other versions read and write.
	public String code = "";
	public String colorCode = "";
	public String sizeCode = "";

    public PriceSettings(int mode) {
        if (mode != 1) {
            label = "";
            price1 = "";
            price2 = "";
            price3 = "";
            price4 = "";
            price5 = "";
            return;
        }
        label = "";
        price1 = AccessLevel.Low;
        price2 = AccessLevel.Low;
        price3 = AccessLevel.Low;
        price4 = AccessLevel.Low;
        price5 = AccessLevel.Low;
    }
    public Object price1;
    public Object price2;
    public Object price3;
    public Object price4;
    public Object price5;
    public String label;
}
