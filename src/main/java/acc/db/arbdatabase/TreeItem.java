package acc.db.arbdatabase;

/**
 * One node of a tree list (charts of accounts, groups …): its level below the root and its record.
 */
public class TreeItem {
	public boolean isParent = false;
	public int level = 0;
	public String name = "";
	public String number = "";
}
