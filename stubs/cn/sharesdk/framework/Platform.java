// Stand-in for ShareSDK (cn.sharesdk.framework.Platform), not served by any registry reached here.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

/**
 * A share platform, named as its class (QQ.NAME etc.).
 */
public class Platform {

	/** The app that each platform shares through. */
	private static final Map<String, String> CLIENTS = new HashMap<String, String>();
	static {
		CLIENTS.put(QQ.NAME, "com.tencent.mobileqq");
		CLIENTS.put(QZone.NAME, "com.tencent.mobileqq");
		CLIENTS.put(SinaWeibo.NAME, "com.sina.weibo");
		CLIENTS.put(Wechat.NAME, "com.tencent.mm");
		CLIENTS.put(WechatMoments.NAME, "com.tencent.mm");
	}

	private Context context;
	private String name;

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Whether the platform's app is installed.
	 */
	public boolean isClientValid() {
		try {
			context.getPackageManager().getPackageInfo(CLIENTS.get(name), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * What is shared to one platform.
	 */
	public static class ShareParams {

		/**
		 * Only these five values are kept, whereas ShareSDK's ShareParams also carries others,
		 * such as an image URL, a site and a share type.
		 */
		private String text;
		private String title;
		private String url;
		private String titleUrl;
		private String imagePath;

		public void setText(String text) {
			this.text = text;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public String getText() {
			return text;
		}

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}

		public String getTitleUrl() {
			return titleUrl;
		}

		public String getImagePath() {
			return imagePath;
		}
	}
}
