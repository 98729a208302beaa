package com.midalor.modle;

import java.io.Serializable;

/**
 * Serializable home-page card with a name, a title, content text and an icon resource id in R_id.
 */
public class HomeBabyEducateItem implements Serializable{
	
	public String name;//天气
	public String title;//标题
	public String content;//内容
	public int R_id;//ICON
	
}
