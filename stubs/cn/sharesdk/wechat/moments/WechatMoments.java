// Stand-in for ShareSDK (cn.sharesdk.wechat.moments.WechatMoments), not served by any registry reached here.
package cn.sharesdk.wechat.moments;

/**
 * The WeChat Moments share platform, by name.
 */
public class WechatMoments {

	public static final String NAME = "WechatMoments";
}
