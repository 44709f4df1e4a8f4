/*
 * Stand-in for the SMS billing service (koonsky.sendMessage), which no registry serves.
 * It sends nothing and answers unpaid; only a test's own call to answerPaid may change that.
 */
package koonsky.sendMessage;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class MessageSender {
    private static boolean paid;

    public static MessageSender create(MIDlet midlet, String appKey) {
        return new MessageSender();
    }

    /** For tests only: the answer every later send gives. */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public void reset() {
    }

    /** Asks the player to pay price for the offer named by text; true when paid. */
    public boolean send(Displayable screen, String text, String code, int price, boolean confirm) {
        return paid;
    }
}
