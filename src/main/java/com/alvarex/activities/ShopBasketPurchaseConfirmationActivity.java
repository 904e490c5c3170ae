/*
 * Confirms a basket purchase with a chosen payment method and returns a purchase history item to
 * the caller. onCreate reads the checkout, payment method and merchant id from the launching
 * intent and passes the amount, currency and method to the parent screen. The confirm click builds
 * one FinalizeCheckoutRequest and branches on the payment method type. Card and SVA methods finish
 * with a single background request. IFRAME methods first fetch a payment page, run
 * IframePaymentActivity, and then poll a finalize service until the payment leaves IN_PROGRESS.
 * Both payment flows end in buildHistoryItem, which merges the server response with the
 * initialCheckout and paymentMethod state read in onCreate.
 */
package com.alvarex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.alvarex.basis.webservices.enduser.FinalizeCheckoutService;
import com.alvarex.basis.webservices.enduser.IframeFinalizeCheckoutService;
import com.alvarex.basis.webservices.enduser.ScanAndShopFinalizeIframePurchaseService;
import com.alvarex.basis.webservices.enduser.resources.HistoryProduct;
import com.alvarex.basis.webservices.enduser.resources.IframeFinalizeCheckoutResponse;
import com.alvarex.basis.webservices.enduser.resources.IframeFinalizeOperationData;
import com.alvarex.basis.webservices.enduser.resources.IframePurchaseResponse;
import com.alvarex.basis.webservices.enduser.resources.MerchantOrderStatus;
import com.alvarex.basis.webservices.enduser.resources.PaymentMethodResponse;
import com.alvarex.basis.webservices.enduser.resources.PaymentMethodTypeV2;
import com.alvarex.basis.webservices.enduser.resources.PaymentTransactionStatus;
import com.alvarex.basis.webservices.enduser.resources.PurchaseRequest;
import com.alvarex.utils.UIComponentsUtils;
import com.td.fs.android.webservices.enduser.resources.scannshop.FinalizeCheckoutRequest;
import com.td.fs.android.webservices.enduser.resources.scannshop.FinalizeCheckoutResponse;
import com.td.fs.android.webservices.enduser.resources.scannshop.InitiateCheckoutResponse;
import com.td.fs.android.webservices.enduser.resources.scannshop.OrderProductWithDetails;
import com.td.fs.android.webservices.enduser.resources.scannshop.ShoppingHistoryItemResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.http.ResponseEntity;

/**
 * onCreate must have run before any click or callback, since the click handler, both flows and
 * buildHistoryItem all read initialCheckout and paymentMethod without null checks.
 */
public class ShopBasketPurchaseConfirmationActivity extends AbstractConfirmFinantialTransactionActivity {

    private static final String TAG = ShopBasketPurchaseConfirmationActivity.class.getSimpleName();

    /**
     * The first three keys are read from the launching intent in onCreate; tokenHistoryItem is the
     * key under which the result intent carries the built ShoppingHistoryItemResponse back to the
     * caller.
     */
    public static final String tokenInitalCheckout = "tokenInitialCheckout";
    public static final String tokenPaymentMethod = "tokenPaymentMethod";
    public static final String tokenMerchantId = "tokenMerchantId";
    public static final String tokenHistoryItem = "tokenHistoryItem";

    private InitiateCheckoutResponse initialCheckout;
    private String merchantId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.financial_transaction_confirmation_layout);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry all three extras; initialCheckout is dereferenced at
        // once in the instantiate call below.
        initialCheckout = (InitiateCheckoutResponse) extras.get(tokenInitalCheckout);
        // paymentMethod is not declared in this class, so this fills the inherited field that
        // instantiate also receives.
        paymentMethod = (PaymentMethodResponse) extras.get(tokenPaymentMethod);
        merchantId = extras.getString(tokenMerchantId);

        // The first two arguments are passed as null; only the total amount, currency and payment
        // method come from this screen's data.
        instantiate(null, null, initialCheckout.getTotalAmount(), initialCheckout.getCurrency(), paymentMethod);

        AlvaRexApplication.getInstance().setActionBarWithBackButton(getSupportActionBar(), getResources().getString(R.string.com_alvarex_basket));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button closes the screen without setting a result, and the parent
        // handler still runs afterwards.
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
                // The purchase data carries only the payment method id.
                PurchaseRequest purchaseRequest = new PurchaseRequest();
                purchaseRequest.setMethodId(paymentMethod.getId());

                FinalizeCheckoutRequest request = new FinalizeCheckoutRequest();
                request.setMerchantId(merchantId);
                request.setOrderId(initialCheckout.getOrderId());
                request.setUserInformation(initialCheckout.getUserInformation());
                // The checkout's shipping address is sent as the billing address.
                request.setBillingAddress(initialCheckout.getShippingAddress());
                request.setPurchaseData(purchaseRequest);

                PaymentMethodTypeV2 type = paymentMethod.getType();
                // CREDIT_CARD, DEBIT_CARD and SVA share the single-request flow, and IFRAME uses
                // the two-step payment page flow; any other type throws from onClick on the main
                // thread.
                switch (type) {
                    case CREDIT_CARD:
                    case DEBIT_CARD:
                    case SVA:
                        mastercardAndVisaPurchaseFlow(request);
                        break;
                    case IFRAME:
                        purchaseIframeFlow(request);
                        break;
                    default:
                        throw new IllegalStateException("Illegal card type: " + type);
                }
            }
        };
    }

    private void mastercardAndVisaPurchaseFlow(FinalizeCheckoutRequest request) {
        FinalizeCheckoutTask finalizeTask = new FinalizeCheckoutTask(request);
        finalizeTask.execute();
    }

    /**
     * Two steps: this request returns the payment page details, then IframePaymentActivity runs
     * under request code IframePaymentActivity.REQUEST and the flow resumes in onActivityResult.
     */
    private void purchaseIframeFlow(final FinalizeCheckoutRequest request) {
        // The dialog is dismissed in both the result and the error callback, so it is closed
        // whichever way the call ends.
        final ProgressDialog progressDialog = UIComponentsUtils.createProgressDialog(this, R.string.loading);
        BgDoThenFgDo.execute(new BgDoThenFgDo.Bg<ResponseEntity<IframePurchaseResponse>>() {
            @Override
            public ResponseEntity<IframePurchaseResponse> call() throws Exception {
                return IframeFinalizeCheckoutService.finalizeCheckOut(ShopBasketPurchaseConfirmationActivity.this, request);
            }
        }, new BgDoThenFgDo.Fg<ResponseEntity<IframePurchaseResponse>>() {
            @Override
            public void call(ResponseEntity<IframePurchaseResponse> result) {
                progressDialog.dismiss();
                receiveIframeScanAndShopFinalizeCheckout(result);
            }
        }, new BgDoThenFgDo.FgOnError() {
            @Override
            public void call(Exception exception) {
                LogUtils.error(TAG, exception);
                progressDialog.dismiss();
                AlvaRexApplication.getInstance().popupMessage(ShopBasketPurchaseConfirmationActivity.this, R.string.basket_purchase_default_error);
            }
        });
    }

    /**
     * A successful response passes five fields to the payment page under string keys.
     * IframePaymentActivity must hand "return-url" and "transaction-id" back for onActivityResult.
     * A failed response ends this screen with RESULT_CANCELED.
     */
    private void receiveIframeScanAndShopFinalizeCheckout(ResponseEntity<IframePurchaseResponse> response) {
        if (Utils.isSuccessHttpResponse(this, response)) {
            final IframePurchaseResponse iframePurchaseResponse = response.getBody();
            Intent intent = new Intent(this, IframePaymentActivity.class);
            intent.putExtra("acquirer-identification", iframePurchaseResponse.getAcquirerIdentification());
            intent.putExtra("transaction-id", iframePurchaseResponse.getTransactionId());
            intent.putExtra("iframe-url", iframePurchaseResponse.getUrl());
            intent.putExtra("return-url", iframePurchaseResponse.getReturnUrl());
            intent.putExtra("cancel-url", iframePurchaseResponse.getCancelUrl());
            // The request code must match the one checked in onActivityResult.
            startActivityForResult(intent, IframePaymentActivity.REQUEST);
        } else {
            AlvaRexApplication.getInstance().popupMessage(this, R.string.basket_purchase_default_error);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Inner task, so it can use the activity's fields and setResult/finish. On success it closes
     * the screen with RESULT_OK and the history item. On failure it only shows a generic error and
     * leaves the screen open, so the user can confirm again.
     */
    private class FinalizeCheckoutTask extends AsyncTask<Void, Void, ResponseEntity<FinalizeCheckoutResponse>> {

        private FinalizeCheckoutRequest request;
        private ProgressDialog progressDialog;

        public FinalizeCheckoutTask(FinalizeCheckoutRequest request) {
            this.request = request;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The field is still null here when it is passed to createProgressDialog.
            this.progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, ShopBasketPurchaseConfirmationActivity.this, R.string.loading);
        }

        @Override
        protected ResponseEntity<FinalizeCheckoutResponse> doInBackground(Void... arg0) {
            return FinalizeCheckoutService.finalizeCheckOut(ShopBasketPurchaseConfirmationActivity.this, request);
        }

        @Override
        protected void onPostExecute(ResponseEntity<FinalizeCheckoutResponse> result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the response is checked, so it closes on both
            // outcomes.
            progressDialog.dismiss();
            if (Utils.isSuccessHttpResponse(ShopBasketPurchaseConfirmationActivity.this, result)) {
                AlvaRexApplication.getInstance().popupMessage(ShopBasketPurchaseConfirmationActivity.this, R.string.success_payment_message);
                Intent resultIntent = new Intent();
                resultIntent.putExtra(tokenHistoryItem, buildHistoryItem(result.getBody()));
                setResult(RESULT_OK, resultIntent);
                finish();
            } else {
                AlvaRexApplication.getInstance().popupMessage(ShopBasketPurchaseConfirmationActivity.this, R.string.com_alvarex_error_generic);
            }
        }
    }

    /**
     * Ticket fields, order ids and user data come from the finalize response. Shipping cost,
     * taxes, shipping address and products come from initialCheckout, and the method id comes from
     * paymentMethod. The iframe path passes getPurchase() of its own response here, so both paths
     * produce the same shape.
     */
    private ShoppingHistoryItemResponse buildHistoryItem(FinalizeCheckoutResponse purchaseDetails) {
        ShoppingHistoryItemResponse historyItem = new ShoppingHistoryItemResponse();
        historyItem.setCurrency(purchaseDetails.getTicket().getCurrency());
        historyItem.setMerchantId(purchaseDetails.getTicket().getMerchantId());
        historyItem.setOrderId(purchaseDetails.getOrderId());
        historyItem.setOrderTrackId(purchaseDetails.getOrderTrackId());
        historyItem.setPurchaseDate(purchaseDetails.getTicket().getTime());
        historyItem.setTotalAmount(purchaseDetails.getTicket().getAmount());
        historyItem.setUserInformation(purchaseDetails.getUserData());
        historyItem.setShippingCost(initialCheckout.getShippingCost());
        historyItem.setTaxes(initialCheckout.getTaxes());
        historyItem.setShippingAddress(initialCheckout.getShippingAddress());
        historyItem.setPaymentMethod(paymentMethod.getId());

        // Products are copied one to one in order: for example, three validated products give a
        // list of three HistoryProduct entries with the same ids and quantities.
        List<OrderProductWithDetails> products = initialCheckout.getValidatedProducts();
        List<HistoryProduct> productList = new ArrayList<HistoryProduct>(products.size());
        for (OrderProductWithDetails product : products) {
            HistoryProduct historyProduct = new HistoryProduct();
            historyProduct.setCurrency(product.getCurrency());
            historyProduct.setId(product.getId());
            historyProduct.setImageUrl(product.getImageUrl());
            historyProduct.setPrice(product.getPrice());
            historyProduct.setProductName(product.getProductName());
            historyProduct.setQuantity(product.getQuantity());
            historyProduct.setTaxes(product.getTaxes());
            productList.add(historyProduct);
        }
        historyItem.setProductList(productList);
        // A freshly built entry always starts as BEING_PROCESSED with no delivery date.
        historyItem.setOrderStatus(MerchantOrderStatus.BEING_PROCESSED);
        historyItem.setDeliveryDate(null);
        return historyItem;
    }

    /**
     * Only IframePaymentActivity.REQUEST is handled. RESULT_OK starts the polling finalize step.
     * Any other result code shows an error but keeps this screen open, unlike the failures of the
     * later finalize step, which cancel and finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IframePaymentActivity.REQUEST) {
            if (resultCode == RESULT_OK) {
                // With RESULT_OK the returned intent must be non-null and carry both keys.
                Bundle extras = data.getExtras();
                String callbackUrl = extras.getString("return-url");
                String transactionId = extras.getString("transaction-id");
                finalizedIframeFinalizeCheckout(callbackUrl, transactionId);
            } else {
                AlvaRexApplication.getInstance().popupMessage(this, R.string.error_coupon_purchase);
            }
        }
    }

    /**
     * The polling runs in the background behind one progress dialog. The dialog is dismissed on
     * the result path and on the error path.
     */
    private void finalizedIframeFinalizeCheckout(final String callbackUrl, final String transactionId) {
        final ProgressDialog progressDialog = UIComponentsUtils.createProgressDialog(this, R.string.loading);
        BgDoThenFgDo.execute(new BgDoThenFgDo.Bg<Option<ResponseEntity<IframeFinalizeCheckoutResponse>>>() {
            @Override
            public Option<ResponseEntity<IframeFinalizeCheckoutResponse>> call() throws Exception {
                // The predicate below treats any status other than IN_PROGRESS as final. While the
                // payment stays IN_PROGRESS, the request is repeated with a 5 second wait between
                // attempts, within the limit given to Retry.create. The result is an Option, which
                // is checked for a value before use.
                Retry retry = Retry.create(10);
                Option<ResponseEntity<IframeFinalizeCheckoutResponse>> response = retry.execute(
                    new FunctionInterfaces.F0<ResponseEntity<IframeFinalizeCheckoutResponse>>() {
                        @Override
                        public ResponseEntity<IframeFinalizeCheckoutResponse> f() {
                            return requestIframeFinalizeScanAndShopFinalizeCheckout(callbackUrl, transactionId);
                        }
                    },
                    new FunctionInterfaces.F1<Boolean, ResponseEntity<IframeFinalizeCheckoutResponse>>() {
                        @Override
                        public Boolean f(ResponseEntity<IframeFinalizeCheckoutResponse> response) {
                            // The predicate reads getBody() and getStatus() of each attempt's
                            // response directly.
                            return !response.getBody().getStatus().equals(PaymentTransactionStatus.IN_PROGRESS);
                        }
                    },
                    Retry.WaitBetweenRetry.wait(5L, TimeUnit.SECONDS)
                );
                return response;
            }
        }, new BgDoThenFgDo.Fg<Option<ResponseEntity<IframeFinalizeCheckoutResponse>>>() {
            @Override
            public void call(Option<ResponseEntity<IframeFinalizeCheckoutResponse>> result) {
                progressDialog.dismiss();
                receiveIframeFinalizeScanAndShopFinalizeCheckout(result);
            }
        }, new BgDoThenFgDo.FgOnError() {
            @Override
            public void call(Exception exception) {
                LogUtils.error(TAG, exception);
                progressDialog.dismiss();
                AlvaRexApplication.getInstance().popupMessage(ShopBasketPurchaseConfirmationActivity.this, R.string.basket_purchase_default_error);
            }
        });
    }

    private ResponseEntity<IframeFinalizeCheckoutResponse> requestIframeFinalizeScanAndShopFinalizeCheckout(String callbackUrl, String transactionId) {
        // The request carries the transaction id, the callback URL and an empty map.
        IframeFinalizeOperationData data = new IframeFinalizeOperationData(transactionId, callbackUrl, new HashMap<>(1));
        return ScanAndShopFinalizeIframePurchaseService.execute(this, data);
    }

    /**
     * Only a present, successful response with status COMPLETED returns RESULT_OK with a history
     * item. An empty Option, a failed HTTP response or any other status, including one still
     * IN_PROGRESS, falls through to the error popup, RESULT_CANCELED and finish.
     */
    private void receiveIframeFinalizeScanAndShopFinalizeCheckout(Option<ResponseEntity<IframeFinalizeCheckoutResponse>> response) {
        if (response.hasValue() && Utils.isSuccessHttpResponse(this, response.get())) {
            switch (response.get().getBody().getStatus()) {
                case COMPLETED:
                    AlvaRexApplication.getInstance().popupMessage(this, R.string.success_payment_message);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(tokenHistoryItem, buildHistoryItem(response.get().getBody().getPurchase()));
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    return;
                // Statuses other than COMPLETED leave the switch and reach the failure handling
                // below.
                default:
            }
        }
        AlvaRexApplication.getInstance().popupMessage(this, R.string.error_coupon_purchase);
        setResult(RESULT_CANCELED);
        finish();
    }
}
