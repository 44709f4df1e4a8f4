package rpg.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static rpg.game.FightTest.monster;
import static rpg.game.FightTest.waitCaught;

import koonsky.sendMessage.MessageSender;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * How fights end besides a victory, in the dungeon (stage 7): an escape, the stealth purchase and
 * walking into the monster, and a defeat whose revive offer the billing stand-in answers unpaid.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightEndsTest {
    /**
     * Runs once; the name-ordered tests share one game, each starting where the previous one
     * stopped.
     */
    @BeforeClass
    public static void toTheDungeon() {
        FightTest.toTheDungeon();
    }

    @Test
    public void a_escapeFailsNowAndThenAndLeavesTheFight() {
        FightTest.toTheTrackEnd();
        // A successful escape puts the hero back where he was caught, checked below.
        int x = GameCanvas.hero.posX;
        waitCaught();
        int tries = 0;
        while (GameCanvas.nextScreen == 5) {
            // An escape can fail, so it is tried again, at most 30 times.
            assertTrue("escaped within 30 tries", tries++ < 30);
            FightTest.turn();
            FightTest.command(5);
            assertEquals(8, GameCanvas.gameState);
            Phone.waitFor("the escape's result", new Phone.Condition() {
                public boolean holds() {
                    // State 1 follows a failed escape, a return to the map (screen 4) a successful
                    // one.
                    return GameCanvas.gameState == 1 || GameCanvas.nextScreen == 4;
                }
            }, 10000);
        }
        Phone.waitFor("the map", new Phone.Condition() {
            public boolean holds() {
                return Phone.walking();
            }
        }, 30000);
        assertEquals(7, GameData.stageId);
        assertEquals(1, GameCanvas.screenState);
        assertEquals(x, GameCanvas.hero.posX);
        // out of the monster's sight before it is back at the west end of its track
        Phone.holdUntil(Phone.LEFT, "out of sight", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.hero.posX <= 150;
            }
        }, 10000);
    }

    @Test
    public void b_withStealthTheMonsterPassesByButWalkingIntoItStartsAFight() {
        // the stealth purchase (secrets list, entry 4), paid by the test's own answer
        MessageSender.answerPaid(true);
        Phone.tap(Phone.RIGHT_SOFT);
        // The cursor goes down until it is on entry 4, the stealth purchase.
        while (GameCanvas.purchaseIndex != 4) {
            Phone.tap(Phone.DOWN);
        }
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.FIRE);
        // Back to unpaid, so the revive offer in the defeat test goes unpaid.
        MessageSender.answerPaid(false);
        assertTrue(GameCanvas.hasBonus);
        Phone.tap(Phone.RIGHT_SOFT);
        Phone.waitWalking(7);
        Phone.holdUntil(Phone.RIGHT, "the end of the track", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.hero.posX >= 190;
            }
        }, 10000);
        final Monster monster = monster();
        // a whole patrol: out to the east end and back to the west end, next to the hero
        Phone.waitFor("the east end", new Phone.Condition() {
            public boolean holds() {
                // Checked on every poll: the monster never chases and no fight starts while
                // stealth is on.
                assertTrue(monster.moveMode != 2 && GameCanvas.nextScreen == 4);
                return monster.posX >= 416;
            }
        }, 20000);
        Phone.waitFor("the west end", new Phone.Condition() {
            public boolean holds() {
                assertTrue(monster.moveMode != 2 && GameCanvas.nextScreen == 4);
                return monster.posX <= 244;
            }
        }, 20000);
        // up onto the monster's row, east of the wall block, and into the monster
        Phone.holdUntil(Phone.UP, "the monster's row", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.hero.posY <= 382;
            }
        }, 10000);
        Phone.holdUntil(Phone.RIGHT, "a fight", new Phone.Condition() {
            public boolean holds() {
                // The fight must start before the hero is past the monster's track.
                assertTrue(GameCanvas.hero.posX < 430);
                return GameCanvas.nextScreen != 4;
            }
        }, 20000);
        waitCaught();
    }

    @Test
    public void c_defeatOffersTheReviveWhichGoesUnpaidThenGameOverThenTitle() {
        FightTest.turn();
        // the enemies' blows, harder than the party can take
        for (int i = 0; i < 3; i++) {
            GameCanvas.units[i].receiveAttack(9999, true);
        }
        Phone.waitFor("the revive offer", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.gameState == 13;
            }
        }, 10000);
        for (int i = 0; i < 3; i++) {
            // Every hero is down to 0, never below.
            assertEquals(0, GameCanvas.units[i].energy);
        }
        assertTrue(GameCanvas.reviveOffer);
        // The offer draws without leaving anything in the paint log.
        assertEquals("", Phone.paintLog());
        // The first press answers the offer (state 14), the second moves on (state 7).
        Phone.tap(Phone.FIRE);
        assertEquals(14, GameCanvas.gameState);
        Phone.tap(Phone.FIRE);
        assertEquals(7, GameCanvas.gameState);
        // the offer is settled: a later purchase is not taken for a revive
        assertTrue(!GameCanvas.reviveOffer);
        // the fight fades out
        assertTrue(GameCanvas.battleFlag == 1 && GameCanvas.nextScreen == 5);
        assertEquals("", Phone.paintLog());
        Phone.waitFor("the game-over screen", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.nextScreen == 4 && GameCanvas.screenState == 5 && GameCanvas.battleFlag == 0;
            }
        }, 10000);
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the title", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.nextScreen == 3 && GameCanvas.battleFlag == 0;
            }
        }, 10000);
        assertEquals(0, GameCanvas.screenState);
    }
}
