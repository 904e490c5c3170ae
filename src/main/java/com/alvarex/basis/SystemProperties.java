/*
 * Lazily created singleton that checks once whether the device has a camera with autofocus and
 * caches the answer; the check reads the package manager through App, so it needs App.onCreate to
 * have run.
 */
package com.alvarex.basis;

import android.content.pm.PackageManager;

public class SystemProperties {
	private static SystemProperties instance;
	
	private Boolean hasCameraWithAutoFocus; 
	
	public static SystemProperties getInstance() {
		if (SystemProperties.instance == null) {
			SystemProperties.instance = new SystemProperties();
		}
		return SystemProperties.instance;
	}
	
	private SystemProperties() {}
	
	public boolean isCameraWithAutoFocusAvailable() {
		if (this.hasCameraWithAutoFocus == null) {
			PackageManager pm = App.getInstance().getPackageManager();
			this.hasCameraWithAutoFocus = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) 
					&& pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
		}
		
		return this.hasCameraWithAutoFocus;
	}
	
}
