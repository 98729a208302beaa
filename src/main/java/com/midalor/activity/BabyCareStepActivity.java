/*
 * Shows a child's step counts in day, week or month views and shares the view currently on screen.
 * The three radio buttons switch between three fragments in one container. Each fragment is
 * created only when first needed and is found again by tag after the activity is recreated. The
 * title bar's confirm button saves a screenshot to step.png, writes a logo to logo.png, and asks
 * UserService for a share record whose period is chosen by the length of the stored STEP_DATE. The
 * reply arrives through the handler, which builds shareURL and opens the ShareSDK dialog, and
 * ShareContentCustomizeDemo then adjusts title, text, link and image for each platform.
 */
package com.midalor.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.fragment.BabyCareStepday_Frament1;
import com.midalor.fragment.BabyCareStepmonth_Frament3;
import com.midalor.fragment.BabyCareStepweek_Frament2;
import com.midalor.service.UserService;
import com.midalor.util.AndroidUtil;
import com.midalor.util.HeremiCommonConstants;
import com.midalor.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 宝宝护理——步数
 */

@SuppressWarnings({ "deprecation", "unused" })
public class BabyCareStepActivity extends BaseFragmentActivity {
	private RadioButton radioButton_day, radioButton_week, radioButton_month;
	private ViewTitleBar babystep_viewtitle;
	// Day, week and month fragments. Each is null until it is added or found by tag, and is kept
	// so that every click can show one and hide the other two.
	private Fragment view1, view2, view3;
	// Private preferences that hold userid (which names the per-user folder under /sdcard/Heremi),
	// STEP_DATE and STEPS.
	private SharedPreferences sp;

	// Id of the last share record returned by UserService; it stays -1 until a success message
	// arrives.
	private int shareid = -1;
	// Link that the share callback puts into the posts; handleMessage sets it just before calling
	// showShare.
	private String shareURL;


	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each success case expects msg.obj to be an Integer id. The cases differ only in
			// which page the id is appended to, so the link matches the period being shared.
			switch (msg.what) {
			case UserService.MESSAGE_SHARE_SUCC_DAY:
				shareid = (Integer) msg.obj;
				shareURL = "http://share.example/oms/dayStepShare.jsp?id=" + shareid;
				showShare();
				break;
			case UserService.MESSAGE_SHARE_SUCC_WEEK:
				shareid = (Integer) msg.obj;
				shareURL = "http://share.example/oms/weekStepShare.jsp?id=" + shareid;
				showShare();
				break;
			case UserService.MESSAGE_SHARE_SUCC_MONTH:
				shareid = (Integer) msg.obj;
				shareURL = "http://share.example/oms/monthStepShare.jsp?id=" + shareid;
				showShare();
				break;
			// Any other what value is ignored, and no share dialog opens.
			default:
				break;
			}

		};
	};

	// Created on first use by getQueen and stopped in onDestroy.
	private RequestQueue mRequestQueue;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_care_step_layout);
		sp = getSharedPreferences("preferences_key", Context.MODE_PRIVATE);
		radioButton_day = (RadioButton) findViewById(R.id.radio_day);
		radioButton_week = (RadioButton) findViewById(R.id.radio_week);
		radioButton_month = (RadioButton) findViewById(R.id.radio_month);
		// init must run first because it binds the title bar and listeners; initFragment then puts
		// the day fragment on screen.
		init();
		initFragment();
	}

	/**
	 * 获取RequestQueue的对象
	 */
	public RequestQueue getQueen() {
		// Built lazily, so a screen that never asks for the queue never creates one.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		return mRequestQueue;
	}

	private void init() {

		// 在步数模块 下 初始化显示今天的步数
		radioButton_day.setChecked(true);
		babystep_viewtitle = (ViewTitleBar) findViewById(R.id.viewtitle_babystep);
		// Cancel closes the screen; confirm starts the screenshot-and-share flow.
		babystep_viewtitle.setCancleListen(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		babystep_viewtitle.setSureListen(new Onstep_share_month_btnClickListener());

		radioButton_day.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Adds the day fragment only once, under tag view1, which is the same tag
				// initFragment searches for. It then hides whichever other fragments exist; the
				// selected label turns white and the others turn bluish.
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				if (view1 == null) {
					view1 = new BabyCareStepday_Frament1();
					fragmentTransaction.add(R.id.babystep_framely, view1, "view1");
				}
				fragmentTransaction.show(view1);
				if (view2 != null) {
					fragmentTransaction.hide(view2);
				}
				if (view3 != null) {
					fragmentTransaction.hide(view3);
				}

				fragmentTransaction.commit();
				radioButton_day.setTextColor(getResources().getColor(R.color.white));
				radioButton_week.setTextColor(getResources().getColor(R.color.bluish));
				radioButton_month.setTextColor(getResources().getColor(R.color.bluish));

			}
		});

		/**
		 * 在步数模块 下当选按周时
		 */
		radioButton_week.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// Same pattern for the week fragment under tag view2.
				if (view2 == null) {
					view2 = new BabyCareStepweek_Frament2();
					fragmentTransaction.add(R.id.babystep_framely, view2, "view2");
				}
				fragmentTransaction.show(view2);
				if (view1 != null) {
					fragmentTransaction.hide(view1);
				}
				if (view3 != null) {
					fragmentTransaction.hide(view3);
				}

				fragmentTransaction.commit();
				radioButton_day.setTextColor(getResources().getColor(R.color.bluish));
				radioButton_week.setTextColor(getResources().getColor(R.color.white));
				radioButton_month.setTextColor(getResources().getColor(R.color.bluish));

			}
		});

		/**
		 * 在步数模块 下当选按月时
		 */
		radioButton_month.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// Same pattern for the month fragment under tag view3.
				if (view3 == null) {
					view3 = new BabyCareStepmonth_Frament3();
					fragmentTransaction.add(R.id.babystep_framely, view3, "view3");
				}
				fragmentTransaction.show(view3);
				if (view1 != null) {
					fragmentTransaction.hide(view1);
				}
				if (view2 != null) {
					fragmentTransaction.hide(view2);
				}
				fragmentTransaction.commit();
				radioButton_day.setTextColor(getResources().getColor(R.color.bluish));
				radioButton_week.setTextColor(getResources().getColor(R.color.bluish));
				radioButton_month.setTextColor(getResources().getColor(R.color.white));

			}

		});

	}

	/**
	 * 代码创建Fragment 的具体界面
	 */
	private void initFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// After recreation the manager already holds the fragments, so they are looked up by tag
		// first; without this step a second copy of each would be stacked in the container.
		view1 = fragmentManager.findFragmentByTag("view1");
		view2 = fragmentManager.findFragmentByTag("view2");
		view3 = fragmentManager.findFragmentByTag("view3");
		if (view1 == null) {
			view1 = new BabyCareStepday_Frament1();
			fragmentTransaction.add(R.id.babystep_framely, view1, "view1");
		}
		fragmentTransaction.show(view1);
		if (view2 != null) {
			fragmentTransaction.hide(view2);
		}
		if (view3 != null) {
			fragmentTransaction.hide(view3);
		}
		// onBackPressed finishes the activity directly, so the back key never pops this entry.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * 退出当前界面
	 */
	@Override
	public void onBackPressed() {
		// Finishes at once instead of popping fragments, so back never steps through earlier day,
		// week or month switches.
		finish();
	}

	/* 分享步数信息的监听器 */

	class Onstep_share_month_btnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			// Draws the root view into a new ARGB_8888 bitmap the size of the screen; any area the
			// view does not cover stays transparent.
			View rootView = findViewById(R.id.step_activity_id);

			Bitmap newb = Bitmap.createBitmap(AndroidUtil.getScreenWidth(BabyCareStepActivity.this),
					AndroidUtil.getScreenHeight(BabyCareStepActivity.this),
					Bitmap.Config.ARGB_8888);// 创建一个空的Bitmap

			Canvas canvas = new Canvas(newb);
			rootView.draw(canvas);

			File file1 = new File("/sdcard/Heremi/" + sp.getString("userid", "") + "/");
			if (!file1.exists()) {// 创建目录
				// mkdirs also creates any missing parent folders.
				file1.mkdirs();
			}
			File file = new File("/sdcard/Heremi/" + sp.getString("userid", "") + "/step.png");

			FileOutputStream f = null;
			try {
				// If the file cannot be opened, the stack trace is printed and the screenshot is
				// skipped, but the share request below is still sent.
				f = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (f != null) {
				newb.compress(Bitmap.CompressFormat.PNG, 100, f);
				try {
					f.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			String date = sp.getString("STEP_DATE", "");

			// 按日期长度区分日、周、月的分享
			int datelength = date.length();
			// A 10-character value requests a day share. A 21-character value requests a week
			// share, split on "~" into start and end (10 + 1 + 10 = 21). A 7-character value
			// requests a month share. Any other length sends nothing, so no dialog appears.
			if (datelength == 10) {
				new UserService(handler).stepShareDay(HeremiCommonConstants.USER_ID, HeremiCommonConstants.DEVICE_ID,
						date);
			} else if (datelength == 21) {
				String[] splits = date.split("~");
				new UserService(handler).stepShareWeek(HeremiCommonConstants.USER_ID, HeremiCommonConstants.DEVICE_ID,
						splits[0], splits[1]);
			} else if (datelength == 7) {
				new UserService(handler).stepShareMonth(HeremiCommonConstants.USER_ID, HeremiCommonConstants.DEVICE_ID,
						date);
			}

			// This runs in the same main-thread click as the request, and the handler can only
			// process the reply after onClick returns, so logo.png is written before showShare
			// reads it.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shareapplogo);
			setPicToView(bitmap);

		}

	}

	private void setPicToView(Bitmap mBitmap) {

		// Writes the logo only when external storage is mounted; otherwise no logo.png is written.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			FileOutputStream b = null;
			File file = new File("/sdcard/Heremi/" + sp.getString("userid", "") + "/");
			file.mkdirs();
			String fileName = "/sdcard/Heremi/" + sp.getString("userid", "") + "/" + "logo.png";
			try {
				b = new FileOutputStream(fileName);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// Closing happens in finally, so an opened stream is released even if an exception
				// escapes compress.
				try {
					if (b != null) {
						b.flush();
						b.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void showShare() {
		// Initialises ShareSDK on every call; onDestroy stops it.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle(getString(R.string.ssdk_oks_share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://china.nba.com/?gr=www");
		// text是分享文本
		oks.setText(getString(R.string.share_text_setText));
		// imagePath是图片的本地路径
		oks.setImagePath("/sdcard/Heremi/" + sp.getString("userid", "") + "/step.png");
		oks.setUrl("https://www.baidu.com/");
		// 评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://site.example/");

		Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
		// Only warns when QQ is not installed; the dialog still opens afterwards.
		if (!qq.isClientValid()) {// 判断是否安装qq
			ToastUtil.showToast(this, R.string.shareto_QZone_need_qq, 3000);
		}

		// 以下监听方式是按照你选择的平台对不同的平台进行的设置
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		// 执行分享
		oks.show(this);
	}

	// Builds share content for each platform. date and steps are read once, when showShare creates
	// the instance, so they reflect the preferences at that moment; STEPS falls back to "0".
	public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

		String date = sp.getString("STEP_DATE", "");
		String steps = sp.getString("STEPS", "0");

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			String text = platform.getContext().getString(R.string.share_text_setText);
			String share_mychild_in = getResources().getString(R.string.share_mychild_in);
			String share_use_this_app = getResources().getString(R.string.share_use_this_app);
			String share_let_go_to_champion = getResources().getString(R.string.share_let_go_to_champion);

			// QQ and QZone receive the same content: the plain share text, a title built from date
			// and steps, shareURL as both link and title link, and the logo image.
			if (QQ.NAME.equals(platform.getName())) {
				paramsToShare.setText(text);
				paramsToShare.setTitle(share_mychild_in + date + share_use_this_app + steps
						+ share_let_go_to_champion);// 标题，分享给好友时用
				paramsToShare.setUrl(shareURL);
				paramsToShare.setTitleUrl(shareURL);
				paramsToShare.setImagePath("/sdcard/Heremi/" + sp.getString("userid", "") + "/logo.png");
			}

			if (QZone.NAME.equals(platform.getName())) {
				paramsToShare.setText(text);
				paramsToShare.setTitle(share_mychild_in + date + share_use_this_app + steps
						+ share_let_go_to_champion);// 标题，分享给好友时用
				paramsToShare.setUrl(shareURL);
				paramsToShare.setTitleUrl(shareURL);
				paramsToShare.setImagePath("/sdcard/Heremi/" + sp.getString("userid", "") + "/logo.png");
			}

			// Weibo carries the link inside the text itself and attaches the screenshot instead of
			// the logo.
			if (SinaWeibo.NAME.equals(platform.getName())) {
				paramsToShare.setText(share_mychild_in + date + share_use_this_app + steps
						+ share_let_go_to_champion + " " + shareURL);
				paramsToShare.setTitle(text);
				paramsToShare.setImagePath("/sdcard/Heremi/" + sp.getString("userid", "") + "/step.png");
			}

			// WeChat friends and Moments get shareURL as the link but no title link, together with
			// the logo image.
			if (Wechat.NAME.equals(platform.getName())) {
				paramsToShare.setText(text);
				paramsToShare.setTitle(share_mychild_in + date + share_use_this_app + steps
						+ share_let_go_to_champion);// 标题，分享给好友时用
				paramsToShare.setUrl(shareURL);// 在微信好友时使用
				paramsToShare.setImagePath("/sdcard/Heremi/" + sp.getString("userid", "") + "/logo.png");
			}

			if (WechatMoments.NAME.equals(platform.getName())) {
				paramsToShare.setText(text);
				paramsToShare.setTitle(share_mychild_in + date + share_use_this_app + steps
						+ share_let_go_to_champion);// 标题，分享给朋友圈时用
				paramsToShare.setUrl(shareURL);// 在朋友圈时使用
				paramsToShare.setImagePath("/sdcard/Heremi/" + sp.getString("userid", "") + "/logo.png");
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The queue exists only if getQueen was called at least once.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		// Pairs with the initSDK call in showShare.
		ShareSDK.stopSDK(this);
	}

}
