package com.alvarex.basis.webservices.enduser.resources;

import com.alvarex.basis.webservices.ListResource;

/**
 * A page of the user's payment methods.
 */
public class PaymentMethodsResponse extends ListResource<PaymentMethodResponse> {
}
