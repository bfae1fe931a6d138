/*
 * Moves table rows between two ArbDbSQL connections in either direction. exportTable reads a
 * filtered, ordered selection from auxDatabase and writes it into database as batched literal
 * insert statements. It returns each row's GUID, and optionally an integer version, and can delete
 * those rows from auxDatabase afterwards. syncTable compares the rows of database and auxDatabase
 * by GUID and change date, deletes stale target rows and inserts missing ones through one
 * compiled, parameterised statement, and returns the counts in a CountPair.
 */
package acc.db.arbdatabase;

import app.main.StringUtil;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLConst;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * Copies table rows between the two databases. exportTable reads from auxDatabase and writes to
 * database, while syncTable reads from database and writes to auxDatabase.
 */
public final class TableSyncer {
  /**
   * Export target and sync source. exportTable also reads the field list from here, so the table
   * must exist on this side.
   */
  public ArbDbSQL database = null;
  /**
   * Export source and sync target; fixed for the object's life, unlike database.
   */
  public final ArbDbSQL auxDatabase;
  /**
   * Only an instance of SyncService.LookupCallback has an effect, and only in exportTable; null or
   * any other implementation leaves every copied value as it was read.
   */
  public TableSyncer.SyncCallback callback = null;
  /**
   * True sends syncTable's summary through ArbGlobal.addProcess and false through
   * ArbGlobal.addMes; exportTable takes the same choice from its useProcess argument instead.
   */
  public boolean useProcessLog = true;

  /**
   * Joins the GUIDs, each quoted as an SQL literal, with commas in array order. A null or empty
   * array gives an empty string.
   */
  public static String joinGuids(SyncInfo[] refs) {
    String joined = "";
    if (refs == null) {
      return "";
    }
    if (refs.length == 0) {
      return "";
    }

    // Commas go only between items, so three rows with GUIDs a, b and c give
    // sqlGuid(a),sqlGuid(b),sqlGuid(c) with no spaces and no trailing comma.
    for (int index = 0; index < refs.length; ++index) {
      if (index > 0) {
        joined = StringUtil.concat(joined, ",");
      }

      StringBuilder builder = StringUtil.newBuilder(joined);
      joined = StringUtil.appendTo(SqlText.sqlGuid(refs[index].guid), builder);
    }

    // deleteRowsByGuid wraps this text in "GUID in (...)" and treats an empty result as nothing to
    // delete.
    return joined;
  }

  /**
   * Copies all rows of tableName matching filterSql from auxDatabase into database and returns one
   * SyncInfo per row, in read order. filterSql is appended after the table name as is, so it must
   * carry its own "where". If orderField is not empty it must name an integer column, whose value
   * is stored in each SyncInfo. With deleteAfter, the copied rows are then removed from auxDatabase.
   */
  public final SyncInfo[] exportTable(String tableName, String filterSql, String orderField, boolean deleteAfter, boolean useProcess) throws Exception {
    // The field list comes from database, the write side, so only columns the target table has are
    // considered. The loop below then blanks any the source query lacks, which leaves the columns
    // both tables share, in the target's order.
    ArbSQLClass.FieldTable[] fields = this.database.getFieldTable(tableName);
    boolean hasNumber = false;
    boolean hasModifiedDate = false;

    for (int index = 0; index < fields.length; ++index) {
      if (fields[index].Name.equals("Number")) {
        hasNumber = true;
      }

      if (fields[index].Name.equals("ModifiedDate")) {
        hasModifiedDate = true;
      }
    }

    // For example, table T with filterSql "where Kind = 1" gives " select * from T where Kind =
    // 1"; an empty filter selects every row.
    String selectSql = ReportFormatUtils.concatFour(" select * from ", tableName, " ", filterSql);
    // Number takes precedence over ModifiedDate. With neither, the row order is left to the
    // database.
    if (hasNumber) {
      selectSql = StringUtil.newBuilder(selectSql).append(" order by Number ").toString();
    } else if (hasModifiedDate) {
      selectSql = StringUtil.newBuilder(selectSql).append(" order by ModifiedDate ").toString();
    }

    // The cursor is opened before the try, so a failing query leaves nothing to close and its
    // error passes straight to the caller.
    ArbDbCursor cursor = this.auxDatabase.rawQuery(selectSql);
    int countRow;
    SyncInfo[] rows;
    try {
      // Fields that the query does not return are skipped
      for (int index = 0; index < fields.length; ++index) {
        boolean missing = true;

        for (int column = 0; column < cursor.getColumnCount(); ++column) {
          if (fields[index].Name.equals(cursor.getFieldName(column))) {
            missing = false;
            break;
          }
        }

        if (missing) {
          // A blank name marks the field as skipped in every later loop.
          fields[index].Name = "";
        }
      }

      // For example, fields Number, Name and one blanked field give "Number, Name". The value loop
      // below walks the same non-blank fields in the same order, so columns and values line up.
      String columns = "";
      for (int index = 0; index < fields.length; ++index) {
        if (!fields[index].Name.equals("")) {
          if (!columns.equals("")) {
            columns = columns + ", ";
          }

          columns = columns + fields[index].Name;
        }
      }

      // insertHead keeps this statement start so that each batch restarts from it after a flush.
      String insertSql = " insert into " + tableName + " (" + columns + ") values ";
      String insertHead = insertSql;
      // rows is sized from this count, so the loop below must visit exactly that many rows.
      countRow = cursor.getCountRow();
      rows = new SyncInfo[countRow];
      cursor.getCountRow();
      cursor.moveToFirst();
      // rowIndex starts at -1 and is raised before use, so the first row lands in rows[0].
      int rowIndex = -1;
      int batchCount = 0;
      boolean flushEachRow = false;

      while (!cursor.isAfterLast()) {
        if (batchCount > 0) {
          // Rows build up into one multi-row insert, separated by NewInsertSQL.
          insertSql = insertSql + ArbSQLConst.NewInsertSQL;
        }

        // Each row adds " ( v1, v2, ... )" to the running statement; the closing bracket is added
        // after the field loop.
        String rowSql = insertSql + " (";
        boolean firstValue = true;

        for (int index = 0; index < fields.length; ++index) {
          if (!fields[index].Name.equals("")) {
            String fieldName = fields[index].Name;
            TableSyncer.SyncCallback callback = this.callback;
            String customValue;
            if (callback instanceof SyncService.LookupCallback) {
              // Only a SyncService.LookupCallback generates values; any other callback keeps the
              // values read from the cursor.
              SyncService.LookupCallback lookup = (SyncService.LookupCallback) callback;
              try {
                // getNextNumber gets the live cursor with the table and field names. A non-empty
                // result is written into the SQL exactly as returned, in place of the cursor
                // value.
                customValue = DatabaseRepair.getNextNumber(lookup.outer.callback, tableName, fieldName, cursor);
              } catch (Exception e) {
                // A failed lookup falls back to the value read from the cursor.
                customValue = "";
              }
            } else {
              customValue = "";
            }

            // A row with a generated value is written on its own
            if (!customValue.equals("")) {
              flushEachRow = true;
            }

            if (!firstValue) {
              rowSql = rowSql + ", ";
            }
            firstValue = false;

            // Without a generated value, the field is read from the cursor by name and written as
            // an SQL literal: integers and doubles as Java number text, and the other types
            // through the SqlText helpers.
            if (!customValue.equals("")) {
              rowSql = rowSql + customValue;
            } else if (fields[index].Type == ArbSQLClass.TypeField.Integer) {
              StringBuilder builder = new StringBuilder(rowSql);
              builder.append(Integer.toString(cursor.getInt(fields[index].Name)));
              rowSql = builder.toString();
            } else if (fields[index].Type == ArbSQLClass.TypeField.DateTime) {
              StringBuilder builder = new StringBuilder(rowSql);
              builder.append(SqlText.sqlDate(cursor.getDateTime(fields[index].Name)));
              rowSql = builder.toString();
            } else if (fields[index].Type == ArbSQLClass.TypeField.Boolean) {
              StringBuilder builder = new StringBuilder(rowSql);
              builder.append(SqlText.sqlBool(cursor.getBool(fields[index].Name)));
              rowSql = builder.toString();
            } else if (fields[index].Type == ArbSQLClass.TypeField.GUID) {
              StringBuilder builder = new StringBuilder(rowSql);
              builder.append(SqlText.sqlGuid(cursor.getGuid(fields[index].Name)));
              rowSql = builder.toString();
            } else if (fields[index].Type == ArbSQLClass.TypeField.Double) {
              StringBuilder builder = new StringBuilder(rowSql);
              // Double.toString gives text such as 2.5, or exponent form such as 1.0E7 for
              // magnitudes of ten million or more.
              builder.append(Double.toString(cursor.getDouble(fields[index].Name)));
              rowSql = builder.toString();
            } else {
              StringBuilder builder = new StringBuilder(rowSql);
              builder.append(SqlText.sqlStr(cursor.getStr(fields[index].Name)));
              rowSql = builder.toString();
            }
          }
        }

        insertSql = rowSql + " )";
        ++rowIndex;
        rows[rowIndex] = new SyncInfo();
        // Every exported table needs a GUID column, because the returned SyncInfo list and the
        // optional delete below are keyed on it.
        rows[rowIndex].guid = cursor.getGuid("GUID");
        // With an empty orderField, version is not set here and keeps whatever value SyncInfo
        // starts with.
        if (!orderField.equals("")) {
          rows[rowIndex].version = cursor.getInt(orderField);
        }

        ++batchCount;
        // Flushes once more than 100 rows are batched, so a full batch holds 101 rows.
        // flushEachRow is never reset, so after the first generated value every later row goes out
        // in its own statement.
        if (batchCount > 100 || flushEachRow) {
          this.database.execSQL(insertSql);
          insertSql = insertHead;
          batchCount = 0;
        }

        cursor.moveToNext();
      }

      // Writes the last partial batch. For example, 250 rows go out as 101, 101 and 48.
      if (batchCount > 0) {
        this.database.execSQL(insertSql);
      }
    } catch (Throwable e) {
      // The cursor is closed on any failure before the error is passed on. On success it is closed
      // after the loop.
      if (cursor != null) {
        cursor.close();
      }
      throw e;
    }

    cursor.close();

    // Nothing is logged when the table had no rows.
    if (countRow > 0) {
      // For example, 12 rows of T log the translated "Export", the translated T and ": 12".
      String message = AppDatabase.translate("Export") + " " + AppDatabase.translate(tableName) + ": " + countRow;
      if (useProcess) {
        ArbGlobal.addProcess(message);
      } else {
        ArbGlobal.addMes(message);
      }
    }

    // The delete runs only after every insert and the log have succeeded, so any earlier failure
    // throws before auxDatabase loses rows.
    if (deleteAfter) {
      this.deleteRowsByGuid(tableName, rows);
    }

    return rows;
  }

  public TableSyncer(ArbDbSQL database, ArbDbSQL auxDatabase) {
    this.database = database;
    this.auxDatabase = auxDatabase;
  }

  /**
   * Deletes only from auxDatabase. An empty or null row list sends no statement.
   */
  public final void deleteRowsByGuid(String tableName, SyncInfo[] rows) throws Exception {
    String whereClause = joinGuids(rows);
    if (!whereClause.equals("")) {
      String deleteSql = "delete from " + tableName + " where GUID in (" + whereClause + ")";
      this.auxDatabase.execSQL(deleteSql);
    }
  }

  /**
   * Same as syncTable without renumbering.
   */
  public final CountPair syncTableSimple(String tableName, String whereClause, boolean incremental) throws Exception {
    return this.syncTable(tableName, whereClause, incremental, false);
  }

  /**
   * Makes the matching rows of tableName in auxDatabase match those in database, keyed by GUID.
   * whereClause, written without "where", limits both sides, and an empty clause means the whole
   * table. When incremental is false the target rows are cleared first, so every source row is
   * inserted again. With renumber, new rows get Number 1, 2, 3… in source order instead of their
   * source value.
   */
  public final CountPair syncTable(String tableName, String whereClause, boolean incremental, boolean renumber) throws Exception {
    // A full sync clears the target's matching rows before anything is read. The comparison below
    // then finds no target rows, and every source row is inserted again.
    if (!incremental) {
      String deleteSql = StringUtil.concat("delete from ", tableName);
      this.auxDatabase.execSQL(!whereClause.equals("") ? StringUtil.concatThree(deleteSql, " where ", whereClause) : deleteSql);
    }

    CountPair counts = new CountPair();
    String dateField;
    // The Options table keeps its change time in Date, while every other table uses ModifiedDate.
    if (tableName.equals("Options")) {
      dateField = "Date";
    } else {
      dateField = "ModifiedDate";
    }

    String selectSql = "select * from ".concat(tableName);
    if (!whereClause.equals("")) {
      selectSql = StringUtil.concatThree(selectSql, " where ", whereClause);
    }

    // Ordering by Number matters only when renumbering, so that new numbers follow the source
    // order; the table must then have a Number column or the query fails.
    if (renumber) {
      selectSql = StringUtil.concat(selectSql, " order by Number ");
    }

    // One selectSql serves both sides, so the filter and any ordering apply to source and target
    // alike.
    ArbDbCursor sourceCursor = this.database.rawQuery(selectSql, true);
    ArbDbCursor targetCursor = null;
    try {
      sourceCursor.moveToFirst();
      // An empty source empties the target too. Here and below, deleted rises by one per clearing,
      // not per row.
      if (sourceCursor.getCountRow() == 0) {
        // When incremental is false the target was already cleared at the start, so only an
        // incremental run deletes here.
        if (incremental) {
          String deleteSql = "delete from ".concat(tableName);
          this.auxDatabase.execSQL(!whereClause.equals("") ? deleteSql + " where " + whereClause : deleteSql);
        }

        ++counts.deleted;
        sourceCursor.close();
        // targetCursor is still null here, so only the source cursor needs closing.
        return counts;
      }

      // Names and types come from the source. Names the target lacks are blanked in this array and
      // left out of the insert.
      ArbSQLClass.FieldTable[] fields = sourceCursor.getFields();
      targetCursor = this.auxDatabase.rawQuery(selectSql);
      targetCursor.moveToFirst();

      // Fields missing in the target table are skipped
      for (int index = 0; index < fields.length; ++index) {
        boolean missing = true;

        for (int column = 0; column < targetCursor.getColumnCount(); ++column) {
          if (fields[index].Name.equals(targetCursor.getFieldName(column))) {
            missing = false;
            break;
          }
        }

        if (missing) {
          fields[index].Name = "";
        }
      }

      boolean hasDateField = false;
      for (int index = 0; index < fields.length; ++index) {
        if (fields[index].Name.equals(dateField)) {
          hasDateField = true;
          break;
        }
      }

      // Without a date field rows cannot be compared, so the target is replaced
      if (!hasDateField) {
        String deleteSql = "delete from " + tableName;
        this.auxDatabase.execSQL(!whereClause.equals("") ? deleteSql + " where " + whereClause : deleteSql);
        ++counts.deleted;
      }

      // Both sides are copied into arrays first, because target rows are deleted below while the
      // source cursor is later revisited by index.
      int countRow = sourceCursor.getCountRow();
      String[] sourceGuids = new String[countRow];
      String[] sourceDates = new String[sourceCursor.getCountRow()];
      String[] targetGuids;
      String[] targetDates;
      if (targetCursor.getCountRow() <= 0) {
        targetDates = new String[1];
        // With an empty target, one all-zero GUID placeholder stands in so the loops below still
        // have an entry. That GUID serves as "no row" throughout.
        targetGuids = new String[]{"00000000-0000-0000-0000-000000000000"};
        targetDates[0] = "";
      } else {
        targetGuids = new String[targetCursor.getCountRow()];
        targetDates = new String[targetCursor.getCountRow()];
      }

      sourceCursor.moveToFirst();
      int targetIndex = -1;
      int sourceIndex = -1;

      // When there is no date field, sourceDates stays all null and is never read, because the
      // stale check then skips the date comparison.
      while (!sourceCursor.isAfterLast()) {
        ++sourceIndex;
        sourceGuids[sourceIndex] = sourceCursor.getGuid("GUID");
        if (hasDateField) {
          sourceDates[sourceIndex] = sourceCursor.getDateTime(dateField);
        }

        sourceCursor.moveToNext();
      }

      targetCursor.moveToFirst();

      while (!targetCursor.isAfterLast()) {
        ++targetIndex;
        if (hasDateField) {
          targetGuids[targetIndex] = targetCursor.getGuid("GUID");
          targetDates[targetIndex] = targetCursor.getDateTime(dateField);
        } else {
          // Without a date field the target was already cleared, so no target GUID is kept and
          // every source row counts as new.
          targetGuids[targetIndex] = "00000000-0000-0000-0000-000000000000";
        }

        targetCursor.moveToNext();
      }

      // Target rows that are gone or changed in the source are deleted
      String staleGuids = "";
      // The placeholder entry is visited too, but the GUID check below always keeps it out of the
      // delete list.
      for (int target = 0; target < targetGuids.length; ++target) {
        boolean stale = true;

        for (int source = 0; source < countRow; ++source) {
          if (sourceGuids[source].equals(targetGuids[target])) {
            // A matching row is kept only when its date is unchanged. With no date field, every
            // match is kept.
            stale = hasDateField ? !sourceDates[source].equals(targetDates[target]) : false;
            break;
          }
        }

        if (stale) {
          if (!targetGuids[target].equals("00000000-0000-0000-0000-000000000000")) {
            if (!staleGuids.equals("")) {
              staleGuids = staleGuids + ",";
            }

            staleGuids = staleGuids + SqlText.sqlGuid(targetGuids[target]);
            // The freed slot no longer matches, so the changed source row is inserted again below,
            // which makes an update a delete plus an insert. For example, target A(d1), B(d2) and
            // source A(d1), B(d3), C give deleted 1 and inserted 2.
            targetGuids[target] = "00000000-0000-0000-0000-000000000000";
            ++counts.deleted;
          }
        }
      }

      // All stale rows go out in one delete; for example, three stale rows give a single "GUID in
      // (g1,g2,g3)" statement.
      if (!staleGuids.equals("")) {
        this.auxDatabase.execSQL("delete from " + tableName + " where GUID in (" + staleGuids + ")");
      }

      // Source rows not present in the target are inserted
      ArrayList<Integer> newRows = new ArrayList<>();
      // Each lookup scans the whole other array, so cost grows with source rows times target rows.
      for (int source = 0; source < countRow; ++source) {
        boolean missing = true;

        for (int target = 0; target < targetGuids.length; ++target) {
          if (sourceGuids[source].equals(targetGuids[target])) {
            missing = false;
            break;
          }
        }

        if (missing) {
          // Source indexes, not GUIDs, are kept so that the source cursor can later jump straight
          // back to each new row, in read order.
          newRows.add(Integer.valueOf(source));
        }
      }

      if (newRows.size() > 0) {
        // Built from the same non-blank fields, in the same order as the bind loop below, so every
        // ? matches exactly one bound value.
        String columns = "";
        String params = "";

        for (int index = 0; index < fields.length; ++index) {
          if (!fields[index].Name.equals("")) {
            if (!columns.equals("")) {
              columns = columns + ", ";
              params = params + ", ";
            }

            columns = columns + fields[index].Name;
            params = params + "?";
          }
        }

        // Placeholders follow the non-skipped fields in order, and bind indexes start at 1.
        ArbDbStatement statement = this.auxDatabase.compileStatement(" insert into " + tableName + " (" + columns + ") values  (" + params + ") ");
        newRows.size();
        int number = 0;

        for (int row = 0; row < newRows.size(); ++row) {
          ++number;
          // Returns the source cursor to the saved row before binding.
          sourceCursor.moveToIndex(newRows.get(row));
          int paramIndex = 0;

          for (int index = 0; index < fields.length; ++index) {
            if (!fields[index].Name.equals("")) {
              ++paramIndex;
              ArbSQLClass.FieldTable field = fields[index];
              ArbSQLClass.TypeField type = field.Type;
              if (type == ArbSQLClass.TypeField.Integer) {
                // Numbering restarts at 1 on every call and counts only inserted rows.
                if (renumber && field.Name.equals("Number")) {
                  // For example, with renumber and three new rows whose source Numbers are 7, 9
                  // and 12, they are stored as 1, 2 and 3.
                  statement.bindInt(paramIndex, number);
                  continue;
                }

                statement.bindInt(paramIndex, sourceCursor.getInt(fields[index].Name));
              } else if (type == ArbSQLClass.TypeField.DateTime) {
                statement.bindDateTime(paramIndex, sourceCursor.getDateTime(field.Name));
              } else if (type == ArbSQLClass.TypeField.Boolean) {
                statement.bindBool(paramIndex, sourceCursor.getBool(field.Name));
              } else if (type == ArbSQLClass.TypeField.GUID) {
                statement.bindGuid(paramIndex, sourceCursor.getGuid(field.Name));
              } else if (type == ArbSQLClass.TypeField.Double) {
                statement.bindDouble(paramIndex, sourceCursor.getDouble(field.Name));
              } else if (type == ArbSQLClass.TypeField.Image) {
                statement.bindBitmap(paramIndex, sourceCursor.getBitmap(field.Name));
              } else {
                statement.bindStr(paramIndex, sourceCursor.getStr(field.Name));
              }
            }
          }

          // The one compiled statement is reused for every row. Each pass binds every placeholder
          // again, so no value carries over from the previous row.
          statement.executeInsert();
          ++counts.inserted;
        }
      }

      // Only insertions are reported, so deletions alone log nothing.
      if (counts.inserted > 0) {
        // For example, 4 inserted rows of T log the translated "Sync", the translated T and ": 4".
        String message = AppDatabase.translate("Sync") + " " + AppDatabase.translate(tableName) + ": " + counts.inserted;
        if (this.useProcessLog) {
          ArbGlobal.addProcess(message);
        } else {
          ArbGlobal.addMes(message);
        }
      }
    } catch (Throwable e) {
      // Both cursors are closed on failure before the error is rethrown.
      if (sourceCursor != null) {
        sourceCursor.close();
      }

      if (targetCursor != null) {
        targetCursor.close();
      }
      throw e;
    }

    // targetCursor is non-null here, because the only path that returns before it is opened is the
    // empty-source case.
    sourceCursor.close();
    targetCursor.close();
    // deleted counts stale target GUIDs plus each whole-table clearing, and inserted counts every
    // executed insert.
    return counts;
  }

  public final void setCallback(TableSyncer.SyncCallback callback) {
    this.callback = callback;
  }

  /**
   * Has no methods; exportTable only tests whether the set callback is a
   * SyncService.LookupCallback.
   */
  public interface SyncCallback {
  }
}
