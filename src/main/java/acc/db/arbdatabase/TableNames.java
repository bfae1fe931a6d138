package acc.db.arbdatabase;

public class TableNames {
}
