/*
 * Lets the user pick an address on a Baidu map and save it, with a contact name and phone, to the
 * server. The static address field carries the state. When it is non-null at start, the map
 * centres on its stored coordinates; otherwise a one-off location fix creates it in setMap. Each
 * finished map pan reverse-geocodes the new centre through startCode into that same object, and
 * initView copies it back into the form. Saving checks the form, then posts request id 0 to the
 * add or update URL chosen by the static tag, and a reply status of 0 closes the screen.
 */
package com.example.lion;

import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult.AddressComponent;
import com.example.lion.entity.Address;
import com.example.lion.entity.User;
import com.example.lion.http.HttpAsyncTask;
import com.example.lion.http.HttpParameter;
import com.example.lion.http.HttpTool;
import com.yz.tool.StringTool;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity{
	/**
	 * Chooses the save URL: 0 posts to the add endpoint, any other value to update. Being static,
	 * the save button reads whatever value was set before this screen started.
	 */
	public static int tag=0;
	private ImageView back;
	private ImageView iv_back_my;
	private TextView tv_area;
	private EditText et_address;
	private EditText et_user;
	private EditText et_tel;
	private TextView but_save;
	private TextView tv_title;
	private ImageView mark_ioc;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView name;
	private AddressActivity context;
	private LocationClient mLocationClient;
	private GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	private LocationClientOption.LocationMode tempMode = LocationMode.Hight_Accuracy;

	private String tempcoor="bd09ll";
	/**
	 * Static, so a value set before onCreate puts the screen in edit mode (title, form values, map
	 * centre). Save, the geocoder callback and the request listener all read it.
	 */
	public static Address address ;
	/** The located (or edited) position that the back-to-my-location button returns to. */
	private LatLng myPoint;
	public Vibrator mVibrator;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Runs before setContentView so the map SDK is ready when the layout's MapView is
		// inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_add_address);
		context=this;
		back = (ImageView) findViewById(R.id.back);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_area=(TextView)findViewById(R.id.tv_area);
		et_address=(EditText)findViewById(R.id.et_address);
		et_user=(EditText)findViewById(R.id.et_user);
		et_tel=(EditText)findViewById(R.id.et_tel);
		but_save=(TextView)findViewById(R.id.but_save);
		mark_ioc=(ImageView)findViewById(R.id.mark_ioc);
		mMapView = (MapView) findViewById(R.id.bmapView);
		name=(TextView)findViewById(R.id.name);
		iv_back_my=(ImageView)findViewById(R.id.iv_back_my);
		mBaiduMap = mMapView.getMap();
		initMap();
		init();
	}
	private void init(){
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		iv_back_my.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// myPoint stays null until a fix or an existing address sets it, so the tap does
				// nothing before then. Only the centre changes; the zoom is kept.
				if(myPoint!=null){
					MapStatus mMapStatus = new MapStatus.Builder().target(myPoint).build();
					MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
					mBaiduMap.setMapStatus(mMapStatusUpdate);
				}
			}
		});
		but_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: an address must exist, then the contact name (with spaces
				// removed) must be non-empty, then the phone must pass StringTool.isMobileNO. Each
				// failure shows its own toast and sends nothing.
				if(address!=null){
					if(et_user.getText().toString().replace(" ", "").equals("")){
						showToast("联系人不能为空");
					}else if(StringTool.isMobileNO(et_tel.getText().toString())){
						if(tag==0){
							// Both branches send request id 0, so doInBackground case 0 builds the
							// body for add and update alike; only the URL differs.
							new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/address/add",0);
						}else{
							new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/address/update",0);
						}
					}else{
						showToast("电话格式不对");
					}
				}else{
					showToast("请先定位");
				}
			}
		});
		tv_area.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new client. The listener stops it after the first fix, and
				// setMap then moves the address to it.
				mLocationClient= new LocationClient(getApplicationContext());
    			mLocationClient.registerLocationListener(new MyLocationListener());
    			InitLocation();
    			mLocationClient.start();
			}
		});
		if(address!=null){
			tv_title.setText("修改地址");
		}else{
			tv_title.setText("添加地址");
		}
		initView();
	}
	/**
	 * Fills the form from address, or from the logged-in User when there is none. It runs again
	 * after every fix and reverse geocode, so it overwrites whatever the user had typed into these
	 * four fields.
	 */
	private void initView(){
		if(address!=null){
			tv_area.setText(address.getCity1());
			et_address.setText(address.getName1());
			et_user.setText(address.getContactName());
			et_tel.setText(address.getContactTelphone());
		}else{
			tv_area.setText("");
			et_address.setText("");
			et_user.setText(User.user.getNickName());
			et_tel.setText(User.user.getTelphone());
		}
	}
	private void initMap(){
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			// 反地理编码查询结果回调函数
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				AddressComponent location=result.getAddressDetail();
				// A failed lookup (no network, no match) has no detail and changes nothing.
				if(location==null){
					return;
				}
				// Example: province "A", city "B", district "C", street "D Rd" and number "5" give
				// "A B C D Rd5". The number has no space before it.
				address.setName(location.province+" "+location.city+" "+location.district+" "+location.street+location.streetNumber);
				name.setText(address.getName());
				initView();
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}
		});
		// Edit mode parses the stored lat and lon strings; a non-numeric value makes
		// Double.parseDouble throw during onCreate.
		if(address!=null){
			LatLng center = new LatLng(27.787734,120.631788);
			mark_ioc.setVisibility(View.VISIBLE);
			name.setText(address.getName());
			LatLng point= new LatLng(Double.parseDouble(address.getLat()),Double.parseDouble(address.getLon()));
			myPoint=point;
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(18f).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
		}else{
			// With no address yet, a location fix is requested at once; setMap then creates the
			// address when the fix arrives.
			mLocationClient= new LocationClient(getApplicationContext());
			mLocationClient.registerLocationListener(new MyLocationListener());
			InitLocation();
			mLocationClient.start();
		}
		// Both pan callbacks act only once address exists. Before the first fix, moving the map
		// neither shows the locating text nor geocodes.
		mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
				if(address!=null){
					name.setText("正在定位");
				}
			}
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				if(address!=null){
					startCode(arg0.target);
				}
			}
			
			@Override
			public void onMapStatusChange(MapStatus arg0) {
			}
		});
	}
	/**
	 * Writes the coordinates onto address before the asynchronous lookup returns. The lat and lon
	 * sent on save therefore follow the map centre even when the lookup fails and the name stays
	 * stale.
	 */
	public void startCode(LatLng latLng) {
		if (mSearch != null) {
			address.setLat(latLng.latitude+"");
			address.setLon(latLng.longitude+"");
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
			
		}
	}
	/**
	 * 配置定位参数
	 */
	private void InitLocation() {
		// Must run after mLocationClient is assigned and before start(), because it sets options
		// on that client. The address flag lets setMap read the province, city and street from the
		// fix.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 返回的定位结果是百度经纬度
		option.setPriority(1);
		int span=0;
		option.setScanSpan(span);
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			System.out.println(location.getAddrStr());
			// Stopping before setMap means each start() yields a single fix.
			mLocationClient.stop();
			setMap(location);
		}
	}
	public void setMap(BDLocation location){
		// The first fix builds a new Address with no id, so the add request built from it sends
		// isDefault 0. Relocating an address keeps it, with its id and default flag.
		if(address==null){
			address=new Address();
		}
		address.setLat(location.getLatitude()+"");
		address.setLon(location.getLongitude()+"");
		// Contact fields are reset to the logged-in user's nickname and phone on every fix, and
		// initView then writes them over the form.
		address.setContactTelphone(User.user.getTelphone());
		address.setContactName(User.user.getNickName());
		address.setName(location.getProvince()+" "+location.getCity()+" "+location.getDistrict()+" "+location.getStreet()+location.getStreetNumber());
		name.setText(address.getName());
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mark_ioc.setVisibility(View.VISIBLE);
		System.out.println(location.getLatitude()+","+location.getLongitude());
		LatLng point = new LatLng(
				location.getLatitude(),
				location.getLongitude());
		myPoint=point;
		MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(18f).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		initView();
	}
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		@Override
		public void onPreExecute(int id) {
		}

		@Override
		public HttpParameter doInBackground(HttpParameter params, int id,
				Object... arg1) {
			switch (id) {
			case 0:
				// Only an address that already has an id sends addressId and its own default flag
				// as "1" or "0"; a new address always sends "0".
				if(address.getAddressId()!=null){
					params.add("addressId",address.getAddressId());
					if(address.isDefault()){
						params.add("isDefault","1");
					}else{
						params.add("isDefault","0");
					}
				}else{
					params.add("isDefault","0");
				}
				params.add("token", User.token);
				params.add("userId", User.user.getUserId());
				// The area text from getCityAll is joined with the typed detail with all spaces
				// removed. For example, "Room 3 01" is sent as "Room301".
				params.add("name",address.getCityAll()+et_address.getText().toString().replace(" ", ""));
				params.add("lat",address.getLat());
				params.add("lon", address.getLon());
				// The phone and contact name are taken from the form, not from address, so they
				// are the values the save checks validated.
				params.add("contactTelphone", et_tel.getText().toString());
				params.add("contactName", et_user.getText().toString());
				break;
			case 1:
				if(address.getAddressId()!=null){
					params.add("addressId",address.getAddressId());
				}
				params.add("token", User.token);
				params.add("userId", User.user.getUserId());
				break;
			default:
				break;
			}
			return params;
		}

		@Override
		public void onPostExecute(String result, int type) {
			switch (type) {
			case 0:
				try {
					JSONObject resultObj = new JSONObject(result);
					// Status 0 closes the screen. Any other status shows the reply's message
					// field. A non-JSON reply or a missing status lands in the catch, which shows
					// the generic failure toast.
					if (resultObj.getInt("status") == 0) {
						goBack();
					} else {
						showToast(resultObj.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;
			case 1:
				try {
					JSONObject resultObj = new JSONObject(result);
					if (resultObj.getInt("status") == 0) {
						goBack();
					} else {
						showToast(resultObj.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void fail(int id) {
		}

		@Override
		public boolean isPost(int id) {
			// Every id, including unknown ones, returns true, so every request is sent as POST.
			switch (id) {
			case 0:
				return true;
			case 1:
				return true;
			case 2:
				return true;

			default:
				return true;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client is null only in edit mode when the area was never tapped.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		// mSearch is always created in initMap during onCreate, so it needs no null check here.
		mSearch.destroy();
		if (mMapView != null) {
			mMapView.onDestroy();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) {
			// The MapView has to receive the activity's resume, pause and destroy calls, which
			// these overrides pass on.
			mMapView.onResume();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
	}
}
