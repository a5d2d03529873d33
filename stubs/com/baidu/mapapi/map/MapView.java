package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Plain stand-in for Baidu's map SDK (which can't be had here): a plain view, usable from a layout,
 * that holds a BaiduMap and draws its overlays, the user's position and the info window on a
 * blank background (there are no map tiles, nor zoom or scale controls).
 */
public class MapView extends View {

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty, as is showScaleControl, unlike Baidu's MapView, which shows or hides these controls.
     */
    public void showZoomControls(boolean show) {
    }

    public void showScaleControl(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A flat fill where Baidu's MapView draws map tiles.
        canvas.drawColor(0xFFEEEBE4);
        Projection projection = map.getProjection();
        List<Overlay> overlays = map.getOverlays();
        Collections.sort(overlays, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return Integer.compare(a.zIndex, b.zIndex);
            }
        });
        for (Overlay overlay : overlays) {
            if (!overlay.visible) {
                continue;
            }
            if (overlay instanceof Polyline) {
                Polyline line = (Polyline) overlay;
                paint.setColor(line.color);
                paint.setStrokeWidth(line.width);
                Point from = null;
                for (LatLng point : line.points) {
                    Point to = projection.toScreenLocation(point);
                    if (from != null) {
                        canvas.drawLine(from.x, from.y, to.x, to.y, paint);
                    }
                    from = to;
                }
            } else {
                Marker marker = (Marker) overlay;
                Bitmap icon = marker.icon == null ? null : marker.icon.getBitmap(getResources());
                if (icon != null && marker.position != null) {
                    Point at = projection.toScreenLocation(marker.position);
                    canvas.save();
                    canvas.rotate(-marker.rotate, at.x, at.y);
                    canvas.drawBitmap(icon, at.x - icon.getWidth() * marker.anchorX,
                            at.y - icon.getHeight() * marker.anchorY, null);
                    canvas.restore();
                }
            }
        }
        MyLocationData me = map.getMyLocationData();
        // Draws only the icon or a dot, ignoring accuracy and direction, whereas Baidu's layer
        // also draws an accuracy circle and can turn the icon to the heading.
        if (map.isMyLocationEnabled() && me != null) {
            Point at = projection.toScreenLocation(new LatLng(me.latitude, me.longitude));
            MyLocationConfiguration configuration = map.getMyLocationConfiguration();
            Bitmap icon = configuration == null || configuration.customMarker == null ? null
                    : configuration.customMarker.getBitmap(getResources());
            if (icon != null) {
                canvas.drawBitmap(icon, at.x - icon.getWidth() / 2f, at.y - icon.getHeight() / 2f, null);
            } else {
                paint.setColor(0xFF2F80ED);
                canvas.drawCircle(at.x, at.y, 6 * getResources().getDisplayMetrics().density, paint);
            }
        }
        InfoWindow window = map.getInfoWindow();
        Bitmap picture = window == null ? null : window.getBitmapDescriptor().getBitmap(getResources());
        if (picture != null) {
            Point at = projection.toScreenLocation(window.getPosition());
            canvas.drawBitmap(picture, at.x - picture.getWidth() / 2f,
                    at.y + window.getYOffset() - picture.getHeight(), null);
        }
    }
}
