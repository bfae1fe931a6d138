/*
 * Reshapes a report's rows of attendance punches into a two-level presence summary: one header row
 * per person, followed by one row per day. setAdapter walks the input rows in order, treating a
 * person's records as alternating entry and exit punches. It collects entry times, exit times and
 * worked minutes into the cells grid, then rebuilds the adapter's cells, colors and row GUIDs from
 * that grid. formatMinutes and parseMinutes convert between minute counts and "HH:MM" text.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.ReportPreviewAdapter;

import acc.db.arbdatabase.AppDatabase;

import android.graphics.Color;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class PermanencePreview extends ReportPreview{
    /**
     * Working grid in [column][row] order that keeps the reshaped rows after setAdapter returns.
     */
    public String[][]cells;
    @Override
    public final void setAdapter(ReportPreviewAdapter adapter)
    {
        try
        {
            // Cells are indexed [column][row], and the row count is taken from column 1: each row
            // opens at most a header row and a date row. The adapter therefore needs at least 14
            // columns, because index 13 is read.
            this.cells = new String[adapter.cells.length][2 * adapter.cells[1].length];

            // Colors are kept per output row and copied to the adapter only at the end.
            int[] columnsTextColors = new int[2 * adapter.cells[1].length];
            int[] columnsBackColors = new int[2 * adapter.cells[1].length];

            for (int i = 0; i < this.cells[1].length; i++)
            {
                for (int ii = 0; ii < this.cells.length; ii++)
                {
                    this.cells[ii][i] = "";
                    columnsTextColors[i] = Color.WHITE;
                    columnsBackColors[i] = 0xFFF4F4F4;
                }
            }
            String previousDate = "";
            String currentTime = "";
            // colIndex counts the output rows written so far and starts at -1, so the first opened
            // row lands at 0. groupRowIndex remembers the current person's header row.
            int colIndex = -1;
            String lastPerson = "";
            boolean enterExit = true;
            boolean allowNextDay = true;
            int groupRowIndex = 0;
            int groupPermenance = 0;
            int datePermenance = 0;
            for (int i = 0; i < adapter.cells[0].length; i++)
            {
                adapter.cells[2][i] = BillingUtils.truncateDate(adapter.cells[2][i]);
                // A change in column 1 starts a new person. Column 10 equal to 1 allows an exit on
                // the next day, and the header row gets green colors.
                if (!adapter.cells[1][i].equals(lastPerson))
                {
                    colIndex++;

                    this.cells[1][colIndex] = adapter.cells[1][i];
                    this.cells[9][colIndex] = adapter.cells[9][i];
                    this.cells[13][colIndex] = adapter.cells[13][i];//CustomerGUID
                    this.cells[12][colIndex] = adapter.cells[12][i];
                    allowNextDay = ArbConvert.StrToInt(adapter.cells[10][i]) == 1;
                    columnsTextColors[colIndex] = 0xFFFEFFFF;
                    columnsBackColors[colIndex] = 0xFF5EDF7D;
                    lastPerson = adapter.cells[1][i];
                    groupRowIndex = colIndex;
                    // Resetting the date forces the person's first record to open a day row, and
                    // resetting enterExit makes that record an entry.
                    previousDate = "";
                    groupPermenance = 0;
                    enterExit = true;
                }
                // An exit on another day than its entry is only valid on the next day and within 1000 minutes
                if (!enterExit && !adapter.cells[2][i].equals(previousDate))
                {
                    // For example, an entry at 22:00 with an exit at 06:00 the next day gives 360
                    // + 1440 - 1320 = 480 minutes, which is valid. An entry at 08:00 with an exit
                    // at 20:00 the next day gives 2160, which is flagged.
                    boolean invalidSequence;
                    if (allowNextDay) {
                        if (!ArbDateTime.incDay(previousDate, 1).equals(adapter.cells[2][i])) {
                            invalidSequence = true;
                        }
                        else {
                            int iTime1 = parseMinutes(BillingUtils.extractTime(currentTime));
                            int minutes = parseMinutes(BillingUtils.extractTime(adapter.cells[3][i])) + 1440 - iTime1;
                            invalidSequence = minutes > 1000;
                        }
                    }
                    else invalidSequence = true;
                    if (invalidSequence)
                    {
                        if (this.cells[5][colIndex].equals(""))
                            this.cells[5][colIndex] = AppDatabase.getLocalizedString(R.string.acc_error);
                        else
                            this.cells[5][colIndex] += "/" + AppDatabase.getLocalizedString(R.string.acc_error);
                        // The flagged record turns the row text red, and setting enterExit makes
                        // the same record count as a new entry instead of an exit.
                        columnsTextColors[colIndex] = 0xFFE30613;
                        enterExit = true;
                    }
                }

                if (enterExit)
                {
                    // A day row opens only when the date changes, so several entries on one day
                    // are joined with "/" in column 4.
                    if (!adapter.cells[2][i].equals(previousDate))
                    {
                        colIndex++;
                        this.cells[2][colIndex] = adapter.cells[2][i];
                        this.cells[7][colIndex] = adapter.cells[7][i];
                        this.cells[11][colIndex] = adapter.cells[11][i];//PartGUID
                        previousDate = adapter.cells[2][i];
                        datePermenance = 0;
                    }
                    currentTime = adapter.cells[3][i];

                    if (this.cells[4][colIndex].equals(""))
                        this.cells[4][colIndex] = BillingUtils.extractTime(adapter.cells[3][i]);
                    else
                        this.cells[4][colIndex] += "/" + BillingUtils.extractTime(adapter.cells[3][i]);

                }
                else {
                    // An exit adds the minutes since the last entry. For example, 08:30 to 17:15
                    // gives 1035 - 510 = 525, and an exit on the next day adds 1440 to the exit
                    // time.
                    int iTime1 = parseMinutes(BillingUtils.extractTime(currentTime));
                    int iTime2 = parseMinutes(BillingUtils.extractTime(adapter.cells[3][i]));
                    boolean addDay = !adapter.cells[2][i].equals(previousDate);
                    if (addDay) {
                        iTime2 = parseMinutes(BillingUtils.extractTime(adapter.cells[3][i])) + 1440;
                    }
                    int minutes = iTime2 - iTime1;
                    datePermenance += minutes;
                    groupPermenance += minutes;

                    // Both the day row and the person's header row are updated, so column 6 holds
                    // running minute totals at both levels.
                    this.cells[6][colIndex] = Integer.toString(datePermenance);
                    this.cells[6][groupRowIndex] = Integer.toString(groupPermenance);

                    String strPostTime = BillingUtils.extractTime(adapter.cells[3][i]);
                    if (addDay)
                    {
                        // A "T" prefix marks an exit time that falls on the day after its entry.
                        strPostTime = "T" + strPostTime;
                    }

                    if (this.cells[5][colIndex].equals(""))
                        this.cells[5][colIndex] = strPostTime;
                    else
                        this.cells[5][colIndex] += "/" + strPostTime;

                }
                // Every record flips the expected punch, so entries and exits stay paired only
                // while records alternate.
                enterExit = !enterExit;
            }
            // The adapter is rebuilt with exactly the rows that were used, and its colors and row
            // objects are re-created through initialize.
            adapter.cells = new String[this.cells.length][colIndex + 1];
            adapter.initialize(adapter.cells[1].length);
            for (int i = 0; i < adapter.cells[1].length; i++)
            {
                adapter.textColors[i] = columnsTextColors[i];
                adapter.backgroundColors[i] = columnsBackColors[i];

                for (int ii = 0; ii < adapter.cells.length; ii++)
                {
                    // Header rows are the ones with a person in column 1, and day rows have column
                    // 1 empty.
                    if (!this.cells[1][i].equals("")) {
                        if (6 == ii) {
                            // The balance is the worked minutes minus column 9 read as hours. For
                            // example, 540 minutes against 8 gives 60, shown as "01:00"; a
                            // shortfall gets a leading "-".
                            double duration = ArbConvert.StrToDouble(this.cells[6][i])
                                    - ArbConvert.StrToDouble(this.cells[9][i]) * 60;
                            if (duration < 0) {
                                adapter.cells[8][i] = "-" + formatMinutes((long) (duration * -1), false);
                            } else {
                                adapter.cells[8][i] =
                                        formatMinutes((long) duration, false);

                            }

                            // Columns 7 and 8 are written here and skipped by the plain copy
                            // below, so they are not overwritten.
                            adapter.cells[7][i] = this.cells[9][i];
							adapter.cells[6][i] = formatMinutes((long)
									ArbConvert.StrToDouble(this.cells[6][i]), false);
                            adapter.rows[i].customerGuid = this.cells[13][i];
                            adapter.rows[i].tableGuid = this.cells[12][i];
                        } else if (8 != ii && 7 != ii) {
                            adapter.cells[ii][i] = this.cells[ii][i];
                        }
                    }
                    else
                    {
                        if (6 == ii) {
                            // Day rows compare their minutes with column 7, read as hours, and
                            // format with the day prefix. The background then shades the row by
                            // the sign of the balance.
                            double duration = ArbConvert.StrToDouble(this.cells[6][i])
                                    - ArbConvert.StrToDouble(this.cells[7][i]) * 60;
                            if (duration < 0) {
                                adapter.cells[8][i] = "-" + formatMinutes((long) (duration * -1), true);
                            } else {
                                adapter.cells[8][i] =
                                        formatMinutes((long) duration, true);

                            }

                            adapter.cells[6][i] = formatMinutes(ArbConvert.StrToInt(this.cells[6][i]), true);
                            if (duration == 0)
                                adapter.backgroundColors[i] = 0xFFFFFFFE;
                            else if (duration > 0)
                                adapter.backgroundColors[i] = 0xFFEEEEEE;
                            else
                                adapter.backgroundColors[i] = 0xFFE5E5E5;
                            // The day row shows its date in column 1, where the person would
                            // appear in a header row; column 1 is skipped in the copy.
                            adapter.cells[1][i] = adapter.cells[2][i];
                        } else if (8 != ii && 1 != ii) {
                            adapter.cells[ii][i] = this.cells[ii][i];
                        }
                            adapter.rows[i].partGuid= this.cells[11][i];
                    }
                }
            }
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc911", e);
        }
    }
    /**
     * Splits minutes into hours and minutes, each padded to two digits. With hours set, whole days
     * are first shown as a bracketed hour count: 1530 gives "(24) 01:30" with hours set and
     * "25:30" without. Any exception returns whatever text was built so far.
     */
    public static String formatMinutes(long minutes, boolean hours)
    {
        String result = "";
        int days = 0, hours2;
        try
        {
            if (hours)
            {
                while (minutes >= 24 * 60)
                {
                    days++;
                    minutes -= 24 * 60;
                }
                if (days > 0)
                {
                    result = Integer.toString(days * 24);
                    result = "(" + result + ") ";
                }
            }
            hours2 = 0;
            while (minutes >= 60)
            {
                hours2++;
                minutes -= 60;
            }
            int minutes2 = (int) minutes;
            if (hours2 < 10)
                result += "0";
            result += Integer.toString(hours2);
            result += ":";
            if (minutes2 < 10)
                result += "0";
            result += Integer.toString(minutes2);
        }
        catch (Exception e)
        {

        }
        return result;
    }

    /**
     * Reads "HH:MM" from fixed positions, so "08:45" gives 525. A string shorter than five
     * characters throws inside the try, and the method returns 0.
     */
    public static int parseMinutes(String s)
    {
        int result = 0;
        try
        {
            result = ArbConvert.StrToInt(s.substring(0, 2)) * 60 + ArbConvert.StrToInt(s.substring(3, 5));
        }
        catch (Exception e) {}
        return result;
    }
}
