/*
 * Holds text labels. The constructor leaves label and value empty when given 1; for any other
 * value it sets label to the localized preview text and value to empty.
 */
package acc.db.arbdatabase;

import com.taldavik.delivery.R;

public final class PreviewLabels {
	// Fields the screens of other versions read and write.
	public String accountName = "";
	public String text = "";
	public String title = "";

    public String label;
    public String value;

    public PreviewLabels(int i) {
        if (i != 1) {
            this.label = AppDatabase.getText(R.string.preview);
            this.value = "";
            return;
        }
        this.label = "";
        this.value = "";
    }
}
