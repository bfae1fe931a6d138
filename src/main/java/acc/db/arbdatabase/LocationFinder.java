package acc.db.arbdatabase;

/** LocationHelper under the name the visits screen uses: start() asks for the location, listener gets it. */
public class LocationFinder extends LocationHelper {
}
