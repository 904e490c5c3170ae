package com.alvarex.utils;

import android.text.TextUtils;

import java.util.Stack;

/**
 * The PIN flags of the open card screens whose PIN was entered, the latest on top. PinUtils asks
 * the top card's PIN again when the app comes back; each screen pops what it pushed when it goes.
 */
public class LoyaltyCardPinStack {

	private static LoyaltyCardPinStack instance;

	private Stack<LoyaltyCardPinFlag> flags = new Stack<LoyaltyCardPinFlag>();

	private LoyaltyCardPinStack() {
	}

	public static synchronized LoyaltyCardPinStack getInstance() {
		if (instance == null) {
			instance = new LoyaltyCardPinStack();
		}
		return instance;
	}

	/**
	 * Pushes a flag for a card with a PIN. Returns false, pushing nothing, when the PIN is empty.
	 */
	public static boolean markLoyaltyCardPinFlag(String cardTitle, String cardPin) {
		boolean marked = false;
		if (!TextUtils.isEmpty(cardPin)) {
			LoyaltyCardPinFlag flag = new LoyaltyCardPinFlag();
			flag.setCardTitle(cardTitle);
			flag.setCardPin(cardPin);
			getInstance().push(flag);
			marked = true;
		}
		return marked;
	}

	public synchronized void push(LoyaltyCardPinFlag flag) {
		flags.push(flag);
	}

	/**
	 * Removes and returns the top flag; null when the stack is empty.
	 */
	public synchronized LoyaltyCardPinFlag pop() {
		return flags.isEmpty() ? null : flags.pop();
	}

	/**
	 * The top flag, left on the stack; null when the stack is empty.
	 */
	public synchronized LoyaltyCardPinFlag peek() {
		return flags.isEmpty() ? null : flags.peek();
	}
}
