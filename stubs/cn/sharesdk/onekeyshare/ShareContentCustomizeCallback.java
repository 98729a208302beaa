// Stand-in for ShareSDK (cn.sharesdk.onekeyshare.ShareContentCustomizeCallback), not served by any registry reached here.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * Changes what is shared once a platform is chosen.
 */
public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
