/*
 * Draws the ImageView's drawable centre-cropped and cut to a circle, without calling the
 * superclass drawing, so scale type and image matrix have no effect. onDraw paints the drawable
 * into an offscreen layer, then draws a cached circle mask over it with DST_IN, which keeps image
 * pixels only where the mask is opaque; restoring the layer puts the result on the view.
 */
package com.midalor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按中心裁剪铺满，再用圆形遮罩（Xfermode DST_IN）去掉圆外部分
 */
public class RoundImageViewByXfermode extends ImageView {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap mMask;

	public RoundImageViewByXfermode(Context context) {
		super(context);
	}

	public RoundImageViewByXfermode(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageViewByXfermode(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		// The mask is made once per size: a filled circle on a transparent square.
		if (mMask == null || mMask.getWidth() != width || mMask.getHeight() != height) {
			mMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas maskCanvas = new Canvas(mMask);
			Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			maskCanvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, maskPaint);
		}
		// The layer confines the DST_IN step to the image, so it does not clear what was already
		// drawn behind the view.
		int saveCount = canvas.saveLayer(0, 0, width, height, null);
		// Centre crop: the image is scaled to cover the view and the overflow is cut off.
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			// A drawable with no intrinsic size is stretched over the whole view.
			drawable.setBounds(0, 0, width, height);
		} else {
			// The larger scale covers both sides: a 200x100 image in a 100x100 view gets scale 1
			// and bounds -50,0 to 150,100, and the side halves are cut off.
			float scale = Math.max(width / (float) dw, height / (float) dh);
			int sw = Math.round(dw * scale);
			int sh = Math.round(dh * scale);
			int left = (width - sw) / 2;
			int top = (height - sh) / 2;
			drawable.setBounds(left, top, left + sw, top + sh);
		}
		drawable.draw(canvas);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(mMask, 0, 0, mPaint);
		mPaint.setXfermode(null);
		canvas.restoreToCount(saveCount);
	}
}
