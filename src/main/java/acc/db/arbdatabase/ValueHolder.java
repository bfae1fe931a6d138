package acc.db.arbdatabase;

/** Small mutable container for a value plus two strings. */
public final class ValueHolder {
	public Object value;
	public String text;
	public String label;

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
