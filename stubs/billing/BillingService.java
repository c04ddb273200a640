package billing;

/**
 * Stand-in for the app store's billing service, which can't be had here: every purchase answers
 * unpaid.
 */
public class BillingService {

    /** Asks to buy a product; true only when it was paid for, which this stand-in never is. */
    public static boolean purchase(String productId) {
        return false;
    }
}
