package rpg.game;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() {
        TitleMenuTest.toTitle();
        final GameCanvas canvas = GameMIDlet.instance.canvas;
        TitleMenuTest.choose(6);
        Phone.waitFor("the MIDlet to end", new Phone.Condition() {
            public boolean holds() {
                return GameMIDlet.instance == null && !canvas.gameThread.isAlive();
            }
        }, 5000);
    }
}
