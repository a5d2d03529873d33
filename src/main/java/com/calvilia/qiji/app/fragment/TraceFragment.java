/*
 * Shows a terminal's recorded track on the map for a chosen time range and lets the user step or
 * auto-play a cursor along it. InquiryHandler turns a preset or a custom range into start and end
 * seconds and passes them back here; this class then clears the map, hides the playback bar and
 * sends a trace request for the current terminal. The result goes to MapHandler, which draws the
 * markers and two polylines and reports through MapCallback how many points arrived, so the
 * fragment can show or hide CtrlHandler's bar. CtrlHandler's buttons and timer move MapHandler's
 * index, the cursor shared by the marker, the split of the route line and the info window. The
 * three handlers are built in onActivityCreated, and every later callback assumes they exist.
 */
package com.calvilia.qiji.app.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.calvilia.inject.Inject;
import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.R;
import com.calvilia.qiji.cache.entity.Terminal;
import com.calvilia.qiji.dialog.TimePickerDialog;
import com.calvilia.qiji.net.HttpCallback;
import com.calvilia.qiji.net.request.GeocodeRequest;
import com.calvilia.qiji.net.request.TraceInquiryRequest;
import com.calvilia.qiji.net.result.GeocodeResult;
import com.calvilia.qiji.net.result.TraceInquiryResult;
import com.calvilia.qiji.utils.DegreeUtils;
import com.calvilia.qiji.utils.TimeFormatter;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 历史轨迹页面.
 */
@InjectContentView(layout = R.layout.trace_view)
public class TraceFragment extends MapFragment implements
        BaiduMap.OnMapClickListener, BaiduMap.OnMarkerClickListener, BaiduMap.OnMapStatusChangeListener {

    /**
     * Playback bar controller; created in onActivityCreated and hidden until a result with two or
     * more points arrives.
     */
    private CtrlHandler ctrlHandler;

    private InquiryHandler inquiryHandler;

    private MapHandler mapHandler;

    /**
     * Terminal whose track is shown; stays null until the first onUpdate, and inquiries are
     * skipped while it is null.
     */
    private Terminal entity;

    //控制时间的控制
    private static class TimeDialog extends Dialog {

        /**
         * Wraps MyViewGroup in a full-screen dialog; id is the view id of the current range
         * preset, which gets marked as selected.
         */
        public TimeDialog(Context context, int id, TimeCallback timeCallback) {
            super(context, R.style.MyDialogGuid);

            // The group receives the dialog itself so that any option click or touch on the dimmed
            // area can dismiss it.
            MyViewGroup rootView = new MyViewGroup(context, id, timeCallback, this);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            rootView.setLayoutParams(params);
            setContentView(rootView);
        }

        /**
         * Receives the view id of the chosen option; that id is what InquiryHandler.setTime
         * switches on.
         */
        private interface TimeCallback {

            void onChange(int id);

        }

        /**
         * Full-size group that dims the whole dialog area and hosts the options panel under the
         * title bar.
         */
        private static class MyViewGroup extends RelativeLayout {

            private Dialog dialog;

            private TimeCallback timeCallback;

            public MyViewGroup(Context context, int id, TimeCallback timeCallback, Dialog dialog) {
                super(context);

                this.timeCallback = timeCallback;
                this.dialog = dialog;

                // Inflated with attachToRoot false so the panel can be added below with its own
                // layout params.
                View rootView = LayoutInflater.from(context).inflate(R.layout.trace_view_time,
                        this, false);
                Inject.init(this, rootView);
                // id must name a view inside trace_view_time, otherwise findViewById yields
                // nothing to select.
                rootView.findViewById(id).setSelected(true);

                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                params.addRule(CENTER_HORIZONTAL);
                params.addRule(ALIGN_PARENT_TOP);
                // Top margin of head_height puts the panel just below the title bar.
                params.setMargins(0, context.getResources().getDimensionPixelOffset(R.dimen.head_height), 0, 0);

                // Scales from 0 to 1 on both axes, pivoting on the horizontal centre of the top
                // edge, so over 150 ms the panel grows down from the title.
                ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
                animation.setDuration(150);
                rootView.startAnimation(animation);

                addView(rootView, params);
            }

            /**
             * Each option passes its own view id to the callback and then closes the dialog.
             */
            @InjectClick(id = R.id.today)
            public void actionToday(View view) {
                timeCallback.onChange(view.getId());
                dialog.dismiss();
            }

            @InjectClick(id = R.id.yesterday)
            public void actionYesterday(View view) {
                timeCallback.onChange(view.getId());
                dialog.dismiss();
            }

            @InjectClick(id = R.id.this_week)
            public void actionThisWeek(View view) {
                timeCallback.onChange(view.getId());
                dialog.dismiss();
            }

            @InjectClick(id = R.id.other)
            public void actionOtherTime(View view) {
                timeCallback.onChange(view.getId());
                dialog.dismiss();
            }

            @InjectClick(id = R.id.last_hour)
            public void actionLastHour(View view) {
                timeCallback.onChange(view.getId());
                dialog.dismiss();
            }

            /**
             * A touch that reaches the group itself, rather than an option, closes the dialog.
             */
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouchEvent(MotionEvent event) {
                dialog.dismiss();
                return super.onTouchEvent(event);
            }

            @Override
            protected void dispatchDraw(Canvas canvas) {
                // 0x80000000 is black at half alpha; it is drawn before the children, so the panel
                // stays undimmed.
                canvas.drawColor(0x80000000);
                super.dispatchDraw(canvas);
            }

        }
    }

    /**
     * Title tap opens the range dialog with the current preset highlighted.
     */
    private final View.OnClickListener titleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            new TimeDialog(mainApp, inquiryHandler.getId(), timeCallback).show();
        }
    };

    /**
     * setTime runs first; it recomputes the range and, for every preset except the custom one,
     * sends the inquiry. The title then follows the choice.
     */
    private final TimeDialog.TimeCallback timeCallback = new TimeDialog.TimeCallback() {

        @Override
        public void onChange(int id) {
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

            // A custom range sends no query at once, so the old track and the playback bar are
            // cleared until the user presses the inquiry button.
            case R.id.other:
                mapHandler.clean();
                ctrlHandler.dismiss();
                setTitle(R.string.time_other_time);
                break;

            case R.id.last_hour:
                setTitle(R.string.time_last_hour);
                break;

            default:
                break;
            }
        }
    };

    private final InquiryHandler.InquiryCallback inquiryCallback = new InquiryHandler.InquiryCallback() {

        @Override
        public void onError(int id) {
            showLongToast(id);
        }

        @Override
        public void onInquiry(long start, long end) {
            // Without a terminal nothing is sent and the map is left as it is.
            if (entity != null) {
                // The overlays are removed and playback stopped before the request, so the timer
                // cannot step through old lists while the answer is pending.
                mapHandler.clean();
                ctrlHandler.dismiss();

                TraceInquiryRequest request = new TraceInquiryRequest(mainApp);
                // The callback keeps the terminal captured now, so the drawn track is labeled with
                // the terminal that was asked for.
                TraceInquiryCallback callback = new TraceInquiryCallback(mainApp, mapHandler, entity);
                request.setTid(entity.getTid());
                request.setStartTime(start);
                request.setEndTime(end);
                request.asyncExecute(callback);
            }
        }
    };

    /**
     * Holds only the map handler and the terminal; on success it hands the whole result to
     * MapHandler.updateData.
     */
    private static class TraceInquiryCallback extends HttpCallback<TraceInquiryResult> {

        private MapHandler mapHandler;

        private Terminal entity;

        public TraceInquiryCallback(Context context, MapHandler mapHandler, Terminal entity) {
            super(context);
            this.mapHandler = mapHandler;
            this.entity = entity;
        }

        @Override
        public void onSuccess(TraceInquiryResult result) {
            mapHandler.updateData(result, entity);
        }
    }

    private final CtrlHandler.CtrlCallback ctrlCallback = new CtrlHandler.CtrlCallback() {

        @Override
        public void onPre() {
            // pre returns false when the cursor was already at the first point; the cursor is
            // still clamped to 0 and redrawn.
            if (!mapHandler.pre()) {
                showLongToast(R.string.trace_toast_start);
            }
        }

        // isStart is true only when the play button starts playback; timer ticks and the next
        // button pass false.
        @Override
        public void onNext(boolean isStart) {
            // At the last point: a fresh start rewinds to the first point so playback replays; a
            // paused next tap only shows a toast; a running timer reaches the end, so playback
            // stops and the finish toast shows.
            if (!mapHandler.next()) {
                if (isStart) {
                    mapHandler.stop();
                } else if (ctrlHandler.isCancel()) {
                    showLongToast(R.string.trace_toast_end);
                } else {
                    ctrlHandler.stop();
                    showLongToast(R.string.trace_toast_finish);
                }
            }
        }

    };

    /**
     * Despite the method name, the codes also report success cases; POINTS is what makes the
     * playback bar visible.
     */
    private final MapHandler.MapCallback mapCallback = new MapHandler.MapCallback() {

        @Override
        public void onError(int id) {
            switch (id) {
            // Sent when an address lookup begins, so playback pauses while the info window waits
            // for the address.
            case GEOCODE:
                ctrlHandler.stop();
                break;

            case NO_TRACE:
                ctrlHandler.dismiss();
                showLongToast(R.string.trace_toast_no_trace);
                break;

            case ONE_POINT:
                ctrlHandler.dismiss();
                break;

            case POINTS:
                ctrlHandler.show();
                break;
            }
        }
    };

    /**
     * The initial title matches InquiryHandler's default preset (today).
     */
    @Override
    public void onActivityCreated(Bundle saves) {
        super.onActivityCreated(saves);

        setTitle(R.string.time_today);
        setOnTitleClickListener(titleClickListener);

        View rootView = getView();

        inquiryHandler = new InquiryHandler(rootView, inquiryCallback);

        ctrlHandler = new CtrlHandler(rootView, ctrlCallback);
        // The bar stays hidden until MapHandler reports several points.
        ctrlHandler.dismiss();

        // Turns off the my-location layer so only the track is shown.
        if (baiduMap.isMyLocationEnabled()) {
            baiduMap.setMyLocationEnabled(false);
        }

        // MapHandler's constructor registers itself as the map's click and marker listener.
        mapHandler = new MapHandler(mainApp, baiduMap, mapCallback, getView());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the timer so no playback ticks run while the page is paused.
        ctrlHandler.stop();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page start and end are paired by the simple class name here and in onPause.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    /**
     * Queries again only when the terminal id differs from the one shown, or on the first call;
     * with the same id only the entity reference is replaced.
     */
    @Override
    public void onUpdate(Terminal entity) {
        boolean update = this.entity == null ? true : !this.entity.getTid().equals(
                entity.getTid());
        this.entity = entity;
        if (update) {
            // Under a custom range the map is cleared and the user must press the inquiry button
            // again; the other presets query at once.
            if (inquiryHandler.getId() == R.id.other) {
                mapHandler.clean();
                ctrlHandler.dismiss();
            } else {
                inquiryHandler.inquiry();
            }
        }
    }

    @Override
    public void onDestroy() {

        // Removes pending timer callbacks before the fragment goes away.
        ctrlHandler.stop();

        super.onDestroy();
    }

    /**
     * These fragment-level listener methods do nothing here; map clicks and marker taps are
     * handled by MapHandler.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    /**
     * Owns every overlay of the current track together with the cursor index that playback, map
     * taps and marker taps move.
     */
    private static class MapHandler implements BaiduMap.OnMapClickListener,
            BaiduMap.OnMarkerClickListener {

        /**
         * Codes passed to onError; NO_TRACE, ONE_POINT and POINTS report the size of a result, and
         * GEOCODE marks the start of an address lookup.
         */
        private interface MapCallback {

            void onError(int id);

            int NO_TRACE = 1;

            int ONE_POINT = 2;

            int POINTS = 3;

            int GEOCODE = 4;

        }

        /**
         * Indexed by entity.getTerminalIcon(); an index outside the array throws, and update()
         * falls back to iv_marker_man.
         */
        private final int[] markerIcon = {
                0,
                R.drawable.iv_marker_female_sel,
                R.drawable.iv_marker_man_sel,
                R.drawable.iv_marker_electrombile_sel,
                R.drawable.iv_marker_motorcycle_sel,
        };

        /**
         * Indexed directly by each alert point's getCategory(); only the slots holding R.drawable
         * ids name marker images.
         */
        private final int[] alertIcon = {
                0,
                1,
                R.drawable.iv_marker_alert_2,
                R.drawable.iv_marker_alert_3,
                4,
                R.drawable.iv_marker_alert_5,
                6,
                7,
                R.drawable.iv_marker_alert_8,
                R.drawable.iv_marker_alert_9,
                R.drawable.iv_marker_alert_10,
                R.drawable.iv_marker_alert_11,
        };

        private final BaiduMap baiduMap;
        private LatLngBounds bounds;
        private InfoHandler infoHandler;
        private final MapCallback mapCallback;
        /**
         * Movable cursor marker; it is created only when a result has two or more points.
         */
        private Marker marker;
        /**
         * Route vertices; update() slices them by the same index it uses for tracePoints.
         */
        private List<LatLng> lines;
        private List<TraceInquiryResult.TracePoint> tracePoints;
        private List<TraceInquiryResult.StopPoint> stopPoints;
        private List<TraceInquiryResult.TracePoint> alertPoints;

        private TraceInfo traceInfo;
        private StopInfo stopInfo;

        /**
         * Cursor position in tracePoints; -1 means none, which is the state after clean().
         */
        private int index = -1;

        /**
         * startLine draws the part already traveled and endLine the part remaining; the two meet
         * at the cursor.
         */
        private Polyline startLine;
        private Polyline endLine;

        private Terminal entity;
        private View view;

        /**
         * Whether moving the cursor also opens its info window; clean() and a tap on the cursor
         * set it, a map tap away from the route clears it.
         */
        private boolean isShowInfoWindow;

        /**
         * Routes InfoHandler's results back into drawing: reopen the window with the new address,
         * close it, or report a lookup start.
         */
        private final InfoCallback infoCallback = new InfoCallback() {

            @Override
            public void onFinish(TraceInquiryResult.TracePoint point, boolean isAlert) {
                showTraceInfo(point, isAlert);
            }

            @Override
            public void onFinish(TraceInquiryResult.StopPoint point) {
                showStopInfo(point);
            }

            // Called when the address is already known, so a tap on the window simply closes it.
            @Override
            public void onFinish() {
                baiduMap.hideInfoWindow();
            }

            @Override
            public void onStart() {
                mapCallback.onError(MapCallback.GEOCODE);
            }
        };

        private final Context context;

        public MapHandler(Context context, BaiduMap baiduMap, MapCallback mapCallback, View view) {
            super();
            this.context = context;
            this.baiduMap = baiduMap;
            this.mapCallback = mapCallback;

            this.baiduMap.setOnMapClickListener(this);
            this.baiduMap.setOnMarkerClickListener(this);

            this.view = view;

            // These two views are reused for every info window and rendered into bitmaps each time
            // one is shown.
            traceInfo = new TraceInfo(context);
            stopInfo = new StopInfo(context);
            infoHandler = new InfoHandler(context, infoCallback);
        }

        /**
         * Removes every overlay, including the cursor and both lines; those fields keep the
         * removed objects until updateData creates new ones.
         */
        public void clean() {
            index = -1;
            baiduMap.clear();
            isShowInfoWindow = true;
        }

        /**
         * Rewinds the cursor to the first point and redraws.
         */
        public void stop() {
            index = 0;
            update();
        }

        /**
         * Example: at index 0 it drops to -1, is clamped back to 0, redraws and returns false; at
         * index 3 it moves to 2 and returns true.
         */
        public boolean pre() {
            boolean result = false;
            index--;
            if (index < 0) {
                index = 0;
                update();
            } else {
                update();
                result = true;
            }
            return result;
        }

        /**
         * Example: with 5 points, index 4 returns false and nothing moves; index 2 becomes 3 and
         * returns true.
         */
        public boolean next() {
            boolean result;
            if (index >= tracePoints.size() - 1) {
                result = false;
            } else {
                index++;
                update();
                result = true;
            }
            return result;
        }

        /**
         * Splits the route at index. Example with 5 vertices and index 2: startLine gets vertices
         * 0 to 2 and endLine vertices 2 to 4. At index 0 startLine is hidden, and at the last
         * index endLine is hidden.
         */
        private void update() {
            if (index < 1) {
                startLine.setVisible(false);
            } else {
                startLine.setVisible(true);
                startLine.setPoints(lines.subList(0, index + 1));
            }

            if (index >= lines.size() - 1) {
                endLine.setVisible(false);
            } else {
                endLine.setVisible(true);
                endLine.setPoints(lines.subList(index, lines.size()));
            }

            // Guards the list access below; index -1 simply hides the cursor.
            if (index < 0 || index >= tracePoints.size()) {
                marker.setVisible(false);
                return;
            }
            TraceInquiryResult.TracePoint point = tracePoints.get(index);
            // Any failure picking the terminal's icon falls back to a fixed marker image.
            try {
                marker.setIcon(BitmapDescriptorFactory.fromResource(markerIcon[entity.getTerminalIcon()]));
            } catch (Exception e) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.iv_marker_man));
            }
            // The "T,index" title lets onMarkerClick map the cursor back to its trace point.
            marker.setTitle("T," + index);
            marker.setVisible(true);
            marker.setPosition(point.getPoint());
            // Opens the window for the new point by going through the same path as a tap on the
            // cursor.
            if (isShowInfoWindow) {
                onMarkerClick(marker);
            }

            // The map pans only when the new point lies off screen, so stepping within the view
            // keeps the camera still.
            Point pt = baiduMap.getProjection().toScreenLocation(
                    new LatLng(point.getLatitude(), point.getLongitude()));
            if (isPointInVisible(pt)) {
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(
                        point.getLatitude(), point.getLongitude()));
                baiduMap.animateMapStatus(mapStatusUpdate);
            }
        }

        /**
         * Returns true when the point lies outside the view's measured bounds; with a 1080 px wide
         * view, x = 1100 gives true.
         */
        private boolean isPointInVisible(Point pt) {
            return pt.x < 0 || pt.x > view.getMeasuredWidth() || pt.y < 0
                    || pt.y > view.getMeasuredHeight();
        }

        /**
         * The lists are stored before branching, so taps and stepping later read the lists of the
         * latest result.
         */
        public void updateData(TraceInquiryResult result, Terminal entity) {
            tracePoints = result.getTracePoints();
            stopPoints = result.getStopPoints();
            alertPoints = result.getAlertPoints();
            bounds = result.getBounds();
            lines = result.getLines();
            this.entity = entity;

            TraceInquiryResult.TracePoint point;
            MarkerOptions markerOptions;

            // With no points, only the callback fires and no overlay is created.
            if (tracePoints.size() == 0) {
                mapCallback.onError(MapCallback.NO_TRACE);
            } else if (tracePoints.size() == 1) {
                mapCallback.onError(MapCallback.ONE_POINT);

                point = tracePoints.get(0);
                LatLng latLng = point.getPoint();

                markerOptions = new MarkerOptions().position(latLng).title("T," + 0)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.iv_marker_end));
                baiduMap.addOverlay(markerOptions);

                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, 17);

                baiduMap.animateMapStatus(mapStatusUpdate);
            } else {
                mapCallback.onError(MapCallback.POINTS);

                point = tracePoints.get(0);
                // Start and end markers take the two highest z-indexes, so they draw over the
                // cursor and over stop and alert markers.
                markerOptions = new MarkerOptions().position(point.getPoint()).zIndex(Integer.MAX_VALUE - 1)
                        .title("T," + 0)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.iv_marker_start));
                baiduMap.addOverlay(markerOptions);

                point = tracePoints.get(tracePoints.size() - 1);
                markerOptions = new MarkerOptions().position(point.getPoint())
                        .zIndex(Integer.MAX_VALUE).title("T," + (tracePoints.size() - 1))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.iv_marker_end));
                baiduMap.addOverlay(markerOptions);

                // The cursor is created hidden at (0,0), anchored at its centre with z-index 2;
                // update() moves it and shows it.
                markerOptions = new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(0, 0)).zIndex(2)
                        .visible(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.iv_marker_female));
                marker = (Marker) baiduMap.addOverlay(markerOptions);

                // Counts up from 3 across the stop markers and then the alert markers, so each new
                // marker draws over the previous one.
                int zIndex = 3;

                int i = 0;
                for (TraceInquiryResult.StopPoint stopPoint : stopPoints) {
                    // "S,i" titles are positions in stopPoints, read back by onMarkerClick.
                    markerOptions = new MarkerOptions().position(stopPoint.getPoint()).zIndex(zIndex++)
                            .title("S," + i++).icon(BitmapDescriptorFactory.fromResource(R.drawable.iv_marker_stop));
                    baiduMap.addOverlay(markerOptions);
                }

                i = 0;
                for (TraceInquiryResult.TracePoint alertPoint : alertPoints) {
                    markerOptions = new MarkerOptions().position(alertPoint.getPoint()).zIndex(zIndex++)
                            .title("A," + i++)
                            .icon(BitmapDescriptorFactory.fromResource(alertIcon[alertPoint.getCategory()]));
                    baiduMap.addOverlay(markerOptions);
                }

                // Two dummy vertices give the hidden startLine a valid shape until update() sets
                // its real points.
                List<LatLng> line = new ArrayList<LatLng>();
                line.add(new LatLng(0, 0));
                line.add(new LatLng(0, 0));

                // 5 dp converted to pixels and rounded; at density 3 this is 15.5, truncated to
                // 15.
                int width = (int) (5 * context.getResources().getDisplayMetrics().density + 0.5);

                // Both lines use alpha 0x99; startLine is at z-index 0 and endLine at 1.
                PolylineOptions polylineOptions = new PolylineOptions().color(0x99F10A52).points(line)
                        .zIndex(0).width(width).visible(false);
                startLine = (Polyline) baiduMap.addOverlay(polylineOptions);

                // endLine starts out covering the whole route.
                polylineOptions = new PolylineOptions().color(0x9900A0E9).width(width).points(lines).zIndex(1);
                endLine = (Polyline) baiduMap.addOverlay(polylineOptions);

                // Fits the camera to the bounds that came with the result.
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(bounds);
                baiduMap.animateMapStatus(mapStatusUpdate);
            }
        }

        /**
         * Snaps a tap to the nearest interior vertex, leaving out the first and last, using the
         * sum of latitude and longitude differences, then accepts it only within 40 screen pixels.
         * With 5 vertices only 1, 2 and 3 are checked.
         */
        @Override
        public void onMapClick(LatLng latLng) {
            if (lines == null || lines.size() < 3) {
                return;
            }

            double min = Double.MAX_VALUE;
            int count = lines.size() - 1;
            int position = 0;

            for (int i = 1; i < count; i++) {
                LatLng newLatLng = lines.get(i);
                double length = Math.abs(newLatLng.latitude - latLng.latitude)
                        + Math.abs(newLatLng.longitude - latLng.longitude);
                if (length < min) {
                    min = length;
                    position = i;
                }
            }

            LatLng newLatLng = lines.get(position);

            Point tapPoint = baiduMap.getProjection().toScreenLocation(latLng);
            Point nearestPoint = baiduMap.getProjection().toScreenLocation(newLatLng);

            // Pixel distance; a tap 30 px right and 20 px below the vertex gives about 36, so the
            // cursor jumps there.
            if (Math.sqrt(Math.pow(tapPoint.x - nearestPoint.x, 2) + Math.pow(tapPoint.y - nearestPoint.y, 2)) < 40) {
                index = position;
                update();
            } else {
                // A tap away from the route closes the window and stops windows opening
                // automatically while stepping.
                isShowInfoWindow = false;
                baiduMap.hideInfoWindow();
            }
        }

        @Override
        public boolean onMapPoiClick(MapPoi mapPoi) {
            return false;
        }

        /**
         * Reads the title prefix and position; start and end markers carry "T,0" and "T,n-1", so
         * they open the first and last trace points. The local index shadows the field, so a
         * marker tap does not move the cursor.
         */
        @Override
        public boolean onMarkerClick(Marker marker) {

            String[] title = marker.getTitle().split(",");
            int index = Integer.parseInt(title[1]);

            TraceInquiryResult.TracePoint tracePoint;
            TraceInquiryResult.StopPoint stopPoint;
            if (title[0].equals("S")) {
                stopPoint = stopPoints.get(index);
                showStopInfo(stopPoint);
            } else if (title[0].equals("A")) {
                tracePoint = alertPoints.get(index);
                showTraceInfo(tracePoint, true);
            } else {
                tracePoint = tracePoints.get(index);
                showTraceInfo(tracePoint, false);
            }

            // Only a tap on the cursor itself turns automatic windows back on.
            if (marker == this.marker) {
                isShowInfoWindow = true;
            }

            return true;
        }

        /**
         * The window is lifted by the icon height: the full height for start, end and alert icons,
         * half for the centre-anchored cursor. indexOf compares with equals; a point absent from
         * tracePoints gives -1, and the counter then reads 0/n.
         */
        private void showTraceInfo(TraceInquiryResult.TracePoint point, boolean isAlert) {
            int index = tracePoints.indexOf(point);
            int height;
            if (isAlert || index == 0 || index == tracePoints.size() - 1) {
                // The image is decoded only to read its height and is released right away.
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.iv_marker_start);
                height = bm.getHeight();
                bm.recycle();
            } else {
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.iv_marker_electrombile_sel);
                height = bm.getHeight() / 2;
                bm.recycle();
            }
            // The view is filled and relaid out before fromView renders it into a bitmap.
            traceInfo.update(entity, point, index, tracePoints.size());
            traceInfo.requestLayout();
            infoHandler.setTracePoint(point, isAlert);
            InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(traceInfo),
                    point.getPoint(), -height, infoHandler);
            baiduMap.showInfoWindow(mInfoWindow);
        }

        /**
         * Same layout as showTraceInfo, lifted by the full height of the stop icon.
         */
        private void showStopInfo(TraceInquiryResult.StopPoint point) {
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.iv_marker_stop);
            int height = bm.getHeight();
            bm.recycle();
            stopInfo.update(entity, point);
            stopInfo.requestLayout();
            infoHandler.setStopPoint(point);
            InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(stopInfo),
                    point.getPoint(), -height, infoHandler);

            baiduMap.showInfoWindow(mInfoWindow);
        }

        private interface InfoCallback {
            void onStart();

            void onFinish();

            void onFinish(TraceInquiryResult.TracePoint tracePoint, boolean isAlert);

            void onFinish(TraceInquiryResult.StopPoint stopPoint);
        }

        /**
         * Serves both as the info window's click listener and as the callback for the address
         * lookup; after each setter exactly one of the two points is non-null.
         */
        private static class InfoHandler extends HttpCallback<GeocodeResult>
                implements InfoWindow.OnInfoWindowClickListener {

            private Context context;

            private TraceInquiryResult.TracePoint tracePoint;

            private TraceInquiryResult.StopPoint stopPoint;

            private InfoCallback infoCallback;

            private boolean isAlert;

            public InfoHandler(Context context, InfoCallback infoCallback) {
                super(context);
                this.context = context;
                this.infoCallback = infoCallback;
            }

            public void setTracePoint(TraceInquiryResult.TracePoint point, boolean isAlert) {
                tracePoint = point;
                stopPoint = null;
                this.isAlert = isAlert;
            }

            /**
             * isAlert keeps its previous value and plays no part for stop points.
             */
            public void setStopPoint(TraceInquiryResult.StopPoint point) {
                tracePoint = null;
                stopPoint = point;
            }

            /**
             * A known address just closes the window; an empty one reports the lookup start, which
             * pauses playback, and sends a reverse-geocode request with this object as its
             * callback.
             */
            @Override
            public void onInfoWindowClick() {
                if (tracePoint != null) {
                    if (tracePoint.getAddress().length() > 0) {
                        infoCallback.onFinish();
                    } else {
                        infoCallback.onStart();
                        GeocodeRequest request = new GeocodeRequest(context);
                        request.setLatitude(tracePoint.getLatitude());
                        request.setLongitude(tracePoint.getLongitude());
                        request.asyncExecute(this);
                    }
                } else {
                    if (stopPoint.getAddress().length() > 0) {
                        infoCallback.onFinish();
                    } else {
                        infoCallback.onStart();
                        GeocodeRequest request = new GeocodeRequest(context);
                        request.setLatitude(stopPoint.getLatitude());
                        request.setLongitude(stopPoint.getLongitude());
                        request.asyncExecute(this);
                    }
                }
            }

            /**
             * Stores the address on the point object itself, so later windows for that point show
             * it without another request, then reopens the window with the new text.
             */
            @Override
            public void onSuccess(GeocodeResult result) {
                if (tracePoint != null) {
                    tracePoint.setAddress(result.getAddress().getDescription());
                    infoCallback.onFinish(tracePoint, isAlert);
                } else {
                    stopPoint.setAddress(result.getAddress().getDescription());
                    infoCallback.onFinish(stopPoint);
                }
            }
        }
    }

    private static class TraceInfo extends FrameLayout {

        @InjectView(id = R.id.info_name)
        private TextView nameView;

        @InjectView(id = R.id.info_count)
        private TextView countView;

        @InjectView(id = R.id.info_address)
        private TextView addressView;

        @InjectView(id = R.id.info_degree)
        private TextView degreeView;

        @InjectView(id = R.id.info_speed)
        private TextView speedView;

        @InjectView(id = R.id.info_time)
        private TextView timeView;

        /**
         * At most one decimal: 12.34 becomes "12.3" and 12.0 becomes "12".
         */
        private final DecimalFormat decimalFormat = new DecimalFormat("0.#");

        public TraceInfo(Context context) {
            super(context);

            View rootView = LayoutInflater.from(context).inflate(R.layout.info_trace, this, true);

            Inject.init(this, rootView);
        }

        /**
         * Caps the width at screen width minus 40 dp; at 1080 px and density 3 that is 960, and a
         * wider view is measured again at exactly 960.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = (int) (getResources().getDisplayMetrics().widthPixels - 40
                    * getResources().getDisplayMetrics().density);

            if (width < getMeasuredWidth()) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

        }

        /**
         * The counter is 1-based: index 0 of 10 shows "1/10".
         */
        public void update(Terminal entity, TraceInquiryResult.TracePoint point, int index, int count) {
            nameView.setText(entity.getAlias());
            countView.setText(String.format("%1$d/%2$d", index + 1, count));

            // Speeds below 0.001 count as stationary, so direction and speed show their "none"
            // texts.
            if (point.getSpeed() < 0.001) {
                degreeView.setText(R.string.info_degree_none);
                speedView.setText(R.string.info_speed_none);
            } else {
                speedView.setText(getResources().getString(R.string.info_speed,
                        decimalFormat.format(point.getSpeed())));
                degreeView.setText(DegreeUtils.getDirectionString(point.getDegree()));
            }

            timeView.setText(getResources().getString(R.string.info_time,
                    TimeFormatter.formatYMDHMS(point.getLocateTime())));

            // An empty address shows a placeholder until a lookup fills it in.
            if (point.getAddress().length() == 0) {
                addressView.setText(R.string.info_address_none);
            } else {
                addressView.setText(getResources().getString(R.string.info_address,
                        point.getAddress()));
            }
        }
    }

    /**
     * Stop-point window; it caps its width the same way TraceInfo does.
     */
    private static class StopInfo extends FrameLayout {

        @InjectView(id = R.id.info_name)
        private TextView nameView;

        @InjectView(id = R.id.info_stop)
        private TextView stopView;

        @InjectView(id = R.id.info_start)
        private TextView startView;

        @InjectView(id = R.id.info_end)
        private TextView endView;

        @InjectView(id = R.id.info_address)
        private TextView addressView;

        public StopInfo(Context context) {
            super(context);

            View rootView = LayoutInflater.from(context).inflate(R.layout.info_stop, this, true);

            Inject.init(this, rootView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = (int) (getResources().getDisplayMetrics().widthPixels - 40
                    * getResources().getDisplayMetrics().density);

            if (width < getMeasuredWidth()) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

        }

        public void update(Terminal entity, TraceInquiryResult.StopPoint point) {
            nameView.setText(entity.getAlias());
            // The difference of end and start is divided by 1000 before formatting; 90000 becomes
            // 90.
            stopView.setText(getResources().getString(R.string.info_stop,
                    TimeFormatter.formatTime(getContext(), (point.getEndTime() - point.getStartTime()) / 1000)));

            startView.setText(getResources().getString(R.string.info_start,
                    TimeFormatter.formatYMDHMS(point.getStartTime())));
            endView.setText(getResources().getString(R.string.info_end,
                    TimeFormatter.formatYMDHMS(point.getEndTime())));

            if (point.getAddress().length() == 0) {
                addressView.setText(R.string.info_address_none);
            } else {
                addressView.setText(getResources().getString(R.string.info_address,
                        point.getAddress()));
            }
        }
    }

    //具体的查询过程，包括 设定时间等
    private static class InquiryHandler {

        /**
         * onInquiry receives the range in seconds; onError receives a string resource id for a
         * toast.
         */
        private interface InquiryCallback {

            void onInquiry(long start, long end);

            void onError(int id);

        }

        private InquiryCallback inquiryCallback;

        @InjectView(id = R.id.trace_start)
        private TextView startView;

        @InjectView(id = R.id.trace_end)
        private TextView endView;

        /**
         * Custom-range panel; it is visible only while the preset is R.id.other.
         */
        @InjectView(id = R.id.trace_inquiry_root)
        private InquiryView rootView;

        private Calendar startCalendar;

        private Calendar endCalendar;

        private long startInquiry;

        private long endInquiry;

        /**
         * View id of the current preset; it starts as R.id.today.
         */
        private int id;

        /**
         * Starts with today's range, from midnight to the current minute, with the custom panel
         * hidden.
         */
        public InquiryHandler(View rootView, InquiryCallback inquiryCallback) {
            super();
            Inject.init(this, rootView);

            this.rootView.setVisibility(View.INVISIBLE);
            this.inquiryCallback = inquiryCallback;
            id = R.id.today;

            endCalendar = Calendar.getInstance();
            endCalendar.set(Calendar.SECOND, 0);
            startCalendar = Calendar.getInstance();
            // Start is copied from end so both share a date; seconds are already 0, and the
            // leftover milliseconds are dropped by the division in inquiry().
            startCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
            startCalendar.set(Calendar.HOUR_OF_DAY, 0);
            startCalendar.set(Calendar.MINUTE, 0);
        }

        public int getId() {
            return id;
        }

        /**
         * Recomputes the calendars, stores the preset, and then either opens the custom panel or
         * sends the inquiry.
         */
        public void setTime(int id) {
            switch (id) {
            case R.id.today:
                endCalendar = Calendar.getInstance();
                endCalendar.set(Calendar.SECOND, 0);
                startCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
                startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                startCalendar.set(Calendar.MINUTE, 0);
                break;
            // Example: called at 14:37 on a Wednesday, end becomes Tuesday 23:59 and start Tuesday
            // 00:00.
            case R.id.yesterday:
                endCalendar = Calendar.getInstance();
                endCalendar.set(Calendar.HOUR_OF_DAY, 0);
                endCalendar.set(Calendar.MINUTE, 0);
                endCalendar.set(Calendar.SECOND, 0);
                startCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
                endCalendar.add(Calendar.MINUTE, -1);
                startCalendar.add(Calendar.DAY_OF_MONTH, -1);
                break;
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; the offset maps Sunday to 6 and
            // other days to day - 2, so start lands on Monday 00:00. On a Wednesday (4) it goes
            // back 2 days.
            case R.id.this_week:
                endCalendar = Calendar.getInstance();
                endCalendar.set(Calendar.SECOND, 0);
                startCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
                startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                startCalendar.set(Calendar.MINUTE, 0);
                startCalendar.set(Calendar.SECOND, 0);
                int week = startCalendar.get(Calendar.DAY_OF_WEEK);
                if (week == 1) {
                    week = 6;
                } else {
                    week -= 2;
                }
                startCalendar.add(Calendar.DAY_OF_WEEK, -week);
                break;
            case R.id.last_hour:
                endCalendar = Calendar.getInstance();
                endCalendar.set(Calendar.SECOND, 0);
                startCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
                startCalendar.add(Calendar.HOUR_OF_DAY, -1);
                break;
            // Picking the custom range again keeps the user's edited bounds; otherwise it falls
            // through and seeds the panel with today's range.
            case R.id.other:
                if (this.id == R.id.other) {
                    break;
                }
            default:
                endCalendar = Calendar.getInstance();
                endCalendar.set(Calendar.SECOND, 0);
                startCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
                startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                startCalendar.set(Calendar.MINUTE, 0);
                break;
            }

            this.id = id;

            // The panel shows the current bounds; no query is sent until the inquiry button is
            // pressed.
            if (this.id == R.id.other) {
                rootView.setVisibility(View.VISIBLE);
                startView.setText(TimeFormatter.formatYMDHM(startCalendar));
                endView.setText(TimeFormatter.formatYMDHM(endCalendar));

                rootView.show();
                return;
            } else {
                rootView.setVisibility(View.INVISIBLE);
            }

            inquiry();
        }

        /**
         * Truncates both bounds to whole seconds; 90500 ms gives 90.
         */
        public void inquiry() {

            startInquiry = startCalendar.getTimeInMillis() / 1000;
            endInquiry = endCalendar.getTimeInMillis() / 1000;

            inquiryCallback.onInquiry(startInquiry, endInquiry);
        }

        @InjectClick(id = R.id.time_inquiry)
        public void actionInquiry(View view) {
            inquiry();
        }

        /**
         * Both pickers start at the current bound and only edit the calendars; querying still
         * needs the inquiry button.
         */
        @InjectClick(id = R.id.info_start_container)
        public void actionStart(View view) {
            new TimePickerDialog.Builder(view.getContext()).setMillis(startCalendar.getTimeInMillis())
                    .setListener(startListener).build().show();
        }

        @InjectClick(id = R.id.info_end_container)
        public void actionEnd(View view) {
            new TimePickerDialog.Builder(view.getContext()).setMillis(endCalendar.getTimeInMillis())
                    .setListener(endListener).build().show();
        }

        /**
         * A start after the end is rejected; if the span then exceeds one week, the end is pulled
         * to start plus seven days. Example: a 9-day span leaves end seven days after the new
         * start.
         */
        private final TimePickerDialog.OnClickListener startListener = new TimePickerDialog.OnClickListener() {

            @Override
            public void onClick(Dialog dialog, long millis) {
                if (millis > endCalendar.getTimeInMillis()) {
                    inquiryCallback.onError(R.string.trace_toast_timestart_less_timeend);
                    return;
                }
                startCalendar.setTimeInMillis(millis);
                startView.setText(TimeFormatter.formatYMDHM(startCalendar));
                // 一周限制
                if (endCalendar.getTimeInMillis() - millis > DateUtils.WEEK_IN_MILLIS){
                    inquiryCallback.onError(R.string.trace_toast_time_is_out_of_range);
                    endCalendar.setTimeInMillis(millis + DateUtils.WEEK_IN_MILLIS);
                    endView.setText(TimeFormatter.formatYMDHM(endCalendar));
                }
            }
        };

        /**
         * Mirror of startListener: an end before the start is rejected, and a span over a week
         * moves the start to end minus seven days.
         */
        private final TimePickerDialog.OnClickListener endListener = new TimePickerDialog.OnClickListener() {

            @Override
            public void onClick(Dialog dialog, long millis) {
                if (millis < startCalendar.getTimeInMillis()) {
                    inquiryCallback.onError(R.string.trace_toast_timeend_greater_timestart);
                    return;
                }
                endCalendar.setTimeInMillis(millis);
                endView.setText(TimeFormatter.formatYMDHM(endCalendar));
                // 一周限制
                if (millis - startCalendar.getTimeInMillis() > DateUtils.WEEK_IN_MILLIS){
                    inquiryCallback.onError(R.string.trace_toast_time_is_out_of_range);
                    startCalendar.setTimeInMillis(millis - DateUtils.WEEK_IN_MILLIS);
                    startView.setText(TimeFormatter.formatYMDHM(startCalendar));
                }
            }
        };
    }

    /**
     * Collapsible panel that scrolls its contents out of sight; scrollY 0 means expanded and
     * scrollY equal to the contents height means collapsed. Its constructor takes AttributeSet so
     * it can be inflated from XML.
     */
    public static class InquiryView extends LinearLayout {

        @InjectView(id = R.id.trace_inquiry_contents)
        private View contentsView;

        @InjectView(id = R.id.trace_inquiry_ctrl)
        private ImageView ctrlView;

        private Scroller scroller;

        public InquiryView(Context context, AttributeSet attrs) {
            super(context, attrs);

            scroller = new Scroller(context);
        }

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();
            // The children exist only once inflation has finished, so injection happens here.
            Inject.init(this, this);

        }

        @InjectClick(id = R.id.trace_inquiry_title)
        public void actionCtrl(View view) {
            // Toggles between the two ends of travel.
            if (getScrollY() == 0) {
                dismiss();
            } else {
                show();
            }
        }

        /**
         * The arrow icon changes only when the scroll reaches one of its two ends.
         */
        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            if (t == 0) {
                ctrlView.setImageResource(R.drawable.inquiry_up);
            } else if (t == contentsView.getMeasuredHeight()) {
                ctrlView.setImageResource(R.drawable.inquiry_down);
            }
        }

        /**
         * Advances the Scroller animation one frame at a time until it finishes.
         */
        @Override
        public void computeScroll() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                postInvalidate();
            }
        }

        public void show() {
            int scrollY = getScrollY();
            // The duration in ms equals the distance; from scrollY 200 it scrolls back to 0 over
            // 200 ms.
            scroller.startScroll(0, scrollY, 0, 0 - scrollY, scrollY);
            postInvalidate();
        }

        /**
         * Example: with contents 300 px tall and scrollY 0, it scrolls 300 px over 300 ms.
         */
        public void dismiss() {
            int scrollY = getScrollY();
            int deltaY = contentsView.getMeasuredHeight() - scrollY;
            scroller.startScroll(0, scrollY, 0, deltaY, deltaY);
            postInvalidate();
        }
    }

    //自动播放控制
    private static class CtrlHandler implements Runnable, SeekBar.OnSeekBarChangeListener {

        /**
         * onPre and onNext move the cursor; isStart tells a fresh playback start apart from steps.
         */
        private interface CtrlCallback {
            void onPre();

            void onNext(boolean isStart);
        }

        private CtrlCallback ctrlCallback;

        /**
         * True whenever playback is not running; it starts true.
         */
        private boolean isCancel = true;

        @InjectView(id = R.id.trace_ctrl_root)
        private View rootView;

        @InjectView(id = R.id.trace_play)
        private ImageView playView;

        @InjectView(id = R.id.trace_view_ctrl_seekbar)
        private SeekBar seekBar;

        private Handler handler;

        /**
         * Delay between timer ticks in ms; 1250 equals the value for seekbar progress 50.
         */
        private long playTime = 1250;

        public CtrlHandler(View rootView, CtrlCallback ctrlCallback) {
            super();
            handler = new Handler();
            Inject.init(this, rootView);

            this.ctrlCallback = ctrlCallback;

            seekBar.setOnSeekBarChangeListener(this);
        }

        @InjectClick(id = R.id.trace_pre)
        public void actionPre(View view) {
            ctrlCallback.onPre();
        }

        @InjectClick(id = R.id.trace_next)
        public void actionNext(View view) {
            ctrlCallback.onNext(false);
        }

        @InjectClick(id = R.id.trace_play)
        public void actionPlay(View view) {
            // A single button toggles playback on and off.
            if (isCancel) {
                start();
            } else {
                stop();
            }
        }

        public boolean isCancel() {
            return isCancel;
        }

        public void show() {
            rootView.setVisibility(View.VISIBLE);
        }

        /**
         * Hiding the bar also stops playback.
         */
        public void dismiss() {
            rootView.setVisibility(View.GONE);
            stop();
        }

        /**
         * Pending ticks are removed first so the timer never runs twice; the first step happens at
         * once with isStart true, which rewinds when at the end, and the first tick follows after
         * 1000 ms.
         */
        public void start() {
            isCancel = false;
            handler.removeCallbacks(this);
            handler.postDelayed(this, 1000);
            ctrlCallback.onNext(true);
            playView.setImageResource(R.drawable.iv_trace_pause);
        }

        /**
         * Removes pending ticks and restores the play icon.
         */
        public void stop() {
            isCancel = true;
            handler.removeCallbacks(this);
            playView.setImageResource(R.drawable.iv_trace_play);
        }

        /**
         * Each tick re-posts itself while playing; when onNext stops playback at the end, the post
         * made here still happens, but the next run finds isCancel true and the chain ends.
         */
        @Override
        public void run() {
            if (!isCancel) {
                ctrlCallback.onNext(false);
                handler.postDelayed(this, playTime);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Maps progress 0 to 100 onto 2000 to 500 ms with integer maths; progress 33 gives
            // 2000 - 495 = 1505.
            playTime = 2000 - 1500 * progress / 100;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
