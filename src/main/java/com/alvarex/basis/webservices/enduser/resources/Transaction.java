package com.alvarex.basis.webservices.enduser.resources;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of the user's transaction history, built from a money transfer or a purchase.
 */
public class Transaction implements Serializable {

	private static final long serialVersionUID = -3562085412897216455L;

	public enum TransactionType {
		TYPE_TRANSFER, TYPE_REFUND, TYPE_RESERVED_PAYMENT
	}

	private TransactionType type;
	private String from;
	private String to;
	private String merchantName;
	private String amount;
	private String currency;
	private String date;
	private String description;

	/**
	 * Transfers between users: from and to are the users' immutable ids.
	 */
	public static List<Transaction> buildTransactionMoneyTransfer(List<PaymentTransactionMoneyTransfer> moneyTransfers) {
		List<Transaction> transactions = new ArrayList<Transaction>(moneyTransfers.size());
		for (PaymentTransactionMoneyTransfer moneyTransfer : moneyTransfers) {
			Transaction transaction = new Transaction();
			transaction.type = TransactionType.TYPE_TRANSFER;
			transaction.from = moneyTransfer.getFrom();
			transaction.to = moneyTransfer.getTo();
			transaction.amount = moneyTransfer.getAmount();
			transaction.currency = moneyTransfer.getCurrency();
			transaction.date = moneyTransfer.getDate();
			transaction.description = moneyTransfer.getDescription();
			transactions.add(transaction);
		}
		return transactions;
	}

	/**
	 * Payments to merchants are reserved payments; their refunds are refunds.
	 */
	public static List<Transaction> buildTransactionPurchases(List<PaymentTransactionPurchase> purchases) {
		List<Transaction> transactions = new ArrayList<Transaction>(purchases.size());
		for (PaymentTransactionPurchase purchase : purchases) {
			Transaction transaction = new Transaction();
			transaction.type = purchase.isRefund() ? TransactionType.TYPE_REFUND : TransactionType.TYPE_RESERVED_PAYMENT;
			transaction.merchantName = purchase.getMerchantName();
			transaction.amount = purchase.getAmount();
			transaction.currency = purchase.getCurrency();
			transaction.date = purchase.getDate();
			transaction.description = purchase.getDescription();
			transactions.add(transaction);
		}
		return transactions;
	}

	/**
	 * @return the type
	 */
	public TransactionType getType() {
		return type;
	}

	/**
	 * @return the from
	 */
	public String getFrom() {
		return from;
	}

	/**
	 * @return the to
	 */
	public String getTo() {
		return to;
	}

	/**
	 * @return the merchantName
	 */
	public String getMerchantName() {
		return merchantName;
	}

	/**
	 * @return the amount
	 */
	public String getAmount() {
		return amount;
	}

	/**
	 * @return the currency
	 */
	public String getCurrency() {
		return currency;
	}

	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
}
