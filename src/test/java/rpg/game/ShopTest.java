/*
 * Checks the town's shops by walking the hero to a shopkeeper, talking, and driving the shop with
 * key taps while asserting on GameCanvas fields and Chaser's bag rows. All tests share one game
 * from toTown. Each test opens a shop with openShop and closes it with leaveShop, so the next test
 * starts out walking in town. shopState is the shop's step: 8 buy or sell, 0 categories, 1 a list,
 * 2 the bag, 3 and 7 the confirms, 4, 5, 6 and 9 the refusals. Money and inBag show what a step
 * changed.
 */
package rpg.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import koonsky.sendMessage.MessageSender;

import org.junit.BeforeClass;
import org.junit.Test;

/** The town's shops, opened by talking to their shopkeepers; each method starts and ends walking in town. */
public class ShopTest {
    /**
     * Refusal texts, searched for in a captured paint while the matching refusal state is up.
     */
    static final String GOLD_SHORT = "\u91d1\u5e01\u4e0d\u8db3", LEVEL_LOW = "\u7b49\u7ea7\u4e0d\u591f",
            BAG_FULL = "\u5305\u88f9\u5df2\u6ee1", NOT_FOR_SALE = "\u65e0\u6cd5\u51fa\u552e";

    @BeforeClass
    public static void toTown() {
        Phone.start();
        Phone.newGameToTown();
    }

    /** Walks up to the shopkeeper standing at (x, y), talks, and turns the dialog until the shop is open. */
    static void openShop(int x, int y, final int kind) {
        // Starts 30 pixels below the shopkeeper and walks UP until the hero's target has the
        // shop's actor type. It then holds FIRE until the dialog (screen 6) is active, and taps
        // through the pages, at most 20, until the shop (screen 3) opens.
        GameCanvas.hero.setPosition(x, y + 30);
        Phone.holdUntil(Phone.UP, "facing the shopkeeper", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.hero.target != null && GameCanvas.hero.target.actorType == kind;
            }
        }, 5000);
        Phone.holdUntil(Phone.FIRE, "the shopkeeper's dialog", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.screenState == 6 && GameCanvas.dialogActive;
            }
        }, 5000);
        for (int i = 0; i < 20 && GameCanvas.screenState != 3; i++) {
            Phone.tap(Phone.FIRE);
        }
        assertEquals("the shop", 3, GameCanvas.screenState);
        assertEquals("buy or sell", 8, GameCanvas.shopState);
    }

    static void leaveShop() {
        // Up to five RIGHT_SOFT taps back out of whatever depth of shop menu is open, and then the
        // helper waits until the hero is walking again.
        for (int i = 0; i < 5 && GameCanvas.screenState == 3; i++) {
            Phone.tap(Phone.RIGHT_SOFT);
        }
        Phone.waitWalking(1);
    }

    /** How many of the item the bag holds. */
    static int inBag(int id) {
        // Adds the stack count in column 4 of every item row with this id and one for every
        // equipment row with it. The single loop bound means equipRows is read with itemRows'
        // length. Example: potion stacks of 3 and 2 give 5.
        int n = 0;
        for (int i = 0; i < Chaser.itemRows.length; i++) {
            if (Chaser.itemRows[i][0] == id) {
                n += Chaser.itemRows[i][4];
            }
            if (Chaser.equipRows[i][0] == id) {
                n++;
            }
        }
        return n;
    }

    /** One frame of the screen paints without an error. */
    static void assertPaints() {
        // Fails with the whole paint log as the message if the text "err" appears anywhere in it.
        String log = Phone.paintLog();
        assertTrue(log, log.indexOf("err") < 0);
    }

    static void cursorTo(int entry) {
        // The buy list moves with RIGHT and LEFT, one entry per tap, until the shared cursor is on
        // entry.
        while (GameData.cursor != entry) {
            Phone.tap(GameData.cursor < entry ? Phone.RIGHT : Phone.LEFT);
        }
    }

    @Test
    public void theItemShopkeeperOpensTheItemListAndSells() {
        // Buying one Hi-Potion must take exactly 50 gold and add one to the bag, counted from
        // these two values.
        int gold = GameCanvas.money;
        int hiPotions = inBag(1);
        openShop(440, 180, 4);
        Phone.tap(Phone.FIRE);                            // buy: the item list at once
        assertEquals(1, GameCanvas.shopState);
        assertEquals(0, GameCanvas.shopList);
        assertPaints();
        cursorTo(1);                                      // Hi-Potion, 50 gold
        // The first FIRE asks to confirm (state 3), and the second FIRE buys and returns to the
        // list (state 1).
        Phone.tap(Phone.FIRE);
        assertEquals("asks to confirm", 3, GameCanvas.shopState);
        Phone.tap(Phone.FIRE);
        assertEquals(1, GameCanvas.shopState);
        assertEquals(gold - 50, GameCanvas.money);
        assertEquals(hiPotions + 1, inBag(1));
        leaveShop();
    }

    @Test
    public void equipmentShopGoesThroughCategoriesAndRefusesLowLevelShortGoldAndAFullBag() {
        // The equipment shopkeeper (kind 13) opens on categories (state 0), and category 0 shows
        // list 5.
        openShop(440, 460, 13);
        Phone.tap(Phone.FIRE);
        assertEquals("the categories", 0, GameCanvas.shopState);
        Phone.tap(Phone.FIRE);                            // category 0: the first hero's weapons
        assertEquals(1, GameCanvas.shopState);
        assertEquals(5, GameCanvas.shopList);
        assertPaints();
        cursorTo(6);                                      // item 93 needs level 151
        Phone.tap(Phone.FIRE);
        assertEquals(6, GameCanvas.shopState);
        assertTrue(SecretsTest.shown().indexOf(LEVEL_LOW) >= 0);
        // FIRE dismisses the level refusal before the cursor moves to an entry that is too
        // expensive.
        Phone.tap(Phone.FIRE);
        cursorTo(0);                                      // item 26 costs 670, more than a new game's gold
        assertTrue(GameCanvas.money < 670);
        Phone.tap(Phone.FIRE);
        assertEquals(5, GameCanvas.shopState);
        assertTrue(SecretsTest.shown().indexOf(GOLD_SHORT) >= 0);
        Phone.tap(Phone.FIRE);
        assertEquals(1, GameCanvas.shopState);
        leaveShop();

        // 30,000 gold from the secrets list, with this test's own paid answer
        MessageSender.answerPaid(true);
        Phone.tap(Phone.RIGHT_SOFT);
        SecretsTest.waitForScreen(16);
        SecretsTest.moveTo(1);
        Phone.tap(Phone.FIRE);
        SecretsTest.waitForScreen(17);
        SecretsTest.confirm(18);
        // FIRE leaves the result screen for the list, and RIGHT_SOFT closes the list, ending with
        // the hero walking.
        Phone.tap(Phone.FIRE);
        SecretsTest.waitForScreen(16);
        Phone.tap(Phone.RIGHT_SOFT);
        Phone.waitWalking(1);

        // Reopens the shop and category 0 and buys item 26 again: the money must now drop by 670
        // and the bag must gain one.
        openShop(440, 460, 13);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.FIRE);
        cursorTo(0);
        int gold = GameCanvas.money;
        int weapons = inBag(26);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.FIRE);
        assertEquals(gold - 670, GameCanvas.money);
        assertEquals(weapons + 1, inBag(26));
        // Each FIRE pair buys another item 26 until findFreeEquipRow returns -1, meaning no
        // equipment row is free. Filling 40 rows at 670 costs at most 26,800 gold.
        while (Chaser.findFreeEquipRow() != -1) {        // the bag holds 40 pieces of equipment
            Phone.tap(Phone.FIRE);
            Phone.tap(Phone.FIRE);
        }
        // With the bag full, one more buy shows the bag-full refusal (state 4) and takes no gold.
        gold = GameCanvas.money;
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.FIRE);
        assertEquals(4, GameCanvas.shopState);
        assertTrue(SecretsTest.shown().indexOf(BAG_FULL) >= 0);
        assertEquals("nothing charged", gold, GameCanvas.money);
        Phone.tap(Phone.FIRE);
        leaveShop();
    }

    @Test
    public void sellsAtHalfPriceButNotQuestItems() {
        // Iron ore (a quest item) is a forced fight drop on stage 7; the bag's own add stands in for it.
        Chaser.addItem(71, GameData.shopData[71][1], GameData.shopData[71][2], GameData.shopData[71][4], true, -1);
        // Selling one Potion (price 20) must pay half, 10 gold, and remove one from the bag.
        int gold = GameCanvas.money;
        int potions = inBag(0);
        openShop(440, 180, 4);
        // DOWN on the buy-or-sell step picks sell.
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);                            // sell: the bag's items
        assertEquals(2, GameCanvas.shopState);
        // itemSlots maps list rows to bag rows, and the first listed row must hold id 0.
        assertEquals(0, Chaser.itemRows[GameCanvas.itemSlots[0]][0]);
        assertPaints();
        Phone.tap(Phone.FIRE);                            // a Potion (price 20)
        assertEquals(7, GameCanvas.shopState);
        Phone.tap(Phone.FIRE);
        assertEquals(2, GameCanvas.shopState);
        assertEquals(gold + 10, GameCanvas.money);
        assertEquals(potions - 1, inBag(0));

        int ore = 0;                                      // the sold-out Potion's row stays, empty (-1)
        // Finds the ore's list row. A slot of -1 is skipped before itemRows is indexed, so an
        // emptied row is never read.
        while (GameCanvas.itemSlots[ore] == -1 || Chaser.itemRows[GameCanvas.itemSlots[ore]][0] != 71) {
            ore++;
        }
        // Moves the sell list's cursor down to the ore's row, then the FIRE pair tries to sell it.
        while (GameData.cursor != ore) {
            Phone.tap(Phone.DOWN);
        }
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.FIRE);
        // A quest item is refused with state 9: the money stays at the earlier sale's total and
        // the ore stays in the bag.
        assertEquals(9, GameCanvas.shopState);
        assertTrue(SecretsTest.shown().indexOf(NOT_FOR_SALE) >= 0);
        assertEquals(gold + 10, GameCanvas.money);
        assertEquals(1, inBag(71));
        Phone.tap(Phone.FIRE);
        assertEquals(2, GameCanvas.shopState);
        leaveShop();
    }
}
