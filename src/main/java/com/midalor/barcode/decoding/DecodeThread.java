package com.midalor.barcode.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.midalor.R;
import com.midalor.barcode.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames, off the main thread. Each frame sent to its handler
 * (R.id.decode) is answered to the CaptureActivityHandler with decode_succeeded (the Result, and
 * a thumbnail of the frame under BARCODE_BITMAP) or decode_failed. R.id.quit ends the thread.
 */
final class DecodeThread extends Thread {

	static final String BARCODE_BITMAP = "barcode_bitmap";

	private final Handler captureHandler;
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	/**
	 * With no formats every format zxing reads is tried; with no character set zxing guesses it.
	 */
	DecodeThread(Handler captureHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.captureHandler = captureHandler;
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
	}

	/**
	 * Waits until the thread has made its handler.
	 */
	Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException e) {
			// continue
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(captureHandler, hints);
		handlerInitLatch.countDown();
		Looper.loop();
	}

	private static final class DecodeHandler extends Handler {
		private final Handler captureHandler;
		private final MultiFormatReader multiFormatReader = new MultiFormatReader();

		DecodeHandler(Handler captureHandler, Map<DecodeHintType, Object> hints) {
			this.captureHandler = captureHandler;
			multiFormatReader.setHints(hints);
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case R.id.decode:
				decode((byte[]) message.obj, message.arg1, message.arg2);
				break;
			case R.id.quit:
				Looper.myLooper().quit();
				break;
			default:
				break;
			}
		}

		/**
		 * Decodes the whole frame. The viewfinder frame only shows the user where to aim.
		 */
		private void decode(byte[] data, int width, int height) {
			if (CameraManager.get().isPortrait()) {
				// Turn the luminance (Y) plane a quarter clockwise, as the preview is shown, so a
				// barcode lying across the screen lies across the frame too.
				byte[] rotated = new byte[width * height];
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						rotated[x * height + height - y - 1] = data[x + y * width];
					}
				}
				data = rotated;
				int tmp = width;
				width = height;
				height = tmp;
			}
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			Result rawResult = null;
			try {
				rawResult = multiFormatReader.decodeWithState(bitmap);
			} catch (ReaderException re) {
				// no barcode in this frame
			} finally {
				multiFormatReader.reset();
			}

			if (rawResult != null) {
				Message message = Message.obtain(captureHandler, R.id.decode_succeeded, rawResult);
				Bundle bundle = new Bundle();
				int[] pixels = source.renderThumbnail();
				int thumbWidth = source.getThumbnailWidth();
				int thumbHeight = source.getThumbnailHeight();
				bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(pixels, 0, thumbWidth, thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888));
				message.setData(bundle);
				message.sendToTarget();
			} else {
				Message.obtain(captureHandler, R.id.decode_failed).sendToTarget();
			}
		}
	}
}
