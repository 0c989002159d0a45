package com.valdatia.Valdatia_app.MjpegView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import java.io.IOException;

/**
 * Plays an MJPEG stream: a thread reads the frames from the MjpegInputStream and the view draws
 * the latest one, scaled by the display mode.
 */
public class MjpegView extends View {

	/** Frame drawn at its own size, centred. */
	public static final int SIZE_STANDARD = 1;
	/** Frame scaled to fit the view, keeping its aspect ratio, centred. */
	public static final int SIZE_BEST_FIT = 4;

	private volatile MjpegInputStream source = null;
	private volatile boolean running = false;
	private volatile boolean showFps = false;
	private volatile int displayMode = SIZE_STANDARD;
	private volatile Bitmap frame = null;
	private volatile String fpsText = "";
	private volatile Thread playThread = null;

	private final Paint fpsPaint = new Paint();

	public MjpegView(Context context) {
		super(context);
		fpsPaint.setColor(Color.WHITE);
		fpsPaint.setTextSize(24);
		fpsPaint.setAntiAlias(true);
	}

	/** Plays the given stream; null stops playback and shows nothing more. */
	public void setSource(MjpegInputStream source) {
		stopPlayback();
		this.source = source;
		frame = null;
		postInvalidate();
		if (source != null) {
			startPlayback();
		}
	}

	public void setDisplayMode(int mode) {
		displayMode = mode;
		postInvalidate();
	}

	public void showFps(boolean show) {
		showFps = show;
	}

	public void startPlayback() {
		if (source == null || running) {
			return;
		}
		running = true;
		final MjpegInputStream in = source;
		playThread = new Thread() {
			@Override
			public void run() {
				play(in);
			}
		};
		playThread.start();
	}

	/**
	 * Stops the reading thread. The stream is left open, as closing an endless HTTP stream would
	 * read it to its end; the thread ends after the frame it is reading.
	 */
	public void stopPlayback() {
		running = false;
		if (playThread != null) {
			playThread.interrupt();
			playThread = null;
		}
	}

	private void play(MjpegInputStream in) {
		long fpsStart = System.currentTimeMillis();
		int frames = 0;

		while (running && source == in && playThread == Thread.currentThread()) {
			Bitmap next;
			try {
				next = in.readMjpegFrame();
			} catch (IOException e) {
				Log.w("MjpegView", "Stream ended: " + e);
				break;
			}
			if (next == null || !running || source != in || playThread != Thread.currentThread()) {
				continue;
			}

			frames++;
			long now = System.currentTimeMillis();
			if (now - fpsStart >= 1000) {
				fpsText = frames + " fps";
				frames = 0;
				fpsStart = now;
			}
			frame = next;
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		Bitmap shown = frame;
		if (shown == null) {
			return;
		}
		canvas.drawBitmap(shown, null, destination(shown.getWidth(), shown.getHeight()), null);
		if (showFps) {
			canvas.drawText(fpsText, 8, 8 + fpsPaint.getTextSize(), fpsPaint);
		}
	}

	private Rect destination(int width, int height) {
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (displayMode == SIZE_BEST_FIT && width > 0 && height > 0) {
			float scale = Math.min((float) viewWidth / width, (float) viewHeight / height);
			width = Math.round(width * scale);
			height = Math.round(height * scale);
		}
		int left = (viewWidth - width) / 2;
		int top = (viewHeight - height) / 2;
		return new Rect(left, top, left + width, top + height);
	}
}
