/*
 * Collects up to five series of amounts keyed by date text and draws them as a line chart onto a
 * Bitmap. The setAmount methods add or overwrite points in items; count marks how many slots are
 * in use, and each call turns its own series on. drawChart then may merge points by month, sorts
 * them by dateKey, and paints the grid, axes, labels and every series that is on. The bitmap is
 * created once and reused by later draws. clear resets the points and series flags but not the
 * bitmap or the array size.
 */
package app.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class SummaryChart
{
    /**
     * One date's values for the five series. dateKey is the date text with each dash turned into a
     * zero, and it is used for both matching and ordering.
     */
    public final class ChartPoint
    {
        public double amount0 = 0;
        public double amount1 = 0;
        public double amount2 = 0;
        public double amount3 = 0;
        public double amount4 = 0;

        public String date = "";
        public int dateKey = 0;
    }

    /**
     * Starts with room for 400 distinct dates; the setters double it through growItems when a new
     * date finds every slot used.
     */
    public ChartPoint[] items = new ChartPoint[400];

    /**
     * Each flag is turned on by its setAmount method and decides whether drawChart draws that
     * series.
     */
    public boolean showSeries0 = false;
    public boolean showSeries1 = false;
    public boolean showSeries2 = false;
    public boolean showSeries3 = false;
    public boolean showSeries4 = false;

    /**
     * Number of slots in items that are in use. Slots at or after count may hold stale values and
     * are ignored.
     */
    public int count = 0;

    /**
     * Every slot is filled so the setters can write into items[count] without a null check.
     */
    public SummaryChart()
    {
        for (int i = 0; i < items.length; i++)
        {
            items[i] = new ChartPoint();
        }
    }

    /** Doubles items when count has used every slot, pre-filling the new slots as above. */
    private void growItems()
    {
        if (count < items.length)
            return;

        // copyOf keeps the existing ChartPoint objects, and only the slots from count onward,
        // which are the new ones, get fresh objects. Example: with 400 slots used, the array
        // becomes 800 long.
        ChartPoint[] grown = java.util.Arrays.copyOf(items, items.length * 2);

        for (int i = count; i < grown.length; i++)
        {
            grown[i] = new ChartPoint();
        }

        items = grown;
    }

    public Bitmap bitmap;

    /**
     * Width and Height matter only on the first call, when the bitmap is created. The points in
     * items are changed in place by the merge and sort below.
     */
    public final Bitmap drawChart(int Width, int Height)
    {
        // Past 35 points, daily points are merged into months. Each date is cut to its first seven
        // characters, so every date must have at least seven or substring throws. Example: the
        // pattern yyyy-mm-dd becomes yyyy-mm, with key yyyy0mm.
        if (count > 35)
        {
            ChartPoint[] summaryData2 = new ChartPoint[count];

            for (int i = 0; i < count; i++)
            {
                summaryData2[i] = new ChartPoint();
            }

            for (int i = 0; i < count; i++)
            {
                items[i].date = items[i].date.substring(0, 7);

                items[i].dateKey = ArbConvert.StrToInt(items[i].date.replace("-", "0"));
            }

            int sameItems = 0;

            for (int i = 0; i < count; i++)
            {
                boolean sameDate = false;

                // Linear search over the month groups built so far; this is quadratic in the
                // number of dates.
                for (int d = 0; d < sameItems; d++)
                {
                    // Amounts of points in one month are added together, so three days with
                    // amount0 of 10, 20 and 5 give one point of 35.
                    if (summaryData2[d].dateKey == items[i].dateKey)
                    {
                        summaryData2[d].amount0 = summaryData2[d].amount0 + items[i].amount0;
                        summaryData2[d].amount1 = summaryData2[d].amount1 + items[i].amount1;
                        summaryData2[d].amount2 = summaryData2[d].amount2 + items[i].amount2;
                        summaryData2[d].amount3 = summaryData2[d].amount3 + items[i].amount3;
                        summaryData2[d].amount4 = summaryData2[d].amount4 + items[i].amount4;

                        sameDate = true;
                    }
                }

                if (!sameDate)
                {
                    summaryData2[sameItems].date = items[i].date;
                    summaryData2[sameItems].dateKey = items[i].dateKey;
                    summaryData2[sameItems].amount0 = items[i].amount0;
                    summaryData2[sameItems].amount1 = items[i].amount1;
                    summaryData2[sameItems].amount2 = items[i].amount2;
                    summaryData2[sameItems].amount3 = items[i].amount3;
                    summaryData2[sameItems].amount4 = items[i].amount4;

                    sameItems++;
                }
            }

            // count is now the number of months. The months keep the order in which they first
            // appeared until the sort below.
            count = sameItems;

            // Values are copied back into the existing slots.
            for (int i = 0; i < count; i++)
            {
                items[i].date = summaryData2[i].date;
                items[i].dateKey = summaryData2[i].dateKey;
                items[i].amount0 = summaryData2[i].amount0;
                items[i].amount1 = summaryData2[i].amount1;
                items[i].amount2 = summaryData2[i].amount2;
                items[i].amount3 = summaryData2[i].amount3;
                items[i].amount4 = summaryData2[i].amount4;
            }
        }

        // Sort from lowest to highest
        boolean swapped = true;
        // Bubble sort by dateKey. It swaps field values between slots rather than the objects, and
        // repeats passes until one makes no swap. With count 0 or 1 no pass compares anything.
        int frontI, backI;

        while (swapped)
        {
            swapped = false;
            frontI = 0;
            backI = 1;

            while (frontI < count - 1)
            {
                if (items[frontI].dateKey > items[backI].dateKey)
                {
                    // Swap values

                    double tempAmount0 = items[frontI].amount0;
                    double tempAmount1 = items[frontI].amount1;
                    double tempAmount2 = items[frontI].amount2;
                    double tempAmount3 = items[frontI].amount3;
                    double tempAmount4 = items[frontI].amount4;
                    String tempDate = items[frontI].date;
                    int tempDate2 = items[frontI].dateKey;

                    items[frontI].amount0 = items[backI].amount0;
                    items[frontI].amount1 = items[backI].amount1;
                    items[frontI].amount2 = items[backI].amount2;
                    items[frontI].amount3 = items[backI].amount3;
                    items[frontI].amount4 = items[backI].amount4;
                    items[frontI].date = items[backI].date;
                    items[frontI].dateKey = items[backI].dateKey;

                    items[backI].amount0 = tempAmount0;
                    items[backI].amount1 = tempAmount1;
                    items[backI].amount2 = tempAmount2;
                    items[backI].amount3 = tempAmount3;
                    items[backI].amount4 = tempAmount4;
                    items[backI].date = tempDate;
                    items[backI].dateKey = tempDate2;

                    swapped = true;
                }

                frontI++;
                backI++;
            }
        }

        // Created only when missing, so a later call with another size still draws on the first
        // bitmap.
        if (bitmap == null)
        {
            bitmap = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xffffffff);
        Paint paint = new Paint();

        // Lines

        paint.setColor(0xffeeeeee);
        paint.setStrokeWidth(1);

        // The canvas is split into nine rows and count plus two columns. Example: 800 wide and 900
        // high with 6 points gives cx 100 and cy 100.
        int cy = canvas.getHeight() / 9;
        int cx = canvas.getWidth() / (count + 2);

        float value;
        float valueX, valueY;

        int hCount = 7;
        int vCount = count;

        // Draws eight horizontal lines from one row above the bottom upward, then count plus one
        // vertical lines from one column left of the right edge leftward.
        for (int h = 0; h <= hCount; h++)
        {
            value = canvas.getHeight() - (h + 1) * cy;
            canvas.drawLine(0, value, canvas.getWidth(), value, paint);
        }

        for (int v = 0; v <= vCount; v++)
        {
            value = canvas.getWidth() - (v + 1) * cx;
            canvas.drawLine(value, 0, value, canvas.getHeight(), paint);
        }

        // Axis

        paint.setColor(0xff000000); // Black
        paint.setStrokeWidth(2);

        // The x axis lies one row above the bottom and the y axis one column from the left, each
        // stopping one unit short of the opposite edge.
        canvas.drawLine(cx, canvas.getHeight() - cy, canvas.getWidth() - cx,
                canvas.getHeight() - cy, paint);
        canvas.drawLine(cx, cy, cx, canvas.getHeight() - cy, paint);

        // Pixel height of the plot between the axes. maxAmount is the largest value of any series
        // and starts at zero, so negative amounts never raise it.
        float max = canvas.getHeight() - cy * 2;
        double maxAmount = 0;

        for (int i = 0; i < count; i++)
        {
            if (maxAmount < items[i].amount0)
            {
                maxAmount = items[i].amount0;
            }

            if (maxAmount < items[i].amount1)
            {
                maxAmount = items[i].amount1;
            }

            if (maxAmount < items[i].amount2)
            {
                maxAmount = items[i].amount2;
            }

            if (maxAmount < items[i].amount3)
            {
                maxAmount = items[i].amount3;
            }

            if (maxAmount < items[i].amount4)
            {
                maxAmount = items[i].amount4;
            }

            if (items[i].amount0 == 15422)
            {
                ArbGlobal.addMes("amount0:" + Double.toString(maxAmount));
            }

            if (items[i].amount1 == 15422)
            {
                ArbGlobal.addMes("amount1:" + Double.toString(maxAmount));
            }

            if (items[i].amount2 == 15422)
            {
                ArbGlobal.addMes("amount2:" + Double.toString(maxAmount));
            }

            if (items[i].amount3 == 15422)
            {
                ArbGlobal.addMes("amount3:" + Double.toString(maxAmount));
                ArbGlobal.addMes("date:" + items[i].date);
            }

            if (items[i].amount4 == 15422)
            {
                ArbGlobal.addMes("amount4:" + Double.toString(maxAmount));
                ArbGlobal.addMes("date:" + items[i].date);
            }
        }

        // Amount per pixel, or 1 when nothing is above zero, which avoids dividing by zero.
        // Example: maxAmount 1400 over max 700 gives 2.
        double max2 = maxAmount > 0 ? maxAmount / max : 1;

        // Logs the point count, the top amount and the scale through ArbGlobal.addMes.
        ArbGlobal.addMes("----------count: " + Integer.toString(this.count));

        ArbGlobal.addMes("maxAmount: " + Double.toString(maxAmount));
        ArbGlobal.addMes("max: " + Double.toString(max2));

        // Points

        paint.setColor(0xffff0000); //Red
        paint.setStrokeWidth(5);
        // Points sit on the x axis at 2cx, 3cx and so on. Each has its date label turned 45
        // degrees, half a row below the axis.
        valueY = canvas.getHeight() - cy;
        value = cx;
        for (int i = 0; i < count; i++)
        {
            value += cx;
            paint.setStrokeWidth(5);
            canvas.drawPoint(value, valueY, paint);
            paint.setTextSize(25);
            paint.setTextAlign(Paint.Align.CENTER);

            canvas.save();
            canvas.rotate(-45f, value, valueY + (cy / 2));
            canvas.drawText(items[i].date, value, valueY + (cy / 2), paint);
            canvas.restore();
        }

        paint.setColor(0xff0000ff); //Blue
        paint.setStrokeWidth(5);
        // Draws seven y labels from the top row down, each showing the amount for its height.
        // Example: with max 700 and scale 2, row 0 reads 1400 and row 1 reads 1200; the int cast
        // drops any fraction.
        for (int i = 0; i < hCount; i++)
        {
            valueY = cy + (i * cy);
            paint.setStrokeWidth(5);
            canvas.drawPoint(cx, valueY, paint);
            paint.setTextSize(25);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.save();
            canvas.rotate(-45f, cx - cx / 10, valueY + cy / 10);
            double value3 = max - (valueY - cy);
            canvas.drawText(Integer.toString((int) (value3 * max2)), cx - cx / 10,
                    valueY + cy / 10, paint);

            canvas.restore();

        }

        // Draw Points

        int color = 0;

        // Series are drawn in order 0 to 4, so a later series covers an earlier one where they
        // overlap.
        for (int s = 0; s < 5; s++)
        {
            if ((s == 0 && showSeries0) || (s == 1 && showSeries1) || (s == 2 && showSeries2)
                    || (s == 3 && showSeries3) || (s == 4 && showSeries4))
            {
                switch (s)
                {
                    case 0:
                        color = 0xff0000ff; // Blue
                        break;
                    case 1:
                        color = 0xff006f9e;
                        break;
                    case 2:
                        color = 0xff297825;
                        break;
                    case 3:
                        color = 0xffff0000; // Red
                        break;
                    case 4:
                        color = 0xff95c11f;
                        break;
                }

                paint.setColor(color);
                paint.setStrokeWidth(5);

                value = canvas.getHeight() - cy;
                valueX = cx;

                float lastValue = -1;
                float lastValueX = -1;

                for (int i = 0; i < count; i++)
                {
                    double chartValue = items[i].amount0;

                    if (s == 1)
                    {
                        chartValue = items[i].amount1;
                    }
                    else if (s == 2)
                    {
                        chartValue = items[i].amount2;
                    }
                    else if (s == 3)
                    {
                        chartValue = items[i].amount3;
                    }
                    else if (s == 4)
                    {
                        chartValue = items[i].amount4;
                    }

                    paint.setStrokeWidth(10);

                    // The point's height is the x axis position minus the amount in pixels.
                    // Example: the amount 700 with scale 2 and the axis at 800 is drawn at 450.
                    float amount2 = (float) (value - (chartValue / max2));
                    valueX = valueX + cx;

                    canvas.drawPoint(valueX, amount2, paint);

                    paint.setStrokeWidth(3);

                    // The first point of a series has no previous point, so connecting lines start
                    // with the second point.
                    if (lastValueX != -1 && lastValueX != -1)
                    {
                        canvas.drawLine(lastValueX, lastValue, valueX, amount2, paint);
                    }

                    lastValue = amount2;
                    lastValueX = valueX;

                    paint.setTextSize(25);
                    paint.setTextAlign(Paint.Align.RIGHT);

                    // Each value label is right-aligned a tenth of a column to the left of its
                    // point.
                    canvas.drawText(BillingUtils.formatAmount(chartValue, false), valueX -
                            cx / 10, amount2, paint);
                }
            }
        }

        return bitmap;
    }

    /**
     * When the dateKey is already present, amount0 in that slot is overwritten rather than added
     * to, so setting 5 and then 7 for one date leaves 7. Other series set for the same date share
     * that slot.
     */
    public final void setAmount0(String date, double value)
    {
        showSeries0 = true;

        // Different date texts that give the same key share one slot.
        int date2 = ArbConvert.StrToInt(date.replace("-", "0"));

        boolean samedate = false;

        for (int i = 0; i < count; i++)
        {
            if (items[i].dateKey == date2)
            {
                items[i].amount0 = value;

                samedate = true;
            }
        }

        if (!samedate)
        {
            // growItems runs before items[count] is written, so the write never passes the end of
            // the array.
            growItems();

            items[count].amount0 = value;
            items[count].date = date;
            items[count].dateKey = date2;

            count++;
        }
    }

    /**
     * Works like setAmount0, for amount1 and showSeries1.
     */
    public final void setAmount1(String date, double value)
    {
        showSeries1 = true;

        int date2 = ArbConvert.StrToInt(date.replace("-", "0"));

        boolean samedate = false;

        for (int i = 0; i < count; i++)
        {
            if (items[i].dateKey == date2)
            {
                items[i].amount1 = value;

                samedate = true;
            }
        }

        if (!samedate)
        {
            growItems();

            items[count].amount1 = value;
            items[count].date = date;
            items[count].dateKey = date2;

            count++;
        }
    }

    /**
     * Works like setAmount0, for amount2 and showSeries2.
     */
    public final void setAmount2(String date, double value)
    {
        showSeries2 = true;

        int date2 = ArbConvert.StrToInt(date.replace("-", "0"));

        boolean samedate = false;

        for (int i = 0; i < count; i++)
        {
            if (items[i].dateKey == date2)
            {
                items[i].amount2 = value;

                samedate = true;
            }
        }

        if (!samedate)
        {
            growItems();

            items[count].amount2 = value;
            items[count].date = date;
            items[count].dateKey = date2;

            count++;
        }
    }

    /**
     * Works like setAmount0, for amount3 and showSeries3.
     */
    public final void setAmount3(String date, double value)
    {
        showSeries3 = true;

        int date2 = ArbConvert.StrToInt(date.replace("-", "0"));

        boolean samedate = false;

        for (int i = 0; i < count; i++)
        {
            if (items[i].dateKey == date2)
            {
                items[i].amount3 = value;

                samedate = true;
            }
        }

        if (!samedate)
        {
            growItems();

            items[count].amount3 = value;
            items[count].date = date;
            items[count].dateKey = date2;

            count++;
        }
    }

    /**
     * Works like setAmount0, for amount4 and showSeries4.
     */
    public final void setAmount4(String date, double value)
    {
        showSeries4 = true;

        int date2 = ArbConvert.StrToInt(date.replace("-", "0"));

        boolean samedate = false;

        for (int i = 0; i < count; i++)
        {
            if (items[i].dateKey == date2)
            {
                items[i].amount4 = value;

                samedate = true;
            }
        }

        if (!samedate)
        {
            growItems();

            items[count].amount4 = value;
            items[count].date = date;
            items[count].dateKey = date2;

            count++;
        }
    }

    /**
     * Every slot of the current array is reset, so a grown array keeps its length. bitmap keeps
     * its last drawing until drawChart paints over it.
     */
    public final void clear()
    {
        showSeries0 = false;
        showSeries1 = false;
        showSeries2 = false;
        showSeries3 = false;
        showSeries4 = false;

        count = 0;

        for (int i = 0; i < items.length; i++)
        {
            items[i].amount0 = 0;
            items[i].amount1 = 0;
            items[i].amount2 = 0;
            items[i].amount3 = 0;
            items[i].amount4 = 0;
            items[i].date = "";
            items[i].dateKey = 0;
        }
    }
}
