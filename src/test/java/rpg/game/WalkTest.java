package rpg.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Walking in the town and the dungeon: keys move the hero, the camera follows, walls block, doors lead on. */
public class WalkTest {
    /**
     * The hero and the camera have not moved for 300 ms; with mustMove, only after the hero has moved
     * away from where he stood at the first call.
     */
    static Phone.Condition atRest(final boolean mustMove) {
        // Packs a position into one int as x * 1000 + y, for example (384, 560) gives 384560. This
        // is unique only while y stays below 1000.
        final int start = GameCanvas.hero.posX * 1000 + GameCanvas.hero.posY;
        // -1 matches no packed position, so the first call never reports rest.
        final int[] last = {-1, -1};
        return () -> {
            boolean still = last[0] == GameCanvas.hero.posX * 1000 + GameCanvas.hero.posY
                    && last[1] == GameData.scrollX * 1000 + GameData.scrollY && (!mustMove || last[0] != start);
            last[0] = GameCanvas.hero.posX * 1000 + GameCanvas.hero.posY;
            last[1] = GameData.scrollX * 1000 + GameData.scrollY;
            // The pause between calls sets the 300 ms a position must stay unchanged.
            Phone.pause(300);
            return still;
        };
    }

    static void settle() {
        Phone.waitFor("the hero and the camera at rest", atRest(false), 10000);
    }

    @Test
    public void theHeroWalksInTownAndDungeonAndDoorsTakeHimToTheirExits() {
        Phone.start();
        Phone.newGameToTown();                                  // ends through stage 69's door
        Chaser hero = GameCanvas.hero;
        assertEquals(384, hero.posX);                           // that door's exit point in the town
        assertEquals(560, hero.posY);
        assertEquals("", Phone.paintLog());                     // map, hero and HUD draw

        Phone.holdUntil(Phone.UP, "the hero at the west exit's height", () -> hero.posY <= 320, 10000);
        settle();
        assertEquals(384, hero.posX);
        // The camera keeps the hero 120 right and 160 down from its corner, for example x 384
        // gives scrollX 264.
        assertEquals(hero.posY - 160, GameData.scrollY);        // the camera follows
        assertEquals(384 - 120, GameData.scrollX);

        Phone.holdUntil(Phone.LEFT, "the dungeon", () -> GameData.stageId == 7, 15000);
        Phone.waitWalking(7);
        assertEquals(1, GameCanvas.screenState);
        assertEquals(48, hero.posX);                            // the west door's exit point
        assertEquals(232, hero.posY);
        // atRest(true) waits until the hero has moved and then stopped, which here means the wall.
        Phone.holdUntil(Phone.UP, "the hero stopped at the dungeon's top wall", atRest(true), 15000);
        assertEquals(48, hero.posX);
        assertTrue("stopped by the wall at y " + hero.posY, hero.posY > 16 && hero.posY < 48);
        // At the top of the dungeon the camera stops at scrollY 0 instead of following the hero.
        assertEquals(0, GameData.scrollY);
        Phone.holdUntil(Phone.DOWN, "the hero at the door's height", () -> hero.posY >= 224, 10000);
        Phone.holdUntil(Phone.LEFT, "the town", () -> GameData.stageId == 1, 10000);
        Phone.waitWalking(1);
        assertEquals(48, hero.posX);
        assertEquals(320, hero.posY);
        assertEquals("", Phone.paintLog());
    }
}
