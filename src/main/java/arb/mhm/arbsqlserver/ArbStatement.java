package arb.mhm.arbsqlserver;

import java.util.ArrayList;
import java.util.List;

/**
 * A statement with ? placeholders to run on another device or web service. The values are kept
 * by their 1-based index and sent with the SQL, where the other side binds them.
 */
public class ArbStatement {

	/** Runs one SQL text with its values (Long, Double, String or null). */
	public interface Executor {
		void execute(String pSQL, Object[] pValues) throws Exception;
	}

	private final Executor executor;
	private final String sql;
	private final List<Object> values = new ArrayList<Object>();

	public ArbStatement(Executor pExecutor, String pSQL) {
		executor = pExecutor;
		sql = pSQL;
	}

	private void bind(int pIndex, Object pValue) {
		while (values.size() < pIndex) {
			values.add(null);
		}
		values.set(pIndex - 1, pValue);
	}

	public void bindLong(int pIndex, long pValue) {
		bind(pIndex, Long.valueOf(pValue));
	}

	public void bindDouble(int pIndex, double pValue) {
		bind(pIndex, Double.valueOf(pValue));
	}

	public void bindString(int pIndex, String pValue) {
		bind(pIndex, pValue);
	}

	public void bindNull(int pIndex) {
		bind(pIndex, null);
	}

	public void clearBindings() {
		values.clear();
	}

	public void execute() throws Exception {
		executor.execute(sql, values.toArray());
	}

	public void executeInsert() throws Exception {
		execute();
	}

	public void close() {
		values.clear();
	}
}
