/*
 * Checks start-up in order: nextScreen is 0 right after start and turns to 1 for the sound prompt
 * within 10000 ms. Choosing the second entry turns sound off and reaches nextScreen 3 with
 * screenState 0.
 */
package rpg.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartUpTest {
    @Test
    public void splashThenSoundPromptThenTitle() {
        Phone.start();
        assertEquals(0, GameCanvas.nextScreen);
        Phone.waitFor("the sound prompt", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.nextScreen == 1;
            }
        }, 10000);
        Phone.tap(Phone.DOWN);
        assertEquals(1, GameData.cursor);
        Phone.tap(Phone.FIRE);
        assertEquals(3, GameCanvas.nextScreen);
        assertTrue(!GameData.soundOn);
        assertEquals(0, GameCanvas.screenState);
    }
}
