/*
 * Drives one running game through the dungeon's and town's map events. The tests rely on
 * NAME_ASCENDING order because each one leaves the hero where the next begins: a ends walking on
 * stage 7, b in the town (stage 1), c on stage 2, d on stage 58, and e back at the title. All
 * shared state is the static game in GameCanvas, GameData and Chaser, started once by toTown. The
 * helpers read that state directly: trap finds a map object, bagCount and freeRows scan the bag,
 * and openChest and closeMessage wrap one exchange with a chest's message box.
 */
package rpg.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The map's events in one running game (methods in name order): the dungeon's chests, traps and
 * switch, its teleporter, the town's cutscene, the timed run on stage 58 and the ending on stage 62.
 * The hero is put on doors and objects with its own setPosition.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapEventsTest {
    /**
     * Runs once for the class, so every test works on the same game rather than replaying the long
     * opening each time.
     */
    @BeforeClass
    public static void toTown() {
        Phone.start();
        Phone.newGameToTown();
    }

    /**
     * Puts the hero on a door and blocks until the given stage has loaded and its walking screen
     * is up, failing after Phone.waitWalking's 20 seconds.
     */
    static void stepOn(int x, int y, int stage) {
        GameCanvas.hero.setPosition(x, y);
        Phone.waitWalking(stage);
    }

    /**
     * Returns the first npcSprites entry whose animGroup and posX both match; the tests use group
     * 17 for chests and group 7 for spikes. A missing object fails with its group and x instead of
     * returning null.
     */
    static TrapEntity trap(int group, int x) {
        for (int i = 0; i < GameCanvas.npcSprites.length; i++) {
            if (GameCanvas.npcSprites[i].animGroup == group && GameCanvas.npcSprites[i].posX == x) {
                return GameCanvas.npcSprites[i];
            }
        }
        throw new AssertionError("no trap of group " + group + " at x " + x);
    }

    /**
     * Each bag row keeps the item id in column 0 and the count in column 4; the count of the first
     * matching row is returned, or 0 when the item is absent.
     */
    static int bagCount(int item) {
        for (int i = 0; i < Chaser.itemRows.length; i++) {
            if (Chaser.itemRows[i][0] == item) {
                return Chaser.itemRows[i][4];
            }
        }
        return 0;
    }

    /**
     * Counts rows whose id column is -1, the marker of an empty row.
     */
    static int freeRows() {
        int free = 0;
        for (int i = 0; i < Chaser.itemRows.length; i++) {
            if (Chaser.itemRows[i][0] == -1) {
                free++;
            }
        }
        return free;
    }

    /**
     * Chests stand at y 166. FIRE is held only until screen 13 shows with showBag set, so the key
     * is released as soon as the chest answers.
     */
    static void openChest(int x) {
        GameCanvas.hero.setPosition(x, 166);
        Phone.holdUntil(Phone.FIRE, "the message box", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.screenState == 13 && TrapEntity.showBag;
            }
        }, 5000);
    }

    /**
     * One FIRE dismisses the box, then the helper waits for the walking screen of stage 7, so
     * these chest helpers serve only the dungeon.
     */
    static void closeMessage() {
        Phone.tap(Phone.FIRE);
        Phone.waitWalking(7);
    }

    @Test
    public void a_chestsGiveTheirItemOrGoldTrapsHurtAndTheSwitchKeepsItsState() {
        stepOn(10, 330, 7);                               // the town's west door
        // The count is read first, so the check holds however many potions the bag already had.
        int potions = bagCount(1);
        openChest(120);
        // coins reports what the chest gave: an item id for an item (1 here, matching the bag's
        // growth by one) and an amount for gold (500 below).
        assertEquals(1, TrapEntity.coins);
        assertEquals(potions + 1, bagCount(1));
        closeMessage();
        int gold = GameCanvas.money;
        openChest(170);
        assertEquals(500, TrapEntity.coins);
        assertEquals(gold + 500, GameCanvas.money);
        closeMessage();
        // A full bag: every row holds another item (the bag's own add fills it), so item 3 can't go in.
        for (int item = 41; freeRows() > 0; item++) {
            // Each pass adds a different item id, starting at 41, with fields taken from its shop
            // row, until no row holds -1.
            short[] row = GameData.shopData[item];
            Chaser.addItem(item, row[1], row[2], row[row.length - 1], false, -1);
        }
        openChest(210);
        // -1 means nothing was given.
        assertEquals(-1, TrapEntity.coins);               // the box says "背包已满"
        assertTrue(GameCanvas.dialogOpen);
        assertEquals(0, bagCount(3));
        closeMessage();
        assertEquals("the chest stays closed", 0, trap(17, 210).state);
        Chaser.removeItem(Chaser.itemRows.length - 1, 12);  // the bag's last row is emptied: now the chest gives its item
        openChest(210);
        // The same chest, retried once a row is free, now gives item 3.
        assertEquals(3, TrapEntity.coins);
        assertEquals(1, bagCount(3));
        closeMessage();

        // Every unit's energy is saved before the spikes, so each unit's loss can be compared with
        // the lead's.
        final int[] hp = new int[GameCanvas.units.length];
        for (int i = 0; i < hp.length; i++) {
            hp[i] = GameCanvas.units[i].energy;
        }
        final TrapEntity spikes = trap(7, 360);
        GameCanvas.hero.setPosition(360, 184);
        Phone.waitFor("the spikes to hurt", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.units[0].energy < hp[0];
            }
        }, 5000);
        // Stepping off the spikes stops further hits before the damage is measured.
        GameCanvas.hero.setPosition(300, 240);
        int hurt = hp[0] - GameCanvas.units[0].energy;
        for (int i = 0; i < hp.length; i++) {
            // Every unit loses the lead's damage, floored at 1: with hurt 50, energy 999 becomes
            // 949, and energy 30 becomes 1.
            assertEquals("unit " + i, Math.max(1, hp[i] - hurt), GameCanvas.units[i].energy);
        }

        GameCanvas.hero.setPosition(250, 186);            // the pressure plate pans to the spikes and disarms them
        Phone.waitFor("the camera pan", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.screenState == 12;
            }
        }, 5000);
        // Waiting for the walking screen lets the pan finish before the spikes' state is read.
        Phone.waitWalking(7);
        assertEquals(1, spikes.state);

        stepOn(10, 236, 1);                               // out to the town and back
        stepOn(10, 330, 7);
        // trap is looked up again rather than reusing spikes, so the checks read the objects built
        // when the dungeon reloaded.
        assertEquals(1, trap(7, 360).state);
        assertEquals(1, trap(17, 120).state);
        assertEquals(1, trap(17, 170).state);
        assertEquals(1, trap(17, 210).state);
    }

    @Test
    public void b_teleporterGoesOnlyToVisitedFloors() {
        GameCanvas.hero.setPosition(400, 444);
        // FIRE on the teleporter is held until the floor list (screen 8) opens.
        Phone.holdUntil(Phone.FIRE, "the floor list", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.screenState == 8;
            }
        }, 5000);
        Phone.tap(Phone.DOWN);
        assertEquals(1, GameCanvas.floorIndex);             // floor 1 (stage 6) was never visited
        // Choosing an unvisited floor leaves the list open and the stage unchanged.
        Phone.tap(Phone.FIRE);
        assertEquals(8, GameCanvas.screenState);
        assertEquals(7, GameData.stageId);
        Phone.tap(Phone.UP);
        Phone.tap(Phone.FIRE);                            // floor 0, the town
        Phone.waitWalking(1);
        // The town's arrival point comes from stageSpawns, x at index 0 and y at index 1.
        assertEquals(GameData.stageSpawns[0], GameCanvas.hero.posX);
        assertEquals(GameData.stageSpawns[1], GameCanvas.hero.posY);
    }

    @Test
    public void c_cutsceneRunsItsScriptAndHandsControlBack() {
        GameCanvas.hero.setPosition(100, 556);            // the town's trigger door: cutscene 2
        // Map state 4 with screen 10 and scriptId 2 means cutscene 2 has started.
        Phone.waitFor("the cutscene", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.nextScreen == 4 && GameCanvas.screenState == 10 && Monster.scriptId == 2;
            }
        }, 20000);
        StringBuffer spoken = new StringBuffer();
        long end = System.currentTimeMillis() + 60000;
        // Each dialog line (screen 11 with dialogActive) is recorded as its script id plus a space
        // and then turned with FIRE, until the hero walks again or 60 seconds pass.
        while (!Phone.walking()) {
            assertTrue("cutscene still running", System.currentTimeMillis() < end);
            if (GameCanvas.screenState == 11 && GameCanvas.dialogActive) {
                spoken.append(GameCanvas.dialogScriptId).append(' ');
                Phone.tap(Phone.FIRE);
            }
            Phone.pause(50);
        }
        // Scripts 49, 272 and 50 must all have been spoken; their order isn't checked.
        assertTrue(spoken.toString(), spoken.toString().indexOf("49 ") >= 0 && spoken.toString().indexOf("272 ") >= 0
                && spoken.toString().indexOf("50 ") >= 0);
        assertEquals(2, GameData.stageId);
        // Cutscene 2 leaves the hero at columns 5 and 6 of its eventTable row.
        assertEquals(Monster.eventTable[2][5], GameCanvas.hero.posX);
        assertEquals(Monster.eventTable[2][6], GameCanvas.hero.posY);
    }

    @Test
    public void d_timedRunCountsDownFromItsStart() {
        stepOn(10, 236, 1);                               // stage 2 -> town -> dungeon -> stage 58
        stepOn(10, 330, 7);
        GameCanvas.hero.setPosition(460, 158);
        // The timed run opens with dialog 252 on screen 6 of stage 58.
        Phone.waitFor("the timed run's line", new Phone.Condition() {
            public boolean holds() {
                return GameData.stageId == 58 && GameCanvas.screenState == 6 && GameCanvas.dialogScriptId == 252;
            }
        }, 20000);
        // The clock starts at 480 seconds.
        assertEquals(480, GameCanvas.elapsedSeconds);
        TalkTest.closeDialog();
        assertTrue(GameCanvas.busy);
        // Reaching 478 within 10 seconds shows the count falls from its start once the dialog is
        // closed.
        Phone.waitFor("the countdown", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.elapsedSeconds == 478;
            }
        }, 10000);
    }

    @Test
    public void e_endingScrollsItsTextAndReturnsToTheTitle() {
        stepOn(10, 236, 7);                               // stage 58 -> dungeon -> stage 62
        stepOn(460, 398, 62);
        GameCanvas.hero.setPosition(240, 304);            // the last stage's teleporter
        // Screen 4 with no fade running is the ending's text.
        Phone.waitFor("the ending", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.screenState == 4 && GameCanvas.battleFlag == 0;
            }
        }, 10000);
        Phone.waitFor("the second line", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.fadeState == 2;
            }
        }, 30000);
        // nextScreen 3 is the title.
        Phone.waitFor("the title", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.nextScreen == 3;
            }
        }, 30000);
        assertEquals("the title's menu, not its help page", 0, GameCanvas.screenState);
        Phone.titleMenuToIntro();                         // "新的开始" starts a new game
    }
}
