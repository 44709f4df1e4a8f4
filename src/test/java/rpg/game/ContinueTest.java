/*
 * Saves into the slot two DOWNs reach, quits to the title through the system menu, then continues
 * from the title into that slot. The continue screen must show each slot's records and refuse the
 * empty first slot with a message. The game it loads must equal savedState taken before saving,
 * with play time resuming from the saved figure.
 */
package rpg.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Menu > system > quit to the title, then the title's continue: four slots with their play time, the chosen one loads. */
public class ContinueTest {
    @Test
    public void quitToTitleThenContinueLoadsTheChosenSlot() {
        Phone.start();
        Phone.newGameToTown();
        GameCanvas.hero.setPosition(300, 260);
        InGameMenuTest.toSystem(0);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        // Taken before FIRE, so it is exactly what the slot must restore.
        String saved = InGameMenuTest.savedState();
        Phone.tap(Phone.FIRE);
        assertEquals(1, GameCanvas.saveStatus);
        final int time = GameData.timeRecords[5];
        assertTrue("play time " + time, time > 0 && time < 600);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.RIGHT_SOFT);
        for (int i = 0; i < 4; i++) {
            Phone.tap(Phone.DOWN);
        }
        Phone.tap(Phone.FIRE);
        assertEquals(3, GameCanvas.nextScreen);
        assertEquals(0, GameCanvas.screenState);
        assertEquals(0, GameData.stageId);
        assertEquals(-1, Chaser.tileFlags[0][0]);

        TitleMenuTest.choose(1);
        TitleMenuTest.waitForScreen(2);
        assertEquals(0, GameData.timeRecords[0]);
        assertEquals(1, GameData.timeRecords[4]);
        assertEquals(time, GameData.timeRecords[5]);
        InGameMenuTest.assertDraws();

        // Slot 0 is empty: FIRE only raises a message (saveStatus 1), which is dismissed before
        // two DOWNs reach the saved slot.
        Phone.tap(Phone.FIRE);
        assertEquals(1, GameCanvas.saveStatus);
        Phone.tap(Phone.FIRE);
        assertEquals(0, GameCanvas.saveStatus);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        InGameMenuTest.waitForMap();
        assertEquals(saved, InGameMenuTest.savedState());
        assertTrue("play time " + GameData.playTime, GameData.playTime >= time && GameData.playTime < time + 60);
    }
}
