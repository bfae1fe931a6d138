package acc.db.arbdatabase;

/**
 * Plain holder with empty text and note rather than null, enabled by default.
 */
public final class OptionItem {
	// Fields the screens of other versions read and write.
	public String message = "";
	public String name = "";


	public String text = "";
	public boolean enabled = true;
	public String note = "";

	public OptionItem() {
	}

}
