// Stand-in for the Baidu map SDK's Stroke (outside code, not available here).
package com.baidu.mapapi.map;

/** The outline of a polygon: its width and colour. */
public class Stroke {

    public final int strokeWidth;
    public final int color;

    public Stroke(int strokeWidth, int color) {
        this.strokeWidth = strokeWidth;
        this.color = color;
    }
}
