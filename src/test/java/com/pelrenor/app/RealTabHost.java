package com.pelrenor.app;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's default TabHost shadow keeps the tabs in a list of its own and never adds their
 * indicators to the TabWidget nor switches the content, as a device does. This shadow implements
 * nothing, so TabHost runs its real code (set in robolectric.properties, with RealTabSpec).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The same for TabSpec, whose indicator and content the default shadow keeps aside. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
