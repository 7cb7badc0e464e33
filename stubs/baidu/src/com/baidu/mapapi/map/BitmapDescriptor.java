// Stand-in for the Baidu map SDK's BitmapDescriptor (outside code, not available here).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** The image of a marker: a drawable resource or a bitmap, as BitmapDescriptorFactory was given it. */
public class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable resource id, 0 for a bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap, null for a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
