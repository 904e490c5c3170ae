/*
 * Application subclass that runs first in the process: it publishes itself as a static instance,
 * starts the BugSense crash session, opens the shared Database and creates the ImageManager. Other
 * code reaches these through getInstance, which is null until onCreate has run. getDbSafe checks
 * the database, and when it is not usable, requestNewDatabase closes it, deletes its file and
 * opens a fresh one. Static flags track whether an activity is in the foreground, and instance
 * flags track whether a PIN screen is showing.
 */
package com.alvarex.basis;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bugsense.trace.BugSenseHandler;
import com.alvarex.basis.database.Database;
import com.alvarex.basis.images.ImageManager;
import com.alvarex.basis.utils.LogRescuerUtil;
import com.alvarex.implementation.BuildConstants;

import java.io.File;

public class App extends Application {

	private static final String TAG = "App";
	protected Class<?> loginClass;
	/** Database */
	private Database db;

	private boolean applicationPinOnScreen;
	private boolean loyaltyCardPinOnScreen;
	
	private ImageManager im;

	/** Instance of this class (singleton) */
	private static App instance;
	/** Truth value indicating if the application is visible to the user or in background. */
	private static boolean activityVisible;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else so that code run from the steps below can already call
		// getInstance.
		instance = this;

		BugSenseHandler.initAndStartSession(this, BuildConstants.getBugSenseKey());

		db = new Database(App.this);
		db.open();

		applicationPinOnScreen = false;
		loyaltyCardPinOnScreen = false;
		
		im = new ImageManager();
	}

	public Database getDb() {
		return db;
	}
	
	/**
	 * Gets the active database, checks if it exists and creates another if it doesn't.
	 * @return database active database
	 */
	public synchronized Database getDbSafe() {
		// Synchronized, so two callers of getDbSafe that both find a bad database do not both
		// replace it.
		if(!isDatabaseOk()) {
			requestNewDatabase();
		}
		return getDb();
	}

	public boolean isDatabaseOk() {
		return db != null && db.isDatabaseOk();
	}
	
	public void requestNewDatabase() {
		LogRescuerUtil.addLog(TAG, "requestNewDatabase method start");
		
		// Closing before deleting releases the file; a failed delete is only logged, and the new
		// Database is opened either way.
		db.close();
		File oldDatabaseFile = new File(db.getPath());
		if(oldDatabaseFile.delete()) {			
			LogRescuerUtil.addLog(TAG, "Old database deleted");
		} else {
			LogRescuerUtil.addLog(TAG, "Old database in " + db.getPath() + " NOT DELETED");
		}

		LogRescuerUtil.addLog(TAG, "Creating new database");
		db = new Database(App.this);
		db.open();
		
		LogRescuerUtil.addLog(TAG, "requestNewDatabase method end");
	}

	public static App getInstance() {
		return instance;
	}

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}

	public boolean isPinOnScreen() {
		return applicationPinOnScreen;
	}

	public void setPinOnScreen() {
		applicationPinOnScreen = true;
	}

	public void removePinOnScreen() {
		applicationPinOnScreen = false;
	}
	
	public boolean isLoyaltyCardPinOnScreen() {
		return loyaltyCardPinOnScreen;
	}

	public void setLoyaltyCardPinOnScreen(boolean value) {
		loyaltyCardPinOnScreen = value;
	}
	
	public ImageManager getImageManager(){
		return im;
	}
	
	public Class<?> getLoginClass() {
		return loginClass;
	}

	public static boolean hasActiveInternetConnection() {
		// No active network, where getActiveNetworkInfo returns null, counts as offline.
		ConnectivityManager connectivityManager =  (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}	
}
