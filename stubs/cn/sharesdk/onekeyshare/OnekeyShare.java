// Stand-in for ShareSDK (cn.sharesdk.onekeyshare.OnekeyShare), not served by any registry reached here.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;

/**
 * The share dialog. The stand-in lists the platforms by name; the one chosen gets the share's
 * text, title and image as its parameters, which the per-platform callback then changes. What
 * they hold then goes to Android's share chooser: the title as subject, the text followed by the
 * link (the title URL, else the URL) and the image when its file exists. A link belongs to a
 * platform (the title's link on QQ, the page on WeChat, inside the text on Weibo), so only the
 * callback's links are shared, not the share's own. Comment and site have no place in the
 * chooser, and there is no sign-in to skip.
 */
public class OnekeyShare {

	private static final String[] PLATFORMS = { QQ.NAME, QZone.NAME, SinaWeibo.NAME, Wechat.NAME,
			WechatMoments.NAME };

	private String title;
	private String text;
	private String imagePath;
	private ShareContentCustomizeCallback callback;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	public void show(final Context context) {
		new AlertDialog.Builder(context).setTitle(title).setItems(PLATFORMS, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Platform.ShareParams params = new Platform.ShareParams();
				params.setText(text);
				params.setTitle(title);
				params.setImagePath(imagePath);
				if (callback != null) {
					callback.onShare(ShareSDK.getPlatform(context, PLATFORMS[which]), params);
				}
				send(context, params);
			}
		}).show();
	}

	private void send(Context context, Platform.ShareParams params) {
		String link = params.getTitleUrl() != null ? params.getTitleUrl() : params.getUrl();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, link == null ? params.getText() : params.getText() + " " + link);
		String image = params.getImagePath();
		if (image != null && new File(image).exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image)));
		} else {
			intent.setType("text/plain");
		}
		context.startActivity(Intent.createChooser(intent, title));
	}
}
