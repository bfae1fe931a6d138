/*
 * Plain holder for a record's GUID, version, selection flag and a fixed empty tag.
 */
package acc.db.arbdatabase;

public final class RecordInfo2 {
	public final String tag = "";
	public int version =1;
	public String guid = "00000000-0000-0000-0000-000000000000";
	public boolean selected=false;
	
}
