/**
 * Stand-in for the phone's SMS billing service, which is not rebuilt. It always answers "unpaid";
 * only a test's own call may set {@link #paid}. Nothing in src/main sets it.
 */
public class SmsPayment {

    public static boolean paid = false;

    /** Asks for the purchase of paid feature {@code index}; true only when it is paid. */
    public static boolean purchase(int index) {
        return paid;
    }
}
