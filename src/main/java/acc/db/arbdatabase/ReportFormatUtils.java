package acc.db.arbdatabase;

public class ReportFormatUtils {
}
