/*
 * GameMIDlet keeps its instance in a static field and shows its canvas on start. quit() ends the
 * app through that instance and then clears it.
 */
package rpg.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    public GameMIDlet() {
        instance = this;
    }

    public final void startApp() {
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }

    public static final void quit() {
        instance.notifyDestroyed();
        instance = null;
    }

    GameCanvas canvas = new GameCanvas(this);
    static GameMIDlet instance;
}
