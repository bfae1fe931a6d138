package acc.db.arbdatabase;

/** ReportStorage under the name one screen of another version uses. */
public class ImageUtils extends ReportStorage {
}
