/*
 * Shared shop data and steps for the payments tests: three products written as their scanned
 * codes' fields, a helper that varies one field, one that puts a product in the local basket, and
 * paidOrder. paidOrder drives the app's own checkout services from start to finish, so a finished,
 * paid order exists for the history and transaction screens to show. It needs a logged-in user,
 * and it switches billing off again when it returns or throws.
 */
package com.alvarex.payments;

import com.alvarex.AppDriver;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.basis.webservices.enduser.FinalizeCheckoutService;
import com.alvarex.basis.webservices.enduser.GetPaymentInstrumentsService;
import com.alvarex.basis.webservices.enduser.InitiateCheckoutService;
import com.alvarex.basis.webservices.enduser.resources.Product;
import com.alvarex.basis.webservices.enduser.resources.PurchaseRequest;
import com.td.fs.android.webservices.enduser.resources.scannshop.Address;
import com.td.fs.android.webservices.enduser.resources.scannshop.FinalizeCheckoutRequest;
import com.td.fs.android.webservices.enduser.resources.scannshop.InitiateCheckoutRequest;
import com.td.fs.android.webservices.enduser.resources.scannshop.InitiateCheckoutResponse;
import com.td.fs.android.webservices.enduser.resources.scannshop.OrderProduct;

import java.util.Collections;

import org.robolectric.RuntimeEnvironment;

/** Product codes of the replacement server's shop (stubs/server/data.json), field by field as the QR code holds them. */
final class ShopData {

    /**
     * Fields by index as the helpers read them: 2 is the merchant id and 3 the product id that
     * paidOrder also sends, 7 is the price with a decimal comma, 8 the currency and 9 the image
     * URL.
     */
    static final String[] OLIVE_OIL = {"QR", "20301231", "m-shop", "p-olive-oil", "Corner Market", "Olive oil 750 ml",
        "Extra virgin, cold pressed.", "6,49", "EUR", "https://www.walletapp.example/products/olive-oil.png"};
    static final String[] SARDINES = {"QR", "20301231", "m-shop", "p-sardines", "Corner Market", "Tinned sardines",
        "In olive oil, 120 g.", "2,35", "EUR", "https://www.walletapp.example/products/sardines.png"};
    static final String[] COFFEE_BEANS = {"QR", "20301231", "m-shop", "p-coffee-beans", "Corner Market", "Coffee beans 1 kg",
        "Medium roast.", "14,90", "EUR", "https://www.walletapp.example/products/coffee-beans.png"};

    private ShopData() {
    }

    /** The code with one field changed. */
    static String[] with(String[] fields, int index, String value) {
        // Cloning leaves the shared constants unchanged, and a copy of the array is enough because
        // its String elements can't be altered.
        String[] copy = fields.clone();
        copy[index] = value;
        return copy;
    }

    /** Puts the product in the local basket as the product screen does. */
    static void putInBasket(String[] f, int quantity) {
        // The price 6,49 becomes 6.49, and the last two fields go in swapped, with the image URL
        // before the currency.
        AlvaRexApplication.getInstance().getDb().addOrUpdateBasketProduct(
                new Product(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7].replace(',', '.'), f[9], f[8]), quantity);
    }

    /** The logged-in user buys 3 tins of sardines (10.55 EUR with shipping) by Visa, through the app's services, paid. */
    static void paidOrder() throws Exception {
        Address address = new Address();
        address.setAddress("Rua Nova 1");
        address.setCity("Porto");
        address.setPostalCode("4000-001");
        address.setCountry("PT");
        InitiateCheckoutRequest basket = new InitiateCheckoutRequest();
        basket.setExternalMerchantId("m-shop");
        // One line of 3 sardines at 2,35 comes to 7.05 for the products. The 10.55 that the tests
        // expect is that plus the shop's shipping cost, which Backend adds into totalAmount.
        basket.setProductList(Collections.singletonList(new OrderProduct("p-sardines", 3, "20301231")));
        basket.setAddress(address);
        InitiateCheckoutResponse order = InitiateCheckoutService.initiateCheckOut(RuntimeEnvironment.getApplication(), basket).getBody();
        // The returned buyer is changed and sent back below as the payment's user information,
        // which Backend keeps as the buyer; the ticket then shows that name.
        order.getUserInformation().setName("Ana");
        PurchaseRequest visa = new PurchaseRequest();
        // The first listed method is used, so it must be one that is charged directly: Backend's
        // finalizeCheckout refuses an IFRAME-type method with 400.
        visa.setMethodId(GetPaymentInstrumentsService.getPaymentMethods(RuntimeEnvironment.getApplication(), 0, 20, true).getBody().getElements().get(0).getId());
        FinalizeCheckoutRequest payment = new FinalizeCheckoutRequest();
        payment.setMerchantId("m-shop");
        payment.setOrderId(order.getOrderId());
        payment.setUserInformation(order.getUserInformation());
        payment.setBillingAddress(address);
        payment.setPurchaseData(visa);
        // Billing must answer paid or the charge is declined with 402. The finally puts it back
        // even when finalizing throws.
        AppDriver.setBillingPaid(true);
        try {
            FinalizeCheckoutService.finalizeCheckOut(RuntimeEnvironment.getApplication(), payment);
        } finally {
            AppDriver.setBillingPaid(false);
        }
    }
}
