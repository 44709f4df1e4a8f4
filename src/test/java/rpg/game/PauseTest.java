/*
 * Checks that making another Displayable current pauses the game (state 6), that it stays paused
 * after the canvas is shown again, and that one key resumes it with the hero where it stood.
 */
package rpg.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The phone hides the game (a call, another screen): the pause screen shows, and a key resumes. */
public class PauseTest {
    @Test
    public void hidingTheGamePausesItAndAKeyResumesWhereItWas() {
        Phone.start();
        Phone.newGameToTown();
        final int x = GameCanvas.hero.posX, y = GameCanvas.hero.posY;
        Display display = Display.getDisplay(GameMIDlet.instance);

        // Any Form made current hides the canvas, as a call would.
        display.setCurrent(new Form("call"));
        Phone.waitFor("the pause screen", () -> GameCanvas.nextScreen == 6, 5000);
        display.setCurrent(GameMIDlet.instance.canvas);
        // Waits until the emulator reports the canvas current again, so the checks below come
        // after the show.
        Phone.waitFor("the game shown again", () ->
                MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == GameMIDlet.instance.canvas, 5000);
        // Half a second of frames shows the game doesn't resume by itself.
        Phone.pause(500);
        assertEquals(6, GameCanvas.nextScreen);                 // paused until a key is pressed
        assertEquals("", Phone.paintLog());

        Phone.tap(Phone.FIRE);
        // tap returns only once the key has been taken, so the map is back at once.
        assertEquals(4, GameCanvas.nextScreen);
        assertEquals(0, GameCanvas.screenState);
        assertEquals(1, GameData.stageId);
        assertEquals(x, GameCanvas.hero.posX);
        assertEquals(y, GameCanvas.hero.posY);
        // Moving up more than 16 pixels shows input works again.
        Phone.holdUntil(Phone.UP, "the hero walking again", () -> GameCanvas.hero.posY < y - 16, 5000);
    }
}
