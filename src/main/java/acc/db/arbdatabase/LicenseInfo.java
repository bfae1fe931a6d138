/*
 * Mutable holder of licence details that starts with empty text, zero seats and inactive.
 */
package acc.db.arbdatabase;

public final class LicenseInfo
{
    public String code = "";
    public String owner = "";
    public String email = "";
    public int seats = 0;
    public boolean active = false;
}
