package rpg.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Talking to the town's NPCs, and the quests they give, in one running game (methods in name order). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TalkTest {
    /**
     * Every test leaves the hero walking on stage 1, which the next test's talkTo needs as its
     * starting point.
     */
    @BeforeClass
    public static void toTown() {
        Phone.start();
        Phone.newGameToTown();
    }

    /** Walks up from below the NPC at (x, 180) until it is the hero's target, then holds 5 until a dialog opens. */
    static void talkTo(int x, final int kind) {
        // y 210 is 30 below the NPC row at 180, so holding UP walks the hero up until that NPC is
        // his target.
        GameCanvas.hero.setPosition(x, 210);
        Phone.holdUntil(Phone.UP, "facing NPC kind " + kind, new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.hero.target != null && GameCanvas.hero.target.actorType == kind;
            }
        }, 5000);
        Phone.holdUntil(Phone.FIRE, "a dialog", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.screenState == 6 && GameCanvas.dialogActive;
            }
        }, 5000);
    }

    /** Turns the dialog's pages with 5 until it closes; returns its lines. */
    static String closeDialog() {
        // The first page is read before any tap.
        StringBuffer lines = new StringBuffer(GameCanvas.dialogText);
        // At most 20 taps, so a dialog that never closes ends in the assertFalse below and not in
        // an endless loop.
        for (int i = 0; i < 20 && GameCanvas.dialogActive; i++) {
            String before = GameCanvas.dialogText;
            Phone.tap(Phone.FIRE);
            // This compares references: only a newly set text counts as a page, and the tap that
            // closes the dialog appends nothing.
            if (GameCanvas.dialogActive && GameCanvas.dialogText != before) {
                lines.append('|').append(GameCanvas.dialogText);
            }
        }
        assertFalse(GameCanvas.dialogActive);
        return lines.toString();
    }

    /** The quest popup (dirty) is up after a quest changed; any key closes it. */
    static void closePopup() {
        assertTrue("quest popup", GameCanvas.dirty);
        Phone.tap(Phone.FIRE);
        assertFalse(GameCanvas.dirty);
    }

    @Test
    public void a_talkingOpensTheDialogTurnsItsPagesAndTheShopFollows() {
        talkTo(440, 4);
        assertEquals(104, GameCanvas.dialogScriptId);
        assertEquals("Shopkeeper: Potions for sale!|Hero: Let me have a look.", closeDialog());
        Phone.waitFor("the shop", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.screenState == 3;
            }
        }, 5000);
        // Up to five right soft taps are allowed to leave the shop; the loop stops as soon as
        // screenState changes.
        for (int i = 0; i < 5 && GameCanvas.screenState == 3; i++) {
            Phone.tap(Phone.RIGHT_SOFT);
        }
        // Back on stage 1 and walking before the next test begins.
        Phone.waitWalking(1);
    }

    @Test
    public void b_questsAreAcceptedCountedAndTurnedInForTheirReward() {
        assertTrue("quest marker image, loaded for the elder", GameData.cloudImage != null);
        talkTo(200, 1);                                   // the elder gives quest 0
        assertEquals(1, GameCanvas.eventFlags2[0]);
        closeDialog();
        closePopup();
        talkTo(320, 2);                                   // the smith takes it: weapons 26, 99, 104
        assertEquals(2, GameCanvas.eventFlags2[0]);
        // Turning in quest 0 does not accept quest 1; that takes a separate talk.
        assertEquals("quest 1 waits for the next talk", 0, GameCanvas.eventFlags2[1]);
        assertEquals(2, GameCanvas.dialogScriptId);
        assertEquals(26, Chaser.equipRows[0][0]);
        assertEquals(99, Chaser.equipRows[1][0]);
        assertEquals(104, Chaser.equipRows[2][0]);
        closeDialog();
        closePopup();
        talkTo(320, 2);                                   // quest 1: iron ore for the smith
        assertEquals(1, GameCanvas.eventFlags2[1]);
        assertEquals(3, GameCanvas.dialogScriptId);
        closeDialog();
        closePopup();
        // The ore is a forced drop of a won fight on stage 7; here the bag's own add stands in for it.
        Chaser.addItem(71, GameData.shopData[71][1], GameData.shopData[71][2], GameData.shopData[71][4], true, -1);
        int gold = GameCanvas.money;
        talkTo(320, 2);
        assertEquals(2, GameCanvas.eventFlags2[1]);
        assertEquals(5, GameCanvas.dialogScriptId);
        // Turning in quest 1 pays 500 gold.
        assertEquals(gold + 500, GameCanvas.money);
        closeDialog();
        closePopup();
        talkTo(320, 2);                                   // afterwards the smith opens the smithy
        assertEquals(228, GameCanvas.dialogScriptId);
        closeDialog();
        Phone.waitFor("the smithy", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.screenState == 7;
            }
        }, 5000);
        // Up to eight taps are allowed to back out of the smithy.
        for (int i = 0; i < 8 && GameCanvas.screenState == 7; i++) {
            Phone.tap(Phone.RIGHT_SOFT);
        }
        Phone.waitWalking(1);
    }

    @Test
    public void c_killQuestCountsKillsOfItsKindAndFinishes() {
        talkTo(200, 1);                                   // quest 2: eight of kind 22
        assertEquals(1, GameCanvas.eventFlags2[2]);
        closeDialog();
        closePopup();
        // Each won fight reports its kills through Actor.updateQuest.
        Actor.updateQuest(21);
        assertEquals(0, GameCanvas.questCounter);
        for (int i = 0; i < 8; i++) {
            Actor.updateQuest(22);
        }
        // The eighth kill reaches the goal, and dialog 244 opens with no talk.
        assertEquals(8, GameCanvas.questCounter);
        Phone.waitFor("the goal line", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.screenState == 6 && GameCanvas.dialogScriptId == 244;
            }
        }, 5000);
        closeDialog();
        int gold = GameCanvas.money;
        talkTo(200, 1);
        assertEquals(2, GameCanvas.eventFlags2[2]);
        assertEquals(8, GameCanvas.dialogScriptId);
        assertEquals(gold + 800, GameCanvas.money);
        // Turning in the quest pays 800 gold and clears the counter.
        assertEquals(0, GameCanvas.questCounter);
        closeDialog();
    }

    @Test
    public void d_acceptingQuest8TakesTheItemsThatFinishedQuest7() throws Exception {
        // This sets the state by hand: quests 0 to 7 done and quest 7 active, with its seven items
        // in the bag.
        for (int q = 0; q < 8; q++) {
            GameCanvas.eventFlags2[q] = 2;                // quest 7 (seven of item 73) was just finished
        }
        GameCanvas.activeEvent = 7;
        GameCanvas.questCounter = 0;
        for (int i = 0; i < 7; i++) {
            Chaser.addItem(73, GameData.shopData[73][1], GameData.shopData[73][2], GameData.shopData[73][4], true, -1);
        }
        assertEquals(7, FightTest.count(73));
        // Quest 8's giver (kind 7) is a cutscene actor; talking to it checks the quest's accept
        // condition, which takes the items.
        Method canAccept = GameCanvas.class.getDeclaredMethod("canAccept", new Class[]{int.class});
        canAccept.setAccessible(true);
        assertEquals(Boolean.TRUE, canAccept.invoke(null, new Object[]{new Integer(8)}));
        // Accepting quest 8 takes all seven of item 73.
        assertEquals(0, FightTest.count(73));
    }
}
