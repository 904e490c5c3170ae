package com.alvarex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.Utils;
import com.alvarex.basis.utils.BgDoThenFgDo;
import com.alvarex.basis.utils.FunctionInterfaces;
import com.alvarex.basis.utils.LogUtils;
import com.alvarex.basis.utils.Option;
import com.alvarex.basis.utils.Retry;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.IframeFinalizeCouponPurchaseService;
import com.alvarex.basis.webservices.enduser.IframePurchaseResponseService;
import com.alvarex.basis.webservices.enduser.PurchaseCouponService;
import com.alvarex.basis.webservices.enduser.resources.CouponPurchaseResponse;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;
import com.alvarex.basis.webservices.enduser.resources.FinalizeIframeCouponPurchaseResponse;
import com.alvarex.basis.webservices.enduser.resources.IframeFinalizeOperationData;
import com.alvarex.basis.webservices.enduser.resources.IframePurchaseResponse;
import com.alvarex.basis.webservices.enduser.resources.PaymentMethodResponse;
import com.alvarex.basis.webservices.enduser.resources.PaymentMethodTypeV2;
import com.alvarex.basis.webservices.enduser.resources.PaymentTransactionStatus;
import com.alvarex.basis.webservices.enduser.resources.PriceInformation;
import com.alvarex.utils.UIComponentsUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.springframework.http.ResponseEntity;

/**
 * Confirms the purchase of a coupon opened with the coupon, payment method and beacon flag extras.
 * Card and SVA methods purchase in one request. IFRAME methods go through a payment page and then
 * poll for the outcome. Success stores the coupon and returns RESULT_OK with it under tokenCoupon.
 */
public class CouponPurchaseActivity extends AbstractConfirmFinantialTransactionActivity {

    private static final String TAG = CouponPurchaseActivity.class.getSimpleName();

    public static final String tokenPaymentMethod = "tokenPaymentMethod";
    public static final String tokenCoupon = "tokenCoupon";
    public static final String tokenIsBeaconTriggered = "tokenIsBeaconTriggered";

    private CouponResponse coupon;
    private boolean isBeaconTriggered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.financial_transaction_confirmation_layout);

        Bundle extras = getIntent().getExtras();
        coupon = (CouponResponse) extras.get(tokenCoupon);
        paymentMethod = (PaymentMethodResponse) extras.get(tokenPaymentMethod);
        isBeaconTriggered = extras.getBoolean(tokenIsBeaconTriggered, false);

        PriceInformation price = coupon.getTemplate().getPriceInformation();
        instantiate(coupon.getTemplate().getIssuerName(), coupon.getTemplate().getTitle(), price.getFinalPrice(), price.getCurrency(), paymentMethod);

        AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), getResources().getString(R.string.com_alvarex_payment));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected View.OnClickListener confirmPurchaseClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentMethodTypeV2 type = paymentMethod.getType();
                switch (type) {
                    case CREDIT_CARD:
                    case DEBIT_CARD:
                    case SVA:
                        PurchaseCouponTask purchaseTask = new PurchaseCouponTask();
                        purchaseTask.execute();
                        break;
                    case IFRAME:
                        purchaseIframeFlow();
                        break;
                    default:
                        throw new IllegalStateException("Illegal card type: " + type);
                }
            }
        };
    }

    /**
     * The instance being bought, when the coupon already has one (a loyalty coupon), else null.
     */
    private String getInstanceId() {
        return coupon.getInstance() != null ? coupon.getInstance().getId() : null;
    }

    /**
     * Stores the bought coupon in place of the instance it was bought for.
     */
    private void storeCoupon(CouponResponse boughtCoupon) {
        String instanceId = getInstanceId();
        if (!TextUtils.isEmpty(instanceId)) {
            AlvaRexApplication.getInstance().getDb().deleteCoupon(instanceId);
        }
        AlvaRexApplication.getInstance().getDb().addCoupon(boughtCoupon);
    }

    private void purchaseDone(CouponResponse boughtCoupon) {
        AlvaRexApplication.getInstance().popupMessage(this, R.string.success_payment_message);
        Intent resultIntent = new Intent();
        resultIntent.putExtra(tokenCoupon, boughtCoupon);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Direct purchase for card and SVA methods. On failure the screen stays open, so the user can
     * confirm again.
     */
    private class PurchaseCouponTask extends AsyncTask<Void, Void, ResponseEntity<CouponPurchaseResponse>> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, CouponPurchaseActivity.this, R.string.loading);
        }

        @Override
        protected ResponseEntity<CouponPurchaseResponse> doInBackground(Void... params) {
            ResponseEntity<CouponPurchaseResponse> result = PurchaseCouponService.purchase(CouponPurchaseActivity.this, coupon.getTemplate().getId(),
                    getInstanceId(), paymentMethod.getId(), isBeaconTriggered);
            if (WebServicesUtils.isSuccessResponse(result)) {
                storeCoupon(result.getBody().getCoupon());
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResponseEntity<CouponPurchaseResponse> result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (WebServicesUtils.isSuccessResponse(result)) {
                purchaseDone(result.getBody().getCoupon());
            } else {
                AlvaRexApplication.getInstance().popupMessage(CouponPurchaseActivity.this, R.string.error_coupon_purchase);
            }
        }
    }

    /**
     * Two steps: this request returns the payment page details, then IframePaymentActivity runs
     * and the flow resumes in onActivityResult.
     */
    private void purchaseIframeFlow() {
        final ProgressDialog progressDialog = UIComponentsUtils.createProgressDialog(this, R.string.loading);
        BgDoThenFgDo.execute(new BgDoThenFgDo.Bg<ResponseEntity<IframePurchaseResponse>>() {
            @Override
            public ResponseEntity<IframePurchaseResponse> call() throws Exception {
                return IframePurchaseResponseService.purchase(CouponPurchaseActivity.this, coupon.getTemplate().getId(), getInstanceId(), paymentMethod.getId());
            }
        }, new BgDoThenFgDo.Fg<ResponseEntity<IframePurchaseResponse>>() {
            @Override
            public void call(ResponseEntity<IframePurchaseResponse> result) {
                progressDialog.dismiss();
                receiveIframePurchase(result);
            }
        }, new BgDoThenFgDo.FgOnError() {
            @Override
            public void call(Exception exception) {
                LogUtils.error(TAG, exception);
                progressDialog.dismiss();
                AlvaRexApplication.getInstance().popupMessage(CouponPurchaseActivity.this, R.string.error_coupon_purchase);
            }
        });
    }

    private void receiveIframePurchase(ResponseEntity<IframePurchaseResponse> response) {
        if (Utils.isSuccessHttpResponse(this, response)) {
            IframePurchaseResponse iframePurchaseResponse = response.getBody();
            Intent intent = new Intent(this, IframePaymentActivity.class);
            intent.putExtra(IframePaymentActivity.ACQUIRER_IDENTIFICATION, iframePurchaseResponse.getAcquirerIdentification());
            intent.putExtra(IframePaymentActivity.TRANSACTION_ID, iframePurchaseResponse.getTransactionId());
            intent.putExtra(IframePaymentActivity.IFRAME_URL, iframePurchaseResponse.getUrl());
            intent.putExtra(IframePaymentActivity.RETURN_URL, iframePurchaseResponse.getReturnUrl());
            intent.putExtra(IframePaymentActivity.CANCEL_URL, iframePurchaseResponse.getCancelUrl());
            startActivityForResult(intent, IframePaymentActivity.REQUEST);
        } else {
            iframePurchaseFailed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IframePaymentActivity.REQUEST) {
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                finalizeIframePurchase(extras.getString(IframePaymentActivity.RETURN_URL), extras.getString(IframePaymentActivity.TRANSACTION_ID));
            } else {
                AlvaRexApplication.getInstance().popupMessage(this, R.string.error_coupon_purchase);
            }
        }
    }

    /**
     * Polls the finalize call, 5 seconds apart and at most 10 times, until the status leaves
     * IN_PROGRESS.
     */
    private void finalizeIframePurchase(final String callbackUrl, final String transactionId) {
        final ProgressDialog progressDialog = UIComponentsUtils.createProgressDialog(this, R.string.loading);
        BgDoThenFgDo.execute(new BgDoThenFgDo.Bg<Option<ResponseEntity<FinalizeIframeCouponPurchaseResponse>>>() {
            @Override
            public Option<ResponseEntity<FinalizeIframeCouponPurchaseResponse>> call() throws Exception {
                Option<ResponseEntity<FinalizeIframeCouponPurchaseResponse>> response = Retry.create(10).execute(
                    new FunctionInterfaces.F0<ResponseEntity<FinalizeIframeCouponPurchaseResponse>>() {
                        @Override
                        public ResponseEntity<FinalizeIframeCouponPurchaseResponse> f() {
                            IframeFinalizeOperationData data = new IframeFinalizeOperationData(transactionId, callbackUrl, new HashMap<String, String>(1));
                            return IframeFinalizeCouponPurchaseService.execute(CouponPurchaseActivity.this, coupon.getTemplate().getId(), data);
                        }
                    },
                    new FunctionInterfaces.F1<Boolean, ResponseEntity<FinalizeIframeCouponPurchaseResponse>>() {
                        @Override
                        public Boolean f(ResponseEntity<FinalizeIframeCouponPurchaseResponse> response) {
                            return !response.getBody().getStatus().equals(PaymentTransactionStatus.IN_PROGRESS);
                        }
                    },
                    Retry.WaitBetweenRetry.wait(5L, TimeUnit.SECONDS)
                );
                if (isCompleted(response)) {
                    storeCoupon(response.get().getBody().getPurchase().getCoupon());
                }
                return response;
            }
        }, new BgDoThenFgDo.Fg<Option<ResponseEntity<FinalizeIframeCouponPurchaseResponse>>>() {
            @Override
            public void call(Option<ResponseEntity<FinalizeIframeCouponPurchaseResponse>> result) {
                progressDialog.dismiss();
                receiveIframeFinalizePurchase(result);
            }
        }, new BgDoThenFgDo.FgOnError() {
            @Override
            public void call(Exception exception) {
                LogUtils.error(TAG, exception);
                progressDialog.dismiss();
                AlvaRexApplication.getInstance().popupMessage(CouponPurchaseActivity.this, R.string.error_coupon_purchase);
            }
        });
    }

    /**
     * An empty Option, a failed HTTP status, or any status other than COMPLETED (one still
     * IN_PROGRESS after the last attempt too) is not a purchase.
     */
    private boolean isCompleted(Option<ResponseEntity<FinalizeIframeCouponPurchaseResponse>> response) {
        return response.hasValue() && Utils.isSuccessHttpResponse(this, response.get())
                && PaymentTransactionStatus.COMPLETED.equals(response.get().getBody().getStatus());
    }

    private void receiveIframeFinalizePurchase(Option<ResponseEntity<FinalizeIframeCouponPurchaseResponse>> response) {
        if (isCompleted(response)) {
            purchaseDone(response.get().getBody().getPurchase().getCoupon());
        } else {
            iframePurchaseFailed();
        }
    }

    /**
     * Unlike the card flow, a failed iframe payment finishes the screen with RESULT_CANCELED.
     */
    private void iframePurchaseFailed() {
        AlvaRexApplication.getInstance().popupMessage(this, R.string.error_coupon_purchase);
        setResult(RESULT_CANCELED);
        finish();
    }
}
