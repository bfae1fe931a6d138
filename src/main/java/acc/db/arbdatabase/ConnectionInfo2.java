/*
 * Holds one connection or link record as plain data: identifiers, owner details, contact details
 * and a position with radius. It has no behaviour of its own. Title, key, phone and address start
 * null, while the code and owner strings start empty.
 */
package acc.db.arbdatabase;

public final class ConnectionInfo2 {
	// Fields the screens of other versions read and write.
	public String linkGuid = "00000000-0000-0000-0000-000000000000";
	public String linkName = "";
	public double linkValue = 0;

    /**
     * Both GUIDs are final, so they keep their initial value for the object's whole life.
     */
    public final String serverGuid = "00000000-0000-0000-0000-000000000000";
    public final String clientGuid = "00000000-0000-0000-0000-000000000000";
    public String guid = "00000000-0000-0000-0000-000000000000";

    public String code = "";
    public String ownerName = "";
    public String ownerCode = "";

    public String title;
    public String key;
    /**
     * Final, so every instance has a scale of exactly 1.0.
     */
    public final double scale = 1.0d;
    public String phone;
    public String address;
    public double latitude;
    public double longitude;
    public double altitude;
    public double radius;
}
