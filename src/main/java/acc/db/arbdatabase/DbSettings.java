/*
 * Holds one settings record: number, GUIDs, code, names and a default flag.
 */
package acc.db.arbdatabase;

public final class DbSettings {
    public int number;
    public String guid;
    public String userGuid;
    public String code;
    public String name;
    public String latinName;
    public boolean isDefault;

    public DbSettings(int type) {
        // Any type other than 1 fills both GUID fields with the fixed zero GUID string; type 1
        // leaves guid null and userGuid empty.
        if (type != 1) {
            guid = "00000000-0000-0000-0000-000000000000";
            userGuid = "00000000-0000-0000-0000-000000000000";
            code = "";
            name = "";
            latinName = "";
            isDefault = false;
            number = 0;
            return;
        }
        number = 0;
        userGuid = "";
        code = "";
        name = "";
        latinName = "";
        isDefault = false;
    }
}
