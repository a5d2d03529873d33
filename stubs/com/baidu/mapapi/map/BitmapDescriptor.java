package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

/**
 * Plain stand-in for Baidu's map SDK (which can't be had here): an image for the map, either a
 * drawable resource (decoded when the map first draws it) or a picture of a view taken when the
 * descriptor was made (BitmapDescriptorFactory.fromView).
 */
public final class BitmapDescriptor {

    private final int resourceId;
    private final View view;
    private Bitmap bitmap;

    BitmapDescriptor(int resourceId, View view, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.view = view;
        this.bitmap = bitmap;
    }

    /** The drawable resource shown, or 0 for a picture of a view. */
    public int getResourceId() {
        return resourceId;
    }

    /** The view the picture was taken of, or null for a resource. */
    public View getView() {
        return view;
    }

    Bitmap getBitmap(Resources resources) {
        if (bitmap == null && resourceId != 0) {
            bitmap = BitmapFactory.decodeResource(resources, resourceId);
        }
        return bitmap;
    }
}
