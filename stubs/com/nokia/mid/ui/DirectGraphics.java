/*
 * Stand-in for the Nokia UI device API (com.nokia.mid.ui), which no registry serves:
 * only the members the game calls. A working replacement that draws through the
 * MIDP 2.0 Graphics.drawRegion transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;
    int FLIP_VERTICAL = 16384;
    int ROTATE_90 = 90;
    int ROTATE_180 = 180;
    int ROTATE_270 = 270;

    /** Draws img flipped and/or rotated counter-clockwise as the manipulation bits ask. */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
