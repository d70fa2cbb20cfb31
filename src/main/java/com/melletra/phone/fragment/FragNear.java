/*
 * Shows a Baidu map that follows the device's location, reports that location to a server and
 * marks nearby ads on it. The location listener writes each fix into Constants.LOCATION_CURRENT. A
 * handler loop started in onResume reads that value, sends an update when the user is logged in
 * and has moved, and then fetches nearby ads, which clear the map and are redrawn through
 * addOverlay. Tapping a marker opens an AdDialog for the ad id stored in that marker's extras.
 * Each of the three network calls cancels its own earlier task before starting a new one, and
 * onStop and onDestroy stop the timer.
 */
package com.melletra.phone.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.melletra.R;
import com.melletra.utils.CommonUtils;
import com.melletra.utils.Constants;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;
import com.melletra.utils.LogUtil;
import com.melletra.view.AdDialog;
import com.melletra.vo.AdsVO;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class FragNear extends Fragment {
	
	public static final String KEY="KEY";
	private static String TAG = FragNear.class.getSimpleName();
	private Activity mContext;
	private Handler mHandler;
	MapView mMapView;
	BaiduMap mBaiduMap;
	public MyLocationListenner myListener = new MyLocationListenner();

	// 定位相关
	LocationClient mLocClient;
	/**
	 * Set by the current-location button so that the next fix moves the map to the device again.
	 */
	boolean isRequest = false;
	/**
	 * Makes the first fix after creation center the map, and later fixes only move the location
	 * dot.
	 */
	boolean isFirstLoc = true;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private BitmapDescriptor mCurrentMarker;
	
	private ImageView i_refresh;
	private ImageView i_currentloc;

	/**
	 * Time of the last update the server accepted; null means none yet, so the first qualifying
	 * tick sends at once.
	 */
	protected Calendar lastUpdatedCal;

	protected InfoWindow mInfoWindow;
	/**
	 * Set from the nearby list when an ad was published by the logged-in user; that ad gets no
	 * marker, and tapping the my-location icon opens it instead.
	 */
	private boolean hasPublished;
	protected int myAdId;

	/**
	 * Blue marks free users, red busy users and yellow ads of type "N"; all three are recycled in
	 * onDestroy.
	 */
	BitmapDescriptor bd_busy = BitmapDescriptorFactory.fromResource(R.drawable.icon_location_red);
	BitmapDescriptor bd_free = BitmapDescriptorFactory.fromResource(R.drawable.icon_location_blue);
	BitmapDescriptor bd_yellow = BitmapDescriptorFactory.fromResource(R.drawable.icon_location_yellow);

	protected AdDialog mAdDialog;
	private AsyncTask getALLMyAdsAsyncTask;
	/**
	 * First ad of the user that is not expired, found by getALLMyAds; null when none qualifies.
	 */
	private AdsVO activeAdsVO;
	/**
	 * These references let each new request cancel one of the same kind that is still running.
	 */
	AsyncTask<Void, Void, String> getNearByTask;
	AsyncTask<Void, Void, String> updateLocationTask;
	
	/**
	 * Each run posts message 1; the handler then re-arms this same runnable, so one post starts a
	 * repeating 30-minute cycle (5 s while there is no fix yet).
	 */
	private final Runnable timerRunnable = new Runnable() {
		public void run() {
			mHandler.sendMessage(mHandler.obtainMessage(1));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState){
		Log.e(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView");
		getArguments().getString(KEY);
		View view = inflater.inflate(R.layout.fg_near, container, false);
		
		// 地图初始化
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		hasPublished = false;
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);
		// 定位初始化
		mLocClient = new LocationClient(mContext);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A fix is requested every 5000 ms, the same interval the handler uses to retry while it
		// has no location.
		option.setScanSpan(5000);
		option.setOpenGps(true);
		option.setLocationNotify(true);// 设置是否当GPS有效时输出GPS结果
		option.setIgnoreKillProcess(true);
		mLocClient.setLocOption(option);
		mLocClient.start();

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Nothing is sent or fetched until the listener has stored a fix. A send needs
					// a login and a location that differs from the last reported one. The
					// coordinates are compared exactly, so any change at all counts as a move.
					if (Constants.LOCATION_CURRENT != null) {
						// only when logged in and current location changed send location info to server
						if (Constants.isLogin && (Constants.LOCATION_LASTTIME == null || 
								(Constants.LOCATION_CURRENT.latitude != Constants.LOCATION_LASTTIME.latitude || 
								Constants.LOCATION_CURRENT.longitude != Constants.LOCATION_LASTTIME.longitude))){
							if(lastUpdatedCal == null){
								updateLocation();
							}else{
								Calendar cal = Calendar.getInstance();
								long duration = cal.getTimeInMillis() - lastUpdatedCal.getTimeInMillis();
								// The setting is in minutes; if it is 30, the limit is 1000 × 60 ×
								// 30 = 1,800,000 ms since the last accepted update.
								if(duration > 1000 * 60 * Constants.UPDATE_LOCATION_DURATION){
									updateLocation();
								}
							}
							
						}
						// Nearby ads are fetched on every tick that has a fix, whether or not the
						// user is logged in.
						getNearbyAds();
					}
				}
				//location update every half hour; with no fix yet, again after the next fix (every 5 s)
				mHandler.removeCallbacks(timerRunnable);
				// The re-arm runs after every message, not only message 1, so the loop keeps going
				// once it has started.
				mHandler.postDelayed(timerRunnable, Constants.LOCATION_CURRENT == null ? 5000 : 1000 * 60 * Constants.UPDATE_LOCATION_DURATION);
			}
		};
		// 添加定位图标
		mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_mylocation_pressed);

		// The false turns off the direction arrow, and the custom icon replaces the default
		// location dot.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, false, mCurrentMarker));
		mBaiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener(){

			@Override
			public boolean onMyLocationClick() {
				// Returning true in both branches consumes the click, so the map does nothing more
				// with it.
				if(hasPublished){
					mAdDialog = new AdDialog(mContext, myAdId);
					mAdDialog.show();
					showEditBtns();
					return true;
				}else{
					return true;
				}
			}});
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener(){

			@Override
			public boolean onMarkerClick(Marker marker) {
				Bundle bundle = marker.getExtraInfo();
				// Only markers that carry an "id" extra open a dialog; every marker added by
				// addOverlay has one.
				if(bundle != null){
					int id = bundle.getInt("id");

					mAdDialog = new AdDialog(mContext, id);
					mAdDialog.show();
				}
				return true;
			}});
		
		i_refresh = (ImageView) view.findViewById(R.id.i_refresh);
		i_refresh.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Animation animation = (AnimationSet)AnimationUtils.loadAnimation(mContext, R.anim.anim_rotate);
				i_refresh.startAnimation(animation);
				getNearbyAds();
			}});
		
		i_currentloc = (ImageView) view.findViewById(R.id.i_currentloc);
		i_currentloc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If the client is not started, only a log line is written and the flag stays set
				// until some later fix arrives.
				isRequest = true;
				Toast.makeText(mContext, "正在定位...", Toast.LENGTH_SHORT).show();
				if (mLocClient != null && mLocClient.isStarted())
					mLocClient.requestLocation();
				else
					Log.e("log", "locClient is null or not started");
			}
		});
		
		return view;
	}
	
	private void updateLocation() {
		// A task that is cancelled with interruption gets onCancelled instead of onPostExecute, so
		// a stale response never updates the cache.
		if(updateLocationTask != null && !updateLocationTask.isCancelled()){
			updateLocationTask.cancel(true);
			updateLocationTask = null;
		}
		
		updateLocationTask = new AsyncTask<Void, Void, String>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(Void... arg0) {
				return HTTPRequestHelper.updateLocation();
			};
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				
				// A null map means the response could not be parsed and leads to the network-error
				// toast. The location cached here is the current one at completion time, which may
				// be newer than the one that was sent.
				Map<String, Object> map = HTTPResponseParser.parseCommonResponse(result);
				if (map != null) {

					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");

					if (state) {
						//cache latest update date
						lastUpdatedCal = Calendar.getInstance();
						//cache latest update location
						Constants.LOCATION_LASTTIME = Constants.LOCATION_CURRENT;
						
					}
				} else
					Toast.makeText(mContext, R.string.error_network_issue, Toast.LENGTH_LONG).show();

			}
		};
		// A new cached thread pool is used, so the task does not wait behind other AsyncTasks on
		// the default serial executor.
		updateLocationTask.executeOnExecutor(Executors.newCachedThreadPool(), null, null, null);
	}

	public void getNearbyAds(){
		if(getNearByTask != null && !getNearByTask.isCancelled()){
			// cancel previous unfinished task  
			getNearByTask.cancel(true);
			getNearByTask = null;
		}
		
		 getNearByTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... arg0) {
				return HTTPRequestHelper.getNearbyAds();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A response that arrives after the fragment has been detached is dropped, because
				// the map and context may be gone.
				if(getActivity() == null){
					return;
				}
				Map<String, Object> map = HTTPResponseParser.parseNearbyResponse(result);
				if (map != null) {

					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");

					if (state) {
						List<AdsVO> list = (List) map.get("adsList");
						// An empty or missing list keeps the existing markers. Otherwise every
						// overlay is cleared and the ownership flags are reset before the markers
						// are drawn again.
						if (list != null && list.size() > 0 && mBaiduMap != null) {
							mBaiduMap.clear();
							hasPublished = false;
							myAdId = -1;
							for (AdsVO o : list) {
								// The user's own ad is recorded rather than drawn, so it is shown
								// only through the my-location icon.
								if (Constants.isLogin == true && o.getPublishBy().equalsIgnoreCase(Constants.userVO.getGuid())) {
									hasPublished = true;
									myAdId = o.getAdsId();
									showEditBtns();
								} else {
									// Status picks the marker style: 1 for free users and 2 for
									// all others. addOverlay may still override it by ad type.
									if (o.getUserState() == Constants.USER_FREE) {
										addOverlay(o.getLatitude(), o.getLongitude(), o.getAdsId(), 1, o.getType());
									} else {
										addOverlay(o.getLatitude(), o.getLongitude(), o.getAdsId(), 2, o.getType());
									}
								}
							}
						}
					}
				} else
					Toast.makeText(mContext, R.string.error_network_issue, Toast.LENGTH_LONG).show();

			}
		};
		getNearByTask.executeOnExecutor(Executors.newCachedThreadPool(), null, null, null);
	}

	private void getALLMyAds() {
		if (getALLMyAdsAsyncTask != null && !getALLMyAdsAsyncTask.isCancelled()) {
			getALLMyAdsAsyncTask.cancel(true);
			getALLMyAdsAsyncTask = null;
		}

		getALLMyAdsAsyncTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				// The progress dialog is closed first thing in onPostExecute, even when the
				// fragment has been detached.
				CommonUtils.showProgressDialog(mContext, "");
			}

			@Override
			protected String doInBackground(Void... params) {
				return HTTPRequestHelper.getMyAds(Constants.userVO.getGuid());
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				if(getActivity() == null){
					return;
				}
				Map<String, Object> map = HTTPResponseParser.parseMyAdsResponse(result);
				if (map != null) {

					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");

					activeAdsVO = null;
					if (state) {
						List<AdsVO> listData = (List<AdsVO>) map.get("adsList");
						if (listData != null && !listData.isEmpty()) {
							// 轮询查找是否有营销中的广告
							for (AdsVO vo : listData) {
								// The list is scanned in order and the first ad that is not
								// expired wins; if every ad is expired, activeAdsVO stays null.
								if (vo.isExpireFlag() == true) {
									continue;
								} else {
									activeAdsVO = vo;
									break;
								}
							}
						}
					} else
						Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();

				} else
					Toast.makeText(mContext, R.string.error_network_issue, Toast.LENGTH_LONG).show();

			}
		};
		// The three null parameters are ignored by doInBackground.
		getALLMyAdsAsyncTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[] {null, null, null});

	}

	public Marker addOverlay(double latitude, double longtitude, int adId, int type, String adType) {
		LatLng ll = new LatLng(latitude, longtitude);
		Marker mMarker = null;
		OverlayOptions option;
		// Ad type "N", in any case, forces the yellow style whatever the user status. For example,
		// a busy user's "N" ad becomes type 4 instead of 2.
		if("N".equalsIgnoreCase(adType)){
			type = 4;
		}
		// Case 1 returns at once and cases 2 and 4 break, so all three give back the new marker.
		// Type 3 and unknown types add nothing and return null.
		switch (type) {
		case 1:
			option = new MarkerOptions().position(ll).icon(bd_free).zIndex(5);
			mMarker = (Marker) (mBaiduMap.addOverlay(option));
			Bundle bundle = new Bundle();
			bundle.putInt("id", adId);
			mMarker.setExtraInfo(bundle);
			return mMarker;
		case 2:
			option = new MarkerOptions().position(ll).icon(bd_busy).zIndex(5);
			mMarker = (Marker) (mBaiduMap.addOverlay(option));
			bundle = new Bundle();
			bundle.putInt("id", adId);
			mMarker.setExtraInfo(bundle);
			break;
		case 3:
			break;
		case 4:
			option = new MarkerOptions().position(ll).icon(bd_yellow).zIndex(5);
			mMarker = (Marker) (mBaiduMap.addOverlay(option));
			bundle = new Bundle();
			bundle.putInt("id", adId);
			mMarker.setExtraInfo(bundle);
			break;
		}

		return mMarker;
	}

	/**
	 * The whole overlay layer is cleared, and the view argument is not read.
	 */
	public void clearOverlay(View view) {
		mBaiduMap.clear();
	}

	@Override
	public void onPause() {
		// The MapView has to get the fragment's pause, resume and destroy calls so that it can
		// manage its own rendering.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		// The user's own ads are reloaded on every resume while the user is logged in.
		if (Constants.isLogin)
			getALLMyAds();
		if(mHandler != null){
			mHandler.removeCallbacks(timerRunnable);
			// Removing the callback first keeps two timer chains from running at once, and the
			// immediate post runs a tick right away.
			mHandler.post(timerRunnable);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Updates stop before the map is destroyed. Setting mMapView to null below makes any late
		// callback to the listener return early.
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		if(mHandler != null)
			mHandler.removeCallbacks(timerRunnable);
		bd_busy.recycle();
		bd_free.recycle();
		bd_yellow.recycle();
	}

	public void hideEditBtns() {
	}

	public void showEditBtns() {
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(mHandler != null){
			// This stops the repeating loop while the fragment is not visible, and onResume starts
			// it again.
			mHandler.removeCallbacks(timerRunnable);
		}
	}
	
	public void refreshPage() {
		// Unlike onResume, this loads the user's own ads without checking the login flag.
		getNearbyAds();
		getALLMyAds();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null mMapView means onDestroy has run, so late fixes are ignored.
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
			// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc || isRequest) {
				isFirstLoc = false;
				isRequest = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
			// Every fix replaces the shared location, and the handler's next tick reads it to
			// decide on sending and fetching.
			Constants.LOCATION_CURRENT = new LatLng(location.getLatitude(),
					 location.getLongitude());
			LogUtil.i(TAG, "getLocation:" + Constants.LOCATION_CURRENT);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

		
	}
}
