/*
 * Moves the title cursor to entry 6 and confirms it, then waits up to ten seconds for the MIDlet
 * instance to clear and its game thread to stop.
 */
package rpg.game;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() {
        TitleMenuTest.toTitle();
        // Taken before the exit, because GameMIDlet.instance is null afterwards.
        final GameCanvas canvas = GameMIDlet.instance.canvas;
        while (GameData.cursor != 6) {
            Phone.tap(Phone.DOWN);
        }
        // no frame follows the exit, so the key is pressed without waiting for one
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.FIRE);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", new Phone.Condition() {
            public boolean holds() {
                return GameMIDlet.instance == null && !canvas.gameThread.isAlive();
            }
        }, 10000);
    }
}
