package acc.db.arbdatabase;

public class AccountRestrictions {
}
