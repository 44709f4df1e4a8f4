package rpg.game;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator as the host does, and presses the phone's keys. */
final class Phone {
    /**
     * Negative codes are the device's arrow, fire and soft keys. Digits are passed as their char
     * codes, as in tap('0').
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Condition {
        boolean holds();
    }

    /**
     * Daemon thread, so the host never keeps the JVM alive after the tests. The memory RMS means
     * no save survives a run. 240x320 matches the images used by paintLog and shown.
     */
    static void start() {
        Thread host = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory",
                        "--resizableDevice", "240", "320", "rpg.game.GameMIDlet"});
            }
        });
        host.setDaemon(true);
        host.start();
        waitFor("the game canvas is shown", new Condition() {
            public boolean holds() {
                // The canvas must be current and keyBuffer allocated before tap can press keys and
                // read them back.
                return GameMIDlet.instance != null && GameCanvas.keyBuffer != null
                        && MIDletBridge.getMIDletAccess() != null
                        && MIDletBridge.getMIDletAccess().getDisplayAccess() != null
                        && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == GameMIDlet.instance.canvas;
            }
        }, 20000);
    }

    /**
     * The condition is checked before the clock, so one that already holds passes at once. Polls
     * every 20 ms.
     */
    static void waitFor(String what, Condition c, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            pause(20);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller instead of losing it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Presses and releases a key, but first waits until the display's event queue has
     * handed the key to the canvas (it is queued, so two quick presses can land in one frame and
     * one is lost), then until the game loop has taken it and begun the next frame, so the key's
     * effect is complete when this returns.
     */
    static void tap(int keyCode) {
        final boolean[] handed = {false};
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        // callSerially runs after the key events already queued, so handed[0] marks them as
        // delivered.
        javax.microedition.lcdui.Display.getDisplay(GameMIDlet.instance).callSerially(new Runnable() {
            public void run() {
                handed[0] = true;
            }
        });
        waitFor("key " + keyCode + " handled", new Condition() {
            public boolean holds() {
                // Both press slots cleared means the game loop has consumed the key.
                return handed[0] && GameCanvas.keyBuffer[2] == 0 && GameCanvas.keyBuffer[1] == 0;
            }
        }, 15000);
    }

    /**
     * Left soft key on the map: the in-game menu, once its images are loaded (keys count from then on;
     * the loading frame can take long on a busy machine, hence no tap()).
     */
    static void openMenu() {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(LEFT_SOFT);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(LEFT_SOFT);
        waitFor("the in-game menu", new Condition() {
            public boolean holds() {
                // counter back at 0 marks the menu's loading as finished.
                return GameCanvas.screenState == 2 && GameCanvas.counter == 0;
            }
        }, 20000);
    }

    /** Right soft key until the in-game menu is closed. */
    static void closeMenu() {
        // One level closes per tap. The limit of 8 stops the loop if the menu never closes.
        for (int i = 0; i < 8 && GameCanvas.screenState == 2; i++) {
            tap(RIGHT_SOFT);
        }
    }

    /** Paints one frame into an image and returns what the game printed meanwhile (its draw errors). */
    static String paintLog() {
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        // Autoflush, so everything printed during the paint is in log before it is read.
        System.setOut(new java.io.PrintStream(log, true));
        try {
            GameMIDlet.instance.canvas.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
        } finally {
            // Restored even if paint throws, so later output is not swallowed.
            System.setOut(out);
        }
        return log.toString();
    }

    /** Holds a key down until the condition holds, then releases it. */
    static void holdUntil(int keyCode, String what, Condition c, long millis) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        try {
            waitFor(what, c, millis);
        } finally {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
            // the release is queued behind the display's events and a loading frame can hold it past
            // the load (the hero then walks on): clear the held key now, as keyReleased does
            GameCanvas.keyBuffer[3] = 0;
        }
    }

    /** The walking screen of the map is up: state 4, screen 0 (town) or 1 (dungeon), no fade, nothing loading. */
    static boolean walking() {
        // battleFlag and phase 0 mean no fade or transition. threadRunning false means no stage is
        // loading.
        return GameCanvas.nextScreen == 4 && (GameCanvas.screenState == 0 || GameCanvas.screenState == 1)
                && GameCanvas.battleFlag == 0 && GameCanvas.phase == 0 && !GameData.threadRunning;
    }

    static void waitWalking(final int stage) {
        waitFor("walking on stage " + stage, new Condition() {
            public boolean holds() {
                return GameData.stageId == stage && walking();
            }
        }, 20000);
    }

    /**
     * From a fresh start(): sound off, title > new game, '0' skips the intro, the opening fight is
     * won with attacks (5, 5), the opening cutscenes' dialogs are turned with 5 until the party
     * walks on stage 69 (where the opening ends), and the hero walks down through its door to the
     * town: stage 1, state 4, walking screen 0. Takes about a minute and a half (the cutscenes run
     * in game time).
     */
    static void newGameToTown() {
        titleToIntro();
        tap('0');
        waitFor("the opening fight", new Condition() {
            public boolean holds() {
                return GameCanvas.nextScreen == 5;
            }
        }, 20000);
        openingToTown();
    }

    /** From the opening fight: wins it, runs the opening's cutscenes and walks down to the town, as above. */
    static void openingToTown() {
        // The 150 s limit covers the roughly 90 s opening, including slow machines.
        long end = System.currentTimeMillis() + 150000;
        while (!(GameData.stageId == 69 && walking())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out in the opening: state " + GameCanvas.nextScreen + ", screen "
                        + GameCanvas.screenState + ", stage " + GameData.stageId);
            }
            // A battle waiting for a hero's command: FIRE picks attack and then its target.
            boolean command = GameCanvas.nextScreen == 5 && (GameCanvas.gameState == 0 || GameCanvas.gameState == 4)
                    && GameCanvas.phase == 0;
            // Screen 11 is a cutscene dialog, which FIRE turns to the next page.
            boolean dialog = GameCanvas.nextScreen == 4 && GameCanvas.screenState == 11 && GameCanvas.battleFlag == 0;
            if (command || dialog) {
                tap(FIRE);
            }
            // Stops FIRE from repeating during animations, where it would be lost or would skip
            // ahead.
            pause(100);
        }
        // The door out of stage 69 lies below the hero.
        holdUntil(DOWN, "the town", new Condition() {
            public boolean holds() {
                return GameData.stageId == 1;
            }
        }, 10000);
        waitWalking(1);
    }

    /** From a fresh start(): sound off, title > new game, until the intro (state 4, screen 14) shows. */
    static void titleToIntro() {
        waitFor("the sound prompt", new Condition() {
            public boolean holds() {
                return GameCanvas.nextScreen == 1;
            }
        }, 10000);
        // DOWN then FIRE answers the sound prompt with sound off.
        tap(DOWN);
        tap(FIRE);
        titleMenuToIntro();
    }

    /** Once the title shows: waits for its menu to settle, then "新的开始" until the intro (state 4, screen 14). */
    static void titleMenuToIntro() {
        waitFor("the title menu", new Condition() {
            public boolean holds() {
                return GameCanvas.nextScreen == 3 && GameCanvas.phase == 0 && GameCanvas.battleFlag == 0;
            }
        }, 10000);
        // The title cursor may rest on another entry. UP is pressed until it reaches entry 0.
        while (GameData.cursor != 0) {
            tap(UP);
        }
        tap(FIRE);
        waitFor("the intro", new Condition() {
            public boolean holds() {
                return GameCanvas.nextScreen == 4 && GameCanvas.screenState == 14;
            }
        }, 10000);
    }
}
