package com.midalor.barcode.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.midalor.R;

/**
 * Laid over the camera preview: darkens all but a square frame in the middle, draws the frame
 * with a laser line moving down it while scanning, and the scanned picture in it once a code is
 * read.
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 30L;
	/** Frame border and laser thickness, and laser step per redraw, in px. */
	private static final int LINE_WIDTH = 4;
	private static final int LASER_STEP = 6;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int frameColor;
	private final int laserColor;
	private Bitmap resultBitmap;
	private int laserOffset;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		frameColor = resources.getColor(R.color.viewfinder_frame);
		laserColor = resources.getColor(R.color.viewfinder_laser);
	}

	/**
	 * The frame: a square of three fifths of the view's smaller side, centred. Empty before the
	 * view is laid out.
	 */
	private Rect getFrame() {
		int size = Math.min(getWidth(), getHeight()) * 3 / 5;
		int left = (getWidth() - size) / 2;
		int top = (getHeight() - size) / 2;
		return new Rect(left, top, left + size, top + size);
	}

	/**
	 * The frame's bottom edge in this view, 0 until the view is laid out.
	 */
	public int getScanBottom() {
		return getFrame().bottom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect frame = getFrame();
		if (frame.isEmpty()) {
			return;
		}
		int width = getWidth();
		int height = getHeight();

		paint.setColor(maskColor);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		if (resultBitmap != null) {
			canvas.drawBitmap(resultBitmap, null, frame, paint);
		} else {
			paint.setColor(frameColor);
			canvas.drawRect(frame.left, frame.top, frame.right, frame.top + LINE_WIDTH, paint);
			canvas.drawRect(frame.left, frame.bottom - LINE_WIDTH, frame.right, frame.bottom, paint);
			canvas.drawRect(frame.left, frame.top, frame.left + LINE_WIDTH, frame.bottom, paint);
			canvas.drawRect(frame.right - LINE_WIDTH, frame.top, frame.right, frame.bottom, paint);

			paint.setColor(laserColor);
			int laserTop = frame.top + laserOffset;
			canvas.drawRect(frame.left + LINE_WIDTH, laserTop, frame.right - LINE_WIDTH, laserTop + LINE_WIDTH, paint);
			laserOffset = (laserOffset + LASER_STEP) % (frame.height() - LINE_WIDTH);

			// Only the frame is redrawn for the laser's next step.
			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
		}
	}

	/**
	 * Back to scanning: the frame and laser instead of the last result.
	 */
	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	/**
	 * Shows the frame that was decoded, in place of the laser.
	 */
	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}
}
