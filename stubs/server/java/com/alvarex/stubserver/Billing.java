// Billing of the replacement server (see StubServer): the one part that decides whether charging a
// payment method (buying a coupon, paying a basket, an iframe payment, a money transfer) is paid.
// No payment service stands behind it: the only decider here, Declining, answers unpaid every time.
package com.alvarex.stubserver;

public interface Billing {

    /** True when the charge is paid; false when it is declined. */
    boolean charge(Charge charge);

    /** What is being charged. */
    final class Charge {
        public final String userId;
        public final String paymentMethodId;
        public final String amount;
        public final String currency;
        public final String description;

        Charge(String userId, String paymentMethodId, String amount, String currency, String description) {
            this.userId = userId;
            this.paymentMethodId = paymentMethodId;
            this.amount = amount;
            this.currency = currency;
            this.description = description;
        }
    }

    /** The stand-in: every charge is declined. */
    final class Declining implements Billing {
        @Override
        public boolean charge(Charge charge) {
            return false;
        }
    }
}
