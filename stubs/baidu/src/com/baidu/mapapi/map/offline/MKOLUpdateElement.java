// Stand-in for the Baidu map SDK's MKOLUpdateElement (outside code, not available here).
package com.baidu.mapapi.map.offline;

/** The download state of one city's offline pack. */
public class MKOLUpdateElement {

    /** How much of the pack is downloaded, in percent. */
    public int ratio;
}
