/*
 * Mutable holder of setting values with public fields and fixed defaults; it has no behaviour of
 * its own.
 */
package acc.db.arbdatabase;

public final class SettingsData {
	// Fields the screens of other versions read and write.
	public String altName = "";
	public boolean branchFilter = false;
	/**
	 * Every GUID field starts as the all-zero GUID string rather than null, so calling equals on
	 * it won't throw.
	 */
	public String defaultGuid = "00000000-0000-0000-0000-000000000000";
	public boolean isRestricted = false;
	public boolean limitToUserAccounts = false;
	/**
	 * Both report ids start at -1, as do minValue and maxValue.
	 */
	public int orderReportId = -1;
	public String parentAccountGuid = "00000000-0000-0000-0000-000000000000";
	public int pointsReportId = -1;


	public String name = "";
	public String code = "";

	public String guid = "00000000-0000-0000-0000-000000000000";
	public String parentGuid = "00000000-0000-0000-0000-000000000000";

	public String userGuid = "00000000-0000-0000-0000-000000000000";

	public String typeGuid = "00000000-0000-0000-0000-000000000000";
	public String groupGuid = "00000000-0000-0000-0000-000000000000";

	public String branchGuid = "00000000-0000-0000-0000-000000000000";
	public String storeGuid = "00000000-0000-0000-0000-000000000000";

	public String costGuid = "00000000-0000-0000-0000-000000000000";
	public String priceGuid = "00000000-0000-0000-0000-000000000000";

	public String unitGuid = "00000000-0000-0000-0000-000000000000";
	public String sourceGuid = "00000000-0000-0000-0000-000000000000";

	public boolean isActive = false;
	public boolean isLocked = false;
	public boolean isVisible = true;
	public boolean isDirty = false;

	public int minValue = -1;
	public int maxValue = -1;
	/**
	 * scale starts at 100.0, and isVisible is the only flag that starts true.
	 */
	public double scale = 100.0;

}
