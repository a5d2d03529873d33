/*
 * Shows one terminal's alerts for a chosen time range as a list, and places a selected alert on a
 * Baidu map with an info window. onActivityCreated builds three helpers that talk through
 * callbacks. InquiryHandler holds the time range and type filter and raises onInquiry, which sends
 * an AlertInquiryRequest for the current terminal; AlertInquiryCallback then fills ListHandler.
 * Tapping a row either starts a geocode lookup for a missing address or hands the point to
 * MapHandler, and GeocodeCallback writes the address back into the shared AlertPoint. onUpdate and
 * the title click dereference the helpers, so they need onActivityCreated to have run first.
 */
package com.calvilia.qiji.app.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.calvilia.inject.Inject;
import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectItemClick;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.R;
import com.calvilia.qiji.cache.entity.Terminal;
import com.calvilia.qiji.dialog.MultiListDialog;
import com.calvilia.qiji.dialog.TimePickerDialog;
import com.calvilia.qiji.net.HttpCallback;
import com.calvilia.qiji.net.request.AlertInquiryRequest;
import com.calvilia.qiji.net.request.GeocodeRequest;
import com.calvilia.qiji.net.result.AlertInquiryResult;
import com.calvilia.qiji.net.result.AlertInquiryResult.AlertPoint;
import com.calvilia.qiji.net.result.GeocodeResult;
import com.calvilia.qiji.utils.DegreeUtils;
import com.calvilia.qiji.utils.TimeFormatter;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The layout is inflated through the injection annotation; mainApp and baiduMap are inherited and
 * used as the context and map for the helpers.
 */
@InjectContentView(layout = R.layout.alert_view)
public class AlertFragment extends MapFragment {

	/**
	 * Created in onActivityCreated and null before it; the anonymous callbacks below read these
	 * fields lazily, so they see the instances built there.
	 */
	private ListHandler listHandler;
	private MapHandler mapHandler;
	private InquiryHandler inquiryHandler;

	/**
	 * Terminal whose alerts are shown. onUpdate replaces it, and inquiryCallback reads it each
	 * time a request is built.
	 */
	private Terminal entity;

	private final View.OnClickListener titleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// Passes the current range id so that menu item opens preselected; the choice comes
			// back through timeCallback.
			new TimeDialog(mainApp, inquiryHandler.getId(), timeCallback).show();
		}

	};

	private final TimeDialog.TimeCallback timeCallback = new TimeDialog.TimeCallback() {

		@Override
		public void onChange(final int id) {
			// setTime runs before the title changes, so the range is recomputed (and for every
			// choice but other, a new inquiry is sent) before the header reflects it.
			inquiryHandler.setTime(id);
			switch (id) {
				case R.id.today:
					setTitle(R.string.time_today);
					break;
				case R.id.yesterday:
					setTitle(R.string.time_yesterday);
					break;
				case R.id.this_week:
					setTitle(R.string.time_this_week);
					break;
				case R.id.last_week:
					setTitle(R.string.time_last_week);
					break;
				case R.id.other:
					setTitle(R.string.time_other_time);
					// A custom range sends no request until the panel's inquiry button is pressed,
					// so the list switches to its no-data view meanwhile.
					listHandler.updateEmpty();
					break;
			}
		}

	};

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts at today, matching the default id that InquiryHandler sets in its constructor.
		setTitle(R.string.time_today);
		setOnTitleClickListener(titleClickListener);

		final View rootView = getView();
		inquiryHandler = new InquiryHandler(rootView, inquiryCallback);
		listHandler = new ListHandler(mainApp, rootView, listCallback);
		mapHandler = new MapHandler(mainApp, baiduMap);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Page start and end events are paired by the class's simple name, so both calls must use
		// the same key.
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onUpdate(final Terminal entity) {
		// changed is true when no terminal was set yet or the tid differs: updates with tid A, A,
		// then B query on the first and third only.
		final boolean changed = !(this.entity != null && this.entity.getTid().equals(entity.getTid()));
		this.entity = entity;
		if (changed) {
			inquiryHandler.inquiry();
		}
	}

	@Override
	public boolean onBackPressed() {
		// When the list is visible this returns false; otherwise it brings the list back and
		// returns true, so the first back press after showing an alert on the map restores the
		// list.
		boolean result;
		if (listHandler.isContentsShown()) {
			result = false;
		} else {
			listHandler.showContents();
			result = true;
		}
		return result;
	}

	/**
	 * Full-screen dialog using the MyDialogGuid style, whose content view is the range menu built
	 * by MyViewGroup.
	 */
	private static class TimeDialog extends Dialog {

		public TimeDialog(final Context context, final int id, final TimeCallback callback) {
			super(context, R.style.MyDialogGuid);
			final MyViewGroup contentView = new MyViewGroup(context, id, callback, this);
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			contentView.setLayoutParams(params);
			setContentView(contentView);
		}

		/**
		 * Full-size container that dims the screen and places the inflated menu centred just under
		 * the header.
		 */
		private static class MyViewGroup extends RelativeLayout {

			private TimeCallback callback;
			private Dialog dialog;

			public MyViewGroup(final Context context, final int id, final TimeCallback callback, final Dialog dialog) {
				super(context);
				this.callback = callback;
				this.dialog = dialog;
				// Inflated without attaching so it can be added below with its own layout params;
				// Inject.init binds the InjectClick methods to views in this tree.
				final View rootView = LayoutInflater.from(context).inflate(R.layout.alert_view_time, this, false);
				Inject.init(this, rootView);
				// id must be one of the menu item ids in this layout; otherwise findViewById
				// returns null and setSelected throws.
				final View view = rootView.findViewById(id);
				view.setSelected(true);
				final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(CENTER_HORIZONTAL);
				params.addRule(ALIGN_PARENT_TOP);
				final Resources res = context.getResources();
				// A top margin of head_height puts the menu directly below the title bar.
				params.setMargins(0, res.getDimensionPixelOffset(R.dimen.head_height), 0, 0);
				
				// Scales from 0 to full size with the pivot at the horizontal centre and top edge,
				// so the menu unfolds downward from the title over 150 ms.
				final ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0);
				animation.setDuration(150);
				rootView.startAnimation(animation);
				addView(rootView, params);
			}
			
			/**
			 * Each item handler reports its own view id, which timeCallback maps to a title and
			 * range, and then closes the dialog.
			 */
			@InjectClick(id = R.id.today)
			public void actionToday(final View v) {
				callback.onChange(v.getId());
				dialog.dismiss();
			}
			
			@InjectClick(id = R.id.yesterday)
			public void actionYesterday(final View v) {
				callback.onChange(v.getId());
				dialog.dismiss();
			}
			
			@InjectClick(id = R.id.this_week)
			public void actionThisWeek(final View v) {
				callback.onChange(v.getId());
				dialog.dismiss();
			}
			
			@InjectClick(id = R.id.last_week)
			public void actionLastWeek(final View v) {
				callback.onChange(v.getId());
				dialog.dismiss();
			}
			
			@InjectClick(id = R.id.other)
			public void actionOtherTime(final View v) {
				callback.onChange(v.getId());
				dialog.dismiss();
			}

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouchEvent(final MotionEvent event) {
				// Any touch that no child consumes, such as one on the dimmed area, closes the
				// dialog without changing the range.
				dialog.dismiss();
				return super.onTouchEvent(event);
			}

			@Override
			protected void dispatchDraw(final Canvas canvas) {
				// Fills with half-transparent black (ARGB) before the children are drawn, so the
				// menu sits over a dimmed backdrop.
				canvas.drawColor(0x80000000);
				super.dispatchDraw(canvas);
			}

		}

		private interface TimeCallback {

			void onChange(int id);

		}

	}
	
	/**
	 * Info window content. MapHandler renders it to a bitmap with
	 * BitmapDescriptorFactory.fromView, so it is never attached to a window.
	 */
	private static class AlertInfo extends FrameLayout {
		
		@InjectView(id = R.id.info_name)
		private TextView nameView;
		@InjectView(id = R.id.info_degree)
		private TextView degreeView;
		@InjectView(id = R.id.info_speed)
		private TextView speedView;
		@InjectView(id = R.id.info_time)
		private TextView timeView;
		@InjectView(id = R.id.info_address)
		private TextView addressView;
		
		private final DecimalFormat decimalFormat;
		
		public AlertInfo(final Context context) {
			super(context);
			// "0.#" keeps at most one decimal: 12.34 becomes "12.3" and 12.0 becomes "12".
			decimalFormat = new DecimalFormat("0.#");
			
			final View rootView = LayoutInflater.from(context).inflate(R.layout.info_alert, this, true);
			Inject.init(this, rootView);
		}
		
		@Override
		protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
			// Measures normally first, then re-measures at an exact width only when the result is
			// wider than the screen minus 40 dp.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
			final DisplayMetrics metrics = getResources().getDisplayMetrics();
			final float density = metrics.density;
			final float measureMaxWidth = metrics.widthPixels;
			final float padding = density * 40;
			// Example: density 2 and widthPixels 720 give padding 80 and maxWidth 640; a measured
			// width of 700 is re-measured at exactly 640.
			final int maxWidth = (int) (measureMaxWidth - padding);
			if (maxWidth < getMeasuredWidth()) {
				final int widthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
				super.onMeasure(widthSpec, heightMeasureSpec);
			}
		}
		
		public void update(final Terminal entity, final AlertPoint alertPoint) {
			nameView.setText(entity.getAlias());
			// Speeds below 0.001 count as standing still, so both direction and speed show their
			// placeholder strings rather than a number and a heading.
			if (alertPoint.getSpeed() < 0.001) {
				degreeView.setText(R.string.info_degree_none);
				speedView.setText(R.string.info_speed_none);
			} else {
				final String speed = getResources().getString(R.string.info_speed,
						decimalFormat.format(alertPoint.getSpeed()));
				speedView.setText(speed);
				degreeView.setText(DegreeUtils.getDirectionString(alertPoint.getDegree()));
			}
			final String time = getResources().getString(R.string.info_time,
					TimeFormatter.formatYMDHMS(alertPoint.getLocateTime()));
			timeView.setText(time);
			// An empty address shows the placeholder; otherwise the address is inserted into the
			// info_address format string.
			if (alertPoint.getAddress().length() == 0) {
				addressView.setText(R.string.info_address_none);
			} else {
				final String address = getResources().getString(R.string.info_address, alertPoint.getAddress());
				addressView.setText(address);
			}
		}
		
	}

	/**
	 * Owns one reusable marker and the info window for the selected alert, and handles map, marker
	 * and info window clicks.
	 */
	private static class MapHandler implements InfoWindow.OnInfoWindowClickListener, BaiduMap.OnMapClickListener,
			BaiduMap.OnMarkerClickListener {

		private Context context;
		private final BaiduMap baiduMap;
		private final Marker marker;

		private final AlertInfo alertInfo;
		private final int offset;

		/**
		 * Indexed directly by alertPoint.getCategory(), so categories must lie in 0..11 or the
		 * lookup throws ArrayIndexOutOfBoundsException.
		 */
		private final int[] alertIcon = {0, 1, R.drawable.iv_marker_alert_2, R.drawable.iv_marker_alert_3, 4,
				R.drawable.iv_marker_alert_5, 6, 7, R.drawable.iv_marker_alert_8, R.drawable.iv_marker_alert_9,
				R.drawable.iv_marker_alert_10, R.drawable.iv_marker_alert_11};
		
		/**
		 * Set by updateMarker; the click handlers read them, and the marker stays hidden until
		 * updateMarker has set them.
		 */
		private Terminal entity;
		private AlertPoint alertPoint;

		public MapHandler(final Context context, final BaiduMap baiduMap) {
			this.context = context;
			this.baiduMap = baiduMap;

			this.baiduMap.setOnMapClickListener(this);
			this.baiduMap.setOnMarkerClickListener(this);

			// Created once at (0, 0) and invisible; updateMarker later moves it, swaps its icon
			// and shows it.
			final MarkerOptions markerOptions = new MarkerOptions()
					.position(new LatLng(0, 0))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.iv_marker_alert_10))
					.zIndex(1)
					.visible(false);
			marker = (Marker) baiduMap.addOverlay(markerOptions);

			alertInfo = new AlertInfo(context);

			final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.iv_marker_alert_10);
			// The marker bitmap's height becomes the info window's upward offset; the bitmap is
			// recycled at once because only its height is needed.
			offset = bitmap.getHeight();
			bitmap.recycle();
		}

		public void updateMarker(final Terminal entity, final AlertPoint alertPoint) {
			this.entity = entity;
			this.alertPoint = alertPoint;

			final LatLng latLng = alertPoint.getPoint();
			marker.setPosition(latLng);
			marker.setIcon(BitmapDescriptorFactory.fromResource(alertIcon[alertPoint.getCategory()]));
			marker.setVisible(true);
			// Animates to the alert at zoom level 17 before opening its info window.
			final MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, 17.0f);
			baiduMap.animateMapStatus(mapStatusUpdate);
			updateInfoWindow();
		}

		/**
		 * Also called by GeocodeCallback after a lookup finishes; requestLayout and a fresh
		 * fromView snapshot make the new address text appear in the window.
		 */
		public void updateInfoWindow() {
			alertInfo.update(entity, alertPoint);
			alertInfo.requestLayout();
			final InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(alertInfo),
					alertPoint.getPoint(), -offset, this);
			baiduMap.showInfoWindow(infoWindow);
		}

		@Override
		public void onInfoWindowClick() {
			// With no address a tap starts a geocode lookup whose callback refreshes this window;
			// otherwise the tap closes it. Each tap while the address is still empty sends another
			// request.
			if (alertPoint.getAddress().length() == 0) {
				final GeocodeCallback callback = new GeocodeCallback(context, this, alertPoint);
				final GeocodeRequest request = new GeocodeRequest(context);
				request.setLatitude(alertPoint.getLatitude());
				request.setLongitude(alertPoint.getLongitude());
				request.asyncExecute(callback);
			} else {
				baiduMap.hideInfoWindow();
			}
		}

		@Override
		public boolean onMarkerClick(final Marker marker) {
			// Reopens the window from alertInfo's last contents without calling update, and
			// returns true to report the click as handled.
			final InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(alertInfo),
					alertPoint.getPoint(), -offset, this);
			baiduMap.showInfoWindow(infoWindow);
			return true;
		}

		@Override
		public void onMapClick(final LatLng latLng) {
			// A tap anywhere on the map closes the info window; POI taps return false and are left
			// unhandled.
			baiduMap.hideInfoWindow();
		}

		@Override
		public boolean onMapPoiClick(final MapPoi mapPoi) {
			return false;
		}

	}

	/**
	 * The constructor chosen decides which handler is refreshed: exactly one of listHandler and
	 * mapHandler is non-null.
	 */
	private static class GeocodeCallback extends HttpCallback<GeocodeResult> {

		private ListHandler listHandler;
		private MapHandler mapHandler;

		private AlertPoint alertPoint;

		public GeocodeCallback(final Context context, final ListHandler listHandler, final AlertPoint alertPoint) {
			super(context);
			this.listHandler = listHandler;
			this.alertPoint = alertPoint;
		}

		public GeocodeCallback(final Context context, final MapHandler mapHandler, final AlertPoint alertPoint) {
			super(context);
			this.mapHandler = mapHandler;
			this.alertPoint = alertPoint;
		}

		@Override
		public void onCancel() {
			// Marking the point used makes the list show "no address" instead of the lookup
			// prompt, and makes later row taps go to the map rather than start another lookup.
			alertPoint.setUsed(true);
			if (listHandler != null) {
				listHandler.notifyDataSetChanged();
			} else {
				mapHandler.updateInfoWindow();
			}
		}

		@Override
		public void onEnd() {
			super.onEnd();
			// onEnd and onError both route to onCancel; onSuccess only stores the description, and
			// views are redrawn only through onCancel.
			onCancel();
		}

		@Override
		public void onError(final String message) {
			super.onError(message);
			onCancel();
		}

		@Override
		public void onSuccess(final GeocodeResult result) {
			alertPoint.setAddress(result.getAddress().getDescription());
		}

	}

	private final ListHandler.ListCallback listCallback = new ListHandler.ListCallback() {

		@Override
		public void onError(final int res) {
			showLongToast(res);
		}

		@Override
		public void onGeocode(final AlertPoint alertPoint) {
			// A list-started lookup gets a GeocodeCallback holding listHandler, so the list rows
			// are redrawn when it ends.
			final GeocodeCallback callback = new GeocodeCallback(mainApp, listHandler, alertPoint);
			final GeocodeRequest request = new GeocodeRequest(mainApp);
			request.setLatitude(alertPoint.getLatitude());
			request.setLongitude(alertPoint.getLongitude());
			request.asyncExecute(callback);
		}

		@Override
		public void onShow(final Terminal entity, final AlertPoint alertPoint) {
			// Moves the marker first, then shrinks the list away so the map is visible.
			mapHandler.updateMarker(entity, alertPoint);
			listHandler.dismissContents();
		}

	};

	private final InquiryHandler.InquiryCallback inquiryCallback = new InquiryHandler.InquiryCallback() {

		// Reused for every request: it is cleared and then holds exactly one tid, the current
		// terminal's.
		private List<String> tids = new ArrayList<String>();

		@Override
		public void onError(final int res) {
			showLongToast(res);
		}

		@Override
		public void onInquiry(final Set<Integer> type, final long start, final long end) {
			// Nothing is sent before any terminal has arrived. The list is reopened if hidden so
			// the new results are visible.
			if (entity != null) {
				if (!listHandler.isContentsShown()) {
					listHandler.showContents();
				}

				final AlertInquiryRequest request = new AlertInquiryRequest(mainApp);
				final AlertInquiryCallback callback = new AlertInquiryCallback(mainApp, listHandler, inquiryHandler,
						entity);
				tids.clear();
				tids.add(entity.getTid());
				request.setTids(tids);
				request.setFromTime(start);
				request.setToTime(end);
				request.setCategory(type);
				request.asyncExecute(callback);
			}
		}

	};

	/**
	 * Keeps the terminal captured when the request was built, so results are labelled with the
	 * terminal they were asked for even if onUpdate has replaced the fragment's terminal since.
	 */
	private static class AlertInquiryCallback extends HttpCallback<AlertInquiryResult> {

		private ListHandler listHandler;
		private InquiryHandler inquiryHandler;

		private Terminal entity;

		public AlertInquiryCallback(final Context context, final ListHandler listHandler,
				final InquiryHandler inquiryHandler, final Terminal entity) {
			super(context);
			this.listHandler = listHandler;
			this.inquiryHandler = inquiryHandler;
			this.entity = entity;
		}

		@Override
		public void onCancel() {
			// Both cancel and error leave the no-data view showing.
			listHandler.updateEmpty();
		}

		@Override
		public void onError(final String message) {
			super.onError(message);
			onCancel();
		}

		@Override
		public void onSuccess(final AlertInquiryResult result) {
			listHandler.updateData(entity, result);
			// On success the rows are filled and the custom-range panel slides closed.
			inquiryHandler.dismiss();
		}

	}

	/**
	 * Holds the time range as two Calendars plus a type filter, and either queries at once or
	 * opens the panel for a custom range.
	 */
	private static class InquiryHandler {

		@InjectView(id = R.id.alert_inquiry_root)
		private InquiryView rootView;

		@InjectView(id = R.id.alert_start)
		private TextView startView;
		@InjectView(id = R.id.alert_end)
		private TextView endView;

		private Calendar startCalendar;
		private Calendar endCalendar;
		/**
		 * types is what the type dialog edits and starts as the single value -1; inquiry copies it
		 * into inquiryType before handing a set to the callback.
		 */
		private Set<Integer> types;
		private Set<Integer> inquiryType;
		
		/**
		 * Id of the range menu item currently in effect; the constructor sets it to today.
		 */
		private int id;
		
		private InquiryCallback inquiryCallback;
		
		/**
		 * Seconds since the epoch sent with the last inquiry.
		 */
		private long startInquiry;
		private long endInquiry;
		
		public InquiryHandler(final View view, final InquiryCallback callback) {
			Inject.init(this, view);
			// The custom-range panel starts invisible; setTime shows it only for other.
			rootView.setVisibility(View.INVISIBLE);
			
			inquiryCallback = callback;
			
			id = R.id.today;

			// Default range is today, from midnight to the current minute: at 14:37:52 it becomes
			// 00:00:00 to 14:37:00, milliseconds aside.
			endCalendar = Calendar.getInstance();
			endCalendar.set(Calendar.SECOND, 0);

			startCalendar = Calendar.getInstance();
			startCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
			startCalendar.set(Calendar.HOUR_OF_DAY, 0);
			startCalendar.set(Calendar.MINUTE, 0);

			types = new HashSet<Integer>();
			inquiryType = new HashSet<Integer>();
			types.add(-1);
		}
		
		public int getId() {
			return id;
		}
		
		public void setTime(final int id) {
			switch (id) {
				case R.id.today:
				// Unknown ids fall through to the today range.
				default:
					endCalendar = Calendar.getInstance();
					endCalendar.set(Calendar.SECOND, 0);

					startCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
					startCalendar.set(Calendar.HOUR_OF_DAY, 0);
					startCalendar.set(Calendar.MINUTE, 0);
					break;
				case R.id.yesterday:
					// Yesterday: end is set to today at 00:00:00 and start copies it, then end
					// moves back one minute and start one day, giving yesterday 00:00 to 23:59.
					endCalendar = Calendar.getInstance();
					endCalendar.set(Calendar.HOUR_OF_DAY, 0);
					endCalendar.set(Calendar.MINUTE, 0);
					endCalendar.set(Calendar.SECOND, 0);

					startCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
					endCalendar.add(Calendar.MINUTE, -1);
					startCalendar.add(Calendar.DAY_OF_MONTH, -1);
					break;
				case R.id.this_week:
					endCalendar = Calendar.getInstance();
					endCalendar.set(Calendar.SECOND, 0);

					startCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
					startCalendar.set(Calendar.HOUR_OF_DAY, 0);
					startCalendar.set(Calendar.MINUTE, 0);
					startCalendar.set(Calendar.SECOND, 0);
					
					// DAY_OF_WEEK runs Sunday=1 to Saturday=7, so this steps back to Monday:
					// Thursday (5) moves back 3 days and Sunday moves back 6.
					final int week = startCalendar.get(Calendar.DAY_OF_WEEK);
					startCalendar.add(Calendar.DAY_OF_MONTH, -(week == Calendar.SUNDAY ? 6 : week - 2));
					break;
				case R.id.last_week:
					endCalendar = Calendar.getInstance();
					endCalendar.set(Calendar.HOUR_OF_DAY, 0);
					endCalendar.set(Calendar.MINUTE, 0);
					endCalendar.set(Calendar.SECOND, 0);
					
					// Last week: end is moved to this Monday 00:00:00, start goes 7 days before
					// it, and end loses one second, giving Monday 00:00:00 to Sunday 23:59:59.
					final int w = endCalendar.get(Calendar.DAY_OF_WEEK);
					endCalendar.add(Calendar.DAY_OF_MONTH, -(w == Calendar.SUNDAY ? 6 : w - 2));

					startCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
					startCalendar.add(Calendar.DAY_OF_MONTH, -7);
					endCalendar.add(Calendar.SECOND, -1);
					break;
				case R.id.other:
					// Choosing other again keeps the custom range the user already picked; only
					// switching to it from another choice resets it to today.
					if (this.id == R.id.other) {
						break;
					}
					endCalendar = Calendar.getInstance();
					endCalendar.set(Calendar.SECOND, 0);

					startCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
					startCalendar.set(Calendar.HOUR_OF_DAY, 0);
					startCalendar.set(Calendar.MINUTE, 0);
					break;
			}
			this.id = id;
			
			// Every range change resets the type filter to {-1}.
			types.clear();
			types.add(-1);
			// Other shows the panel with the current range filled in and waits for the inquiry
			// button; every other choice hides the panel and queries at once.
			if (this.id == R.id.other) {
				rootView.setVisibility(View.VISIBLE);
				startView.setText(TimeFormatter.formatYMDHM(startCalendar));
				endView.setText(TimeFormatter.formatYMDHM(endCalendar));
				rootView.show();
			} else {
				rootView.setVisibility(View.INVISIBLE);
				inquiry();
			}
		}

		public void inquiry() {
			// Integer division by 1000 drops the milliseconds, so the request carries whole
			// seconds.
			startInquiry = startCalendar.getTimeInMillis() / 1000;
			endInquiry = endCalendar.getTimeInMillis() / 1000;
			inquiryType.clear();
			inquiryType.addAll(types);
			inquiryCallback.onInquiry(inquiryType, startInquiry, endInquiry);
		}
		
		@InjectClick(id = R.id.alert_inquiry)
		public void actionInquiry(final View v) {
			inquiry();
		}

		@InjectClick(id = R.id.alert_start)
		public void actionStart(final View v) {
			final TimePickerDialog dialog = new TimePickerDialog.Builder(v.getContext())
					.setMillis(startCalendar.getTimeInMillis())
					.setListener(new TimePickerDialog.OnClickListener() {

						@Override
						public void onClick(final Dialog dialog, final long time) {
							// A start after the end is refused with a toast. A start more than a
							// week before the end pulls the end to start plus one week: a 200-hour
							// span becomes 168 hours.
							if (time > endCalendar.getTimeInMillis()) {
								inquiryCallback.onError(R.string.trace_toast_timestart_less_timeend);
							} else {
								startCalendar.setTimeInMillis(time);
								startView.setText(TimeFormatter.formatYMDHM(startCalendar));
								if (endCalendar.getTimeInMillis() - time > DateUtils.WEEK_IN_MILLIS) {
									inquiryCallback.onError(R.string.trace_toast_time_is_out_of_range);
									endCalendar.setTimeInMillis(time + DateUtils.WEEK_IN_MILLIS);
									endView.setText(TimeFormatter.formatYMDHM(endCalendar));
								}
							}
						}

					}).build();
			dialog.show();
		}

		@InjectClick(id = R.id.alert_end)
		public void actionEnd(final View v) {
			final TimePickerDialog dialog = new TimePickerDialog.Builder(v.getContext())
					.setMillis(endCalendar.getTimeInMillis())
					.setListener(new TimePickerDialog.OnClickListener() {

						@Override
						public void onClick(final Dialog dialog, final long time) {
							// Mirror of actionStart: an end before the start is refused, and a
							// span over one week pulls the start to end minus one week.
							if (time < startCalendar.getTimeInMillis()) {
								inquiryCallback.onError(R.string.trace_toast_timeend_greater_timestart);
							} else {
								endCalendar.setTimeInMillis(time);
								endView.setText(TimeFormatter.formatYMDHM(endCalendar));
								if (time - startCalendar.getTimeInMillis() > DateUtils.WEEK_IN_MILLIS) {
									inquiryCallback.onError(R.string.trace_toast_time_is_out_of_range);
									startCalendar.setTimeInMillis(time - DateUtils.WEEK_IN_MILLIS);
									startView.setText(TimeFormatter.formatYMDHM(startCalendar));
								}
							}
						}

					}).build();
			dialog.show();
		}

		@InjectClick(id = R.id.alert_type)
		public void actionType(final View v) {
			final Resources res = v.getContext().getResources();
			// Keys and values come from two parallel resource arrays, and the current types set is
			// shown as the preselection.
			final MultiListDialog dialog = new MultiListDialog.Builder(v.getContext())
					.setKeys(res.getIntArray(R.array.alert_type_key))
					.setValues(res.getStringArray(R.array.alert_type_value))
					.setSelected(types)
					.setListener(typeListener).build();
			dialog.show();
		}

		private final MultiListDialog.OnClickListener typeListener = new MultiListDialog.OnClickListener() {

			@Override
			public void onClick(final Dialog dialog, final Set<Integer> type) {
				// An empty selection is refused with a toast and the previous filter is kept.
				if (type.size() == 0) {
					inquiryCallback.onError(R.string.alert_toast_type_nodata);
				} else {
					types.clear();
					types.addAll(type);
				}
			}

		};

		public void dismiss() {
			rootView.dismiss();
		}
		
		private interface InquiryCallback {
			
			void onError(int res);
			void onInquiry(Set<Integer> type, long start, long end);
			
		}

	}

	/**
	 * Slide-out panel made by scrolling its own content: scrollY 0 is open, and scrollY equal to
	 * contentsView's measured height is closed.
	 */
	public static class InquiryView extends LinearLayout {

		@InjectView(id = R.id.alert_inquiry_contents)
		private View contentsView;
		@InjectView(id = R.id.alert_inquiry_ctrl)
		private ImageView ctrlView;

		private Scroller scroller;

		public InquiryView(final Context context, final AttributeSet attrs) {
			super(context, attrs);
			scroller = new Scroller(context);
		}

		public InquiryView(final Context context) {
			this(context, null);
		}

		@Override
		protected void onFinishInflate() {
			super.onFinishInflate();
			// Binding runs after the children are inflated, so the InjectView ids can be found
			// inside this view.
			Inject.init(this, this);
		}

		@InjectClick(id = R.id.alert_inquiry_ctrl)
		public void actionCtrl(final View v) {
			// Toggles: fully open closes it, and any other position opens it.
			if (getScrollY() == 0) {
				dismiss();
			} else {
				show();
			}
		}

		@Override
		protected void onScrollChanged(final int l, final int t, final int ol, final int ot) {
			// The arrow icon changes only at the two ends of travel; positions in between keep the
			// previous icon.
			if (t == 0) {
				ctrlView.setImageResource(R.drawable.inquiry_up);
			} else if (t == contentsView.getMeasuredHeight()) {
				ctrlView.setImageResource(R.drawable.inquiry_down);
			}
		}

		@Override
		public void computeScroll() {
			// Advances the Scroller animation one step and schedules another frame until it
			// finishes.
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
				postInvalidate();
			}
		}

		public void show() {
			final int top = getScrollY();
			// The duration in ms equals the distance in pixels: from scrollY 300 it scrolls back
			// to 0 over 300 ms.
			scroller.startScroll(0, top, 0, -top, top);
			postInvalidate();
		}

		public void dismiss() {
			final int top = getScrollY();
			// Scrolls the remaining distance to the closed position: height 300 at scrollY 100
			// moves 200 px over 200 ms, and when already closed the offset is 0.
			final int offset = contentsView.getMeasuredHeight() - top;
			scroller.startScroll(0, top, 0, offset, offset);
			postInvalidate();
		}

	}

	/**
	 * Adapter for the alert rows that also switches the content panel and the no-data view.
	 */
	private static class ListHandler extends BaseAdapter {

		@InjectView(id = R.id.alert_contents)
		private View contentsView;
		@InjectView(id = R.id.alert_nodata)
		private View nodataView;
		@InjectView(id = R.id.alert_listview)
		private ListView listView;

		private LayoutInflater layoutInflater;
		private ListCallback listCallback;

		private Terminal entity;
		private List<AlertPoint> alertPoints;
		private String[] alertType;

		/**
		 * Shares its category index with alertType, so both must cover every category that can
		 * arrive.
		 */
		private int[] alertIcon = {0, 1, R.drawable.iv_alert_2, R.drawable.iv_alert_3, 4, R.drawable.iv_alert_5, 6, 7,
				R.drawable.iv_alert_8,
				R.drawable.iv_alert_9,
				R.drawable.iv_alert_10,
				R.drawable.iv_alert_11};

		public ListHandler(final Context context, final View view, final ListCallback callback) {
			alertPoints = new ArrayList<AlertPoint>();
			Inject.init(this, view);
			listView.setAdapter(this);
			layoutInflater = LayoutInflater.from(context);
			listCallback = callback;
			final Resources res = context.getResources();
			alertType = res.getStringArray(R.array.alert_type);
		}

		/**
		 * Only switches views; alertPoints keeps its previous contents.
		 */
		public void updateEmpty() {
			nodataView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}

		public void updateData(final Terminal entity, final AlertInquiryResult result) {
			this.entity = entity;
			alertPoints.clear();
			// Reads only the first entry of the result, matching the single tid that
			// inquiryCallback sends; an empty res list would throw here.
			alertPoints.addAll(result.getRes().get(0).getAlertPoints());
			if (alertPoints.size() == 0) {
				updateEmpty();
			} else {
				nodataView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				notifyDataSetChanged();
			}
		}

		public void dismissContents() {
			// Shrinks toward the centre over 500 ms and sets the panel to GONE right after
			// starting the animation.
			final ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setInterpolator(new AccelerateInterpolator());
			scaleAnimation.setDuration(500);
			contentsView.startAnimation(scaleAnimation);
			contentsView.setVisibility(View.GONE);
		}

		public boolean isContentsShown() {
			return contentsView.getVisibility() == View.VISIBLE;
		}

		public void showContents() {
			// Rows are refreshed before the panel grows back from the centre, so geocode results
			// that arrived while it was hidden show up.
			notifyDataSetChanged();
			final ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setInterpolator(new DecelerateInterpolator());
			scaleAnimation.setDuration(500);
			contentsView.startAnimation(scaleAnimation);
			contentsView.setVisibility(View.VISIBLE);
		}

		@InjectClick(id = R.id.alert_back)
		public void actionBack(final View v) {
			if (!isContentsShown()) {
				showContents();
			}
		}

		@InjectItemClick(id = R.id.alert_listview)
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			final AlertPoint alertPoint = alertPoints.get(position);
			// Points without a usable location only toast. An empty address that was never looked
			// up starts a geocode; otherwise, whether an address exists or a lookup has already
			// ended, the point goes to the map.
			if (alertPoint.isAvailablePoint()) {
				if (alertPoint.getAddress().length() == 0) {
					if (alertPoint.isUsed()) {
						listCallback.onShow(entity, alertPoint);
					} else {
						listCallback.onGeocode(alertPoint);
					}
				} else {
					listCallback.onShow(entity, alertPoint);
				}
			} else {
				listCallback.onError(R.string.alert_no_available_address);
			}
		}

		@Override
		public int getCount() {
			return alertPoints.size();
		}

		@Override
		public Object getItem(final int position) {
			// Unused by the click handling, which indexes alertPoints by position directly.
			return null;
		}

		@Override
		public long getItemId(final int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.alert_view_item, parent, false);
			}
			final AlertPoint alertPoint = alertPoints.get(position);
			final ImageView iconView = (ImageView) convertView.findViewById(R.id.item_icon);
			iconView.setImageResource(alertIcon[alertPoint.getCategory()]);
			final TextView nameView = (TextView) convertView.findViewById(R.id.item_name);
			nameView.setText(alertType[alertPoint.getCategory()]);
			final TextView addressView = (TextView) convertView.findViewById(R.id.item_address);
			// The address text follows the same cases as onItemClick: a real address, a prompt to
			// look one up, "no address" after a lookup ended, or no usable location.
			if (alertPoint.getAddress().length() == 0) {
				if (alertPoint.isAvailablePoint()) {
					if (alertPoint.isUsed()) {
						addressView.setText(R.string.alert_no_address);
					} else {
						addressView.setText(R.string.alert_no_address_get);
					}
				} else {
					addressView.setText(R.string.alert_no_available_address);
				}
			} else {
				addressView.setText(alertPoint.getAddress());
			}
			final TextView timeView = (TextView) convertView.findViewById(R.id.item_time);
			timeView.setText(TimeFormatter.formatYMDHMS(alertPoint.getLocateTime()));
			return convertView;
		}
		
		/**
		 * Implemented by the fragment's listCallback to toast, start a geocode, or show a point on
		 * the map.
		 */
		private interface ListCallback {

			void onError(int res);

			void onGeocode(AlertPoint alertPoint);

			void onShow(Terminal entity, AlertPoint alertPoint);

		}

	}

}
