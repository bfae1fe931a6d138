package acc.db.arbdatabase;

public class DbUtil {
}
