/*
 * Stand-in for the carrier billing client, which no registry serves. It has only the members that
 * MainCanvas and ScriptVm use. send() always answers unpaid: it never sets paid, and only a test's
 * own code may set PaymentClient.paid.
 */
package unnamed;

public class PaymentClient {

    public static boolean paid;
    public static boolean enabled;
    private Updatable owner;
    private String resultText = "";

    public PaymentClient(Updatable owner) {
        this.owner = owner;
    }

    public void clearParams() {
    }

    public void addParam(String name, String value) {
    }

    /**
     * Answers unpaid at once and reports back to the owner.
     */
    public void send() {
        resultText = "激活失败，未付费。";
        owner.advance();
    }

    public String getResultText() {
        return resultText;
    }
}
