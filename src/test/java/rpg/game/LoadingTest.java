package rpg.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The loading screen (state 7) between the opening fight and the first scene, and the scene it loads. */
public class LoadingTest {
    @Test
    public void theLoadingScreenShowsAHintWhileTheLoaderThreadLoadsTheScene() {
        Phone.start();
        Phone.titleToIntro();
        // '0' skips the intro.
        Phone.tap('0');
        Phone.waitFor("the opening fight", () -> GameCanvas.nextScreen == 5, 20000);
        assertNull(GameData.tiles);                             // no map loaded yet
        while (GameCanvas.nextScreen == 5) {                    // attack until the fight is won
            // FIRE is tapped only when the fight takes a command. 100 ms between polls lets turns
            // play out.
            if ((GameCanvas.gameState == 0 || GameCanvas.gameState == 4) && GameCanvas.phase == 0) {
                Phone.tap(Phone.FIRE);
            }
            Phone.pause(100);
        }
        assertEquals(7, GameCanvas.nextScreen);
        // The loading screen (7) will hand over to state 4.
        assertEquals(4, GameCanvas.pendingState);
        // Nothing drawn on the loading screen may fail.
        assertEquals("", Phone.paintLog());
        // The hint is one of textTable[8]'s entries.
        assertTrue(GameCanvas.hintIndex >= 0 && GameCanvas.hintIndex < GameCanvas.textTable[8].length);

        Phone.waitFor("the scene", () -> GameCanvas.nextScreen == 4, 20000);
        assertTrue(!GameData.threadRunning);
        assertEquals(63, GameData.stageId);                     // the opening cutscene's stage
        assertEquals(1, GameData.level);                        // found by the loader (findLevel)
        assertNotNull(GameData.tiles);                          // its map (loadMap)
        assertTrue(GameCanvas.actorTable[0][0].visible);        // its cutscene actors (loadCartoonActors)
        assertEquals(10, GameCanvas.screenState);
        assertEquals("", Phone.paintLog());
    }
}
