/*
 * Draws a step gauge: a gray ring, a bluish arc growing clockwise from the top, a counting number
 * and two text lines. After the first pre-draw, the inner counter raises the number and arc on a
 * background thread and redraws through postInvalidate until it reaches score. setScore and the
 * counter share score and done under the view's lock.
 */
package com.midalor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.midalor.R;

public class MonthArc extends View {
	private int score;
	/**
	 * Number drawn in the centre, raised by one per counter step.
	 */
	private int score_text;
	private thread counter;
	/**
	 * Arc sweep in degrees; each step adds 0.0024, so 1000 steps give 2.4 degrees.
	 */
	private float arc_y=0;
	private RectF rectf;
	private Paint paint_gray;
	private Paint paint_bluish;
	private Paint paint_red;
	private Paint paint_black;
	private int history;
	/**
	 * Base unit from the dimension resource; sizes, text heights and positions are all multiples
	 * of it.
	 */
	private float tb;
	public MonthArc(Context context, int score,int history) {
		super(context);
		this.history=history;
		init(score);
	}

	public void init(int score) {
		this.score=score;
		tb=getResources().getDimension(R.dimen.home_pading_top);
		paint_gray=new Paint();
		paint_gray.setAntiAlias(true);
		paint_gray.setColor(0xffdee1e2);
		paint_gray.setStrokeWidth(tb*0.3f);
		paint_gray.setStyle(Paint.Style.STROKE);
		
		paint_bluish=new Paint();
		paint_bluish.setAntiAlias(true);
		paint_bluish.setColor(0xff60d0e2);
		paint_bluish.setTextSize(tb*6);
		paint_bluish.setStrokeWidth(tb*0.3f);
		paint_bluish.setTextAlign(Paint.Align.CENTER);
		paint_bluish.setStyle(Paint.Style.STROKE);
		
		paint_red=new Paint();
		paint_red.setAntiAlias(true);
		paint_red.setColor(0xffff8e42);
		paint_red.setTextSize(tb*4);
		paint_red.setTextAlign(Paint.Align.CENTER);
		paint_red.setStyle(Paint.Style.STROKE);
		
		paint_black=new Paint();
		paint_black.setAntiAlias(true);
		paint_black.setColor(0xff7e8182);
		paint_black.setTextSize(tb*1.3f);
		paint_black.setTextAlign(Paint.Align.CENTER);
		paint_black.setStyle(Paint.Style.STROKE);
		
		rectf=new RectF();
		// Ring 18 units across, inset half a unit so the 0.3-unit stroke fits inside the 19.5-unit
		// square view.
		rectf.set(tb*0.5f,tb*0.5f,tb*18.5f,tb*18.5f);
		
		ViewGroup.LayoutParams la = new ViewGroup.LayoutParams((int)(tb*19.5f),(int)(tb*19.5f));
		setLayoutParams(la);
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				counter = new thread();
				// Removing the listener keeps later frames from starting more counters; returning
				// false skips this frame.
				getViewTreeObserver().removeOnPreDrawListener(this);
					
					return false;
			}
		});
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawArc(rectf ,-90f, 360f, false, paint_gray);
		canvas.drawArc(rectf ,-90f, arc_y, false, paint_bluish);
		canvas.drawText(score_text+"",tb*9.7f,tb*11,paint_red);
		canvas.drawText(getResources().getString(R.string.walk_steps),tb*9.7f,tb*7,paint_black);
		canvas.drawText(getResources().getString(R.string.highest_steps)+history,tb*9.7f,tb*13,paint_black);
	};
	
	class thread implements Runnable{

		private Thread thread;
		private int state=0;
		/**
		 * Starts from the number already shown, so a restarted counter carries on from there
		 * rather than from zero.
		 */
		int count = score_text;
		private boolean done;
		public thread() {
			thread=new Thread(this);
			thread.start();
		}
		@Override
		public void run() {
			// The do-while waits 200 ms before the first check, so with a score of 0 nothing is
			// counted.
			do {
				switch (state) {
				case 0:
					try {
						Thread.sleep(200);
						state=1;
					} catch (InterruptedException e) {
					}
					break;

				case 1:
					try {
						Thread.sleep(1);
						arc_y+=0.0024f;
						score_text+=1;
						count++;
						postInvalidate();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				}
			} while (more());
		}

		private boolean more() {
			synchronized (MonthArc.this) {
				if (count < score) {
					return true;
				}
				done = true;
				return false;
			}
		}
		
		
		
	}
	
	public void setScore(int score) {
		synchronized (this) {
			this.score = score;
			// A score that comes after the count-up has ended starts it again from the number shown.
			if (counter != null && counter.done) {
				counter = new thread();
			}
		}
	}
	public void setHistory(int history) {
		this.history = history;
	}
}
