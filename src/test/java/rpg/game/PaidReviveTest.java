package rpg.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import koonsky.sendMessage.MessageSender;

import org.junit.Test;

/** The revive offered after a defeat, with the billing stand-in answering paid (this test's own answer). */
public class PaidReviveTest {
    /**
     * Battle state 5 at a given step, with a 20 s limit because enemy turns run in game time.
     */
    static void waitBattleStep(final int step) {
        Phone.waitFor("battle step " + step, new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.nextScreen == 5 && GameCanvas.gameState == step;
            }
        }, 20000);
    }

    @Test
    public void paidReviveRaisesThePartyWithHalfItsHitPointsAndTheFightGoesOn() {
        Phone.start();
        Phone.newGameToTown();
        MessageSender.answerPaid(true);
        // through the town's west door to the dungeon, onto the monster's track (y 380, x 240..420)
        GameCanvas.hero.setPosition(40, 320);
        Phone.holdUntil(Phone.LEFT, "the dungeon", new Phone.Condition() {
            public boolean holds() {
                return GameData.stageId == 7;
            }
        }, 20000);
        Phone.waitWalking(7);
        // On the track's row (y 380), so the monster's patrol reaches the hero.
        GameCanvas.hero.setPosition(200, 380);
        Phone.waitFor("the monster's catch", new Phone.Condition() {
            public boolean holds() {
                // Waits for the battle to finish loading and for a hero's turn with no fade, so
                // the blows below land in a settled fight.
                return GameCanvas.nextScreen == 5 && !GameData.threadRunning && GameCanvas.gameState == 0
                        && GameCanvas.phase == 0;
            }
        }, 60000);
        // the enemies' blows, harder than the party can take
        for (int i = 0; i < 3; i++) {
            // 9999 damage to all three heroes, which leaves the party defeated.
            GameCanvas.units[i].receiveAttack(9999, true);
        }
        Phone.waitFor("the revive offer", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.gameState == 13 && GameCanvas.reviveOffer;
            }
        }, 20000);
        assertTrue(SecretsTest.shown().indexOf("\u662f\u5426\u5168\u4f53\u590d\u6d3b") >= 0);
        // LEFT selects the first button, as in SecretsTest.confirm.
        Phone.tap(Phone.LEFT);
        Phone.tap(Phone.FIRE);
        waitBattleStep(14);
        assertTrue(SecretsTest.shown().indexOf(SecretsTest.SENT) >= 0);
        Phone.tap(Phone.FIRE);
        for (int i = 0; i < 3; i++) {
            Unit hero = GameCanvas.units[i];
            assertTrue(hero.state != 8);
            // The revive restores half of startHp, rounded down: for example, startHp 251 gives
            // energy 125.
            assertEquals(hero.startHp >> 1, hero.energy);
            // The hero order is reset to 0, 1, 2.
            assertEquals(i, GameCanvas.heroOrder[i]);
        }
        assertFalse(GameCanvas.reviveOffer);
        // -1 means no purchase is pending.
        assertEquals(-1, GameCanvas.purchaseType);
        // the fight goes on: a hero's turn comes again
        waitBattleStep(0);
    }
}
