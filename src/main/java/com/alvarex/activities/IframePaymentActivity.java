package com.alvarex.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvarex.activities.abstracts.AbstractPinSherlockActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.utils.LogUtils;
import com.alvarex.utils.UIComponentsUtils;

/**
 * Shows an acquirer payment page in a WebView and finishes with a result once the page navigates
 * to the return or cancel URL.
 */
public class IframePaymentActivity extends AbstractPinSherlockActivity {
    public static final String ACQUIRER_IDENTIFICATION = "acquirer-identification";
    public static final String IFRAME_URL = "iframe-url";
    public static final int REQUEST = 801;
    public static final String TRANSACTION_ID = "transaction-id";
    public static final String RETURN_URL = "return-url";
    public static final String CANCEL_URL = "cancel-url";

    private static final String TAG = IframePaymentActivity.class.getSimpleName();

    private ProgressDialog mProgressDialog;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iframe_purchase_layout);

        Bundle extras = getIntent().getExtras();
        String acquirerIdentification = extras.getString(ACQUIRER_IDENTIFICATION);
        String iframeUrl = extras.getString(IFRAME_URL);
        final String transactionId = extras.getString(TRANSACTION_ID);
        final String returnUrl = extras.getString(RETURN_URL);
        final String cancelUrl = extras.getString(CANCEL_URL);

        // The check returns true when a value is missing, so this branch is the error path. Any
        // null or empty extra cancels and returns the launching intent.
        if (isIntentDataIncorrect(acquirerIdentification, iframeUrl, transactionId, returnUrl, cancelUrl)) {
            AlvaRexApplication.getInstance().popupMessage(this, R.string.com_alvarex_error_generic);
            setResult(Activity.RESULT_CANCELED, getIntent());
            finish();
        } else {
            WebView webview = (WebView) findViewById(R.id.iframe_webview);
            // Drops history and cached content, including the disk cache, before loading so
            // nothing from an earlier page is reused.
            webview.clearHistory();
            webview.clearCache(true);
            webview.getSettings().setJavaScriptEnabled(true); // enable javascript
            webview.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // The page title replaces the acquirer identification set at the end of
                    // onCreate.
                    AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), title);
                    super.onReceivedTitle(view, title);
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    LogUtils.debug(TAG, String.format("%s:%s", cm.lineNumber(), cm.message()));
                    return super.onConsoleMessage(cm);
                }
            });
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogUtils.debug(TAG, "shouldOverrideUrlLoading: " + url);
                    // This is a prefix match, so a query string appended to either URL still
                    // matches. Both URLs end with RESULT_OK, and the caller tells them apart by
                    // the RETURN_URL extra. Returning true stops the WebView from loading the URL.
                    if (url.startsWith(returnUrl) || url.startsWith(cancelUrl)) {
                        // we got the return from this page probably
                        LogUtils.debug(TAG, "got returnUrl: " + url);
                        gotReturnUrl(transactionId, url);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    LogUtils.debug(TAG, "onPageStarted: " + url);
                    super.onPageStarted(view, url, favicon);
                    // The dialog is created on the first page start only and reused for later
                    // pages, since the field is never reset.
                    if (mProgressDialog == null) {
                        mProgressDialog = UIComponentsUtils.createProgressDialog(mProgressDialog, IframePaymentActivity.this, R.string.loading);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    LogUtils.debug(TAG, "onPageFinished: " + url);
                    super.onPageFinished(view, url);
                    mProgressDialog.dismiss();
                }
            });
            webview.loadUrl(iframeUrl);

            AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), acquirerIdentification);
        }
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when any value is null or empty, meaning the input is incorrect.
     */
    private boolean isIntentDataIncorrect(String acquirerIdentification, String iframeUrl, String transactionId,
                                        String returnUrl, String cancelUrl) {
        boolean incorrectInput =
                TextUtils.isEmpty(acquirerIdentification) ||
                        TextUtils.isEmpty(iframeUrl) ||
                        TextUtils.isEmpty(transactionId) ||
                        TextUtils.isEmpty(returnUrl) ||
                        TextUtils.isEmpty(cancelUrl);
        return incorrectInput;
    }

    private void gotReturnUrl(String transactionId, String returnUrl) {
        // The launching intent is reused, so the caller also gets back the original extras.
        // RETURN_URL is overwritten with the URL actually reached.
        Intent intent = getIntent();
        intent.putExtra(RETURN_URL, returnUrl);
        intent.putExtra(TRANSACTION_ID, transactionId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
