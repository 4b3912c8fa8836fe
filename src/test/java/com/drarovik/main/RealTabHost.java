package com.drarovik.main;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code: Robolectric's default shadow keeps tabs out of the TabWidget,
 * while MainTabAct reads each tab's indicator back from it.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** The tab specs too: their indicators have to reach TabHost. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
