/*
 * Stand-in for the Nokia UI device API (com.nokia.mid.ui), which no registry serves:
 * only the members the game calls. A working replacement that draws through the
 * MIDP 2.0 Graphics.drawRegion transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
    /** MIDP transforms indexed by [mirrored][clockwise quarter turns]. */
    private static final int[][] TRANSFORMS = {
            {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270},
            {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270}};

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                boolean flipH = (manipulation & FLIP_HORIZONTAL) != 0;
                boolean flipV = (manipulation & FLIP_VERTICAL) != 0;
                // a vertical flip is a horizontal one turned by 180; rotations are counter-clockwise
                int ccw = manipulation & ~(FLIP_HORIZONTAL | FLIP_VERTICAL);
                int cw = ((flipV ? 180 : 0) + 360 - ccw % 360) % 360;
                int transform = TRANSFORMS[flipH != flipV ? 1 : 0][cw / 90];
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
