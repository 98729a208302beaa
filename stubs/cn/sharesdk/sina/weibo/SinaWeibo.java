// Stand-in for ShareSDK (cn.sharesdk.sina.weibo.SinaWeibo), not served by any registry reached here.
package cn.sharesdk.sina.weibo;

/**
 * The Sina Weibo share platform, by name.
 */
public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
