/*
 * Map screen whose mode is chosen by the static tag, which the caller sets along with address
 * before starting it. With tag 3 the user picks a place. The start point is address when given,
 * otherwise a single location fix. Once point has a value, each time the map stops moving its
 * centre becomes point, gets a marker and is reverse geocoded into place. OK then hands a new
 * Address to CorporationActivity and sets its tag to 1. Any other tag just centres on and marks
 * the given address. The MapView lifecycle is forwarded from onResume, onPause and onDestroy.
 */
package com.example.lion;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult.AddressComponent;
import com.example.lion.entity.Address;

/**
 * 地图：tag 2 显示 address 的位置；tag 3 为公司资料选点（无 address 时先定位），
 * 地图中心即所选位置，确定后交给 CorporationActivity.address 并置其 tag 为 1
 */
public class MapActivity extends BaseActivity {

	public static Address address;
	public static int tag;
	private ImageView back;
	private TextView title;
	private TextView ok;
	private TextView name;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocationClient;
	private GeoCoder mSearch;
	/** tag 3 所选的位置和地址名，不改动传入的 address */
	private LatLng point;
	private String place;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The map SDK is initialised with the application context before the layout holding the
		// MapView is set.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_map);

		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		ok = (TextView) findViewById(R.id.ok);
		name = (TextView) findViewById(R.id.name);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		if (tag == 3) {
			title.setText("选择位置");
			ok.setVisibility(View.VISIBLE);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// point stays null until the address or the location fix supplies it, so until
					// then OK only shows a toast.
					if (point == null) {
						showToast("请先定位");
						return;
					}
					Address add = new Address();
					add.setName(place);
					// Coordinates are stored as strings, the same form the view mode parses back
					// with Double.parseDouble.
					add.setLat(point.latitude + "");
					add.setLon(point.longitude + "");
					CorporationActivity.address = add;
					CorporationActivity.tag = 1;
					goBack();
				}
			});
			initPick();
		} else {
			title.setText("查看位置");
			name.setText(address.getName());
			// Latitude and longitude are parsed from strings; a non-numeric value throws
			// NumberFormatException here.
			moveTo(new LatLng(Double.parseDouble(address.getLat()), Double.parseDouble(address.getLon())));
		}
	}

	private void initPick() {
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				AddressComponent location = result.getAddressDetail();
				// Street and street number are joined with no space between them; the location fix
				// below builds place the same way.
				place = location.province + " " + location.city + " " + location.district + " " + location.street + location.streetNumber;
				name.setText(place);
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}
		});
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
			}

			@Override
			public void onMapStatusChange(MapStatus status) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// 地图停下后以中心点为所选位置，并反查地址名
				if (point != null) {
					// Map movements are ignored until point has a first value from address or the
					// location fix.
					point = status.target;
					mark(point);
					mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
				}
			}
		});
		if (address != null) {
			point = new LatLng(Double.parseDouble(address.getLat()), Double.parseDouble(address.getLon()));
			place = address.getName();
			name.setText(place);
			moveTo(point);
		} else {
			name.setText("正在定位");
			mLocationClient = new LocationClient(getApplicationContext());
			mLocationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					// Stops the client after the first fix, so the location is read once.
					mLocationClient.stop();
					point = new LatLng(location.getLatitude(), location.getLongitude());
					place = location.getProvince() + " " + location.getCity() + " " + location.getDistrict() + " " + location.getStreet() + location.getStreetNumber();
					name.setText(place);
					moveTo(point);
				}
			});
			LocationClientOption option = new LocationClientOption();
			option.setCoorType("bd09ll");
			// A scan span of 0 requests one location rather than periodic updates.
			option.setScanSpan(0);
			// The address is needed so the fix carries the province, city, district and street
			// used for place.
			option.setIsNeedAddress(true);
			mLocationClient.setLocOption(option);
			mLocationClient.start();
		}
	}

	private void moveTo(LatLng latLng) {
		mark(latLng);
		// Marks the point first, then centres the map on it at zoom level 18.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(18f).build()));
	}

	private void mark(LatLng latLng) {
		// Clears all overlays first, so the new marker replaces any earlier one.
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_user_ioc)));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
}
