/*
 * Drives the running game through the phone's keys to check the offer list and the purchase dialog
 * that a gate raises, and expects each purchase to end on the failure text. All tests share one
 * game that toTown starts once. Each test therefore returns to the screen it began on: screen 16
 * is the offer list, 17 the confirm dialog, 18 the result, and 0 is where the list closes to. The
 * helpers poll static GameCanvas fields through Phone.waitFor instead of sleeping. shown() reads
 * back one paint's text by capturing its drawString calls.
 */
package rpg.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;

import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

import org.junit.BeforeClass;
import org.junit.Test;

/** The secrets list (SMS offers) and the stage-53 gate, with the billing stand-in answering unpaid. */
public class SecretsTest {
    /**
     * Offer names in list order, where each array index is the index that moveTo and purchaseIndex
     * use.
     */
    static final String[] OFFERS = {"\u7ecf\u9a8c\u589e\u52a0\u4e09\u500d", "\u5151\u6362\u91d1\u5e01\u4e09\u4e07",
            "\u8d85\u7ea7\u5730\u56fe", "\u589e\u52a0\u6012\u6c14\u6062\u590d", "\u6f5c\u884c\u5927\u6cd5", "\u8fde\u53473\u7ea7"};
    /**
     * FAILED is the text the result screen shows for an unpaid purchase; tests search a captured
     * paint for it.
     */
    static final String FAILED = "\u53d1\u9001\u5931\u8d25", SENT = "\u53d1\u9001\u6210\u529f";

    /**
     * Runs once for the class, so every test starts from the same game already in town and must
     * leave it there.
     */
    @BeforeClass
    public static void toTown() {
        Phone.start();
        Phone.newGameToTown();
    }

    /**
     * Polls until screenState equals screen, giving Phone.waitFor a 5000 ms limit.
     */
    static void waitForScreen(final int screen) {
        Phone.waitFor("screen " + screen, new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.screenState == screen;
            }
        }, 5000);
    }

    static void moveTo(final int offer) {
        // Presses one key at a time toward offer, DOWN when below it and UP when above, and waits
        // for the cursor to leave its old row before the next press. Example: going from 5 to 2
        // takes three UP presses, each one waited on.
        while (GameCanvas.purchaseIndex != offer) {
            // Copied into a final local so the anonymous Condition can read the row the cursor
            // started on.
            final int from = GameCanvas.purchaseIndex;
            Phone.tap(from < offer ? Phone.DOWN : Phone.UP);
            Phone.waitFor("cursor moves off " + from, new Phone.Condition() {
                public boolean holds() {
                    return GameCanvas.purchaseIndex != from;
                }
            }, 5000);
        }
    }

    /** Confirms the open SMS dialog with its first button and waits for the result screen. */
    static void confirm(final int resultScreen) {
        // LEFT puts the dialog cursor on the first button, and the wait makes sure confirmCursor
        // is 0 before FIRE picks it.
        Phone.tap(Phone.LEFT);
        Phone.waitFor("cursor on the first button", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.confirmCursor == 0;
            }
        }, 5000);
        Phone.tap(Phone.FIRE);
        waitForScreen(resultScreen);
    }

    /** The strings one paint of the game canvas draws. */
    static String shown() {
        final StringBuffer text = new StringBuffer();
        // Paints into an off-screen 240x320 image clipped to its full area; the subclass appends
        // each string and a newline before drawing it as usual, so the result lists one paint's
        // strings in drawString order.
        J2SEMutableImage image = new J2SEMutableImage(240, 320);
        Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
        awt.setClip(0, 0, 240, 320);
        GameMIDlet.instance.canvas.paint(new J2SEDisplayGraphics(awt, image) {
            public void drawString(String s, int x, int y, int anchor) {
                text.append(s).append('\n');
                super.drawString(s, x, y, anchor);
            }
        });
        return text.toString();
    }

    @Test
    public void secretsListOpensMovesShowsPricesAndConfirmsOrCancels() {
        // RIGHT_SOFT in town opens the list; its paint must show every offer name followed by the
        // same price suffix.
        Phone.tap(Phone.RIGHT_SOFT);
        waitForScreen(16);
        String list = shown();
        for (int i = 0; i < OFFERS.length; i++) {
            assertTrue(list, list.indexOf(OFFERS[i] + "(2\u5143)") >= 0); // name (price)
        }
        // Going to the last offer and back to index 2 moves the cursor in both directions; at
        // index 2 the paint shows that offer's description line.
        moveTo(5);
        moveTo(2);
        assertTrue(shown().indexOf("\u8ff7\u5bab\u4e2d\u5f00\u542f\u8d85\u7ea7\u5730\u56fe") >= 0);
        // FIRE opens the confirm dialog for the highlighted offer, and purchaseType 16 marks a
        // list purchase, while the gate uses 17.
        Phone.tap(Phone.FIRE);
        waitForScreen(17);
        assertEquals(16, GameCanvas.purchaseType);
        assertTrue(shown().indexOf("\u786e\u5b9a\u8d2d\u4e70\u6b64\u529f\u80fd?") >= 0);
        // RIGHT then FIRE picks the second button, which cancels back to the list with the cursor
        // still on index 2.
        Phone.tap(Phone.RIGHT);
        Phone.tap(Phone.FIRE);
        waitForScreen(16);
        assertEquals(2, GameCanvas.purchaseIndex);
        // Closing the list returns to screen 0 and resets purchaseType to -1.
        Phone.tap(Phone.RIGHT_SOFT);
        waitForScreen(0);
        assertEquals(-1, GameCanvas.purchaseType);
    }

    @Test
    public void unpaidOffersShowTheFailureAndGrantNothing() {
        // Money and the first unit's level are saved so that, once all six offers have failed, the
        // test can show they are unchanged.
        int money = GameCanvas.money;
        int level = GameCanvas.units[0].level;
        Phone.tap(Phone.RIGHT_SOFT);
        waitForScreen(16);
        for (int i = 0; i < OFFERS.length; i++) {
            // For each offer, the loop opens the dialog, confirms it, checks for FAILED, and
            // presses FIRE back to the list, so every pass starts on screen 16.
            moveTo(i);
            Phone.tap(Phone.FIRE);
            waitForScreen(17);
            confirm(18);
            assertTrue(shown().indexOf(FAILED) >= 0);
            Phone.tap(Phone.FIRE);
            waitForScreen(16);
        }
        // Difficulty, money, the first unit's level and four flags are compared with their state
        // before any offer was tried.
        assertEquals(1, GameCanvas.difficulty);
        assertEquals(money, GameCanvas.money);
        assertFalse(GameCanvas.canContinue || GameCanvas.hasSave2 || GameCanvas.hasBonus || GameCanvas.isLocked);
        assertEquals(level, GameCanvas.units[0].level);
        Phone.tap(Phone.RIGHT_SOFT);
        waitForScreen(0);
    }

    @Test
    public void unpaidGateOnTheWayToStage53PushesTheHeroBack() {
        // The gate raises the same confirm dialog as the list, and its paint must show the gate's
        // own prompt line.
        walkIntoTheGate();
        assertTrue(shown().indexOf("\u5c06\u6709\u66f4\u6fc0\u52a8\u4eba\u5fc3\u7684\u573a\u666f") >= 0);
        confirm(18);
        assertTrue(shown().indexOf(FAILED) >= 0);
        Phone.tap(Phone.FIRE);
        // After a failed gate payment, FIRE goes to screen 0 instead of the list; the hero is
        // still on stage 1, at x 120, and has not teleported.
        waitForScreen(0);
        assertEquals(1, GameData.stageId);
        assertEquals(120, GameCanvas.hero.posX);
        assertFalse(GameCanvas.teleported);
    }

    /** From the town, walks east into the gate on the way to stage 53 until its offer shows. */
    static void walkIntoTheGate() {
        // Puts the hero at (640, 320) in town and holds RIGHT until the gate's dialog (screen 17,
        // purchaseType 17) is up, allowing 10000 ms.
        GameCanvas.hero.setPosition(640, 320);
        Phone.holdUntil(Phone.RIGHT, "the gate's dialog", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.screenState == 17 && GameCanvas.purchaseType == 17;
            }
        }, 10000);
    }
}
