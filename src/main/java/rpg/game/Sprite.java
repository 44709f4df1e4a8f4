/*
 * Holds a sprite's position, velocity, size and animation state, and draws its current frame as a
 * set of image parts. Subclasses supply the images, part lists, frame codes and part boxes. paint
 * takes the state's frame index plus frameOffset, passes it through getFrameCode and getPartData,
 * and draws each part relative to the screen position of posX and posY. update moves the sprite by
 * its velocity, and getBounds reports its box centred horizontally on posX and ending at posY.
 */
package rpg.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite {

    int animGroup;
    int frameOffset;
    int posX;
    int posY;
    boolean visible;
    int width;
    int height;
    int actorType;
    int velocityX;
    int velocityY;
    int frameStep;
    int facingDir;
    public static byte frameHold = 4;
    public byte frameWait;
    byte state;
    byte nextState;
    private int[] bounds;
    static GameCanvas stage;

    static GameData renderer;

    abstract Image getImage(int index);

    abstract short[] getPartData(int index);

    abstract short getFrameCode(int index);

    abstract int getFrameIndex(int i);

    int getFlip() {
        return 0;
    }

    /**
     * The entry is chosen the same way paint chooses its frame, by the state's frame index plus
     * frameOffset. The count is one less than the entry's length.
     */
    public int getPartCount() {
        return GameData.frameData[this.animGroup][getFrameIndex(this.state) + this.frameOffset].length - 1;
    }

    abstract short[] getPartBox(int partId, int imageIndex);

    public Sprite() {
        // Every getBounds call reuses this array, so a caller that keeps the returned array sees
        // it overwritten by the next call.
        this.bounds = new int[]{0, 0, 0, 0};
        this.frameWait = 4;
    }

    /**
     * Velocity is added once per call, which is exactly the step getBounds(true) assumes, so a box
     * for the next position can be tested before update applies it.
     */
    public void update() {
        this.posX += this.velocityX;
        this.posY += this.velocityY;
    }

    // Returns x, y, width, height of the box; when afterMove is set, the position after the next move is used.
    final int[] getBounds(boolean afterMove) {
        int x = afterMove ? this.posX + this.velocityX : this.posX;
        int y = afterMove ? this.posY + this.velocityY : this.posY;
        // For example, posX 100, width 20 and height 30 give x 90 and width 20, with the box
        // spanning from posY - 30 down to posY.
        this.bounds[0] = x - (this.width >> 1);
        this.bounds[1] = y - this.height;
        this.bounds[2] = this.width;
        this.bounds[3] = this.height;
        return this.bounds;
    }

    // Maps the signs of the two values to a transform index from 0 to 3.
    private static final int getQuadrant(int x, int y) {
        // Both non-negative gives 0, x non-negative with y negative gives 1, x negative with y
        // non-negative gives 2, and both negative gives 3; for example (-1, 5) gives 2.
        return (x < 0 || y < 0) ? (x < 0 || y >= 0) ? (x >= 0 || y < 0) ? 3 : 2 : 1 : 0;
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final void setFrameOffset(int frameOffset) {
        this.frameOffset = frameOffset;
    }

    static final void setStage(GameCanvas stage) {
        Sprite.stage = stage;
        renderer = GameCanvas.battleHandler;
    }

    final void paint(Graphics graphics) {
        int quadrant = 0;
        short imageIndex = 0;
        try {
            int drawX = 0;
            int drawY = 0;
            short[] drawInfo = getPartData(getFrameCode(getFrameIndex(this.state) + this.frameOffset));
            // Each part takes four shorts: image index, part id, x offset and y offset. A trailing
            // remainder of fewer than four is skipped.
            for (int part = 0; part < drawInfo.length >> 2; part++) {
                // The part box is looked up with the part index first and the image index second,
                // the reverse of the order in which they are stored.
                short[] box = getPartBox(drawInfo[(part << 2) + 1], drawInfo[part << 2]);
                imageIndex = drawInfo[part << 2];
                Image image = getImage(drawInfo[part << 2]);
                // Flip 1 mirrors across posX by negating the x offset and shifting left by the box
                // width, 2 does the same vertically with the box height, and 3 does both. The
                // signs passed to getQuadrant are negated to match.
                switch (getFlip()) {
                    case 0:
                        quadrant = getQuadrant(drawInfo[part << 2], drawInfo[(part << 2) + 1]);
                        drawX = GameData.toScreenX(this.posX) + drawInfo[(part * 4) + 2];
                        drawY = GameData.toScreenY(this.posY) + drawInfo[(part * 4) + 3];
                        break;
                    case 1:
                        quadrant = getQuadrant(drawInfo[part << 2], -drawInfo[(part << 2) + 1]);
                        drawX = (GameData.toScreenX(this.posX) - drawInfo[(part * 4) + 2]) - box[2];
                        drawY = GameData.toScreenY(this.posY) + drawInfo[(part * 4) + 3];
                        break;
                    case 2:
                        quadrant = getQuadrant(-drawInfo[part << 2], drawInfo[(part << 2) + 1]);
                        drawX = GameData.toScreenX(this.posX) + drawInfo[(part * 4) + 2];
                        drawY = (GameData.toScreenY(this.posY) - drawInfo[(part * 4) + 3]) - box[3];
                        break;
                    case 3:
                        quadrant = getQuadrant(-drawInfo[part << 2], -drawInfo[(part << 2) + 1]);
                        drawX = (GameData.toScreenX(this.posX) - drawInfo[(part * 4) + 2]) - box[2];
                        drawY = (GameData.toScreenY(this.posY) - drawInfo[(part * 4) + 3]) - box[3];
                        break;
                }
                GameData.drawFrame(graphics, box, drawX, drawY, quadrant, image);
            }

        } catch (Exception e) {
            // Any failure stops the remaining parts from drawing, and the last image index read is
            // printed.
            System.out.println(" paint err: " + e + " kk :" + imageIndex);
        }
    }

}
