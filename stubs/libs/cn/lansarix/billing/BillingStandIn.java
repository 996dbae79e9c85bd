/*
 * Stand-in for the store's billing service, which is not part of this build. It never charges
 * anyone and answers "unpaid" for every purchase; only tests replace `answer`.
 */
package cn.lansarix.billing;

public class BillingStandIn {

    public interface Answer {
        boolean paid(String months);
    }

    public static Answer answer = months -> false;

    /**
     * Returns whether the purchase of the given number of months was paid.
     */
    public static boolean purchase(String months) {
        return answer.paid(months);
    }
}
