package acc.db.arbdatabase;

public class PriceLevels {
}
