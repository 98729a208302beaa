/*
 * Draws a ring whose blue arc and step count rise together on a background thread until they reach
 * the given score. All geometry scales from the home_pading_top dimension read in init. The first
 * pre-draw pass starts the counter thread. That thread raises arc_y and score_text and calls
 * postInvalidate, so onDraw repaints on the UI thread. setScore and the thread share the score
 * through a lock on the view.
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

/**
 * 首页今日步数圆圈view
 */
public class DayArc extends View{
	private Paint paint_gray, paint_bluish, paint_black, paint_red;
	private float topPadding;
	/**
	 * Sweep angle in degrees. It grows by 0.072 per step, so 5000 steps fill the full 360-degree
	 * ring.
	 */
	private float arc_y = 0;
	private RectF rectf;
	private int score;
	private int score_text;
	private thread counter;
	private int history;

	public DayArc(Context context, int score, int history) {
		super(context);
		this.history= history;
		init(score);
	}

	public void init(int score){
		this.score= score;

		topPadding = getResources().getDimension(R.dimen.home_pading_top);

		paint_gray = new Paint();
		paint_gray.setAntiAlias(true);
		paint_gray.setColor( 0xffdee1e2 );
		paint_gray.setStrokeWidth(topPadding*0.3f);
		paint_gray.setStyle(Paint.Style.STROKE);

		paint_bluish = new Paint();
		paint_bluish.setAntiAlias(true);
		paint_bluish.setColor( 0xff60d0e2 );
		paint_bluish.setTextSize(topPadding*6);  
		paint_bluish.setStrokeWidth(topPadding*0.3f);
		paint_bluish.setTextAlign(Paint.Align.CENTER); 
		paint_bluish.setStyle(Paint.Style.STROKE);

		paint_red = new Paint();
		paint_red.setAntiAlias(true);
		paint_red.setColor( 0xffff8e42 );
		paint_red.setTextSize(topPadding*4);  
		paint_red.setTextAlign(Paint.Align.CENTER); 
		paint_red.setStyle(Paint.Style.STROKE);

		paint_black = new Paint();
		paint_black.setAntiAlias(true);
		paint_black.setColor( 0xff7e8182 );
		paint_black.setTextSize(topPadding*1.3f);
		paint_black.setTextAlign(Paint.Align.CENTER); 
		paint_black.setStyle(Paint.Style.STROKE);

		rectf = new RectF();   
		// The oval is inset by half a unit on each side. With a 10 px unit, it spans 5 to 185 px
		// inside a 195 px square view, leaving room for the 3 px stroke.
		rectf.set( topPadding*0.5f, topPadding*0.5f, topPadding*18.5f, topPadding*18.5f ); 

		setLayoutParams(new ViewGroup.LayoutParams((int)(topPadding*19.5f), (int)(topPadding*19.5f)));  

		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {  
			@Override  
			public boolean onPreDraw() {  
				// Counting starts only when the view is about to draw. The listener removes itself
				// so only one thread starts here, and returning false skips this frame.
				counter= new thread();  
				getViewTreeObserver().removeOnPreDrawListener(this);  
				return false;  
			}  
		});   
	}

	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);

		//转了一圈  

		//从最前面顺时针转的角度 填充的角度 false
		c.drawArc(rectf, -90, 360.0f, false, paint_gray);
		// The blue sweep starts at the top (-90 degrees) and runs clockwise by arc_y.
		c.drawArc(rectf, -90, arc_y, false, paint_bluish); 

		c.drawText(""+ score_text, topPadding*9.7f, topPadding*11f, paint_red);
		c.drawText(getResources().getString(R.string.walk_steps), topPadding*9.7f, topPadding*7f, paint_black);

		c.drawText(getResources().getString(R.string.highest_steps)+ history, topPadding*9.7f, topPadding*13f, paint_black);
	}

	public void setScore(int score){
		synchronized (this) {
			this.score= score;
			// A score that comes after the count-up has ended starts it again from the number shown.
			if (counter != null && counter.done) {
				counter= new thread();
			}
		}
	}

	public void setHistory(int history){
		this.history= history;
	}

	class thread implements Runnable {
		private Thread thread= new Thread(this);
		private int statek;
		private boolean done;
		/**
		 * Starts from the number already shown, so a restarted counter continues from there rather
		 * than from zero. The stop test compares this value, not score_text.
		 */
		int count= score_text;	//数值变化统计

		public thread(){
			thread.start();
		}

		@Override
		public void run() {
			while (true) {
				switch (statek) {
				case 0:
					try {
						// A 200 ms pause before counting; after it, statek stays 1 for the rest of
						// the run.
						Thread.sleep(200);
						statek = 1;
					} catch (InterruptedException e) {
					}
					break;
				case 1:
					try{
						Thread.sleep(1);	//运动的速度
						arc_y += 0.072f;
						score_text+= 1;
						count++;
						// postInvalidate is used because this runs off the UI thread.
						postInvalidate();
					}catch(InterruptedException e){
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
				// Checked under the view's lock, so setScore sees done and score consistently.
				// With a score of 0 or below, the loop ends after the first pause without
				// counting.
				synchronized (DayArc.this) {
					if (count >= score) {
						done = true;
						break;
					}
				}
			}
		}
	}
}
