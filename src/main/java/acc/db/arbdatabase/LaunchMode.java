/*
 * Names five launch modes: Auto, Manual, Developer, History and Reinstall.
 */
package acc.db.arbdatabase;

public enum LaunchMode {

    Auto, 

    Manual, 

    Developer, 

    History, 

    Reinstall
}
