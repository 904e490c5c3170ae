/*
 * Shows the locally stored shopping basket in a list and drives every basket flow: scanning QR
 * tags into products, editing an item, clearing the basket, opening the purchase history and
 * checking out. Child screens are started for a result, and onActivityResult either reloads the
 * list from the local database or moves the flow on. A scan is decoded into a Product, checked
 * against the first basket item's merchant and currency, recorded as a tag-reading metric in the
 * background, and then shown on the product details screen. Checkout runs InitialCheckoutTask,
 * whose notifyResult callback opens the purchase screen on success; on failure it asks for
 * shipping information and reruns checkout with the returned address. productList is the shared
 * state: the adapter renders it, populateList refills it in place, and validation, the merchant id
 * and the order list all read it.
 */
package com.alvarex.activities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.ShopBasketHistoryListActivity;
import com.alvarex.activities.ShopBasketInformationActivity;
import com.alvarex.activities.ShopBasketProductDetailsActivity;
import com.alvarex.activities.ShopBasketPurchaseActivity;
import com.alvarex.activities.adapters.BasketProductListArrayAdapter;
import com.alvarex.activities.tasks.InitialCheckoutNotifierInterface;
import com.alvarex.activities.tasks.InitialCheckoutTask;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.SystemProperties;
import com.alvarex.basis.utils.DateUtils;
import com.alvarex.basis.utils.ListUtils;
import com.alvarex.basis.utils.LogUtils;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.UpdateTagMetricsService;
import com.alvarex.basis.webservices.enduser.resources.Product;
import com.alvarex.basis.webservices.enduser.resources.ProductBasket;
import com.alvarex.basis.webservices.enduser.resources.TagReadingRequest;
import com.alvarex.utils.FontManager;
import com.google.zxing.client.android.CaptureActivity;
import com.td.fs.android.webservices.enduser.resources.scannshop.Address;
import com.td.fs.android.webservices.enduser.resources.scannshop.InitiateCheckoutResponse;
import com.td.fs.android.webservices.enduser.resources.scannshop.OrderProduct;
import com.td.fs.android.webservices.enduser.resources.scannshop.PurchaseUserInformation;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;

public class ShopBasketFragment extends SherlockFragment implements InitialCheckoutNotifierInterface {

    /**
     * Log tag passed to LogUtils.error when a scanned tag cannot be decoded.
     */
    private static final String TAG = "ShopBasketFragment";
    /**
     * Set by casting the host activity in onCreateView. MetricsTask uses it to toggle the progress
     * indicator, so the fragment must be hosted by a HomeActivity and its view created before a
     * scan result arrives.
     */
    private HomeActivity homeActivity;
    /**
     * The same instance is handed to the adapter, so it is cleared and refilled rather than
     * replaced. All rows share one merchant and currency, which validateScannedProduct enforces,
     * so index 0 stands for the whole basket.
     */
    private ArrayList<ProductBasket> productList;
    private ListView listView;
    private BasketProductListArrayAdapter adapter;
    /**
     * Request codes that onActivityResult uses to tell results apart; the four values must stay
     * distinct.
     */
    private static final int RETURN_SCAN_ACTIVITY = 100;
    private static final int RETURN_EDIT_ITEM_ACTIVITY = 101;
    private static final int RETURN_PURCHASE_ACTIVITY = 102;
    private static final int RETURN_ADDRESS_ACTIVITY = 103;

    // temp data
    private String name;
    /**
     * The name, surname and fiscal number come back from the information screen. They stay set for
     * later checkouts by this fragment instance, and notifyResult uses any non-empty value to
     * override the server's user information.
     */
    private String surname;
    private String fiscalNumber;

    /*
     * In fragment scan button onClick listener
     */
    private OnClickListener scanOnClickListener = new OnClickListener() {
        public void onClick(View v) {
            // The scanner is only launched on devices with an autofocus camera; otherwise the user
            // gets a popup and nothing starts.
            if (SystemProperties.getInstance().isCameraWithAutoFocusAvailable()) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                // The ZXing SCAN action with SCAN_MODE asks the capture screen for QR codes only.
                // The decoded text comes back in the SCAN_RESULT extra.
                intent.setAction("com.google.zxing.client.android.SCAN");
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                startActivityForResult(intent, RETURN_SCAN_ACTIVITY);
            } else {
                AlvaRexApplication.getInstance().popupMessage(getActivity(),
                        R.string.com_alvarex_feature_not_supported);
            }
        }
    };

    /*
     * In fragment history button onClick listener
     */
    private OnClickListener historyOnClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (AlvaRexApplication.hasActiveInternetConnection(getActivity(), true)) {
                Intent historyIntent = new Intent(getActivity(), ShopBasketHistoryListActivity.class);
                startActivity(historyIntent);
            }
        }
    };

    /*
     * In fragment checkout button onClick listener
     */
    private OnClickListener checkoutOnClickListener = new OnClickListener() {
        @SuppressWarnings("unchecked")
        public void onClick(View v) {
            if (AlvaRexApplication.hasActiveInternetConnection(getActivity(), true)) {
                // Checkout needs at least one item, because the merchant id is taken from the
                // first row and the order is built from every row.
                if (productList == null || productList.isEmpty()) {
                    AlvaRexApplication.getInstance().popupMessage(getActivity(), R.string.basket_empty);
                } else {
                    // The first attempt passes a null address. A retry with an address comes
                    // through RETURN_ADDRESS_ACTIVITY after a failed checkout.
                    InitialCheckoutTask initiateCheckoutTask = new InitialCheckoutTask(getActivity(),
                            ShopBasketFragment.this, getMerchantId(), null, getOrderList());
                    initiateCheckoutTask.execute();
                }
            }
        }
    };

    /*
     * In fragment clear button onClick listener
     */
    private OnClickListener clearOnClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (productList != null && !productList.isEmpty()) {

                AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(getActivity());
                confirmationDialog.setMessage(getResources().getString(R.string.basket_remove_all_items));
                confirmationDialog.setPositiveButton(getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The stored basket is deleted first. populateList(true, null)
                                // then empties the in-memory list to match, without querying the
                                // database again.
                                AlvaRexApplication.getInstance().getDb().deleteBasket();
                                populateList(true, null);
                            }
                        });
                confirmationDialog.setNegativeButton(getResources().getString(R.string.no), null);
                confirmationDialog.show();
            }
        }
    };

    /*
     * In fragment single item onClick listener
     */
    private OnItemClickListener itemOnClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // The position indexes productList directly, because the adapter is backed by that
            // same list.
            ProductBasket basketProduct = productList.get(position);
            // Rebuilds a Product from the stored row, so the details screen receives the same
            // object type as it does after a scan.
            Product prod = new Product(basketProduct.getTagType(), basketProduct.getTagValidity(),
                    basketProduct.getMerchantId(), basketProduct.getExternalProductId(), basketProduct
                            .getPresentationMerchantName(), basketProduct.getPresentationProductName(),
                    basketProduct.getPresentationProductDescription(), basketProduct.getPresentationProductPrice(),
                    basketProduct.getProductImageURL(), basketProduct.getCurrency());

            Intent intentDetails = new Intent(getActivity(), ShopBasketProductDetailsActivity.class);
            intentDetails.putExtra("tokenProduct", prod);
            intentDetails.putExtra("tokenQuantity", basketProduct.getQty());
            // tokenEdit true marks an edit of an existing item; a fresh scan passes false.
            intentDetails.putExtra("tokenEdit", true);
            startActivityForResult(intentDetails, RETURN_EDIT_ITEM_ACTIVITY);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.basket_product_list_layout, container, false);
        homeActivity = (HomeActivity) getActivity();

        // init basket add button
        View scan = result.findViewById(R.id.btn_add);
        scan.setOnClickListener(scanOnClickListener);
        TextView addText = (TextView) scan.findViewById(R.id.basket_add_text);
        FontManager.setRobotoRegular(addText);

        // init basket clear button
        View clear = result.findViewById(R.id.btn_clean);
        clear.setOnClickListener(clearOnClickListener);
        TextView cleanText = (TextView) clear.findViewById(R.id.basket_clean_text);
        FontManager.setRobotoRegular(cleanText);

        // init basket history button
        View history = result.findViewById(R.id.btn_history);
        history.setOnClickListener(historyOnClickListener);
        TextView historyText = (TextView) history.findViewById(R.id.basket_history_text);
        FontManager.setRobotoRegular(historyText);

        // init basket checkout button
        Button checkout = (Button) result.findViewById(R.id.btn_checkout);
        checkout.setOnClickListener(checkoutOnClickListener);
        FontManager.setRobotoRegular(checkout);

        // init list view
        TextView emptyBasket = (TextView) result.findViewById(R.id.basket_list_empty);
        FontManager.setRobotoRegular(emptyBasket);
        listView = (ListView) result.findViewById(R.id.basket_list);
        listView.setEmptyView(emptyBasket);
        listView.setOnItemClickListener(itemOnClickListener);
        // Initial load replaces whatever the list held with every product stored in the database.
        populateList(true, AlvaRexApplication.getInstance().getDb().getAllBasketProducts());
        return result;
    }

    /**
     * With erasePreviousContent true the list is replaced; with false the new items are appended.
     * A null or empty list adds nothing, so (true, null) just empties it. The adapter is created
     * on the first call and later calls only notify it. For example, a basket of 3 rows and a call
     * of (true, list of 2) leaves 2 rows.
     */
    private void populateList(boolean erasePreviousContent, List<ProductBasket> list) {
        if (productList == null)
            productList = new ArrayList<ProductBasket>();
        if (erasePreviousContent)
            productList.clear();
        if (list != null && !list.isEmpty())
            productList.addAll(list);
        // The adapter is attached once, to the same productList instance, so later changes only
        // need a notify.
        if (listView.getAdapter() == null) {
            adapter = new BasketProductListArrayAdapter(getActivity(), R.layout.basket_product_list_layout_row,
                    productList);
            listView.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed child screens are ignored entirely, and the list is not reloaded.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RETURN_SCAN_ACTIVITY && intent != null) {
                String encodedProduct = intent.getStringExtra("SCAN_RESULT");
                // Returns null for empty or undecodable input. validateScannedProduct then shows
                // the QR error popup.
                Product product = extractProductFromTag(encodedProduct);

                // check if product is valid
                if (validateScannedProduct(product)) {

                    // Pre-fills the quantity: if a row has the same external product id, merchant
                    // and tag validity, its quantity plus one is used, so qty 2 becomes 3;
                    // otherwise 1. When several rows match, the last one wins.
                    int quantity = 1;
                    if (productList != null && !productList.isEmpty())
                        for (ProductBasket itemInList : productList) {
                            if (itemInList.getExternalProductId().compareTo(product.getExternalProductId()) == 0
                                    && itemInList.getMerchantId().compareTo(product.getMerchantId()) == 0
                                    && itemInList.getTagValidity().compareTo(product.getTagValidity()) == 0) {
                                quantity = itemInList.getQty() + 1;
                            }
                        }
                    // Each scan is recorded as one reading and sent in the background, independent
                    // of whether the user then adds the item.
                    TagReadingRequest tag = new TagReadingRequest(product.getMerchantId(),
                            product.getExternalProductId(), product.getTagValidity(), 1);
                    MetricsTask metricsTask = new MetricsTask(tag);
                    metricsTask.execute();
                    Intent productDetailsIntent = new Intent(getActivity(), ShopBasketProductDetailsActivity.class);
                    productDetailsIntent.putExtra("tokenProduct", product);
                    productDetailsIntent.putExtra("tokenQuantity", quantity);
                    productDetailsIntent.putExtra("tokenEdit", false);
                    startActivityForResult(productDetailsIntent, RETURN_EDIT_ITEM_ACTIVITY);
                }
            } else if (requestCode == RETURN_EDIT_ITEM_ACTIVITY || requestCode == RETURN_PURCHASE_ACTIVITY) {
                // Both screens return to a basket that may differ in the database, so the list is
                // rebuilt from stored rows.
                populateList(true, AlvaRexApplication.getInstance().getDb().getAllBasketProducts());
            } else if (requestCode == RETURN_ADDRESS_ACTIVITY && intent != null) {
                // The address and personal fields come as extras from the information screen. The
                // fields are kept for notifyResult.
                Address address = (Address) intent.getExtras().get("tokenAddress");

                name = intent.getExtras().getString("tokenName");
                surname = intent.getExtras().getString("tokenSurname");
                fiscalNumber = intent.getExtras().getString("tokenFiscalNumber");

                // Retries checkout with the same merchant and order list, now including the
                // shipping address.
                InitialCheckoutTask task = new InitialCheckoutTask(getActivity(), this, getMerchantId(), address,
                        getOrderList());
                task.execute();
            }
        }
    }

    /****************************** HELPERS ******************************/

    private static Product extractProductFromTag(String encodedProduct) {

        Product p = null;
        // String.split takes a regex, so the pipe is escaped. Unescaped, "|" would match the empty
        // string and split between every character.
        final String DELIMITER = "\\|";
        byte barray[];

        if (!TextUtils.isEmpty(encodedProduct)) {
            try {
                // Malformed Base64 or any other failure is caught below and logged, leaving p
                // null.
                barray = Base64.decode(encodedProduct, Base64.DEFAULT);
                String str = new String(barray, "UTF-8");
                String[] values = str.split(DELIMITER);
                // Ten fields map directly, with price at index 7, currency at index 8 and image
                // URL at index 9. Eight fields have no description or image URL, with price at
                // index 6 and currency at index 7. A decimal comma becomes a dot, so "3,50" gives
                // "3.50". Any other field count yields null.
                if (values.length == 10)
                    p = new Product(values[0], values[1], values[2], values[3], values[4], values[5], values[6],
                            values[7].replaceAll(",", "."), values[9], values[8]);
                else if (values.length == 8)
                    p = new Product(values[0], values[1], values[2], values[3], values[4], values[5], "",
                            values[6].replaceAll(",", "."), "", values[7]);
            } catch (Exception e) {
                LogUtils.error(TAG, e);
            }
        }
        return p;
    }

    private boolean validateScannedProduct(Product p) {
        if (p == null) {
            AlvaRexApplication.getInstance().popupMessage(getActivity(), R.string.basket_qrcode_error);
            return false;
        }

        // Tag validity is parsed as yyyyMMdd, so a value such as 20200131 is read as a local date.
        if (DateUtils.isExpiredLocalTime(p.getTagValidity(), "yyyyMMdd")) {
            AlvaRexApplication.getInstance().popupMessage(getActivity(), R.string.basket_qrcode_expired);
            return false;
        }

        // The basket is tied to one merchant and currency. Comparing against row 0 is enough
        // because every earlier row passed this same check. An empty basket accepts any merchant.
        if (productList != null && !productList.isEmpty()) {
            if (productList.get(0).getMerchantId().compareTo(p.getMerchantId()) != 0) {
                AlvaRexApplication.getInstance().popupMessage(getActivity(), R.string.basket_error_invalid_merchant_id);
                return false;
            } else if (productList.get(0).getCurrency().compareTo(p.getCurrency()) != 0) {
                AlvaRexApplication.getInstance().popupMessage(getActivity(), R.string.basket_error_invalid_currency);
                return false;
            }
        }

        return true;
    }

    /**
     * Maps each basket row, in list order, to its external product id, quantity and tag validity.
     * An empty basket gives an empty list.
     */
    private List<OrderProduct> getOrderList() {
        List<OrderProduct> orderList = new ArrayList<OrderProduct>();
        for (ProductBasket product : productList) {
            OrderProduct order = new OrderProduct(product.getExternalProductId(), product.getQty(),
                    product.getTagValidity());
            orderList.add(order);
        }
        return orderList;
    }

    private String getMerchantId() {
        // Null when the basket is empty; otherwise the merchant shared by all rows.
        return !ListUtils.isEmpty(productList) ? productList.get(0).getMerchantId() : null;
    }

    @Override
    public void notifyResult(ResponseEntity<InitiateCheckoutResponse> result) {
        // On success, any non-empty name, surname or fiscal number entered on the information
        // screen replaces the server's value before the purchase screen opens.
        if (WebServicesUtils.isSuccessResponse(result)) {
            PurchaseUserInformation userInformation = result.getBody().getUserInformation();
            if (!TextUtils.isEmpty(name)) {
                userInformation.setName(name);
            }
            if (!TextUtils.isEmpty(surname)) {
                userInformation.setSurname(surname);
            }
            if (!TextUtils.isEmpty(fiscalNumber)) {
                userInformation.setFiscalNumber(fiscalNumber);
            }

            InitiateCheckoutResponse response = result.getBody();
            response.setUserInformation(userInformation);

            Intent purchaseActivity = new Intent(getActivity(), ShopBasketPurchaseActivity.class);
            // The purchase screen gets the possibly modified checkout response and the basket's
            // merchant id. Its result reloads the list.
            purchaseActivity.putExtra("tokenInitiate", response);
            purchaseActivity.putExtra("tokenMerchantId", getMerchantId());
            startActivityForResult(purchaseActivity, RETURN_PURCHASE_ACTIVITY);
        } else {
            // checkout failed: ask the user for shipping information and retry
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.com_alvarex_information);
            builder.setMessage(R.string.address_one_time_shipping);
            builder.setPositiveButton(R.string.com_alvarex_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent userInformation = new Intent(getActivity(), ShopBasketInformationActivity.class);
                    // The result arrives under RETURN_ADDRESS_ACTIVITY, where onActivityResult
                    // reruns checkout with the address.
                    startActivityForResult(userInformation, RETURN_ADDRESS_ACTIVITY);
                }
            });
            builder.setNegativeButton(R.string.com_alvarex_cancel, null);
            builder.show();
        }
    }

    /**
     * Merges one tag reading into the metrics stored locally and sends the whole set to the
     * server. Stored metrics are cleared on success and saved on failure.
     */
    class MetricsTask extends AsyncTask<Void, Integer, ResponseEntity<Void>> {
        private TagReadingRequest tagReading;
        private ArrayList<TagReadingRequest> tags;

        public MetricsTask(TagReadingRequest tagReading) {
            this.tagReading = tagReading;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            homeActivity.setSupportProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected ResponseEntity<Void> doInBackground(Void... params) {
            // The cast requires getAllMetrics to return an ArrayList, because the new reading may
            // be appended to it.
            tags = (ArrayList<TagReadingRequest>) AlvaRexApplication.getInstance().getDb().getAllMetrics();
            boolean alreadyReaded = false;
            for (TagReadingRequest tag : tags) {
                // An existing entry matches on merchant id and expiration date only. Each match
                // gets its view count incremented instead of a new entry being added.
                if (tag.getExternalMerchantId().compareTo(tagReading.getExternalMerchantId()) == 0
                        && tag.getExpirationDate().compareTo(tagReading.getExpirationDate()) == 0) {
                    // tag already present in db
                    tag.updateNumberOfViews();
                    alreadyReaded = true;
                }
            }
            if (!alreadyReaded)
                tags.add(tagReading);
            // The full list is sent, including readings kept from earlier failed sends.
            return UpdateTagMetricsService.updateMetrics(getActivity(), tags);
        }

        @Override
        protected void onPostExecute(ResponseEntity<Void> result) {
            // A successful send clears the stored metrics. Otherwise the merged list is written
            // back so the next scan retries it.
            if (WebServicesUtils.isSuccessResponse(result))
                AlvaRexApplication.getInstance().getDb().clearMetricsDB();
            else
                AlvaRexApplication.getInstance().getDb().addMetrics(tags);
            homeActivity.setSupportProgressBarIndeterminateVisibility(false);
        }
    }
}
