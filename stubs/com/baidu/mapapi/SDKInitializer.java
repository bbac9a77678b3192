package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi), which no registry serves.
 * The stand-in map needs no key and no native library, so there is nothing to initialise.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
