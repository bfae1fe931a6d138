package acc.db.arbdatabase;

/** CodeGenerator under the name other screens use (TABLE_NAMES, moveToRecycleBin, generateCodeWhere). */
public class TableNames extends CodeGenerator {
}
