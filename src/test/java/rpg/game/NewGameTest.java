package rpg.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Title > new game: the strings load, the intro turns its pages, '0' skips it and the party is set up;
 * the opening fight is a boss fight (event 50), from which there is no escape; once it is won, the
 * opening's cutscenes run and the hero walks down to the town.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {
    @Test
    public void a_newGameLoadsTheStringsPlaysTheIntroAndSetsUpTheParty() {
        Phone.start();
        Phone.titleToIntro();
        assertNotNull(GameCanvas.scriptTexts);                     // /res/data/0: dialog scripts
        assertNotNull(GameData.messages);                       // /res/data/1: item names
        assertEquals(7, GameCanvas.textTable[9].length);        // /res/data/2: the intro pages
        // difficulty2 1 is the intro's second page.
        Phone.waitFor("the intro's next page", () -> GameCanvas.difficulty2 == 1, 10000);

        Phone.tap('0');
        Phone.waitFor("the opening fight", () -> GameCanvas.nextScreen == 5, 20000);
        for (int i = 0; i < 3; i++) {
            assertTrue(GameCanvas.units[i].visible);
            // The opening fight puts the party at level 150 with 999 energy.
            assertEquals(150, GameCanvas.units[i].level);
            assertEquals(999, GameCanvas.units[i].energy);
        }
        assertEquals(0, Chaser.itemRows[0][0]);              // the bag: Potion, Ether, Town Scroll
        assertEquals(2, Chaser.itemRows[1][0]);
        assertEquals(75, Chaser.itemRows[2][0]);
        // -1 marks an empty row. Only three items start in the bag.
        assertEquals(-1, Chaser.itemRows[3][0]);
        assertEquals(100, GameCanvas.money);
        assertEquals(1, GameCanvas.fightEnemyCount);                // one enemy: the opening's enemy 34
        assertEquals(34, GameCanvas.sprites[0].actorType);
        assertTrue(GameCanvas.sprites[0].visible);
    }

    @Test
    public void b_theOpeningBossFightRefusesEveryEscape() {
        // Runs in the game left by a, inside the opening fight.
        FightTest.escapesAllRefused();
    }

    @Test
    public void c_theOpeningsCutscenesWalkToTheTownWithoutAnError() {
        // some of the opening's maps have no map objects: their walk steps don't read them
        java.io.PrintStream out = System.out;
        // Stdout is captured because the error is printed, not thrown. The finally restores it
        // even if the walk fails.
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(log, true));
        try {
            Phone.openingToTown();
        } finally {
            System.setOut(out);
        }
        assertFalse(log.toString(), log.toString().contains("GameCanvas.npcSprites\" is null"));
    }
}
