/*
 * Immutable, serializable set of values needed to start an iframe payment. It holds the acquirer
 * identification, transaction ID, the payment URL and the success and cancel return URLs. Each
 * field is final and set once by the constructor.
 */
package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;

/**
 * Informations returned to initiate iframe payment.
 */
public class IframePurchaseResponse implements Serializable {
    private static final long serialVersionUID = 2688985328810356144L;
    
    private final String acquirerIdentification;
    private final String transactionId;
    private final String url;
    private final String returnUrl;
    private final String cancelUrl;
    
    /**
     * All five parameters are Strings in the order acquirer, transaction ID, url, return URL,
     * cancel URL. Swapping two arguments still compiles and silently mixes the values.
     */
    public IframePurchaseResponse(final String acquirerIdentification, final String transactionId, final String url,
            final String returnUrl, final String cancelUrl) {
        this.acquirerIdentification = acquirerIdentification;
        this.transactionId = transactionId;
        this.url = url;
        this.returnUrl = returnUrl;
        this.cancelUrl = cancelUrl;
    }
    
    /**
     * Returned exactly as passed in; no value is checked.
     */
    public String getAcquirerIdentification() {
        return acquirerIdentification;
    }
    
    public String getTransactionId() {
        return transactionId;
    }
 
    /**
     * @return Iframe url to do the payment.
     */
    public String getUrl() {
        return url;
    }
    
    /**
     * @return return url on success
     */
    public String getReturnUrl() {
        return returnUrl;
    }
    
    /**
     * @return return url on cancel
     */
    public String getCancelUrl() {
        return cancelUrl;
    }
    
    /**
     * Includes every field, so the logged text contains all the URLs.
     */
    @Override
    public String toString() {
        return String.format("IframePurchaseResponse{acquirerIdentification=%s, transactionId=%s, url=%s, returnUrl=%s, cancelUrl=%s}", acquirerIdentification,
                transactionId, url, returnUrl, cancelUrl);
    }
    
}
