/*
 * Turns one latitude and longitude pair into a formatted address with the AMap geocoder and passes
 * it to a Handler. The constructor builds the point and a GeocodeSearch that reports back to this
 * object. getaddress starts an asynchronous reverse-geocode query. onRegeocodeSearched then posts
 * the address as a Message, and it sends nothing when the search fails.
 */
package com.midalor.modle;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.midalor.R;
import com.midalor.util.gaode.AMapUtil;

/**
* By Geo获取设备地理位置类
*/
public class GetAddressbyGeo implements GeocodeSearch.OnGeocodeSearchListener
{
	private double lat;
	private double lng;
	private LatLng latLng;
	private GeocodeSearch geocoderSearch;
	private Context context;
	/**
	 * Picks the state label that the callback builds; the values 0 to 4 each map to a resource
	 * string.
	 */
	private int status;

	private Handler handler;
	/**第一个参数 lat,第二个参数 lng
	 * 构造方法
	*/
	public GetAddressbyGeo(double lat,double lng,int status,Handler handler,Context context)
	{
		this.context=context;
		this.lat=lat;
		this.lng=lng;
		this.status=status;
		this.handler=handler;
		latLng = new LatLng(lat, lng);
		geocoderSearch = new GeocodeSearch(context);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}
	
	public void getaddress()
	{
		// Uses a 200 search radius and the AMAP coordinate system; the address arrives later
		// through onRegeocodeSearched, not as a return value of this call.
		RegeocodeQuery query = new RegeocodeQuery(AMapUtil.convertToLatLonPoint(latLng), 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rcode) {
	}
	
	/**
	 * 获取回的地址，通过handler发送
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rcode) {
		// A message is sent only when rcode is 0 and the result, its address and its formatted
		// address are all non-null; any other outcome returns without notifying the handler.
		if (rcode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				
				String address_type="";
				// Builds a label from the matching resource string, a space and the number: for
				// example, status 2 gives the stationary string followed by " 2". Any status
				// outside 0 to 4 leaves the label empty.
				switch (status) 
				{
				case 0:
					 address_type=new StringBuilder()
					 .append(context.getResources().getString(R.string.notenabled))
					 .append(" ").append(status).toString();
					break;
				case 1:
					 address_type=new StringBuilder()
					 .append(context.getResources().getString(R.string.movement))
					 .append(" ").append(status).toString();
					break;
				case 2:
					 address_type=new StringBuilder()
					 .append(context.getResources().getString(R.string.stationary))
					 .append(" ").append(status).toString();
					break;
				case 3:
					 address_type=new StringBuilder()
					 .append(context.getResources().getString(R.string.offline))
					 .append(" ").append(status).toString();
					break;
				case 4:
					 address_type=new StringBuilder()
					 .append(context.getResources().getString(R.string.arrears))
					 .append(" ").append(status).toString();
					break;
				default:
					break;
				}
				
				String addressName = result.getRegeocodeAddress().getFormatAddress();
				// 234：地址已更新
				Message msg=Message.obtain();
				msg.what=234;
				msg.obj=addressName;
				handler.sendMessage(msg);
			}
		}
	}
	
}
