// Stand-in for ShareSDK (cn.sharesdk.wechat.friends.Wechat), not served by any registry reached here.
package cn.sharesdk.wechat.friends;

/**
 * The WeChat friends share platform, by name.
 */
public class Wechat {

	public static final String NAME = "Wechat";
}
