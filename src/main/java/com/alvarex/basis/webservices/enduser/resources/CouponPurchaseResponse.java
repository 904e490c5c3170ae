/*
 * Pairs a purchased coupon with its ticket. Each one is set independently, so either may be null.
 */
package com.alvarex.basis.webservices.enduser.resources;

public class CouponPurchaseResponse {

    private CouponResponse coupon;
    private TicketResponse ticket;
    
    public void setCoupon(CouponResponse coupon) {
        this.coupon = coupon;
    }
    
    public CouponResponse getCoupon() {
        return coupon;
    }


    
    public TicketResponse getTicket() {
		return ticket;
	}

	
	public void setTicket(TicketResponse ticket) {
		this.ticket = ticket;
	}
    
}
