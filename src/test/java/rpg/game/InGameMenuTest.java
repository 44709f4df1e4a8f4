/*
 * Drives the in-game menu of one running game through the Phone key helpers and checks game state
 * after each path. The paths are equipping and refusing weapons, using and discarding items, the
 * status, materials and skills pages, save and load, music, help and the town scroll. give, held
 * and cursorTo prepare the bag and find a listed row, and toWeapon, toItem and toSystem walk to a
 * page. savedState flattens what a save should restore into one comparable string. Methods run in
 * name order on shared state.
 */
package rpg.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game menu (left soft key on the map), in one running game; each method leaves the menu closed. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameMenuTest {
    @BeforeClass
    public static void toTown() {
        Phone.start();
        Phone.newGameToTown();
    }

    /**
     * A method may end deep in the menu; closing it here makes the next method start on the map.
     */
    @After
    public void backToTheMap() {
        Phone.closeMenu();
    }

    /** Puts an item into the bag with the game's own call (as a shop or a chest does). */
    static void give(int item) {
        // addItem gets the row's second, third and last entries; the assertion fails if the bag
        // refuses the item.
        short[] row = GameData.shopData[item];
        assertTrue(Chaser.addItem(item, row[1], row[2], row[row.length - 1], false, -1));
    }

    /** How many of an item the bag holds: equipment rows, or the count of a stacked item's row. */
    static int held(int item) {
        // Equipment rows count one each and item rows add their column 4 count, both indexed up to
        // equipRows.length. For example, one matching equipment row and an item row holding 3 give
        // 4.
        int n = 0;
        for (int i = 0; i < Chaser.equipRows.length; i++) {
            if (Chaser.equipRows[i][0] == item) {
                n++;
            }
            if (Chaser.itemRows[i][0] == item) {
                n += Chaser.itemRows[i][4];
            }
        }
        return n;
    }

    /** Moves the current list's cursor (selectedSlot or itemCursor) down to the listed row of a bag row matching item. */
    static void cursorTo(int[][] rows, int item, boolean bagCursor) {
        // itemSlots maps listed rows to bag rows, with -1 for an empty line. With itemSlots {-1,
        // 4, 7} and rows[7][0] == item, row is 2. If nothing matches, the scan runs past the array
        // and throws.
        int row = 0;
        while (GameCanvas.itemSlots[row] == -1 || rows[GameCanvas.itemSlots[row]][0] != item) {
            row++;
        }
        // The cursor is taken to start on the first row, so row DOWN taps land on the match, and
        // the assertion checks this.
        for (int i = 0; i < row; i++) {
            Phone.tap(Phone.DOWN);
        }
        assertEquals(row, bagCursor ? GameCanvas.itemCursor : GameCanvas.selectedSlot);
    }

    static void assertDraws() {
        String log = Phone.paintLog();
        // The log is also the failure message, so a failing check shows what was drawn.
        assertFalse(log, log.contains(" er"));
    }

    /** Menu > equipment > first hero > weapon slot > equip: the list of his weapons in the bag, at item. */
    static void toWeapon(int item) {
        // Four FIREs from the first tab reach the weapon list at menu level 2, where the bag
        // cursor is itemCursor.
        Phone.openMenu();
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.FIRE);
        assertEquals(2, GameCanvas.menuLevel);
        cursorTo(Chaser.equipRows, item, true);
    }

    /** Menu > items, the cursor on item. */
    static void toItem(int item) {
        Phone.openMenu();
        Phone.tap(Phone.RIGHT);
        Phone.tap(Phone.FIRE);
        assertEquals(2, GameCanvas.menuPage);
        cursorTo(Chaser.itemRows, item, false);
    }

    /** Menu > system > entry (0 save, 1 load, 2 music, 3 help, 4 quit). */
    static void toSystem(int entry) {
        Phone.openMenu();
        Phone.tap(Phone.LEFT);
        Phone.tap(Phone.FIRE);
        assertEquals(7, GameCanvas.menuPage);
        for (int i = 0; i < entry; i++) {
            Phone.tap(Phone.DOWN);
        }
        Phone.tap(Phone.FIRE);
    }

    static void waitForMap() {
        Phone.waitFor("the map", new Phone.Condition() {
            public boolean holds() {
                return Phone.walking() && GameCanvas.screenState == 0;
            }
        }, 20000);
    }

    /** What a save holds: stage, the hero on the map, the party's figures, bag and equipment, quest and map state. */
    static String savedState() {
        // Hero position and frameOffset, fifteen figures per party member, then bag, equipment,
        // flag and switch arrays in a fixed order. Two calls give equal strings only if all of
        // these match.
        StringBuffer s = new StringBuffer();
        s.append(GameData.stageId).append(' ').append(GameCanvas.hero.posX).append(',').append(GameCanvas.hero.posY)
                .append(',').append(GameCanvas.hero.frameOffset);
        for (int i = 0; i < 3; i++) {
            Unit u = GameCanvas.units[i];
            s.append(Arrays.toString(new int[]{u.level, u.gold, u.energy, u.startHp, u.altX, u.altY, u.attackPower, u.defense,
                    u.moveSpeed, u.damage, u.speed, u.dir, u.accessory, u.bonus, u.skillLevel}));
        }
        s.append(Arrays.deepToString(Chaser.itemRows)).append(Arrays.deepToString(Chaser.equipRows))
                .append(Arrays.deepToString(Chaser.tileFlags)).append(Arrays.toString(GameCanvas.eventFlags))
                .append(Arrays.toString(GameCanvas.eventFlags2)).append(GameCanvas.activeEvent).append(' ')
                .append(GameCanvas.questCounter).append(Arrays.toString(GameData.progressFlags))
                .append(Arrays.toString(TrapEntity.switchValues)).append(Arrays.deepToString(TrapEntity.savedSwitchData))
                .append(Arrays.deepToString(TrapEntity.savedState)).append(Arrays.toString(TrapEntity.doneFlags));
        return s.toString();
    }

    @Test
    public void a_equippingAWeaponAddsItsAttackAndTakingItOffRemovesIt() {
        give(26);
        int attack = GameCanvas.units[0].attackPower;
        toWeapon(26);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.FIRE);
        // tileFlags[0][0] holds the first hero's weapon, or -1 for none; attack rises by column 5
        // of the weapon's shop row.
        assertEquals(26, Chaser.tileFlags[0][0]);
        assertEquals(attack + GameData.shopData[26][5], GameCanvas.units[0].attackPower);
        assertEquals(0, held(26));

        // Backing out, then FIRE, DOWN, FIRE takes the weapon off and returns it to the bag.
        Phone.tap(Phone.RIGHT_SOFT);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        assertEquals(-1, Chaser.tileFlags[0][0]);
        assertEquals(attack, GameCanvas.units[0].attackPower);
        assertEquals(1, held(26));
    }

    @Test
    public void b_aWeaponAboveTheHerosLevelIsRefused() {
        give(93);
        int attack = GameCanvas.units[0].attackPower;
        // This precondition keeps the refusal path in play: column 4 of item 93's shop row must
        // exceed the hero's level.
        assertTrue(GameCanvas.units[0].level < GameData.shopData[93][4]);
        toWeapon(93);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.FIRE);
        // Level 4 shows the refusal and nothing is equipped; one FIRE returns to the list.
        assertEquals(4, GameCanvas.menuLevel);
        assertDraws();
        assertEquals(-1, Chaser.tileFlags[0][0]);
        assertEquals(attack, GameCanvas.units[0].attackPower);
        Phone.tap(Phone.FIRE);
        assertEquals(2, GameCanvas.menuLevel);
    }

    @Test
    public void c_aPotionRaisesTheChosenHerosHitPoints() {
        // Defense plus half the energy, applied by takeDamage, leaves the second hero below full,
        // so the potion has room to heal.
        GameCanvas.units[1].receiveAttack(GameCanvas.units[1].defense + GameCanvas.units[1].energy / 2, true);
        GameCanvas.units[1].takeDamage();
        int hp = GameCanvas.units[1].energy;
        int potions = held(0);
        toItem(0);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        // Healing is column 4 of the potion's row, capped at startHp: hp 40, heal 50 and startHp
        // 70 give 70.
        assertEquals(Math.min(hp + GameData.shopData[0][4], GameCanvas.units[1].startHp), GameCanvas.units[1].energy);
        assertTrue(GameCanvas.units[1].energy > hp);
        assertEquals(potions - 1, held(0));
    }

    @Test
    public void d_discardDropsAnItemButAQuestItemIsRefused() {
        give(71);
        toItem(71);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        // Item 71 is refused: level 5 shows a message, FIRE dismisses it, and the single copy
        // stays.
        assertEquals(5, GameCanvas.menuLevel);
        assertDraws();
        Phone.tap(Phone.FIRE);
        assertEquals(1, held(71));
        Phone.closeMenu();

        // Item 2 was not given here, so its count comes from the game so far; the discard drops
        // one.
        int ethers = held(2);
        toItem(2);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        assertEquals(ethers - 1, held(2));
    }

    @Test
    public void e_statusMaterialsAndSkillsPagesShowTheirFigures() {
        give(41);
        Phone.openMenu();
        Phone.tap(Phone.RIGHT);
        Phone.tap(Phone.RIGHT);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        assertEquals(3, GameCanvas.menuPage);
        assertEquals(1, GameCanvas.menuLevel);
        assertEquals(1, GameCanvas.selectedSlot);
        assertDraws();

        // Backing out twice returns to the tabs, where one more RIGHT reaches page 4.
        Phone.tap(Phone.RIGHT_SOFT);
        Phone.tap(Phone.RIGHT_SOFT);
        Phone.tap(Phone.RIGHT);
        Phone.tap(Phone.FIRE);
        assertEquals(4, GameCanvas.menuPage);
        cursorTo(Chaser.itemRows, 41, false);
        assertDraws();

        Phone.tap(Phone.RIGHT_SOFT);
        Phone.tap(Phone.RIGHT);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.UP);
        assertEquals(5, GameCanvas.menuPage);
        assertEquals(2, GameCanvas.selectedSlot);
        // After UP, the skills cursor must sit at the third hero's skillLevel minus one.
        assertEquals(GameCanvas.units[2].skillLevel - 1, GameMIDlet.instance.canvas.cursor);
        assertDraws();
    }

    @Test
    public void f_aSaveLoadsBackAsSaved() {
        GameCanvas.hero.setPosition(300, 260);
        toSystem(0);
        // One DOWN picks the slot whose mark is timeRecords[2]. The state is taken before FIRE
        // saves it.
        Phone.tap(Phone.DOWN);
        String saved = savedState();
        Phone.tap(Phone.FIRE);
        assertEquals(1, GameCanvas.saveStatus);
        assertEquals(1, GameData.timeRecords[2]);
        assertDraws();
        Phone.tap(Phone.FIRE);
        assertEquals(0, GameCanvas.saveStatus);
        Phone.closeMenu();

        // Bag, hit points and position change, as asserted next, so only a real load brings the
        // saved string back.
        give(27);
        GameCanvas.units[0].receiveAttack(GameCanvas.units[0].defense + GameCanvas.units[0].energy / 2, true);
        GameCanvas.units[0].takeDamage();
        GameCanvas.hero.setPosition(120, 200);
        assertFalse(saved.equals(savedState()));

        toSystem(1);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        waitForMap();
        assertEquals(saved, savedState());
    }

    @Test
    public void g_anEmptySlotDoesNotLoad() {
        // Two DOWNs reach a slot this class never saves, so loading only shows a message and
        // screenState stays 2.
        toSystem(1);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        assertEquals(1, GameCanvas.saveStatus);
        assertEquals(2, GameCanvas.screenState);
        Phone.tap(Phone.FIRE);
        assertEquals(0, GameCanvas.saveStatus);
    }

    @Test
    public void h_musicTurnsOnAndOff() {
        boolean on = GameData.soundOn;
        toSystem(2);
        // Each FIRE flips soundOn and the music with it, so two taps leave the setting as it was
        // found.
        Phone.tap(Phone.FIRE);
        assertEquals(!on, GameData.soundOn);
        assertEquals(!on, TitleMenuTest.musicPlaying());
        Phone.tap(Phone.FIRE);
        assertEquals(on, GameData.soundOn);
        assertEquals(on, TitleMenuTest.musicPlaying());
    }

    @Test
    public void i_helpTurnsItsPages() {
        toSystem(3);
        assertEquals(4, GameCanvas.menuLevel);
        Phone.tap(Phone.DOWN);
        assertEquals(1, GameCanvas.selectedSlot);
        assertDraws();
    }

    @Test
    public void j_theTownScrollTakesThePartyToTown() {
        int scrolls = held(75);
        // The hero starts away from the town arrival point, so reaching 380,400 shows that the
        // scroll moved him.
        GameCanvas.hero.setPosition(200, 240);
        toItem(75);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.FIRE);
        waitForMap();
        assertEquals(1, GameData.stageId);
        assertEquals(380, GameCanvas.hero.posX);
        assertEquals(400, GameCanvas.hero.posY);
        assertEquals(scrolls - 1, held(75));
    }
}
