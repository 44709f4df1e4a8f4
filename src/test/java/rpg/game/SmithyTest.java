/*
 * Exercises the smith's workshop in one game that questsDone prepares. It finishes the elder's and
 * the smith's first quests through TalkTest's helpers so that talking to the smith opens the
 * workshop. Test a drills a socket in the sword, forges a gem into it and smelts it; test b then
 * checks each refusal. Because b starts from the state a leaves, the name-order sort is needed.
 * Materials are bought through ShopTest's helpers, and each step is checked through the workshop
 * state fields, money and inBag.
 */
package rpg.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The smith's workshop, open once his quest (1) is done; methods in name order share one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmithyTest {
    @BeforeClass
    public static void questsDone() {
        // Every talk here changes a quest, so each one is closed with closeDialog and then
        // closePopup, which asserts that the quest popup is up.
        Phone.start();
        Phone.newGameToTown();
        TalkTest.talkTo(200, 1);                          // the elder: quest 0
        TalkTest.closeDialog();
        TalkTest.closePopup();
        TalkTest.talkTo(320, 2);                          // the smith: weapons 26, 99, 104
        TalkTest.closeDialog();
        TalkTest.closePopup();
        TalkTest.talkTo(320, 2);                          // quest 1: iron ore
        TalkTest.closeDialog();
        TalkTest.closePopup();
        // The ore is a forced drop of a won fight on stage 7; the bag's own add stands in for it.
        Chaser.addItem(71, GameData.shopData[71][1], GameData.shopData[71][2], GameData.shopData[71][4], true, -1);
        TalkTest.talkTo(320, 2);
        TalkTest.closeDialog();
        TalkTest.closePopup();
        // A value of 2 in eventFlags2[1] marks quest 1 as finished, and the workshop dialog
        // depends on it.
        assertEquals(2, GameCanvas.eventFlags2[1]);
    }

    static void openWorkshop() {
        // With quest 1 done, the smith's dialog is script 228, and closing it leads to screen 7,
        // the workshop.
        TalkTest.talkTo(320, 2);
        assertEquals(228, GameCanvas.dialogScriptId);
        TalkTest.closeDialog();
        Phone.waitFor("the workshop", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.screenState == 7;
            }
        }, 5000);
    }

    static void leaveWorkshop() {
        // Up to eight RIGHT_SOFT taps unwind nested workshop menus before waiting to walk.
        for (int i = 0; i < 8 && GameCanvas.screenState == 7; i++) {
            Phone.tap(Phone.RIGHT_SOFT);
        }
        Phone.waitWalking(1);
    }

    /** The workshop menu: 0 forge, 1 smelt, 2 drill, 3 leave. */
    static void choose(int entry) {
        // The menu is vertical, so DOWN raises the cursor and UP lowers it until it reaches entry,
        // and FIRE enters the chosen entry.
        while (GameData.cursor != entry) {
            Phone.tap(GameData.cursor < entry ? Phone.DOWN : Phone.UP);
        }
        Phone.tap(Phone.FIRE);
    }

    /** Buys materials at the material shop (the shopkeeper at (200, 460), list 8 = items 41..70). */
    static void buyMaterials(int[] idsAndCounts) {
        // A list entry is the item id minus 41, so item 44 is entry 3. Each unit is bought with a
        // FIRE pair: the first asks to confirm and the second buys.
        ShopTest.openShop(200, 460, 6);
        Phone.tap(Phone.FIRE);
        assertEquals(8, GameCanvas.shopList);
        for (int i = 0; i < idsAndCounts.length; i += 2) {
            ShopTest.cursorTo(idsAndCounts[i] - 41);
            for (int n = 0; n < idsAndCounts[i + 1]; n++) {
                Phone.tap(Phone.FIRE);
                Phone.tap(Phone.FIRE);
            }
        }
        ShopTest.leaveShop();
    }

    @Test
    public void a_drillsASocketForgesAGemIntoItAndSmeltsTheWeapon() {
        // Pairs of id and count: 2 of item 44, 4 of item 52 and 3 of item 55. All of them must be
        // gone from the bag after the forge.
        int[] recipe = {44, 2, 52, 4, 55, 3};             // gem 0's recipe (cardData[0])
        buyMaterials(recipe);
        openWorkshop();
        // sword holds a reference to the equipment row itself, so the game's later writes to that
        // row show up here.
        assertEquals("the bag's weapons", 3, GameCanvas.bagCount);
        int[] sword = Chaser.equipRows[GameCanvas.itemSlots[0]];
        assertEquals(26, sword[0]);

        int gold = GameCanvas.money;
        // Drilling costs 100 gold, gives upgradeResult 0 and puts 1 in column 10, the socket
        // count.
        choose(2);                                        // drill
        Phone.tap(Phone.FIRE);
        ShopTest.assertPaints();
        Phone.tap(Phone.FIRE);                            // yes: 100 gold
        assertEquals(0, GameCanvas.upgradeResult);
        assertEquals(gold - 100, GameCanvas.money);
        assertEquals("one socket", 1, sword[10]);
        // Three RIGHT_SOFT taps back out to the workshop menu, smithyState 0.
        Phone.tap(Phone.RIGHT_SOFT);
        Phone.tap(Phone.RIGHT_SOFT);
        Phone.tap(Phone.RIGHT_SOFT);
        assertEquals(0, GameCanvas.smithyState);

        choose(0);                                        // forge
        Phone.tap(Phone.FIRE);                            // the sword
        Phone.tap(Phone.FIRE);                            // its socket
        assertEquals("the recipe grid", 2, GameCanvas.forgeState);
        ShopTest.assertPaints();
        Phone.tap(Phone.FIRE);                            // gem 0: 100 gold and the materials
        // forgeResult 5 is the success case: the gem id goes into column 7, its level into column
        // 11, and 100 more gold is taken.
        assertEquals(5, GameCanvas.forgeResult);
        assertEquals(gold - 200, GameCanvas.money);
        assertEquals("gem 0 in the socket", 0, sword[7]);
        assertEquals("gem level 1", 1, sword[11]);
        for (int i = 0; i < recipe.length; i += 2) {
            assertEquals(0, ShopTest.inBag(recipe[i]));
        }
        // Four backs are needed from the forge's deeper steps to reach the menu again.
        for (int i = 0; i < 4; i++) {
            Phone.tap(Phone.RIGHT_SOFT);
        }
        assertEquals(0, GameCanvas.smithyState);

        // Smelting removes the sword and gives back one of the gem's three materials as
        // obtainedItem; any of the three is accepted.
        choose(1);                                        // smelt
        Phone.tap(Phone.FIRE);
        ShopTest.assertPaints();
        Phone.tap(Phone.FIRE);
        assertEquals(2, GameCanvas.dismantleStep);
        assertEquals("the sword is gone", 0, ShopTest.inBag(26));
        assertTrue("one of its gem's materials", GameCanvas.obtainedItem == 44 || GameCanvas.obtainedItem == 52
                || GameCanvas.obtainedItem == 55);
        assertTrue(ShopTest.inBag(GameCanvas.obtainedItem) >= 1);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.RIGHT_SOFT);
        leaveWorkshop();
    }

    @Test
    public void b_eachStepIsRefusedWithoutASocketMaterialsOrGold() {
        openWorkshop();
        // After test a, the first weapon has no socket, so forging it is refused with forgeState 3
        // and a message.
        choose(0);                                        // forge the bow: it has no socket
        Phone.tap(Phone.FIRE);
        assertEquals(3, GameCanvas.forgeState);
        assertTrue(SecretsTest.shown().indexOf("\u6b66\u5668\u9700\u8981\u6253\u5b54\u624d\u53ef\u953b\u9020") >= 0);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.RIGHT_SOFT);

        // Drilling this weapon succeeds (upgradeResult 0), so the next forge gets as far as the
        // recipe grid.
        choose(2);                                        // drill it
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.FIRE);
        assertEquals(0, GameCanvas.upgradeResult);
        Phone.tap(Phone.RIGHT_SOFT);
        Phone.tap(Phone.RIGHT_SOFT);
        Phone.tap(Phone.RIGHT_SOFT);

        // Read after the drill, so this is the baseline for the forge that fails for lack of
        // materials.
        int gold = GameCanvas.money;
        choose(0);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.FIRE);
        // RIGHT moves the recipe cursor to gem 1, whose materials are not in the bag.
        while (GameCanvas.recipeCursor != 1) {           // gem 1: 3 x 42, 5 x 45, 2 x 60, none in the bag
            Phone.tap(Phone.RIGHT);
        }
        Phone.tap(Phone.FIRE);
        assertEquals("materials missing", 3, GameCanvas.forgeResult);
        assertEquals(gold, GameCanvas.money);
        for (int i = 0; i < 4; i++) {
            Phone.tap(Phone.RIGHT_SOFT);
        }
        leaveWorkshop();

        // spend the gold on materials until less than 100 is left
        buyMaterials(new int[]{42, (GameCanvas.money - 80) / 20});
        assertTrue(GameCanvas.money < 100);
        gold = GameCanvas.money;
        openWorkshop();
        // With under 100 gold, the drill is refused with upgradeResult 2 and no gold taken, and
        // the forge then fails the same way with forgeResult 2.
        choose(2);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.FIRE);
        assertEquals("gold short", 2, GameCanvas.upgradeResult);
        assertEquals(gold, GameCanvas.money);
        Phone.tap(Phone.RIGHT_SOFT);
        Phone.tap(Phone.RIGHT_SOFT);
        Phone.tap(Phone.RIGHT_SOFT);
        choose(0);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.FIRE);
        assertEquals("gold short", 2, GameCanvas.forgeResult);
        leaveWorkshop();
    }
}
