package rpg.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import koonsky.sendMessage.MessageSender;

import org.junit.Test;

/** The dungeon's minimap: '0' opens it only with the super map bought; it drains its energy, '0' closes it. */
public class MinimapTest {
    /** Right soft key > secrets list > the super map (entry 2) > confirm > the result > back to the map. */
    static void buySuperMap() {
        Phone.tap(Phone.RIGHT_SOFT);
        // purchaseIndex follows the cursor down the list until it reaches entry 2.
        while (GameCanvas.purchaseIndex != 2) {
            Phone.tap(Phone.DOWN);
        }
        Phone.tap(Phone.FIRE);
        // Pick, then confirm. State 18 is the result.
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the purchase result", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.screenState == 18;
            }
        }, 5000);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.RIGHT_SOFT);
        Phone.waitWalking(7);
    }

    @Test
    public void zeroOpensTheMinimapOnlyWithTheSuperMapAndItDrainsAndRecharges() {
        Phone.start();
        Phone.newGameToTown();
        // next to the town's west door, which leads to the dungeon (stage 7)
        GameCanvas.hero.setPosition(40, 312);
        Phone.holdUntil(Phone.LEFT, "the dungeon", new Phone.Condition() {
            public boolean holds() {
                return GameData.stageId == 7;
            }
        }, 10000);
        Phone.waitWalking(7);

        buySuperMap();
        Phone.tap('0');
        // An unpaid purchase leaves '0' on the map, state 1.
        assertEquals("the billing stand-in answered unpaid: no minimap", 1, GameCanvas.screenState);

        // From here purchases answer paid, so the second buy opens the minimap.
        MessageSender.answerPaid(true);
        buySuperMap();
        Phone.tap('0');
        assertEquals(9, GameCanvas.screenState);
        assertFalse(Phone.paintLog().contains("paint error"));
        final int full = GameCanvas.mapEnergy;
        Phone.waitFor("the energy drains", new Phone.Condition() {
            public boolean holds() {
                // The drain must pass 10 units within 5 s. Closing must win back more than 5.
                return GameCanvas.mapEnergy < full - 10;
            }
        }, 5000);

        Phone.tap('0');
        assertEquals(1, GameCanvas.screenState);
        final int left = GameCanvas.mapEnergy;
        Phone.waitFor("the energy recharges", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.mapEnergy > left + 5;
            }
        }, 5000);
    }
}
