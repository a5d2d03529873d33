/*
 * Shows a tracked terminal on a map fragment and lets the user locate it, trace it, lock it and
 * drive to it. onUpdate takes each new Terminal and moves its marker, trace polyline and info
 * window, while showPush places a second marker for a pushed S3 event. Both info windows render
 * the same InfoView into a bitmap, and isTerminalInfo records which one is showing. When
 * navigation is on, the LocationClient reports the phone's position every few seconds,
 * bdLocationListener asks RoutePlanSearch for a driving route, and MyDrivingRouteOverlay draws it.
 * Map moves call onScrollChanged, which turns the locate button into an arrow toward an off-screen
 * terminal, and the lock button opens LockDialog, whose choice is sent as a LockRequest.
 */
package com.calvilia.qiji.app.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine.DrivingStep;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.calvilia.inject.Inject;
import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.Constants;
import com.calvilia.qiji.R;
import com.calvilia.qiji.cache.CacheHelper;
import com.calvilia.qiji.cache.entity.Terminal;
import com.calvilia.qiji.net.HttpCallback;
import com.calvilia.qiji.net.HttpResult;
import com.calvilia.qiji.net.request.GeocodeRequest;
import com.calvilia.qiji.net.request.LockRequest;
import com.calvilia.qiji.net.request.StartTraceRequest;
import com.calvilia.qiji.net.request.TerminalRealtimeRequest;
import com.calvilia.qiji.net.result.GeocodeResult;
import com.calvilia.qiji.net.result.TerminalRealtimeResult;
import com.calvilia.qiji.services.PushService;
import com.calvilia.qiji.services.entity.S3;
import com.calvilia.qiji.utils.DegreeUtils;
import com.calvilia.qiji.utils.TimeFormatter;
import com.calvilia.qiji.utils.Tools;
import com.calvilia.qiji.view.RotateImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * onActivityCreated must run before onUpdate or showPush, because it creates the markers,
 * polyline, InfoView, location client and route search that those methods use.
 */
@InjectContentView(layout = R.layout.realtime_view)
public class RealtimeFragment extends MapFragment implements OnMapClickListener, OnMarkerClickListener,
		OnMapStatusChangeListener {

	/**
	 * Created in onActivityCreated and set to null in onDestroy; the driving route handler treats
	 * null as a sign that the fragment is gone and drops the result.
	 */
	protected LocationClient mLocationClient;

	@InjectView(id = R.id.realtime_locate)
	private RotateImageView locateImageView;
	@InjectView(id = R.id.realtime_locate_text)
	private TextView locateTextView;
	@InjectView(id = R.id.realtime_trace)
	private View traceView;
	@InjectView(id = R.id.realtime_trace_text)
	private View traceTextView;
	@InjectView(id = R.id.realtime_lock)
	private View lockView;
	@InjectView(id = R.id.realtime_navigation)
	private RotateImageView navigationImageView;
	@InjectView(id = R.id.realtime_navigation_text)
	private TextView navigationTextView;
	/**
	 * Location scan period in seconds, multiplied by 1000 for setScanSpan.
	 */
	private final int LOCATE_INTERVAL = 3;// 3秒
	/**
	 * Distance in metres that the phone or the terminal must move before a new driving route is
	 * requested.
	 */
	private final int NAVIGATION_INTERVAL = 20;// 20米

	// 多个人物或绘图对象时可以这样做
	private OverlayManager routeOverlay = null;
	/**
	 * Route planner whose driving results arrive in routePlanResultListener; destroyed in
	 * onDestroy.
	 */
	private RoutePlanSearch mSearch;

	private Marker terminalMarker;
	private Marker pushMarker;
	/**
	 * Upward pixel offsets for the terminal and push info windows, measured from the icon bitmaps
	 * in onActivityCreated.
	 */
	private int terminalOffset;
	private int pushOffset;
	/**
	 * Terminal icons indexed by entity.getTerminalIcon(), plus 5 unless the status is 3 or 4. For
	 * example, icon 2 with status 2 gives index 7 (iv_marker_man_sel), while status 3 gives index
	 * 2 (iv_marker_man). An index past the end throws, and onUpdate catches it and uses
	 * iv_marker_man.
	 */
	private int[] markerIcon = new int[] { 0, R.drawable.iv_marker_female, R.drawable.iv_marker_man,
			R.drawable.iv_marker_electrombile, R.drawable.iv_marker_motorcycle, 0,
			R.drawable.iv_marker_female_sel, R.drawable.iv_marker_man_sel, R.drawable.iv_marker_electrombile_sel,
			R.drawable.iv_marker_motorcycle_sel };

	/**
	 * Push marker icons indexed directly by s3.getCategory(), so category 10 selects
	 * iv_marker_alert_10.
	 */
	private final int[] alertIcon = new int[] { 0, 1,
			R.drawable.iv_marker_alert_2, R.drawable.iv_marker_alert_3, 4, R.drawable.iv_marker_alert_5, 6,
			7, R.drawable.iv_marker_alert_8, R.drawable.iv_marker_alert_9, R.drawable.iv_marker_alert_10,
			R.drawable.iv_marker_alert_11 };

	private Polyline traceLine;
	private InfoView infoView;
	private S3 s3;
	private Terminal entity;
	/**
	 * True while the open info window, if any, belongs to the terminal rather than the push
	 * marker. onUpdate redraws the window only in that case, and several hide calls check it so
	 * they close only the matching window.
	 */
	private boolean isTerminalInfo = true;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.menu_realtime);

		baiduMap.setOnMapClickListener(this);
		baiduMap.setOnMarkerClickListener(this);
		baiduMap.setOnMapStatusChangeListener(this);
		routeOverlay = new MyDrivingRouteOverlay(baiduMap, getActivity());
		baiduMap.setOnMarkerClickListener(routeOverlay);

		// Converts 5 dp to pixels with rounding; at density 3 this is 15.5, truncated to 15.
		int width = (int) (mainApp.getResources().getDisplayMetrics().density * 5 + 0.5);
		// The trace polyline is added once with two placeholder points so that later updates only
		// swap its points; onUpdate likewise passes only lists of more than one point.
		List<LatLng> emptyLine = new ArrayList<LatLng>();
		emptyLine.add(new LatLng(0, 0));
		emptyLine.add(new LatLng(0, 0));
		PolylineOptions polylineOptions = new PolylineOptions().width(width).color(0x9900a0e9).points(emptyLine).zIndex(0);
		traceLine = (Polyline) baiduMap.addOverlay(polylineOptions);

		// The terminal marker is centred on its position, so its info window is lifted by half the
		// icon height.
		MarkerOptions markerOptions = new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(0, 0))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.iv_marker_female)).zIndex(1).visible(false);
		terminalMarker = (Marker) baiduMap.addOverlay(markerOptions);
		Bitmap bitmap = BitmapFactory.decodeResource(mainApp.getResources(), R.drawable.iv_marker_female);
		terminalOffset = bitmap.getHeight() / 2;
		bitmap.recycle();

		// No anchor is set on the push marker, and its info window is lifted by the full icon
		// height rather than half.
		markerOptions = new MarkerOptions().position(new LatLng(0, 0))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.iv_marker_alert_10)).zIndex(2).visible(false);
		pushMarker = (Marker) baiduMap.addOverlay(markerOptions);
		bitmap = BitmapFactory.decodeResource(mainApp.getResources(), R.drawable.iv_marker_alert_10);
		pushOffset = bitmap.getHeight();
		bitmap.recycle();

		infoView = new InfoView(mainApp);
		// Marker clicks open the push window for pushMarker and the terminal window for any other
		// marker; returning false leaves the event unconsumed.
		baiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				if (marker == pushMarker) {
					showPushInfo(entity, s3);
				} else {
					showTerminalInfo(entity);
				}
				return false;
			}
		});

		// 百度导航的初始化
		mLocationClient = new LocationClient(getActivity());

		// Requests fixes every LOCATE_INTERVAL * 1000 = 3000 ms; the client is started only when
		// navigation is on.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setProdName("locSDKDemo2"); // 设置产品线名称
		option.setScanSpan(LOCATE_INTERVAL * 1000);
		LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		// This second setOpenGps replaces the true set above, so GPS is requested only when the
		// system GPS provider is enabled.
		option.setOpenGps(manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER));

		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(bdLocationListener);

		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(routePlanResultListener);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume so analytics records the time spent on this page.
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onStart() {
		// navigation is static, so a choice made before the fragment stopped or was recreated is
		// restored here: the button shows as active, fixes resume and the my-location layer is
		// enabled.
		if (navigation) {
			navigationTextView.setTextColor(getResources().getColor(R.color.text_red));
			navigationImageView.setSelected(true);
			mLocationClient.start();
			if (baiduMap.isMyLocationEnabled() == false) {
				// 可以自己设置我的位置展示的图标等设置
				baiduMap.setMyLocationEnabled(true);
			}
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		// Fixes stop while the fragment is not visible; navigation stays set, so onStart resumes
		// them.
		if (navigation && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (mLocationClient != null) {
			mLocationClient = null;
		}
		if (mSearch != null) {
			mSearch.destroy();
		}
		// Errors from turning off the my-location layer are printed and swallowed so that
		// super.onDestroy() still runs.
		try {
			if (baiduMap != null && baiduMap.isMyLocationEnabled()) {
				// 关闭定位图层
				baiduMap.setMyLocationEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	/**
	 * isChange is true for the first terminal and whenever the tid differs from the previous one.
	 * A change closes the push marker and info window, recentres at zoom 17, shows at most one
	 * status toast and clears lastLocation so the next fix plans a fresh route. The lock button is
	 * hidden for terminals whose soft version starts with Constants.SIMPLE_VERSION.
	 */
	@Override
	public void onUpdate(Terminal entity) {
		boolean isChange;
		if (this.entity == null || !this.entity.getTid().equals(entity.getTid())) {
			isChange = true;
		} else {
			isChange = false;
		}
		this.entity = entity;

		// 更新是否追踪
		traceView.setSelected(entity.isTrace());
		traceTextView.setSelected(entity.isTrace());
		if (entity.getSoftVersion() != null
				&& entity.getSoftVersion().startsWith(Constants.SIMPLE_VERSION)) {
			lockView.setVisibility(View.GONE);
		} else {
			lockView.setVisibility(View.VISIBLE);
		}

		if (isChange) {
			pushMarker.setVisible(false);
			baiduMap.hideInfoWindow();
		}
		if (entity.isAvailablePoint()) {
			LatLng latLng = entity.getPoint();

			// 更新终端图标
			terminalMarker.setPosition(latLng);

			int index;
			if (entity.getTerminalStatus() == 3
					|| entity.getTerminalStatus() == 4) {
				index = entity.getTerminalIcon();
			} else {
				index = entity.getTerminalIcon() + 5;
			}
			try {
				terminalMarker.setIcon(BitmapDescriptorFactory.fromResource(markerIcon[index]));
			} catch (Exception e) {
				terminalMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.iv_marker_man));
			}
			terminalMarker.setVisible(true);

			// 更新轨迹
			if (entity.isTrace() && entity.getTracePoint().size() > 1) {
				traceLine.setPoints(entity.getTracePoint());
				traceLine.setVisible(true);
			} else {
				traceLine.setVisible(false);
			}

			// 更新gps信息
			if (isChange || isTerminalInfo) {
				// The terminal window is redrawn on every update while it is the one showing, so
				// speed, battery and lock state stay current.
				showTerminalInfo(entity);
			}

			if (isChange) {
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, 17);
				baiduMap.animateMapStatus(mapStatusUpdate);
				// Only the first matching toast is shown, checked in this order: status 3, status
				// 4, then charge status 0.
				if (entity.getTerminalStatus() == 3) {
					showLongToast(R.string.realtime_status_power_off);
				} else if (entity.getTerminalStatus() == 4) {
					showLongToast(R.string.realtime_status_offline);
				} else if (entity.getChargeStatus() == 0) {
					showLongToast(R.string.realtime_status_no_charge);
				}
				lastLocation = null;
			}
		} else {
			/** 获取不到定位信息 */
			terminalMarker.setVisible(false);
			traceLine.setVisible(false);
			// Only the terminal window is closed here; an open push window stays.
			if (isTerminalInfo) {
				baiduMap.hideInfoWindow();
			}
			// Uses the same toast order as above, and falls back to the no-location message when
			// none of the three cases matches.
			if (isChange) {
				if (entity.getTerminalStatus() == 3) {
					showLongToast(R.string.realtime_status_power_off);
				} else if (entity.getTerminalStatus() == 4) {
					showLongToast(R.string.realtime_status_offline);
				} else if (entity.getChargeStatus() == 0) {
					showLongToast(R.string.realtime_status_no_charge);
				} else {
					showLongToast(R.string.realtime_status_no_location);
				}
			}
		}

		// Re-aims the locate arrow, since the terminal may have moved on or off screen.
		onScrollChanged();

		// start the push service
		Context context = getActivity();
		// PushService is started on each update if it is not already running.
		if (!Tools.isServiceWork(context, PushService.class)) {
			Intent service = new Intent(context, PushService.class);
			context.startService(service);
		}
	}

	/**
	 * An event without a usable point hides the push marker, and closes the info window only if it
	 * is the push one. Otherwise the event is kept in s3 for later marker and window clicks, the
	 * map zooms to it at level 17, and lastLocation is cleared to force a route request on the
	 * next fix.
	 */
	public void showPush(S3 s3) {
		if (s3.isAvailablePoint()) {
			this.s3 = s3;
			LatLng latLng = s3.getPoint();

			// 清除车主地址移动的点
			lastLocation = null;

			pushMarker.setPosition(latLng);
			pushMarker.setIcon(BitmapDescriptorFactory.fromResource(alertIcon[s3.getCategory()]));
			pushMarker.setVisible(true);
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, 17);
			baiduMap.animateMapStatus(mapStatusUpdate);
			showPushInfo(entity, s3);
		} else {
			pushMarker.setVisible(false);
			if (!isTerminalInfo) {
				baiduMap.hideInfoWindow();
			}
		}
	}

	/**
	 * Because the window holds a bitmap made from infoView, every data change needs this call
	 * again to appear. Clicks on the window go to terminalListener.
	 */
	private void showTerminalInfo(Terminal entity) {
		isTerminalInfo = true;
		infoView.update(entity);
		infoView.requestLayout();
		InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(infoView), entity.getPoint(),
				-terminalOffset, terminalListener);
		baiduMap.showInfoWindow(infoWindow);
	}

	/**
	 * A click on the terminal window with no address yet asks the server to reverse-geocode the
	 * entity's coordinates. On success the address is stored on the entity and in the cache, and
	 * the window is redrawn. Once an address is present, a click closes the window and clears
	 * isTerminalInfo.
	 */
	private OnInfoWindowClickListener terminalListener = new OnInfoWindowClickListener() {
		@Override
		public void onInfoWindowClick() {
			if (entity != null && entity.getAddress().length() == 0) {
				HttpCallback<GeocodeResult> httpCallback = new HttpCallback<GeocodeResult>(mainApp) {
					@Override
					public void onSuccess(GeocodeResult result) {
						entity.setAddress(result.getAddress().getDescription());
						CacheHelper.getInstance(mainApp).updateTerminalAddress(entity.getTid(),
								entity.getAddress());
						showTerminalInfo(entity);
					};
				};
				GeocodeRequest request = new GeocodeRequest(mainApp);
				request.setLatitude(entity.getLatitude());
				request.setLongitude(entity.getLongitude());
				request.asyncExecute(httpCallback);
			} else {
				baiduMap.hideInfoWindow();
				isTerminalInfo = false;
			}
		}
	};

	/**
	 * Anchored at the event's point, not the terminal's, and uses the push marker's full-height
	 * offset.
	 */
	private void showPushInfo(Terminal entity, S3 s3) {
		isTerminalInfo = false;
		infoView.update(entity, s3);
		infoView.requestLayout();
		InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(infoView), s3.getPoint(),
				-pushOffset, pushListener);
		baiduMap.showInfoWindow(infoWindow);
	}

	/**
	 * Works like terminalListener for the push window, except that the address lives only on s3,
	 * nothing is cached and isTerminalInfo is left as it is.
	 */
	private OnInfoWindowClickListener pushListener = new OnInfoWindowClickListener() {
		@Override
		public void onInfoWindowClick() {
			if (s3 != null && s3.getAddress().length() == 0) {
				HttpCallback<GeocodeResult> httpCallback = new HttpCallback<GeocodeResult>(mainApp) {
					@Override
					public void onSuccess(GeocodeResult result) {
						s3.setAddress(result.getAddress().getDescription());
						showPushInfo(entity, s3);
					};
				};
				GeocodeRequest request = new GeocodeRequest(mainApp);
				request.setLatitude(s3.getLatitude());
				request.setLongitude(s3.getLongitude());
				request.asyncExecute(httpCallback);
			} else {
				baiduMap.hideInfoWindow();
			}
		}
	};

	/**
	 * Makes the same choice as the anonymous listener in onActivityCreated, but returns true to
	 * consume the click.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker == pushMarker) {
			showPushInfo(entity, s3);
		} else {
			showTerminalInfo(entity);
		}
		return true;
	}

	/**
	 * A tap on empty map closes whichever window is open and marks the terminal window as not
	 * shown, so onUpdate stops reopening it.
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		isTerminalInfo = false;
		baiduMap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		return false;
	}

	/**
	 * The locate button is selected only while onScrollChanged finds the terminal off screen, and
	 * then a tap just pans to it. Otherwise the tap requests a fresh realtime position and calls
	 * mainApp.refresh() on success. In both cases the push marker is hidden and an open push
	 * window is closed.
	 */
	@InjectClick(id = R.id.realtime_locate)
	public void actionLocate(View v) {
		if (entity != null) {
			if (!isTerminalInfo) {
				baiduMap.hideInfoWindow();
			}
			pushMarker.setVisible(false);
			if (locateImageView.isSelected()) {
				if (entity.isAvailablePoint()) {
					MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(entity.getPoint());
					baiduMap.animateMapStatus(mapStatusUpdate);
				}
			} else {
				HttpCallback<TerminalRealtimeResult> httpCallback = new HttpCallback<TerminalRealtimeResult>(
						mainApp) {
					@Override
					public void onSuccess(TerminalRealtimeResult result) {
						mainApp.refresh();
					}
				};
				TerminalRealtimeRequest request = new TerminalRealtimeRequest(mainApp, entity.getTid());
				request.asyncExecute(httpCallback);
			}
		}
	}

	/**
	 * The my-location layer state serves as the navigation toggle. Turning it off recentres on the
	 * terminal once one has arrived, removes the route, stops the client and clears lastLocation.
	 * Turning it on makes the next fix recentre on us.
	 */
	@InjectClick(id = R.id.realtime_navigation)
	public void actionNavigation(View v) {
		if (baiduMap.isMyLocationEnabled()) {
			navigation = false;
			navigationTextView.setTextColor(getResources().getColor(R.color.text_gray));
			navigationImageView.setSelected(false);
			baiduMap.setMyLocationEnabled(false);
			if (entity != null) {
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(entity.getPoint());
				baiduMap.animateMapStatus(mapStatusUpdate);
			}
			routeOverlay.removeFromMap();
			mLocationClient.stop();
			lastLocation = null;
		} else {
			navigation = true;
			navigationTextView.setTextColor(getResources().getColor(R.color.text_red));
			navigationImageView.setSelected(true);
			baiduMap.setMyLocationEnabled(true);
			isFirstLoc = true;
			mLocationClient.start();
		}
	}

	/**
	 * Removes the drawn route while navigation is on; a new route appears only after the next
	 * driving search result.
	 */
	public void changeNavigation() {
		if (baiduMap.isMyLocationEnabled()) {
			routeOverlay.removeFromMap();
		}
	}

	/**
	 * Stopping a trace is local: the cache and the entity are updated at once, with no request.
	 * Starting is refused for status 3 or 4, and otherwise the same state is set only after the
	 * server accepts StartTraceRequest.
	 */
	@InjectClick(id = R.id.realtime_trace)
	public void actionTrace(View v) {
		if (entity != null) {
			if (entity.isTrace()) {
				CacheHelper.getInstance(mainApp).stopTrace(entity.getTid());
				traceView.setSelected(false);
				traceTextView.setSelected(false);
				entity.setTrace(false);
				showLongToast(R.string.realtime_stop_trace);
			} else if (entity.getTerminalStatus() == 3) {
				showLongToast(R.string.realtime_power_off_trace);
			} else if (entity.getTerminalStatus() == 4) {
				showLongToast(R.string.realtime_offline_trace);
			} else {
				HttpCallback<HttpResult> httpCallback = new HttpCallback<HttpResult>(mainApp) {
					@Override
					public void onSuccess(HttpResult result) {
						CacheHelper.getInstance(mainApp).startTrace(entity.getTid());
						traceView.setSelected(true);
						traceTextView.setSelected(true);
						entity.setTrace(true);
						showLongToast(R.string.realtime_start_trace);
					}
				};
				StartTraceRequest request = new StartTraceRequest(mainApp);
				request.addTerminal(entity.getTid());
				request.asyncExecute(httpCallback);
			}
		}
	}

	/**
	 * A lock time of 0 means no lock command is pending. doRequest sets it to the send time, and
	 * while it is non-zero this method shows the locking toast instead of the dialog.
	 */
	@InjectClick(id = R.id.realtime_lock)
	public void actionLock(View v) {
		if (entity != null) {
			if (entity.getTerminalStatus() == 3) {
				showLongToast(R.string.realtime_power_off);
			} else if (entity.getTerminalStatus() == 4) {
				showLongToast(R.string.realtime_offline);
			} else if (entity.getLockTime() == 0) {
				// The dialog's right margin is the distance from the button's left edge to the
				// right of the visible frame, and its top margin is the button's offset below the
				// frame top. For example, a frame 1080 wide with the button at x 950 gives a right
				// margin of 130.
				int[] loc = new int[2];
				Rect rect = new Rect();
				v.getLocationOnScreen(loc);
				mainApp.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				new LockDialog(mainApp, rect.width() - loc[0], loc[1] - rect.top, lockListener).show();
				// The button stays selected until the dialog is dismissed, when
				// lockListener.onDismiss clears it.
				v.setSelected(true);
			} else {
				showLongToast(R.string.realtime_locking);
			}
		}
	}

	/**
	 * onUnlock sends lock value 1 and onLock sends 0, both through doRequest.
	 */
	private final LockDialog.Listener lockListener = new LockDialog.Listener() {
		public void onUnlock() {
			LockRequest lockRequest = new LockRequest(mainApp);
			lockRequest.setLock(1);
			doRequest(lockRequest, 1);
		};

		public void onLock() {
			LockRequest lockRequest = new LockRequest(mainApp);
			lockRequest.setLock(0);
			doRequest(lockRequest, 0);
		}

		// On success this records the value in the cache and sets lockTime to now, so that
		// actionLock and InfoView treat a command as in progress. It stores the value in
		// modifyEngine to choose InfoView's in-progress text, and redraws the terminal window if
		// that window is showing.
		private void doRequest(LockRequest lockRequest, final int lock) {
			HttpCallback<HttpResult> httpCallback = new HttpCallback<HttpResult>(mainApp) {
				@Override
				public void onSuccess(HttpResult result) {
					CacheHelper.getInstance(mainApp).updateTerminalLock(entity.getTid(), lock);
					entity.setLockTime(System.currentTimeMillis());
					entity.setModifyEngine(lock);
					if (isTerminalInfo) {
						showTerminalInfo(entity);
					}
				}
			};
			lockRequest.setTid(entity.getTid());
			lockRequest.asyncExecute(httpCallback);
		};

		@Override
		public void onDismiss() {
			lockView.setSelected(false);
		}
	};

	/**
	 * Both ongoing and finished map movements re-aim the locate arrow.
	 */
	@Override
	public void onMapStatusChange(MapStatus status) {
		onScrollChanged();
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus status) {
		onScrollChanged();
	}

	@Override
	public void onMapStatusChangeStart(MapStatus status) {
	}

	/**
	 * When the terminal projects off screen, the button is selected, labelled realtime_center and
	 * rotated toward the terminal. In every other case, including no entity, no valid point or no
	 * projection yet, it reverts to realtime_locate with no rotation.
	 */
	private void onScrollChanged() {
		if (entity != null && entity.isAvailablePoint() && baiduMap.getProjection() != null) {
			Point point = baiduMap.getProjection().toScreenLocation(entity.getPoint());
			if (isPointInVisible(point)) {
				int[] locations = new int[2];
				locateImageView.getLocationOnScreen(locations);
				// Computes the button centre in screen coordinates, then makes it relative to the
				// fragment view's top-left corner.
				int x = locations[0] + (locateImageView.getMeasuredWidth() >> 1);
				int y = locations[1] + (locateImageView.getMeasuredHeight() >> 1);
				getView().getLocationOnScreen(locations);
				x = x - locations[0];
				y = y - locations[1];
				locateTextView.setText(R.string.realtime_center);
				locateImageView.setSelected(true);
				// atan2(dx, -dy) gives degrees clockwise from straight up: a terminal directly
				// above the button gives 0, directly right gives 90, directly left gives -90 and
				// directly below gives 180.
				locateImageView.setDegree((float) (Math.atan2(point.x - x, y - point.y) * 180 / Math.PI));
				locateImageView.postInvalidate();
			} else {
				locateTextView.setText(R.string.realtime_locate);
				locateImageView.setSelected(false);
				locateImageView.setDegree(0);
				locateImageView.postInvalidate();
			}
		} else {
			locateTextView.setText(R.string.realtime_locate);
			locateImageView.setSelected(false);
			locateImageView.setDegree(0);
			locateImageView.postInvalidate();
		}
	}

	/**
	 * Returns true when the point lies outside the fragment view's measured bounds, meaning the
	 * terminal is off screen.
	 */
	private boolean isPointInVisible(Point point) {
		return point.x < 0 || point.x > getView().getMeasuredWidth() || point.y < 0
				|| point.y > getView().getMeasuredHeight();
	}

	/**
	 * Set when navigation is switched on, and cleared by the first fix after that.
	 */
	private boolean isFirstLoc; // 是否首次定位
	/**
	 * Phone fix at which the last route was requested; null forces a request on the next fix
	 * beyond 1000 m.
	 */
	private BDLocation lastLocation;
	/**
	 * Terminal the current route was planned to; it is replaced once the terminal has moved more
	 * than NAVIGATION_INTERVAL from it.
	 */
	private Terminal lastEntity;
	/**
	 * Static, so the on/off navigation choice outlives this fragment instance; onStart and onStop
	 * read it.
	 */
	public static boolean navigation;
	/**
	 * 定位监听，更新我的位置并规划到终端的驾车路线
	 */
	BDLocationListener bdLocationListener = new BDLocationListener() {

		// Each fix updates the my-location dot, and the first fix after isFirstLoc is set
		// recentres the map on the phone.
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(location.getDirection()).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				baiduMap.setMyLocationData(locData);

				// Uses NORMAL mode with direction shown and a null icon, which leaves the default
				// marker.
				MyLocationConfiguration config = new MyLocationConfiguration(LocationMode.NORMAL, true, null);
				baiduMap.setMyLocationConfigeration(config);

				if (isFirstLoc) {
					isFirstLoc = false;
					MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(location
							.getLatitude(), location.getLongitude()));
					baiduMap.animateMapStatus(mapStatusUpdate);
				}

				// 计算我和终端之间的距离
				if (entity != null && entity.isAvailablePoint()) {
					// 我的位置
					Double distance = DistanceUtil.getDistance(entity.getPoint(), Tools.bdLocationToGeoPoint(location));

					// Beyond 1000 m from the terminal a route may be planned; within that distance
					// any drawn route is removed.
					if (distance > 1000) {

						// 把终端当前要到的位置和换算成一个基准值来计算,防止乱画路线
						if (lastEntity == null) {
							lastEntity = entity;
						} else {
							// A terminal move of more than 20 m from lastEntity re-anchors it and
							// clears lastLocation, which forces a new search.
							Double defDistance = Double.valueOf(DistanceUtil.getDistance(entity.getPoint(),
									lastEntity.getPoint()));
							// 终端位置移动20米在再次计算
							if (defDistance > NAVIGATION_INTERVAL) {
								lastEntity = entity;
								lastLocation = null;
							}
						} // -- lastEntity

						// The first fix here, or the first one after lastLocation was cleared,
						// always leads to a search.
						if (lastLocation == null) {
							lastLocation = location;
						} else {
							Double locationDistance = Double.valueOf(DistanceUtil.getDistance(
									Tools.bdLocationToGeoPoint(lastLocation), Tools.bdLocationToGeoPoint(location)));

							// Otherwise a search is sent only if the phone has moved more than 20
							// m since the last planned fix; for example, a 15 m move with a still
							// terminal returns without searching.
							if (locationDistance > NAVIGATION_INTERVAL) {
								lastLocation = location;
							} else {
								return;
							}
						}

						PlanNode stNode = PlanNode.withLocation(Tools.bdLocationToGeoPoint(location));
						PlanNode enNode = PlanNode.withLocation(entity.getPoint());
						// Search failures are printed and dropped; a later fix that passes the
						// distance checks tries again.
						try {
							mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						routeOverlay.removeFromMap();
					}
				} // -- entity
			} // -- location
		}
	};

	/**
	 * 路径规划
	 */
	OnGetRoutePlanResultListener routePlanResultListener = new OnGetRoutePlanResultListener() {

		// Only driving searches are sent from this class, so walking, transit and biking results
		// are ignored.
		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult paramWalkingRouteResult) {
		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult paramTransitRouteResult) {
		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			// A missing result or any error shows the empty-route toast and stops here.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				showLongToast(R.string.navigation_route_empty);
				return;
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				// 起终点或途经点地址有岐义
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				if (mLocationClient == null) {
					return;
				}
				try {
					// Only the first route line is drawn; if the list is empty, get(0) throws and
					// the catch prints the error.
					if (result.getRouteLines() != null) {
						((MyDrivingRouteOverlay) routeOverlay).setData(result.getRouteLines().get(0));
						routeOverlay.addToMap();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onGetBikingRouteResult(BikingRouteResult paramBikingRouteResult) {
		}
	};

	/**
	 * Turns one DrivingRouteLine into overlays: transparent markers at step entrances and at the
	 * final exit, start and end markers, and one polyline per step. setData must be called before
	 * the overlay is drawn, and with no data getOverlayOptions returns null.
	 */
	class MyDrivingRouteOverlay extends OverlayManager {

		BaiduMap map = null;
		private DrivingRouteLine routeLine = null;
		private Context context;

		/**
		 * 构造函数
		 * 
		 * @param map
		 *            该DrivingRouteOvelray引用的 BaiduMap
		 */
		public MyDrivingRouteOverlay(BaiduMap map, Context context) {
			super(map);
			this.context = context;
		}

		/**
		 * 设置路线数据
		 * 
		 * @param routeLine
		 *            路线数据
		 */
		public void setData(DrivingRouteLine routeLine) {
			this.routeLine = routeLine;
		}

		@Override
		public final List<OverlayOptions> getOverlayOptions() {
			if (routeLine == null) {
				return null;
			}
			List<OverlayOptions> overlayList = new ArrayList<OverlayOptions>();// 保存overlay
			// 路书
			if (routeLine.getAllStep() != null && routeLine.getAllStep().size() > 0) {
				// Each step entrance gets a transparent marker rotated by 360 minus the step
				// direction, carrying the step's index in its extras, which onMarkerClick reads
				// back.
				OverlayOptions ooArrow = null;
				List<DrivingStep> steps = routeLine.getAllStep();
				for (DrivingStep step : steps) {
					Bundle b = new Bundle();
					b.putInt("index", routeLine.getAllStep().indexOf(step));
					if (step.getEntrance() != null) {
						ooArrow = new MarkerOptions()
								.position(step.getEntrance().getLocation())
								.anchor(0.5f, 0.5f)
								.zIndex(10)
								.rotate((360 - step.getDirection()))
								.extraInfo(b)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.transparent));
						overlayList.add(ooArrow);
					}
					// The last step also gets a marker at its exit, where the route ends.
					if (routeLine.getAllStep().indexOf(step) == routeLine
							.getAllStep().size() - 1
							&& step.getExit() != null) {
						ooArrow = new MarkerOptions()
								.position(step.getExit().getLocation())
								.anchor(0.5f, 0.5f)
								.zIndex(10)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.transparent));
						overlayList.add(ooArrow);
					}
				}
			}
			// 起点图标
			if (routeLine.getStarting() != null) {
				// getStartMarker and getTerminalMarker return null here, so both ends use the
				// transparent icon.
				overlayList.add(new MarkerOptions()
						.position(routeLine.getStarting().getLocation())
						.icon(getStartMarker() != null ? getStartMarker()
								: BitmapDescriptorFactory
										.fromResource(R.drawable.transparent))
						.zIndex(10));
			}
			// 终点图标
			if (routeLine.getTerminal() != null) {
				overlayList.add(new MarkerOptions()
						.position(routeLine.getTerminal().getLocation())
						.icon(getTerminalMarker() != null ? getTerminalMarker()
								: BitmapDescriptorFactory
										.fromResource(R.drawable.transparent))
						.zIndex(10));
			}
			// 路线
			if (routeLine.getAllStep() != null
					&& routeLine.getAllStep().size() > 0) {
				// Each step's polyline starts with the previous step's last waypoint so that the
				// segments join. For example, waypoints A, B, C followed by D, E produce the lines
				// A-B-C and C-D-E. Steps without waypoints add no line and keep the previous join
				// point.
				LatLng latlngPre = null;
				for (DrivingStep step : routeLine.getAllStep()) {
					if (step.getWayPoints() != null
							&& step.getWayPoints().size() > 0) {
						ArrayList<LatLng> points = new ArrayList<LatLng>();
						if (latlngPre != null) {
							points.add(latlngPre);
						}
						points.addAll(step.getWayPoints());
						latlngPre = step.getWayPoints().get(
								step.getWayPoints().size() - 1);

						// Same 5 dp width as the trace line, drawn in semi-transparent red (alpha
						// 180 of 255).
						int width = (int) (context.getResources()
								.getDisplayMetrics().density * 5 + 0.5);
						overlayList.add(new PolylineOptions().points(points)
								.width(width)
								.color(Color.argb(180, 255, 80, 80)).zIndex(0));
					}
				}
			}
			return overlayList;
		}

		/**
		 * 覆写此方法以改变默认起点图标
		 * 
		 * @return 起点图标
		 */
		public BitmapDescriptor getStartMarker() {
			return null;
		}

		/**
		 * 覆写此方法以改变默认终点图标
		 * 
		 * @return 终点图标
		 */
		public BitmapDescriptor getTerminalMarker() {
			return null;
		}

		/**
		 * 覆写此方法以改变默认节点图标
		 * 
		 * @param index
		 *            节点索引
		 * @return 是否处理了该点击事件
		 */
		public boolean onRouteNodeClick(int index) {
			return false;
		}

		/**
		 * Forwards the clicked marker's step index to onRouteNodeClick and always consumes the
		 * click; markers without extras are not forwarded.
		 */
		@Override
		public final boolean onMarkerClick(Marker marker) {
			if (marker.getExtraInfo() != null) {
				onRouteNodeClick(marker.getExtraInfo().getInt("index"));
			}
			return true;
		}

		@Override
		public boolean onPolylineClick(Polyline polyline) {
			return false;
		}
	}

	/**
	 * Content of both info windows: it is inflated once and refilled by an update overload before
	 * each show, which makes visible only the rows that window needs.
	 */
	private static class InfoView extends FrameLayout {
		/**
		 * Prints at most one decimal, so 12.34 becomes 12.3 and 40.0 becomes 40.
		 */
		private final DecimalFormat decimalFormat = new DecimalFormat("0.#");
		@InjectView(id = R.id.info_name)
		private TextView nameView;
		@InjectView(id = R.id.info_power_image)
		private ImageView powerImageView;
		@InjectView(id = R.id.info_power)
		private TextView powerView;
		@InjectView(id = R.id.info_speed)
		private TextView speedView;
		@InjectView(id = R.id.info_degree)
		private TextView degreeView;
		@InjectView(id = R.id.info_lock)
		private View lockView;
		@InjectView(id = R.id.info_acc)
		private TextView accView;
		@InjectView(id = R.id.info_engin)
		private TextView enginView;
		@InjectView(id = R.id.info_time)
		private TextView timeView;
		@InjectView(id = R.id.info_address)
		private TextView addressView;

		public InfoView(Context context) {
			super(context);
			View view = LayoutInflater.from(context).inflate(R.layout.info_realtime, this, true);
			Inject.init(this, view);
		}

		/**
		 * Caps the width at the screen width less 40 dp, and remeasures at exactly that width when
		 * the content is wider; for example, 1080 px at density 3 gives 1080 - 120 = 960.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int shouldWidth = (int) (getResources().getDisplayMetrics().widthPixels - 40
					* getResources().getDisplayMetrics().density);
			if (shouldWidth < getMeasuredWidth()) {
				super.onMeasure(MeasureSpec.makeMeasureSpec(shouldWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		}

		public void update(Terminal entity) {
			// 名字
			nameView.setText(entity.getAlias());

			// 剩余电量
			powerView.setVisibility(View.VISIBLE);
			powerImageView.setVisibility(View.VISIBLE);
			// Any non-zero charge status shows the iv_power_full icon with no percentage; 0 shows
			// pbat as a percentage beside iv_power_charge.
			if (entity.getChargeStatus() != 0) {// 充电或充满
				powerView.setText("");
				powerImageView.setImageResource(R.drawable.iv_power_full);
			} else {
				powerView.setText(entity.getPbat() + "%");
				powerImageView.setImageResource(R.drawable.iv_power_charge);
			}

			// Speed and heading are shown only for status 2 with a speed of at least 0.001;
			// anything else shows the none texts.
			if (entity.getTerminalStatus() != 2 || entity.getSpeed() < 0.001) {
				degreeView.setText(R.string.info_degree_none);
				speedView.setText(R.string.info_speed_none);
			} else {
				// 速度，方向
				speedView
						.setText(getResources().getString(R.string.info_speed, decimalFormat.format(entity.getSpeed())));
				degreeView.setText(DegreeUtils.getDirectionString(entity.getDegree()));
			}
			// 锁ACC
			lockView.setVisibility(View.VISIBLE);
			// The lock row and the time row never show together: the terminal window shows lock
			// state and the push window shows the push time.
			timeView.setVisibility(View.GONE);
			switch (entity.getAccLock()) {
			case 0:
				accView.setText(R.string.info_acc_on);
				break;
			case 1:
				accView.setText(R.string.info_acc);
				break;
			default:
				accView.setText(R.string.info_acc_none);
				break;
			}

			/** 怕享版本隐藏锁车 */
			if (entity.getSoftVersion() != null
					&& entity.getSoftVersion().startsWith(Constants.SIMPLE_VERSION)) {
				enginView.setVisibility(View.GONE);
			} else {
				enginView.setVisibility(View.VISIBLE);

				// A non-zero lockTime, set when a lock command succeeds, shows the in-progress
				// text chosen by modifyEngine instead of the engine lock state.
				long time = entity.getLockTime();
				if (time != 0) {
					enginView.setText((entity.getModifyEngine() == 0) ? R.string.info_engin_oning
							: R.string.info_engin_ing);
				} else {
					// 锁引擎
					switch (entity.getEngineLock()) {
					case 0:
						enginView.setText(R.string.info_engin_on);
						break;
					case 1:
						enginView.setText(R.string.info_engin);
						break;
					default:
						enginView.setText(R.string.info_engin_none);
						break;
					}
				}
			}

			// 地址
			if (entity.getAddress().length() == 0) {
				// An empty address shows the none text until a click on the window fetches one.
				addressView.setText(R.string.info_address_none);
			} else {
				addressView.setText(getResources().getString(R.string.info_address, entity.getAddress()));
			}
		}

		/**
		 * Push window: the name comes from the terminal, while speed, heading, time and address
		 * come from the event, and the battery row is hidden.
		 */
		public void update(Terminal entity, S3 s3) {
			// 名字
			nameView.setText(entity.getAlias());

			// 剩余电量
			powerView.setVisibility(View.GONE);
			powerImageView.setVisibility(View.GONE);

			// 速度，方向
			if (s3.getSpeed() < 0.001) {
				degreeView.setText(R.string.info_degree_none);
				speedView.setText(R.string.info_speed_none);
			} else {
				// 速度，方向
				speedView
						.setText(getResources().getString(R.string.info_speed, decimalFormat.format(s3.getSpeed())));
				degreeView.setText(DegreeUtils.getDirectionString(s3.getDegree()));
			}

			// 推送时间
			lockView.setVisibility(View.GONE);
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(getResources().getString(R.string.info_time, TimeFormatter.formatYMDHMS(s3.getLocateTime())));

			// 地址
			if (s3.getAddress().length() == 0) {
				addressView.setText(R.string.info_address_none);
			} else {
				addressView.setText(getResources().getString(R.string.info_address, s3.getAddress()));
			}
		}
	}

	/**
	 * Full-screen dialog holding a popup placed by right and top margins; both buttons and a touch
	 * on the group end in dismiss.
	 */
	private static class LockDialog extends Dialog {
		private final Listener listener;

		public interface Listener {
			public void onDismiss();

			public void onLock();

			public void onUnlock();
		}

		public LockDialog(Context context, int x, int y, Listener listener) {
			super(context, R.style.MyDialogGuid);
			this.listener = listener;
			MyViewGroup myViewGroup = new MyViewGroup(context, this, x, y, listener);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			myViewGroup.setLayoutParams(layoutParams);
			setContentView(myViewGroup);
		}

		/**
		 * Overridden so that listener.onDismiss runs on every dismiss call, whatever triggered it.
		 */
		@Override
		public void dismiss() {
			super.dismiss();
			listener.onDismiss();
		}

		private static class MyViewGroup extends RelativeLayout {
			private final LockDialog dialog;
			private final Listener listener;

			/**
			 * x and y become the popup's right and top margins, measured from the parent's
			 * top-right corner.
			 */
			public MyViewGroup(Context context, LockDialog dialog, int x, int y, Listener listener) {
				super(context);
				this.dialog = dialog;
				this.listener = listener;
				View v = LayoutInflater.from(context).inflate(R.layout.lock_dialog, this, false);
				Inject.init(this, v);
				LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(ALIGN_PARENT_RIGHT);
				layoutParams.addRule(ALIGN_PARENT_TOP);
				layoutParams.setMargins(0, y, x, 0);

				// Scales the popup from nothing to full size in 150 ms, pivoting at its right edge
				// and 22% down its height, so it grows out from its right side.
				ScaleAnimation animation = new ScaleAnimation(0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.22f);
				animation.setDuration(150);
				v.startAnimation(animation);
				addView(v, layoutParams);
			}

			/**
			 * The check button calls onLock and the list button calls onUnlock, and each then
			 * closes the dialog.
			 */
			@InjectClick(id = R.id.lock_dialog_check)
			public void actionLock(View v) {
				listener.onLock();
				dialog.dismiss();
			}

			@InjectClick(id = R.id.lock_dialog_list)
			public void actionUnlock(View v) {
				listener.onUnlock();
				dialog.dismiss();
			}

			/**
			 * Any touch that reaches the group itself closes the dialog.
			 */
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				dialog.dismiss();
				return super.onTouchEvent(event);
			}

			@Override
			protected void dispatchDraw(Canvas canvas) {
				// Paints half-transparent black (alpha 0x80) behind the popup to dim the screen.
				canvas.drawColor(0x80000000);
				super.dispatchDraw(canvas);
			}

		}
	}
}
