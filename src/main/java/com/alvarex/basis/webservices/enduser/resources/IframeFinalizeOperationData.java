/*
 * Immutable, serializable carrier for the transaction ID, an optional callback URL and extra
 * key-value data. The constructor substitutes an empty map for a null one, so getAdditionalData
 * can be used without a null check.
 */
package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

/**
 * Helper class to hold data specific to finalizing purchase.
 */
public class IframeFinalizeOperationData implements Serializable {
    
    private static final long serialVersionUID = -7565841151774530079L;
    
    private final String transactionId;
    private final String callbackUrl;
    private final Map<String, String> additionalData;
    
    public IframeFinalizeOperationData(final String transactionId, final String callbackUrl,
            final Map<String, String> additionalData) {
        this.transactionId = transactionId;
        this.callbackUrl = callbackUrl;
        // Collections.emptyMap is immutable, so writes to the result fail when null was passed. A
        // non-null map is kept by reference, not copied.
        this.additionalData = (additionalData == null) ? Collections.<String, String>emptyMap() : additionalData;
    }
    
    public String getTransactionId() {
        return transactionId;
    }
    
    /**
     * @return url which is specific for finalization, can be {@code null}
     */
    public String getCallbackUrl() {
        return callbackUrl;
    }
    
    /**
     * @return additional data, never {@code null}
     */
    public Map<String, String> getAdditionalData() {
        return additionalData;
    }

    /**
     * Prints all three values, including every additional data entry.
     */
    @Override
    public String toString() {
        return String.format("IframeFinalizeOperationData{transactionId=%s, callbackUrl=%s, additionalData=%s}", transactionId, callbackUrl,
                additionalData);
    }
    
}
