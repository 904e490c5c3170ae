/*
 * Launch screen that clears the on-screen PIN and then takes one of two paths before opening
 * LoginActivity. If a stored migration record exists, it replaces the database, migrates the user
 * session with the server and stores the carried PIN. Otherwise it checks the database, replaces
 * it if needed and waits briefly. In both paths the splash finishes itself and starts the login
 * screen.
 */
package com.alvarex.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.App;
import com.alvarex.basis.update.ApplicationUpdateStorage;
import com.alvarex.basis.update.DatabaseUpdateDAO;
import com.alvarex.basis.utils.LogRescuerUtil;
import com.alvarex.basis.webservices.enduser.UserSessionMigrationService;
import com.alvarex.utils.PinUtils;
import com.alvarex.utils.UIComponentsUtils;

public class SplashActivity extends Activity {
    
    private static final String TAG = "SplashActivity";
    /**
     * Pause in milliseconds used by ShowTime after the database check.
     */
    private int waitingTime = 1000;
    
    /**
     * Any exception, including an interrupted sleep, is only logged with its message, so
     * onPostExecute still moves on to the login screen.
     */
    private class ShowTime extends AsyncTask<Void, Void, Void> {
        
        @Override
        protected Void doInBackground(Void... params) {
            try {
                LogRescuerUtil.addLog(TAG, "Checking database state");
                if (!AlvaRexApplication.getInstance().isDatabaseOk()) {
                    LogRescuerUtil.addLog(TAG, "Database not ok detected");
                    AlvaRexApplication.getInstance().requestNewDatabase();
                }                    
                Thread.sleep(waitingTime);
            } catch (Exception e) {
                LogRescuerUtil.addLog(TAG, e.getMessage());
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            closeActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.splashscreen_layout);

		AlvaRexApplication.getInstance().removePinOnScreen();
		
        // A non-null record selects the migration task; otherwise the plain delay task runs.
        // Exactly one of the two is started.
        DatabaseUpdateDAO migrationRequest = ApplicationUpdateStorage.isToUpdate();
        if (migrationRequest != null) {
            LogRescuerUtil.addLog(TAG, "Migration information detected");
            UserMigrationTask migrationTask = new UserMigrationTask(migrationRequest);
            migrationTask.execute();
        } else {
            LogRescuerUtil.addLog(TAG, "There is no migration information detected");
            ShowTime showTimeTask = new ShowTime();
            showTimeTask.execute();
        }

	}
	
    /**
     * finish() does not return early, so the login activity is still started after the splash is
     * marked finished.
     */
    private void closeActivity() {
        finish();
        Intent loginActivityIntent = new Intent(SplashActivity.this, LoginActivity.class);
        startActivity(loginActivityIntent);
    }
	
	private class UserMigrationTask extends AsyncTask<Void, Void, Boolean> {
	    
	    private DatabaseUpdateDAO request;
	    private ProgressDialog progressDialog;
	    
	    public UserMigrationTask(DatabaseUpdateDAO request) {
            this.request = request;
        }
	    
	    @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, SplashActivity.this, R.string.com_alvarex_login_migratingsession);
        }
	    
        @Override
        protected Boolean doInBackground(Void... params) {
            // Starts as true, so when there is no update request the task reports success and no
            // error is shown.
            boolean result = true;
            // The database is replaced before any migration, whether or not a server call follows.
            App.getInstance().requestNewDatabase();
            if (request.isUpdate() && request.getUpdateRequest() != null) {
                LogRescuerUtil.addLog(TAG, "Starting server communication");
                result = UserSessionMigrationService.migrate(request.getUpdateRequest());
                LogRescuerUtil.addLog(TAG, "Server communication ended as " + result);
                // The PIN is stored only in the update branch when it is non-empty, whatever the
                // server call returned.
                if (!TextUtils.isEmpty(request.getApplicationPin())) {
                    PinUtils.storePin(request.getApplicationPin());
                }
            }
            // The stored update data is cleared whether or not the migration succeeded.
            ApplicationUpdateStorage.clean();
            LogRescuerUtil.addLog(TAG, "Finishing migration");
            return result;
        }
	    
	    @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // The login screen is opened first; on failure the error popup is then shown using
            // this finishing activity.
            closeActivity();
            if (!result) {
                AlvaRexApplication.getInstance().popupMessage(SplashActivity.this, R.string.com_alvarex_login_error_recoveringuser);
            }
        }
	}

}
