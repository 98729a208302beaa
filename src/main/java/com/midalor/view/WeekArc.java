/*
 * Draws a ring whose colored arc and central number count up to a score on a background thread,
 * with step labels. init sizes everything from one dimension and starts the counter at the first
 * pre-draw; the counter advances arc_y and score_text, which onDraw reads, until its count reaches
 * score.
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

public class WeekArc extends View {
	private RectF rectf;
	private volatile float arc_y = 0;
	private volatile int score,score_text;
	private thread counter;
	private int history;
	private Paint paint_gray,paint_bluish,paint_red,paint_black;
	private float tb;
	public WeekArc(Context context,int score,int history) {
		super(context);
		this.history=history;
		init(score);
	}
	public void init(int score){
		this.score = score;
		// Every stroke, text size, position and the view size are multiples of tb, so the drawing
		// scales with this one dimension.
		tb = this.getResources().getDimension(R.dimen.home_pading_top);//稳定画布变量
		paint_gray = new Paint();
		paint_gray.setAntiAlias(true);
		paint_gray.setColor(0XFFDEE1E2);
		paint_gray.setStrokeWidth(tb*0.3f);
		paint_gray.setStyle(Paint.Style.STROKE);
		paint_bluish = new Paint();
		paint_bluish.setAntiAlias(true);
		paint_bluish.setColor(0XFF60D0E2);
		paint_bluish.setTextSize(tb*6);
		paint_bluish.setStrokeWidth(tb*0.3f);
		paint_bluish.setTextAlign(Paint.Align.CENTER);
		paint_bluish.setStyle(Paint.Style.STROKE);
		paint_red = new Paint();
		paint_red.setAntiAlias(true);
		paint_red.setColor(0XFFFF8E42);
		paint_red.setTextSize(tb*4);
		paint_red.setTextAlign(Paint.Align.CENTER);
		paint_red.setStyle(Paint.Style.STROKE);
		paint_black = new Paint();
		paint_black.setAntiAlias(true);
		paint_black.setColor(0XFF7E8182);
		paint_black.setTextSize(tb*1.3f);
		paint_black.setTextAlign(Paint.Align.CENTER);
		paint_black.setStyle(Paint.Style.STROKE);
		
		rectf = new RectF();
		// The ring spans 0.5 to 18.5 tb inside a 19.5 tb square view.
		rectf.set(tb*0.5f, tb*0.5f, tb*18.5f, tb*18.5f);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int)(tb*19.5f),(int)(tb*19.5f));

		this.setLayoutParams(lp);
		this.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					
					@Override
					public boolean onPreDraw() {
						counter = new thread();
						WeekArc.this.getViewTreeObserver().removeOnPreDrawListener(this);
						// The counter starts at the first pre-draw; returning false skips that one
						// frame.
						return false;
					}
				});
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawArc(rectf, -90, 360, false, paint_gray);
		canvas.drawArc(rectf, -90, arc_y, false, paint_bluish);
		
		canvas.drawText(score_text+"", tb*9.7f, tb*11f, paint_red);
		canvas.drawText(this.getResources().getString(R.string.walk_steps), tb*9.7f, tb*7f, paint_black);
		canvas.drawText(this.getResources().getString(R.string.highest_steps)+history,tb*9.7f,tb*13f, paint_black);
		
	}
	public void setScore(int score){
		synchronized (this) {
			this.score = score;
			// A score that comes after the count-up has ended starts it again from the number shown.
			if (counter != null && counter.done) {
				counter = new thread();
			}
		}
	}

	class thread implements Runnable {
		private Thread thread;
		/**
		 * Starts from the number already shown, so a restart continues from there rather than from
		 * zero.
		 */
		int count = score_text;
		private int statek;
		private boolean done;
		public thread(){
			thread = new Thread(this);
			thread.start();
		}
		@Override
		public void run() {
			// State 0 waits 200 ms once before counting; an interrupt leaves statek at 0 so the
			// wait repeats. Each state 1 pass adds one to the count and a fixed step to the arc,
			// e.g. score 3 from 0 stops after three passes.
			do {
				switch (statek) {
				case 0:
					try {
						Thread.sleep(200);
						statek++;
					} catch (InterruptedException e) {
					}
					break;
				case 1:
					try {
						Thread.sleep(1);
						arc_y+=0.010285f;
						score_text++;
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
			// Locked on the view like setScore, so done is set under the same lock as the check
			// that decides a restart.
			synchronized (WeekArc.this) {
				if (count < score) {
					return true;
				}
				done = true;
				return false;
			}
		}
	}

	public void setHistory(int history) {
		this.history = history;
	}
}
