package acc.db.arbdatabase;

public class ReportFilter {
}
