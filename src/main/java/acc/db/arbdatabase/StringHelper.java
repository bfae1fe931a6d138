package acc.db.arbdatabase;

public class StringHelper {
}
