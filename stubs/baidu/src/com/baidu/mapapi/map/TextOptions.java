// Stand-in for the Baidu map SDK's TextOptions (outside code, not available here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A text label on the map; it becomes a plain Overlay that keeps these options. */
public class TextOptions extends OverlayOptions {

    private int bgColor;
    private int fontSize;
    private int fontColor;
    private String text;
    private LatLng position;

    public TextOptions bgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextOptions fontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public String getText() {
        return text;
    }

    @Override
    Overlay newOverlay() {
        return new Overlay(this);
    }
}
