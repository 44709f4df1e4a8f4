/*
 * Makes every purchase offer and the paid gate in one game, set up once with newGameToTown and
 * then MessageSender.answerPaid(true). The first test walks the secrets list through the list
 * (screen 16), the offer (17) and the result (18) for each entry of SecretsTest.OFFERS, then
 * checks each grant. The second test walks into the gate and checks the arrival on stage 53.
 */
package rpg.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import koonsky.sendMessage.MessageSender;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each SMS purchase with the billing stand-in answering paid (this test's own answer). */
public class PaidPurchaseTest {
    @BeforeClass
    public static void toTownAndPay() {
        Phone.start();
        Phone.newGameToTown();
        // Set before any purchase, so every confirmation below reports paid.
        MessageSender.answerPaid(true);
    }

    @Test
    public void eachPaidOfferGrantsWhatItsLabelSays() {
        // Money, levels and the current screen are saved to compare the grants against and to
        // return to.
        int money = GameCanvas.money;
        int[] levels = {GameCanvas.units[0].level, GameCanvas.units[1].level, GameCanvas.units[2].level};
        int map = GameCanvas.screenState;
        Phone.tap(Phone.RIGHT_SOFT);
        SecretsTest.waitForScreen(16);
        // For each offer: move the cursor, open it, confirm, expect the sent text on the result,
        // and go back to the list.
        for (int i = 0; i < SecretsTest.OFFERS.length; i++) {
            SecretsTest.moveTo(i);
            Phone.tap(Phone.FIRE);
            SecretsTest.waitForScreen(17);
            SecretsTest.confirm(18);
            assertTrue(SecretsTest.shown().indexOf(SecretsTest.SENT) >= 0);
            Phone.tap(Phone.FIRE);
            SecretsTest.waitForScreen(16);
        }
        // triple experience: the victory reward multiplies by difficulty
        assertEquals(3, GameCanvas.difficulty);
        // The gold offer adds 30000 once.
        assertEquals(money + 30000, GameCanvas.money);
        // the super map (minimap on '0'), faster rage (Unit.regenerate), stealth (Monster sight)
        assertTrue(GameCanvas.canContinue);
        assertTrue(GameCanvas.hasSave2);
        assertTrue(GameCanvas.hasBonus);
        for (int i = 0; i < 3; i++) {
            assertEquals(levels[i] + 3, GameCanvas.units[i].level);
        }
        String list = SecretsTest.shown();
        for (int i = 2; i <= 4; i++) {
            // Offers 2 to 4 show this suffix after their names once bought.
            assertTrue(list, list.indexOf(SecretsTest.OFFERS[i] + "(\u5df2\u8d2d\u4e70)") >= 0);
        }
        Phone.tap(Phone.RIGHT_SOFT);
        // The right soft key leaves the list for the screen it was opened from.
        SecretsTest.waitForScreen(map);
    }

    @Test
    public void paidGateTakesThePartyToStage53() {
        SecretsTest.walkIntoTheGate();
        SecretsTest.confirm(18);
        assertTrue(SecretsTest.shown().indexOf(SecretsTest.SENT) >= 0);
        Phone.tap(Phone.FIRE);
        // Stage 53 is reached on the dungeon's walking screen 1.
        Phone.waitFor("stage 53 on the map", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.nextScreen == 4 && GameCanvas.screenState == 1 && GameData.stageId == 53;
            }
        }, 10000);
        assertEquals(330, GameCanvas.hero.posX);
        assertEquals(168, GameCanvas.hero.posY);
        assertTrue(GameCanvas.teleported);
    }
}
