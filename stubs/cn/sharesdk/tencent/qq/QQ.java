// Stand-in for ShareSDK (cn.sharesdk.tencent.qq.QQ), not served by any registry reached here.
package cn.sharesdk.tencent.qq;

/**
 * The QQ share platform, by name.
 */
public class QQ {

	public static final String NAME = "QQ";
}
