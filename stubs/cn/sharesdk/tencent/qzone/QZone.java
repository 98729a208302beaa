// Stand-in for ShareSDK (cn.sharesdk.tencent.qzone.QZone), not served by any registry reached here.
package cn.sharesdk.tencent.qzone;

/**
 * The QZone share platform, by name.
 */
public class QZone {

	public static final String NAME = "QZone";
}
