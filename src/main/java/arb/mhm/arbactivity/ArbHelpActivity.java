/*
 * Shows a help overlay: a full-screen bitmap with hand icons at chosen points, each with a centred
 * label on a white strip, set as the background of the help layout. Subclasses override startHelp
 * to call setCountHand and then addHand once per slot, giving positions in percent of the display.
 * Tapping the overlay or the close image finishes the activity.
 */
package arb.mhm.arbactivity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import arb.mhm.arbstandard.R;

public class ArbHelpActivity extends ArbBaseActivity {
    /**
     * Every slot must be filled before drawing. A null slot throws in the draw loop, and the catch
     * then leaves the layout with no overlay and no close handlers.
     */
    private THand[] hand;
    private Rect rectMain;
    private int sizeHand, indexHand = 0;

    private void drawColor(Canvas canvas, Rect rect, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);
    }

    private void drawHand(Canvas canvas, Bitmap bitmapHand, String text, int x, int y) {
        canvas.drawBitmap(bitmapHand, null, new Rect(x, y, x + sizeHand, y + sizeHand), null);
        // The label box starts one hand width left of the icon and ends two widths right of it, so
        // it is three hands wide and centred under the icon, and it is half a hand tall just below
        // it. At x 540, y 960 and size 108 it spans 432 to 756 across and 1068 to 1122 down.
        rectTextCenter(canvas, new Rect(x - sizeHand, y + sizeHand, x + (sizeHand * 2), y + (sizeHand / 2) + sizeHand), text);
    }

    private void startHelpDraw() {
        try {
            Bitmap bitmapHand = BitmapFactory.decodeResource(getResources(), R.drawable.arb_hand);
            // rectMain has to exist before startHelp runs, because addHand scales its percentages
            // by it.
            rectMain = new Rect(0, 0, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
            startHelp();
            // Hand size is a tenth of the shorter display side, so 1080 x 1920 gives 108 px.
            sizeHand = (rectMain.width() > rectMain.height()) ? rectMain.height() / 10 : rectMain.width() / 10;

            LinearLayout layoutHelp = findViewById(R.id.layoutHelp);
            Bitmap bitmap = Bitmap.createBitmap(rectMain.width(), rectMain.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawColor(canvas, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), Color.TRANSPARENT);
            for (int i = 0; i < hand.length; i++) {
                drawHand(canvas, bitmapHand, hand[i].text, hand[i].x, hand[i].y);
            }
            layoutHelp.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            layoutHelp.setOnClickListener(new close_clicker());
            ((ImageView) findViewById(R.id.imageClose)).setOnClickListener(new close_clicker());
        } catch (Exception e) {
            addError("ArbActivity 002", e);
        }
    }

    /**
     * Turns percent into pixels with integer math: on 1080 x 1920, addHand(50, 50) gives 540, 960.
     * Calling it more times than setCountHand allowed throws an out-of-bounds exception.
     */
    public void addHand(int x, int y, String text) {
        hand[indexHand] = new THand();
        hand[indexHand].x = rectMain.width() * x / 100;
        hand[indexHand].y = rectMain.height() * y / 100;
        hand[indexHand].text = text;
        indexHand++;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arb_help_activity);
        startHelpDraw();
    }

    public void rectTextCenter(Canvas canvas, Rect rect, String text) {
        try {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(30);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            int x = rect.left + ((rect.right - rect.left) / 2);
            // The baseline is pushed down by 40% of the text height so the text sits near the
            // vertical middle of rect.
            float y = rect.centerY() + bounds.height() * 0.4F;

            Rect rectBackground = new Rect(rect);
            // Shrinks the white strip to the text width plus 3 px on each side. A rect 324 wide
            // and text 100 wide give w 109 and a strip 106 wide. Text wider than rect makes w
            // negative and the strip wider than rect.
            int w = ((rect.width() - bounds.width()) / 2) - 3;
            rectBackground.left += w;
            rectBackground.right -= w;
            drawColor(canvas, rectBackground, Color.WHITE);

            canvas.drawText(text, x, y, paint);
        } catch (Exception e) {
            addError("ArbActivity 002", e);
        }
    }

    public void setCountHand(int count) {
        hand = new THand[count];
    }

    /**
     * Default sample points; subclasses replace these with their own count and hands.
     */
    public void startHelp() {
        setCountHand(5);
        addHand(10, 10, "Menu1");
        addHand(20, 20, "Menu2");
        addHand(30, 30, "Menu3");
        addHand(40, 40, "Menu4");
        addHand(50, 50, "Menu5");
    }

    public class THand {
        private int x = -1, y = -1;
        private String text = "";

        private THand() {
        }
    }

    public class close_clicker implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            finish();
        }
    }
}
