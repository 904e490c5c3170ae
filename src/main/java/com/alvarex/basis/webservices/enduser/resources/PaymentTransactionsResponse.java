/*
 * Groups a user's money transfers and purchase transactions into two separate lists. Both lists
 * are stored by reference, and either may be null if its setter is never called.
 */
package com.alvarex.basis.webservices.enduser.resources;

import java.util.List;

public class PaymentTransactionsResponse {
	
	private List<PaymentTransactionMoneyTransfer> moneyTransfers;
	private List<PaymentTransactionPurchase> purchaseTransfers;
	
	
	
	public List<PaymentTransactionMoneyTransfer> getMoneyTransfers() {
		return moneyTransfers;
	}

	
	public void setMoneyTransfers(List<PaymentTransactionMoneyTransfer> moneyTransfers) {
		this.moneyTransfers = moneyTransfers;
	}

	
	public List<PaymentTransactionPurchase> getPurchaseTransfers() {
		return purchaseTransfers;
	}

	
	public void setPurchaseTransfers(List<PaymentTransactionPurchase> purchaseTransfers) {
		this.purchaseTransfers = purchaseTransfers;
	}

}
