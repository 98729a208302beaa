/*
 * Draws a ring of 120 magenta tick marks around the view's centre, each running from radius R to
 * radius r scaled by RATIO.
 */
package com.midalor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.midalor.util.AndroidUtil;

import java.util.Calendar;

public class MyStepView extends View {

		private double degree = Math.PI / 2;// 从起始点开始到正上方的夹角 
		private double hands = 0;// 时针  角度  
		private double minute = 0;// 分针
		private double second = 0;// 秒针
		private double stepAngle = Math.PI / ( 30 * 2);// 每隔3度画一条线  
		private double sectorAngle = Math.PI / 6;//30度 
		@SuppressWarnings("unused")
		private boolean isRun = true;
		private int j=0;
		/**
		 * 得到本地当前时间
		 */
		private static float hour, minu, secon;

		// 刻度线外端半径
		private float R = 200.0f;
		private float r = 180.0f; 
		
		private float RATIO;
		static {
			Calendar ca = Calendar.getInstance();
			hour = ca.get(Calendar.HOUR_OF_DAY);
			minu = ca.get(Calendar.MINUTE);
			secon = ca.get(Calendar.SECOND);
		}
		
		public MyStepView(Context context) {
			super(context);

			int screenWidth = AndroidUtil.getScreenWidth(context);
			int screenHeight = AndroidUtil.getScreenHeight(context);
			float RATIOX = (float) screenWidth / 720;
			float RATIOY = (float) screenHeight / 1280;
			// Screen scale against a 720 x 1280 base using the smaller axis; a 1080 x 1920 screen
			// gives 1.5 on both, so R becomes 300 px.
			RATIO = Math.min(RATIOX, RATIOY);
		}
		
		@Override
		public void onDraw(Canvas canvas) {
			
			int x = this.getWidth() / 2;
			int y = this.getHeight() / 2;
			Paint p = new Paint();
			p.setAntiAlias(true);
			j++;
			// 120 steps of 3 degrees cover the full circle once.
			for(int i=0;i<120;i++){
				p.setColor(Color.MAGENTA);
				p.setStrokeWidth(2*RATIO);
				
				float storX=(float)(R * Math.cos(degree+stepAngle));
				float storY=(float)(R * Math.sin(degree+stepAngle));
				float xx=(float)(r * Math.cos(degree+stepAngle));
				float yy=(float)(r * Math.sin(degree+stepAngle));
				// Y is subtracted because canvas y grows downward, so increasing angles run
				// counterclockwise on screen.
				canvas.drawLine(x + storX * RATIO,
						y - storY * RATIO,
						x + xx * RATIO,
						y - yy * RATIO,
						p);
				// degree is a field, so it keeps advancing across draws by a full turn each time.
				degree = degree+stepAngle;
			}
			
		}
	}
