package acc.db.arbdatabase;

/** Small mutable container for a value plus two strings. */
public final class ValueHolder {
	public Object value;
	public String text;
	public String label;
	/** A barcode lookup's result (MaterialCostHelper.lookupBarcode): the material barcode, size and colour. */
	public String str = "", int64 = "", num = "", code = "", size = "";
	public Object color = "";
	/** A translation row's name (SettingRename). */
	public String name = "";

	public ValueHolder() {
		this.text = "";
		this.label = "";
		this.value = ContactType.None;
	}

	/**
	 * The int argument is ignored; this form starts value as an empty string instead of
	 * ContactType.None.
	 */
	public ValueHolder(int ignored) {
		this.text = "";
		this.label = "";
		this.value = "";
	}
}
