package rpg.game;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator as the host does, and presses the phone's keys. */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Condition {
        boolean holds();
    }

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
                return GameMIDlet.instance != null && GameCanvas.keyBuffer != null
                        && MIDletBridge.getMIDletAccess() != null
                        && MIDletBridge.getMIDletAccess().getDisplayAccess() != null
                        && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == GameMIDlet.instance.canvas;
            }
        }, 20000);
    }

    /** Presses and releases a key, then waits until the game loop has taken it. */
    static void press(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        waitFor("key " + keyCode + " taken", new Condition() {
            public boolean holds() {
                return GameCanvas.keyBuffer[2] == 0;
            }
        }, 5000);
        pause(120);
    }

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
            Thread.currentThread().interrupt();
        }
    }
}
