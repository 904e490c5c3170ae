package com.td.fs.android.webservices.enduser.resources.scannshop;

import com.alvarex.basis.webservices.ListResource;

/**
 * A page of the user's past orders.
 */
public class ShoppingHistoryResponse extends ListResource<ShoppingHistoryItemResponse> {
}
