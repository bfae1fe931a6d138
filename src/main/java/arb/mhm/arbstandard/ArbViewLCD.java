/*
 * Draws a scrolling dot-matrix sign on a plain View. restart renders the text once into an
 * offscreen bitmap and turns it into a boolean grid. A main-looper Runnable then raises offset and
 * redraws every timeMove ms while running holds. onDraw maps each screen dot back into that grid.
 * A change to text or rowCount needs restart, while a colour change shows on the next draw;
 * destroy ends the loop.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dot-matrix sign that scrolls its text: each pixel of the text, drawn rowCount dots high, is
 * one dot lit in lightOn over dots in lightOff. Every timeMove ms the text moves one dot, to the
 * right when isRight (Arabic text), else to the left.
 */
public class ArbViewLCD extends View {

	public String text = "";
	public int timeMove = 50;
	public int rowCount = 16;
	public boolean running = false;
	public boolean isRight = false;
	public int lightOff = Color.DKGRAY;
	public int lightOn = Color.GREEN;

	/**
	 * dots[y][x] has rowCount rows and one column per pixel of text width; it stays empty until
	 * restart.
	 */
	private boolean[][] dots = new boolean[0][0];
	private int offset = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable move = new Runnable() {
		public void run() {
			// Clearing running lets the loop end on its next tick without reposting.
			if (!running) {
				return;
			}
			offset++;
			invalidate();
			handler.postDelayed(this, timeMove);
		}
	};

	public ArbViewLCD(Context context) {
		super(context);
	}

	public ArbViewLCD(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Renders the text into dots again and starts moving when running is set. */
	public void restart() {
		// Removing any pending tick first keeps two loops from running at once after repeated
		// restarts.
		handler.removeCallbacks(move);
		offset = 0;
		Paint textPaint = new Paint();
		textPaint.setTextSize(rowCount);
		// The width is at least 1 pixel, since a bitmap cannot be 0 wide when the text is empty.
		int width = Math.max(1, (int) Math.ceil(textPaint.measureText(text)));
		Bitmap bmp = Bitmap.createBitmap(width, rowCount, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		textPaint.setColor(Color.WHITE);
		// The baseline sits at rowCount minus the descent, so descenders still fall inside the
		// bitmap.
		canvas.drawText(text, 0, rowCount - textPaint.descent(), textPaint);
		dots = new boolean[rowCount][width];
		for (int y = 0; y < rowCount; y++) {
			for (int x = 0; x < width; x++) {
				// A pixel counts as lit when its alpha passes 100 of 255, so faint anti-aliased
				// edges stay dark.
				dots[y][x] = Color.alpha(bmp.getPixel(x, y)) > 100;
			}
		}
		bmp.recycle();
		invalidate();
		if (running) {
			handler.postDelayed(move, timeMove);
		}
	}

	/** Stops the moving; call when the screen closes. */
	public void destroy() {
		running = false;
		handler.removeCallbacks(move);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (rowCount <= 0 || getHeight() == 0) {
			return;
		}
		// Dots are square: a height of 64 with rowCount 16 gives 4 px dots, and a 200 px wide view
		// then has 50 columns.
		float size = (float) getHeight() / rowCount;
		int columns = (int) (getWidth() / size);
		int textWidth = dots.length == 0 ? 0 : dots[0].length;
		int loop = textWidth + columns;
		for (int y = 0; y < rowCount; y++) {
			for (int c = 0; c < columns; c++) {
				// Left: the text enters at the right edge; right: it enters at the left edge.
				int step = offset % Math.max(1, loop);
				// With 10 columns and a textWidth of 4, one cycle is 14 steps. Moving left, at
				// step 1 screen column 9 shows text column 0, and by step 14 the text has left the
				// screen and the cycle starts over. Moving right, at step 1 screen column 0 shows
				// text column 3, the last one.
				int x = isRight ? c - step + textWidth : c - columns + step;
				// Positions before or after the text are drawn in lightOff, so the whole panel
				// always shows.
				boolean on = y < dots.length && x >= 0 && x < textWidth && dots[y][x];
				paint.setColor(on ? lightOn : lightOff);
				// Each circle spans 80% of its cell, leaving a gap between dots.
				canvas.drawCircle(c * size + size / 2, y * size + size / 2, size * 0.4f, paint);
			}
		}
	}
}
