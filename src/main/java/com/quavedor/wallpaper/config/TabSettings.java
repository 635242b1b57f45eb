/*
 * Holds mutable static values, a Boolean true and two ints 0, shared process-wide.
 */
package com.quavedor.wallpaper.config;

public class TabSettings{
	
	public static Boolean tabLayoutEnabled = true;

	public static int selectedTab = 0;

	public static int scrollPosition = 0;
}
