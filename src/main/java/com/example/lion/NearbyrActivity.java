/*
 * Shows a map centered on one location fix, asks the server for maintainers near that fix, and
 * shows them both as map markers and in a pull-to-refresh list. onCreate binds the views, initMap
 * starts a location request, and the location listener stops the client and passes the fix to
 * Dispose, which centers the map and sends request type 0. The shared HTTP listener builds GET
 * parameters from the stored fix and the type filter, and hands each successful response to
 * goList. goList replaces or appends to listItems, updates page and isEnd, and redraws every
 * marker. Dispose sets location before requesting; every other request path checks it first.
 */
package com.example.lion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.example.lion.adapter.NearbyrAdapter;
import com.example.lion.dbadapter.DbManage;
import com.example.lion.entity.Maintainer;
import com.example.lion.entity.User;
import com.example.lion.http.HttpAsyncTask;
import com.example.lion.http.HttpParameter;
import com.example.lion.http.HttpTool;
import com.yz.view.PullToRefreshLayout;
import com.yz.view.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyrActivity extends BaseActivity{
	private MapView mMapView;
	private NearbyrActivity context;
	private BaiduMap mBaiduMap;  
	/**
	 * Last fix received; it stays null until the first callback, and the refresh, load-more,
	 * filter and re-center handlers do nothing or finish with failure while it is null.
	 */
	private BDLocation location;
	private InfoWindow    mInfoWindow; 
	public Vibrator mVibrator;
	/**
	 * UI控件
	 */
	private ImageView								back;
	private LinearLayout				ll_onlyone; 
	private LinearLayout				ll_shop; 
	private LinearLayout				ll_ptjob; 
	private ImageView								iv_onlyone; 
	private ImageView								iv_shop; 
	private ImageView								iv_ptjob; 
	private TextView								tv_onlyone; 
	private TextView								tv_shop; 
	private TextView								tv_ptjob; 
	private ImageView								iv_back_my; 
	/**
	 * 定位初始化
	 */
	private LocationClient mLocationClient;  
	/**
	 * Together with tempcoor, these are the options InitLocation applies before the client is
	 * started.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor="bd09ll";

	/**
	 * 数据
	 */
	public String type="0";//0全部，1兼职 2门店

	/**
	 * The client is stopped before Dispose runs, so after this first fix no further fixes trigger
	 * more requests.
	 */
	private BDLocationListener locationListener = new BDLocationListener() {

		/**
		 * 获取到位置信息，会回调该方法
		 */
		@Override
		public void onReceiveLocation(BDLocation mlocation) {
			System.out.println(mlocation.getAddrStr());
			mLocationClient.stop();

			Dispose(mlocation);

		}
	};
	/**
	 * 标志当前listview的页码
	 */
	private int	page	= 1;

	/**
	 * 标志当前listview是不是末尾的页码
	 */
	boolean		isEnd	= false;
	/**
	 * Backing list shared by NearbyrAdapter and ItemClickListener; goList changes it in place so
	 * the adapter sees changes after a notify.
	 */
	private List<Maintainer> listItems; 
	private PullableListView	listView;
	private NearbyrAdapter	adapter;
	private PullToRefreshLayout	ptrl;
	/**
	 * Set by MyListener on each gesture and stays null for requests from Dispose or the filter
	 * tabs until the first gesture, which is why every callback checks it before finishing.
	 */
	public PullToRefreshLayout				pullToRefreshLayout;
	/**
	 * 网络请求监听器
	 */
	private HttpAsyncTask.Listener						listener	= new HttpAsyncTask.Listener() {
		@Override
		public void onPreExecute(int type) {
		}

		@Override
		public HttpParameter doInBackground(HttpParameter parameters, int type, Object... obj) {

			// Type 0 always asks for page "1"; type 1 asks for page+1, and page only moves forward
			// in goList after a success, so a failed load-more asks for the same page again.
			// Example: an initial load leaves page at 1, a load-more sends "2" and sets page to 2,
			// and the next sends "3".
			switch (type) {
				case 0:
					/**
					 *0.初始化
					*/
					parameters.add("token", User.token);
					// User.user and User.token must already be set, and location must be non-null,
					// because these reads have no checks of their own.
					parameters.add("userId", User.user.getUserId());
					parameters.add("lon", location.getLongitude()+"");
					parameters.add("lat", location.getLatitude()+"");
					parameters.add("type", NearbyrActivity.this.type);
					parameters.add("currentPage", "1");

					break;
				case 1:
					/**
					 *1.加载更多
					*/
					parameters.add("token", User.token);
					parameters.add("userId", User.user.getUserId());
					parameters.add("lon", location.getLongitude()+"");
					parameters.add("lat", location.getLatitude()+"");
					parameters.add("type", NearbyrActivity.this.type);
					parameters.add("currentPage", (page+1)+"");
					break;

				default:
					break;

			}

			return parameters;
		}

		@Override
		public void onPostExecute(String result, int type) {
			// A status of 0 counts as success; finish codes are 0 for success and 1 for failure,
			// and any other status shows the server's message field.
			switch (type) {
				case 0:
					/**
					 *0.GET：/api/maintainer/nearbyMaintainer,初始化 
					 */
					try {
						JSONObject obj=new JSONObject(result);
						int status=obj.getInt("status");
						if(status == 0){
							if(pullToRefreshLayout != null){
								pullToRefreshLayout.refreshFinish(0);
							}
							JSONObject data=obj.getJSONObject("data");
							// false means the list is replaced; the load-more branch below passes
							// true to append.
							goList(data,false);
						}else{
							if(pullToRefreshLayout != null){
								pullToRefreshLayout.refreshFinish(1);
							}
							showToast(""+obj.get("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if(pullToRefreshLayout != null){
							pullToRefreshLayout.refreshFinish(1);
						}
						showToast("操作失败");
					}
					break;
				case 1:
					/**
					 *1.GET：/api/maintainer/nearbyMaintainer,加载更多
					 */
					try {
						JSONObject obj=new JSONObject(result);
						int status=obj.getInt("status");
						if(status == 0){
							if(pullToRefreshLayout != null){
								pullToRefreshLayout.loadmoreFinish(0);
							}
							JSONObject data=obj.getJSONObject("data");
							goList(data,true);
						}else{
							if(pullToRefreshLayout != null){
								pullToRefreshLayout.loadmoreFinish(1);
							}
							showToast(""+obj.get("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if(pullToRefreshLayout != null){
							pullToRefreshLayout.loadmoreFinish(1);
						}
						showToast("操作失败");
					}
					break;
				default:
					break;
			}
		}

		@Override
		public boolean isPost(int type) {
			// Both request types go as GET; any other type would fall through to the default of
			// POST.
			boolean flag=true;
			switch (type) {
				case 0:
					flag=false;
					break;
				case 1:
					flag=false;
					break;
				default:
					break;
			}
			return flag;
		}
		@Override
		public void fail(int type) {
			switch (type) {
				case 0:
					if(pullToRefreshLayout != null){
						pullToRefreshLayout.refreshFinish(1);
					}
					break;
				case 1:
					if(pullToRefreshLayout != null){
						pullToRefreshLayout.loadmoreFinish(1);
					}
					break;
				default:
					break;
			}
		}

	};
	/**
	 * Stores the layout from each gesture so the asynchronous callbacks can finish the right
	 * indicator.
	 */
	class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayouts) {
			pullToRefreshLayout = pullToRefreshLayouts;
			if(location != null){
				new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/maintainer/nearbyMaintainer",0);
			}else{
				pullToRefreshLayout.refreshFinish(1);
			}

		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayouts) {
			pullToRefreshLayout = pullToRefreshLayouts;
			if(location != null){
				// When the last page has been reached, load-more finishes at once with code 2 and
				// no request is sent.
				if(isEnd){

					pullToRefreshLayout.loadmoreFinish(2);
				}else{

					pullToRefreshLayout.loadmoreFinish(2);

					new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/maintainer/nearbyMaintainer",1);
				}
			}else{
				pullToRefreshLayout.loadmoreFinish(1);
			}

		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		// The map SDK is initialized before setContentView because the layout contains a MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_nearbyr);
		context=NearbyrActivity.this;
		back=(ImageView) findViewById(R.id.back);
		ll_onlyone=(LinearLayout) findViewById(R.id.ll_onlyone);
		ll_shop=(LinearLayout) findViewById(R.id.ll_shop);
		ll_ptjob=(LinearLayout) findViewById(R.id.ll_ptjob);
		iv_onlyone=(ImageView) findViewById(R.id.iv_onlyone);
		iv_shop=(ImageView) findViewById(R.id.iv_shop);
		iv_ptjob=(ImageView) findViewById(R.id.iv_ptjob);
		tv_onlyone=(TextView) findViewById(R.id.tv_onlyone);
		tv_shop=(TextView) findViewById(R.id.tv_shop);
		tv_ptjob=(TextView) findViewById(R.id.tv_ptjob);
		iv_back_my=(ImageView) findViewById(R.id.iv_back_my);
		ptrl=(PullToRefreshLayout) findViewById(R.id.refresh_view);
		// The refresh listener is attached before any fix exists; its handlers finish with failure
		// until location is set.
		ptrl.setOnRefreshListener(new MyListener());
		listView=(PullableListView) findViewById(R.id.content_view);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		//显示地图
		initMap();
		//初始化操作
		init();
	}
	private void initMap(){
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener(){
			@Override
			public boolean onMarkerClick(Marker arg0) {
				showLocation( arg0);
				return false;
			}
		});
		// The listener is registered and the options are applied before start, so the first fix
		// arrives under these options and reaches locationListener.
		mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
		mLocationClient.registerLocationListener( locationListener );
		InitLocation();
		mLocationClient.start();

	}
	private void InitLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);//定位模式
		option.setCoorType(tempcoor);//设置返回定位结果是百度经纬度，默认值gcj02
		// A span of 0 is below the 1000 ms minimum noted on setScanSpan, so no repeat interval is
		// set.
		int span=0;
		option.setPriority(1);
		option.setScanSpan(span);//设置发起定位请求的间隔，需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息

		mLocationClient.setLocOption(option);
	}
	/**
	 * Centers the map on the fix at zoom 16, stores the fix, draws the user mark, and then
	 * requests the first page.
	 */
	private void Dispose(BDLocation location){
		LatLng point = new LatLng(location.getLatitude(),location.getLongitude());

		//构建地图状态  
		MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(16).build();
		//构造MapStatusUpdate，生成Mapstatus更新描述  
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		//改变地图状态  
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		// This must come before the request on the next lines, since doInBackground reads
		// this.location to build the lon and lat parameters.
		this.location=location;
		markUser(location.getLatitude(),location.getLongitude(),location.getAddrStr());
		new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/maintainer/nearbyMaintainer",0);
	}
	private void init(){
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				goBack();
			}});
		// Each filter tab highlights itself, grays out the other two, sets type, and sends a
		// first-page request, so goList replaces the list with results for the new filter.
		ll_onlyone.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				iv_ptjob.setImageResource(R.drawable.ptjob_ioc_f);
				tv_ptjob.setTextColor(0xff7d7d7d);
				iv_shop.setImageResource(R.drawable.shop_ioc_f);
				tv_shop.setTextColor(0xff7d7d7d);
				iv_onlyone.setImageResource(R.drawable.onlyone_ioc);
				tv_onlyone.setTextColor(0xffffffff);
				type="0";
				if(location != null){
					new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/maintainer/nearbyMaintainer",0);
				}
			}});
		ll_shop.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				iv_onlyone.setImageResource(R.drawable.onlyone_ioc_f);
				tv_onlyone.setTextColor(0xff7d7d7d);
				iv_ptjob.setImageResource(R.drawable.ptjob_ioc_f);
				tv_ptjob.setTextColor(0xff7d7d7d);
				iv_shop.setImageResource(R.drawable.shop_ioc);
				tv_shop.setTextColor(0xffffffff);
				type="2";
				if(location != null){
					new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/maintainer/nearbyMaintainer",0);
				}
			}});
		ll_ptjob.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				iv_onlyone.setImageResource(R.drawable.onlyone_ioc_f);
				tv_onlyone.setTextColor(0xff7d7d7d);
				iv_shop.setImageResource(R.drawable.shop_ioc_f);
				tv_shop.setTextColor(0xff7d7d7d);
				iv_ptjob.setImageResource(R.drawable.ptjob_ioc);
				tv_ptjob.setTextColor(0xffffffff);
				type="1";
				if(location != null){
					new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/maintainer/nearbyMaintainer",0);
				}
			}});
		// Centers the map again on the stored fix, and does nothing before the first fix.
		iv_back_my.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(location != null){
					LatLng point = new LatLng(location.getLatitude(),location.getLongitude());
					MapStatus mMapStatus = new MapStatus.Builder().target(point).build();
					MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
					//改变地图状态  
					mBaiduMap.setMapStatus(mMapStatusUpdate);
				}
			}});
		initView();
	}
	/**
	 * Adds one maintainer marker whose title holds the nickname; showLocation later reads that
	 * title for the info window.
	 */
	private void mark(double lat, double lon,String title){
		//准备 marker 的图片  
		LatLng point = new LatLng(lat, lon);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_user_ioc);
		OverlayOptions option = new MarkerOptions()
		.position(point)
		.icon(bitmap);
		//在地图上添加Marker，并显示  
		Marker marker1 = (Marker) mBaiduMap.addOverlay(option);
		marker1.setTitle(title);
		Bundle bundle = new Bundle();  
		bundle.putSerializable("recore","ddd");  
		marker1.setExtraInfo(bundle);  
	}
	/**
	 * Draws the user's position as a translucent filled circle with an outline, and then a dot on
	 * the same center.
	 */
	private void markUser(double lat, double lon,String title){
		LatLng point = new LatLng(lat, lon);
		DotOptions dotOptions=new DotOptions();
		dotOptions.center(new LatLng(lat,lon));
		dotOptions.color(0xAA00A0E9);
		dotOptions.radius(25);
		CircleOptions circleOptions = new CircleOptions().center(point);
		circleOptions.fillColor(0x3300A0E9);
		circleOptions.radius(100);
		circleOptions.stroke(new Stroke(2, 0xAA00A0E9));
		mBaiduMap.addOverlay(circleOptions);
		//在地图上添加圆点，并显示  
		mBaiduMap.addOverlay(dotOptions);
	}
	/**
	 * Renders the layout_map view, with the marker's title as its text, into a bitmap and shows it
	 * as an info window at the marker's position; tapping the window hides it.
	 */
	private void showLocation(Marker m){
		double lat=m.getPosition().latitude;
		double lon=m.getPosition().longitude;
		View view=LayoutInflater.from(this).inflate(R.layout.layout_map, null);
		TextView tv=(TextView)view.findViewById(R.id.option);
		LatLng pt=new LatLng(lat, lon);
		tv.setText(m.getTitle());
		BitmapDescriptor descriptor=BitmapDescriptorFactory.fromView(view);
		InfoWindow.OnInfoWindowClickListener temp=new InfoWindow.OnInfoWindowClickListener(){

			@Override
			public void onInfoWindowClick() {
				mBaiduMap.hideInfoWindow();
			}
		};
		mInfoWindow =new InfoWindow(descriptor, pt, -47, temp);
		mBaiduMap.showInfoWindow(mInfoWindow);//显示此InfoWindow 

	}
	private void initView(){
		listItems= new ArrayList<Maintainer>();

	}
	/**
	 * 处理维修人员列表
	 * @param data
	 * @param isAdd
	 */
	public void goList(JSONObject data,Boolean isAdd){
		// A replace resets page to 1 and clears isEnd, while an append increases page by one; an
		// empty list array then sets isEnd.
		try {
			JSONArray list=data.getJSONArray("list");
			if(!isAdd){
				// The list is cleared in place rather than replaced, because the adapter already
				// holds a reference to this same list.
				listItems.removeAll(listItems);
			}

			for(int i=0;i < list.length();i++){
				JSONObject json=list.getJSONObject(i);
				Maintainer g= Maintainer.getMaintainer(json);
				listItems.add(g);
			}
			if(isAdd){
				page ++;
			}else{
				isEnd=false;
				page=1;
			}
			// An empty page marks the end. Only a non-empty first page is cached, replacing the
			// per-user entry with this response's data alone.
			if(list.length() == 0){//当前list为末尾
				isEnd = true;
			}else if(!isAdd){//缓存
				DbManage dm=new DbManage(context, null);
				dm.update(User.user.getUserId()+"nearbyrList", data.toString());
			}
			// The first response creates and attaches the adapter; later responses only notify it,
			// since it shares listItems.
			if(adapter == null){
				adapter = new NearbyrAdapter(this,listItems);
				listView.setAdapter(adapter);
			}else {
				adapter.notifyDataSetInvalidated();
				adapter.notifyDataSetChanged();
			}
			listView.setOnItemClickListener(new ItemClickListener());
		} catch (JSONException e) {
			e.printStackTrace();

		}
		// The whole map is cleared and every item in listItems is drawn again, so after a
		// load-more the markers cover all loaded pages. The user mark is added back because clear
		// removes it. A lat or lon that is not numeric makes parseDouble throw outside the try
		// block.
		mBaiduMap.clear();
		for(int i=0;i < listItems.size();i++){
			Maintainer g= listItems.get(i);
			mark(Double.parseDouble(g.getLat()), Double.parseDouble(g.getLon()), g.getNickName());
		}
		// Relies on location being non-null, which holds because goList only runs for responses to
		// requests sent after a fix was stored.
		markUser(location.getLatitude(),location.getLongitude(),"我的位置");
	}
	/**
	 * Passes the tapped maintainer through the static MaintainerActivity.maintainer before
	 * starting that screen, so the field must be set before startActivity.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {
			Intent intent=new Intent(NearbyrActivity.this,MaintainerActivity.class);
			MaintainerActivity.maintainer=listItems.get(position);
			startActivity(intent);
		}}
	@Override
	protected void onDestroy() {
		super.onDestroy();  
		// A fix still pending must not reach the closed screen.
		mLocationClient.stop();
		mMapView.onDestroy();  
	}  
	@Override  
	protected void onResume() {  
		super.onResume();  
		//在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理  
		mMapView.onResume();  
	}  
	@Override  
	protected void onPause() {  
		super.onPause();  
		//在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理  
		mMapView.onPause();  
	}  
}
