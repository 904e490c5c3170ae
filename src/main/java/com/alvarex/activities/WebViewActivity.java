package com.alvarex.activities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.activities.abstracts.AbstractPinSherlockActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.GlobalApplicationConstants;
import com.alvarex.utils.UIComponentsUtils;

/**
 * Shows the page of tokenUrl in a WebView, under the title of tokenTopBarTitle. Links open in the
 * same WebView.
 */
public class WebViewActivity extends AbstractPinSherlockActivity {

	public static final String tokenTopBarTitle = "tokenTopBarTitle";
	public static final String tokenUrl = "tokenUrl";

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);

		Bundle extras = getIntent().getExtras();
		String title = extras.getString(tokenTopBarTitle);
		String url = extras.getString(tokenUrl);

		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setDefaultFontSize(GlobalApplicationConstants.WEBVIEW_TEXT_SIZE);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// A redirect starts another page while the dialog is still up; it is not shown twice.
				if (progressDialog == null || !progressDialog.isShowing()) {
					progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, WebViewActivity.this, R.string.loading);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
		webview.loadUrl(url);

		AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
