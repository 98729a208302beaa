/*
 * Lets a fragment notify its host through onCancle.
 */
package com.midalor.activity.lang;

public interface CancleCallBack {

		/*
		 *告诉调用者退出Fragment的方法 
		 */
		void onCancle();
}
