package com.td.fs.android.webservices.enduser.resources.scannshop;

import com.alvarex.basis.webservices.enduser.resources.TicketResponse;

import java.io.Serializable;

/**
 * A paid order: its ids, the payment ticket and the buyer.
 */
public class FinalizeCheckoutResponse implements Serializable {

    private static final long serialVersionUID = -5648173865754254874L;

    private String orderId;
    private String orderTrackId;
    private TicketResponse ticket;
    private PurchaseUserInformation userData;

    /**
     * @return the orderId
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * @return the orderTrackId
     */
    public String getOrderTrackId() {
        return orderTrackId;
    }

    /**
     * @return the ticket
     */
    public TicketResponse getTicket() {
        return ticket;
    }

    /**
     * @return the userData
     */
    public PurchaseUserInformation getUserData() {
        return userData;
    }
}
