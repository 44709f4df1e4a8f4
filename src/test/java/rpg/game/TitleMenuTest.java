/*
 * Checks the title menu's entries from a game that toTitle starts once and brings to the title.
 * toTitle also wraps the emulator so that platform requests are recorded in requested. Each test
 * picks an entry with choose, waits for its screen, and goes back to screen 0, so the next test
 * starts on the menu.
 */
package rpg.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** The title menu's entries, each left back on the menu. */
public class TitleMenuTest {
    /**
     * Argument of the most recent platformRequest, set by the proxy; null until a request is made.
     */
    static String requested;

    @BeforeClass
    public static void toTitle() {
        Phone.start();
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        // A dynamic proxy over the MicroEmulator interface forwards every call to the original
        // host and first copies platformRequest's argument.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[]{MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("platformRequest")) {
                            requested = (String) args[0];
                        }
                        return m.invoke(host, args);
                    }
                }));
        // From the sound prompt (state 1), FIRE on the first entry goes on to the title (state 3).
        waitForState(1);
        Phone.tap(Phone.FIRE);
        waitForState(3);
    }

    static void waitForState(final int state) {
        Phone.waitFor("state " + state, new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.nextScreen == state;
            }
        }, 10000);
    }

    static void waitForScreen(final int screen) {
        Phone.waitFor("title screen " + screen, new Phone.Condition() {
            public boolean holds() {
                // Both the screen number and a phase of 0 must hold.
                return GameCanvas.screenState == screen && GameCanvas.phase == 0;
            }
        }, 10000);
    }

    static void choose(int entry) {
        // Only DOWN is pressed, one tap at a time, until the cursor is on entry.
        while (GameData.cursor != entry) {
            Phone.tap(Phone.DOWN);
        }
        Phone.tap(Phone.FIRE);
    }

    static boolean musicPlaying() {
        // True when any of GameData's players exists and is in the STARTED state.
        for (int i = 0; i < GameData.players.length; i++) {
            if (GameData.players[i] != null && GameData.players[i].getState() == Player.STARTED) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void settingsTurnsTheMusicOnAndOff() {
        choose(2);
        waitForScreen(3);
        // In settings, FIRE on the first row turns sound on and starts a player, and DOWN then
        // FIRE turns sound off and leaves no player started.
        Phone.tap(Phone.FIRE);
        assertTrue(GameData.soundOn);
        assertTrue(musicPlaying());
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        assertTrue(!GameData.soundOn);
        assertTrue(!musicPlaying());
        Phone.tap(Phone.RIGHT_SOFT);
        waitForScreen(0);
    }

    @Test
    public void helpTurnsItsThreePages() {
        choose(3);
        waitForScreen(4);
        assertEquals(0, GameData.cursor);
        // Help's pages cycle: two DOWNs reach page 2 and a third wraps back to 0.
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        assertEquals(2, GameData.cursor);
        Phone.tap(Phone.DOWN);
        assertEquals(0, GameData.cursor);
        Phone.tap(Phone.RIGHT_SOFT);
        waitForScreen(0);
    }

    @Test
    public void aboutShowsItsLinesAndGoesBack() {
        choose(4);
        waitForScreen(5);
        Phone.tap(Phone.RIGHT_SOFT);
        waitForScreen(0);
    }

    @Test
    public void communityMakesThePlatformRequest() {
        // The community entry makes its platform request at once, with a web address string, and
        // the screen stays at 0.
        choose(5);
        assertTrue(requested != null && requested.startsWith("http://"));
        assertEquals(0, GameCanvas.screenState);
    }
}
