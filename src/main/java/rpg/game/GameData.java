/*
 * Loads and holds the game's shared resources in static fields: images unpacked from masked PNG
 * resources and optionally recoloured through their palettes, binary data tables read from
 * /res/data, the current tile map with its screen buffer, the save records and three MIDI players.
 * Loading runs in a fixed order: readSkip fills the offset tables, findLevel turns stageId into
 * level and stageIndex, and readDoors, readNpcs, readTraps and loadMap then skip to their section
 * of a resource using those values. Once loadMap has filled the tile arrays, initMapBuffer paints
 * the first screen into mapBuffer. On each frame scrollMap shifts that buffer and repaints the
 * exposed strips, and the animated and top-layer passes draw over the result. The release methods
 * null out groups of these fields and call System.gc between screens, while the Runnable instance
 * lets startLoadThread run loadLevelResources on a second thread, with threadRunning showing
 * whether that load is still going.
 */
package rpg.game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Instances carry no fields of their own: the instance methods (loadMap, the read methods,
 * buildMinimap and run) write only static state, which the loader thread started by
 * startLoadThread shares with the thread that started it.
 */
public final class GameData implements Runnable {

    // cosine table, 40 steps per full turn, scaled to 64
    static final byte[] cosTable = {64, 63, 61, 57, 52, 45, 37, 29, 20, 10, 0, -10, -20, -29, -37, -45, -52, -57, -61, -63, -64, -63, -61, -57, -52, -45, -37, -29, -20, -10, 0, 10, 20, 29, 37, 45, 52, 57, 61, 63};
    /**
     * Byte offsets into /res/data/door, one per level, filled by readSkip; readDoors skips
     * doorOffsets[level - 1] bytes before reading its list.
     */
    static short[] doorOffsets;
    static final short[] hotspots = {25, 235, 25, 205, 25, 265, 25, 238, 25, 205, 31, 265, 205, 236, 212, 205, 212, 267};
    /**
     * One row of shorts per enemy, read by readDataArray(1); loadFightEnemy reads column 8 as the
     * image slot and column 9 as the recolour switch, and prepareState reads column 11 as the
     * enemy's own drop id.
     */
    static short[][] actorData;
    /**
     * First table of /res/data/otherArray, read by readDataArray(1) and dropped again by both
     * releaseFightResources and releaseSceneResources.
     */
    static byte[][] extraRows;
    /**
     * Filled only by readEffects, which returns at once while this is non-null, so the three
     * effect tables are read once and then kept until releaseMapResources clears them.
     */
    static short[][] effectData;
    static short[][][] effectFrames;
    static short[][][] effectLayers;
    /**
     * Item table from readShop. In prepareState column 0 becomes pendingEvent, and columns 1 and 2
     * with column 4, or the row's last column for ordinary drops, are passed to Chaser.addItem.
     */
    static short[][] shopData;
    /**
     * Sprite sheets by slot. Slot n is loaded from /res/actor/p<n>.png, except slot 0, which
     * loadLoadingImages fills from /res/m0.png and which the scene and actor releases keep.
     */
    static final Image[] actorImages = new Image[40];
    static short[][][] roleData;
    /**
     * Read once by readRoles, which skips the file while this is non-null; cleared by
     * releaseMapResources.
     */
    static short[][] roleStats;
    static short[][][] frameData;
    /**
     * Per-stage byte offsets into /res/data/npc; readNpcs indexes them by stageId - 1, so stage 1
     * uses entry 0.
     */
    static short[] npcOffsets;
    /**
     * mapOffsets[level - 1][stageIndex] is the byte offset of one stage's section inside
     * /res/map/<level>, skipped by loadMap before reading.
     */
    static short[][] mapOffsets;
    static Image titleImage;
    static short[][] shopItems;
    static short[][][] shopExtra;
    static short[] trapOffsets;
    static byte[][][] shopBlobs;
    /**
     * Selection index over GameCanvas.heroOrder, moved by moveHeroCursorUp and moveHeroCursorDown.
     */
    static int cursorPos;
    /**
     * mapGc draws into mapBuffer (240 by 320, the whole screen) and scrollGc into scrollBuffer
     * (120 by 320), the half-width scratch image that scrollMap uses to move the buffer's content.
     */
    static Graphics mapGc;
    static Graphics scrollGc;
    static Image mapBuffer;
    static Image scrollBuffer;
    /**
     * Drawn by buildMinimap at 3 pixels per tile plus a 1-pixel border on each side, so a 40 by 30
     * tile map gives a 122 by 92 image.
     */
    static Image minimap;
    static Image overlayImage;
    static Image circleImage;
    static DataInputStream mapStream;
    static short[][] dialogData;
    static int enemyImageStart = 11;
    static short[] doorList;
    /**
     * Room for 30 (x, y) tile pairs queued for drawTopLayer; addTopTile stops accepting once 29
     * pairs are queued.
     */
    static short[] tileCoords = new short[60];
    static Image[] hudImages = new Image[8];
    /**
     * Number of pairs currently queued in tileCoords; drawTopLayer sets it back to 0 after
     * drawing.
     */
    static byte tileCount;
    static Image failImage;
    static Image[] fingerImages = new Image[3];
    static int level;
    /**
     * One byte row per level, read by readDataArray(1); prepareState picks a random entry of row
     * level - 1 as the drop, where -2 stands for the drop of a random enemy from the lineup.
     */
    static byte[][] randomEvents;
    static Graphics miniGc;
    static Image[] battleImages = new Image[18];
    static int playTime;
    static int rewardBase;
    static int rewardTime;
    static Image goldImage;
    static int eventRepeat;
    static String[] messages;
    static int pendingEvent;
    static byte[] pngSignature = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10}; // PNG header signature
    static boolean restoreNpcs;
    static boolean flagY;
    static boolean soundOn;
    static Image loadingImage;
    static byte threadCmd;
    static boolean threadRunning;
    /**
     * Index into getAnimFrame's 12-step table; getAnimFrame only reads it and resets it to 0 once
     * it reaches 12.
     */
    static int bounceIndex;
    static final Image[] npcImages = new Image[25];
    /**
     * Tile code that paintTiles draws wherever the grid holds 0; it is the first value loadMap
     * reads from the map stream.
     */
    static short defaultTile;
    static Image mapImage;
    /**
     * stageLevels[level - 1][stageIndex] holds a stageId; findLevel searches this table to derive
     * level and stageIndex from stageId.
     */
    static byte[][] stageLevels;
    static Image[] pkImages = new Image[4];
    static int progress;
    /**
     * Index 0 plays city.mid, 1 fight.mid and 2 outside.mid; initMusic creates them in this order
     * and playMusic selects its track by these indexes.
     */
    static Player[] players = new Player[3];
    /**
     * Each ...ColorsA table lists, per row, the 0xRRGGBB palette colours to look for, and the
     * matching ...ColorsB table the colours that replace them; readColorArray fills one A/B pair
     * per kind and recolorPng applies one row of each.
     */
    static int[][] enemyColorsB;
    static int[][] mapColorsB;
    static int[][] npcColorsB;
    static int[][] pkColorsB;
    static int townLevelCount = 6;
    static short[] npcData;
    static int[][] enemyColorsA;
    static int[][] mapColorsA;
    static int[][] npcColorsA;
    static int[][] pkColorsA;
    static short[] stageSpawns = {
        384, 531, 1,
        408, 394, 1,
        286, 372, 0,
        192, 293, 1,
        447, 505, 0,
        271, 130, 0,
        111, 77, 1,
        167, 245, 1,
        322, 177, 1,
        157, 713, 1,
        295, 340, 1,
        48, 290, 0,
        392, 200, 1
    };
    /**
     * Shared menu cursor; the cursor and slot helpers move it, and several loaders and releases
     * set it back to 0.
     */
    static int cursor;
    /**
     * Four slot values shifted by shiftSlots and read through cursor by slotPrev and slotNext, so
     * cursor must stay within 0..3 when those are used.
     */
    static byte[] slotValues = new byte[4];
    static int slotValue;
    static Image fontImage;
    /**
     * Shared generator behind randomRange and randomInt.
     */
    static Random random = new Random();
    static RecordStore recordStore;
    static int stageIndex;
    /**
     * Four (flag, time) pairs: saveTime(id) writes 1 and playTime into entries id * 2 and id * 2 +
     * 1, and loadTimeRecord reads all eight back from the store.
     */
    static int[] timeRecords = new int[8];
    static int stageId;
    /**
     * Scroll offsets whose view is currently painted into mapBuffer; scrollMap compares them with
     * scrollX and scrollY to find the strips to repaint.
     */
    static int lastScrollX;
    static int lastScrollY;
    /**
     * Inclusive visible tile rectangle computed by updateView from the scroll position and clamped
     * to the grid.
     */
    static int viewRight;
    static int viewBottom;
    static int viewLeft;
    static int viewTop;
    /**
     * Pixel position of the screen's top-left corner on the map; clamped to the map by
     * initMapBuffer.
     */
    static int scrollX;
    static int scrollY;
    static byte[][] shopStock;
    static Image[] smallImages = new Image[3];
    static Image numberImage;
    static Image signImage;
    static int mapHeight;
    /**
     * One int per tile from buildMinimap: 1 for a plain tile found in the walkable list or for any
     * composite tile, and 0 otherwise.
     */
    static int[][] collisionMap;
    static int mapWidth;
    static Image statusBarImage;
    static Image cloudImage;
    static Image[] introImages = new Image[4];
    static int[] savedNpcs;
    /**
     * Tile grid indexed [row][column]. Codes 1..99 index tileSprites and their negatives draw
     * mirrored, 0 means defaultTile, -127..-100 select tileAttrs row code + 127, and 100 and above
     * select tileImageIds row code - 100.
     */
    static byte[][] tiles;
    /**
     * Each row lists the tile codes of one animation's frames; frame 0 is painted into mapBuffer,
     * and the other frames are drawn over it by the per-frame passes.
     */
    static byte[][] tileImageIds;
    /**
     * Maps a positive tile code to its cell number in mapImage, which drawCell turns into a sheet
     * position.
     */
    static short[] tileSprites;
    /**
     * Each row describes a composite tile: column 0 is the lower code painted into the buffer and
     * column 1 the top code drawn by the top-layer passes; a value of 100 or more in either column
     * is an animation id.
     */
    static byte[][] tileAttrs;
    /**
     * Tile codes that a body may stand on, tested by isPassable and canPass; loadMap replaces the
     * list with each map.
     */
    static byte[] walkableTiles;
    static Image[] transImages = new Image[4];
    static byte[] levelMarks = {1, 6, 10, 16, 20, 25, 31, 35, 40, 45, 50, 55, 62};
    /**
     * Thirteen ints written and read back with each save record.
     */
    static int[] progressFlags = new int[13];
    static int coloredLevelStart = 7;
    static final Image[] textImages = new Image[18];
    static short[] trapData;
    static int enemyMagic;
    static int spareY;
    static Image[] winImages = new Image[3];
    static Image winImage;

    /**
     * Detects a switch between screen states 0 and 1, in either direction, since lastScreen;
     * playMusic uses it to stop the running track even when the scene number passed to it did not
     * change.
     */
    static final boolean needsMusicChange() {
        switch (GameCanvas.screenState) {
            case 0:
                if (GameCanvas.lastScreen == 1) {
                    return true;
                }
                break;
            case 1:
                if (GameCanvas.lastScreen == 0) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Clamps the scroll to the map and repaints the whole visible screen into mapBuffer. For a
     * 40-column map (640 pixels), a scrollX of 500 is cut to 400, and the end column (400 + 240) /
     * 16 = 40 is cut to 39, the last valid index.
     */
    public static final void initMapBuffer() {
        try {
            int mapPixelWidth = tiles[0].length * 16;
            int mapPixelHeight = tiles.length * 16;
            if (scrollX < 0) {
                scrollX = 0;
            } else if (scrollX > mapPixelWidth - 240) {
                scrollX = mapPixelWidth - 240;
            }
            if (scrollY < 0) {
                scrollY = 0;
            } else if (scrollY > mapPixelHeight - 320) {
                scrollY = mapPixelHeight - 320;
            }
            int endTileCol;
            if ((scrollX + 240) / 16 > tiles[0].length - 1) {
                endTileCol = tiles[0].length - 1;
            } else {
                endTileCol = (scrollX + 240) / 16;
            }
            int endTileRow;
            if ((scrollY + 320) / 16 > tiles.length - 1) {
                endTileRow = tiles.length - 1;
            } else {
                endTileRow = (scrollY + 320) / 16;
            }
            // Records the painted position so that the next scrollMap measures its shift from this
            // buffer content.
            lastScrollX = scrollX;
            lastScrollY = scrollY;
            paintTiles(scrollX / 16, scrollY / 16, endTileCol, endTileRow);
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" Buffer Init err:").append(e).toString());
            return;
        }
    }

    /**
     * Shifts the slot values toward index 0; slot 3 is never cleared, so mode 0 turns {1, 2, 3, 4}
     * into {2, 3, 4, 4}. Mode 1 leaves slot 0 unchanged while it holds 0, and mode 2 replaces slot
     * 0 from slot 3 and slot 1 from slot 2 only where they hold 2. Any other mode changes nothing.
     */
    static final void shiftSlots(int mode) {
        switch (mode) {
            case 0: {
                slotValues[0] = slotValues[1];
                slotValues[1] = slotValues[2];
                slotValues[2] = slotValues[3];
                return;
            }
            case 1: {
                if (slotValues[0] != 0) {
                    slotValues[0] = slotValues[1];
                }
                slotValues[1] = slotValues[2];
                slotValues[2] = slotValues[3];
                return;
            }
            case 2: {
                if (slotValues[0] == 2) {
                    slotValues[0] = slotValues[3];
                }
                if (slotValues[1] == 2) {
                    slotValues[1] = slotValues[2];
                }

                slotValues[2] = slotValues[3];
                break;
            }
        }
    }

    /**
     * Returns true only when the code is listed in walkableTiles. An empty list makes every code
     * fail.
     */
    static final boolean isPassable(int code) {
        for (int i = 0; i < walkableTiles.length; i++) {
            if (code == walkableTiles[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends a map scene. It first runs the scene and menu releases, then drops the map, actor, shop
     * and effect tables, including the ones readEffects, readRoles and readShop load only once, so
     * their loaders read them again next time. Until loadMap runs again, drawing and collision
     * calls on the map fail.
     */
    static final void releaseMapResources() {
        releaseSceneResources();
        releaseMenuImages();
        mapImage = null;
        mapBuffer = null;
        loadingImage = null;
        cursor = 0;
        for (int i = 0; i < actorImages.length; i++) {
            actorImages[i] = null;
        }
        roleStats = null;
        frameData = null;
        roleData = null;
        tileSprites = null;
        tiles = null;
        tileAttrs = null;
        walkableTiles = null;
        tileImageIds = null;
        doorList = null;
        trapData = null;
        npcData = null;
        effectData = null;
        effectFrames = null;
        effectLayers = null;
        shopItems = null;
        shopExtra = null;
        shopBlobs = null;
        shopStock = null;
        shopData = null;
        GameCanvas.scriptTexts = null;
        Monster.patrolPath = null;
        messages = null;
        // The text table survives this release only while the screen state is 4.
        if (GameCanvas.screenState != 4) {
            GameCanvas.textTable = null;
        }
        statusBarImage = null;
        fontImage = null;
        goldImage = null;
        // The release also clears busy and sets elapsedSeconds back to 480.
        GameCanvas.busy = false;
        GameCanvas.elapsedSeconds = 480;
        System.gc();
    }

    /**
     * Frees fight images: actor slots 1..4 and 11 upward, every npc image, the win images, the
     * first two HUD and finger images, and the three fight data tables. Actor slots 0 and 5..10,
     * hudImages 2..7 and the third finger image stay loaded.
     */
    static final void releaseFightResources() {
        introImages[3] = null;
        for (int i = 0; i < 4; i++) {
            pkImages[i] = null;
        }
        actorImages[1] = null;
        actorImages[2] = null;
        actorImages[3] = null;
        actorImages[4] = null;
        for (int i = 11; i < actorImages.length; i++) {
            actorImages[i] = null;
        }
        for (int i = 0; i < npcImages.length; i++) {
            npcImages[i] = null;
        }
        winImages[0] = null;
        winImages[1] = null;
        winImages[2] = null;
        hudImages[0] = null;
        hudImages[1] = null;
        fingerImages[0] = null;
        fingerImages[1] = null;
        extraRows = null;
        actorData = null;
        randomEvents = null;
        cursor = 0;
        System.gc();
    }

    /**
     * The single loop also clears the three smallImages, because their indexes fall inside the 18
     * battle slots.
     */
    static final void releaseMenuImages() {
        for (int i = 0; i < battleImages.length; i++) {
            battleImages[i] = null;
            if (i < smallImages.length) {
                smallImages[i] = null;
            }
        }
        System.gc();
    }

    /**
     * Frees scene images except actor slot 0 and hudImages[2], the status icon that loadHudImages
     * loads. It also drops all eight colour tables, so any later recoloured load has to call
     * readColorArray first.
     */
    static final void releaseSceneResources() {
        for (int i = 0; i < actorImages.length; i++) {
            if (i != 0) {
                actorImages[i] = null;
            }
            if (i < introImages.length) {
                introImages[i] = null;
            }
            if (i < pkImages.length) {
                pkImages[i] = null;
            }
            if (i < hudImages.length && i != 2) {
                hudImages[i] = null;
            }
            if (i < textImages.length) {
                textImages[i] = null;
            }
        }
        // Each actor slot gets a fresh Monster rather than staying null, so code that walks
        // actorTable afterwards still finds objects in every slot.
        for (int i = 0; i < GameCanvas.actorTable[0].length; i++) {
            GameCanvas.actorTable[0][i] = null;
            GameCanvas.actorTable[1][i] = null;
            GameCanvas.actorTable[0][i] = new Monster();
            GameCanvas.actorTable[1][i] = new Monster();
        }
        GameCanvas.isDebug = false;
        mapColorsA = null;
        mapColorsB = null;
        enemyColorsA = null;
        enemyColorsB = null;
        pkColorsA = null;
        pkColorsB = null;
        npcColorsA = null;
        npcColorsB = null;
        dialogData = null;
        TrapEntity.pathTable = null;
        extraRows = null;
        actorData = null;
        randomEvents = null;
        cloudImage = null;
        circleImage = null;
        signImage = null;
        minimap = null;
        overlayImage = null;
        // counter is also the tally that loadMap builds for buildMinimap, so zeroing it here lets
        // the next map count from 0 along with the reset shake values.
        GameCanvas.shakeStepY = 0;
        GameCanvas.shakeStepX = 0;
        GameCanvas.shakeFramesY = 0;
        GameCanvas.shakeFramesX = 0;
        GameCanvas.counter = 0;
        numberImage = null;
        System.gc();
    }

    /**
     * Like the scene release, but keeps actor slot 10 as well as slot 0 and clears every hudImages
     * entry, including the status icon.
     */
    static final void releaseActorImages() {
        for (int i = 0; i < actorImages.length; i++) {
            if ((i != 0) && (i != 10)) {
                actorImages[i] = null;
            }
            if (i < introImages.length) {
                introImages[i] = null;
            }
            if (i < pkImages.length) {
                pkImages[i] = null;
            }
            if (i < hudImages.length) {
                hudImages[i] = null;
            }
        }
        System.gc();
    }

    static final void releaseTransImages() {
        for (int i = 0; i < transImages.length; i++) {
            transImages[i] = null;
        }
    }

    // resources store the total length in place of the PNG header and a masked word in the middle
    static final Image loadImage(String path) {
        try {
            DataInputStream d;
            // The first int of the resource is the full PNG size; the array is sized by it and the
            // rest of the stream fills it from offset 8, leaving the first 8 bytes for the
            // signature. A missing resource gives a null stream, and the resulting
            // NullPointerException is not an IOException, so it reaches the caller.
            byte[] rawData = new byte[(d = new DataInputStream(GameData.class.getResourceAsStream(path))).readInt()];
            d.readFully(rawData, 8, rawData.length - 8);
            d.close();
            System.gc();
            int length = rawData.length;
            // Unmasks four bytes at index length / 4 by XOR with the big-endian bytes of the
            // length: for a 1000-byte image, bytes 250..253 are XORed with 0, 0, 3 and 232.
            rawData[length >> 2] ^= length >>> 24;
            rawData[(length >> 2) + 1] ^= length >>> 16;
            rawData[(length >> 2) + 2] ^= length >>> 8;
            rawData[(length >> 2) + 3] ^= length;

            // Writes the standard 8-byte PNG signature over the length field and the unfilled
            // bytes before decoding.
            System.arraycopy(pngSignature, 0, rawData, 0, 8);
            return Image.createImage(rawData, 0, rawData.length);
        } catch (IOException ex) {
            System.out.println(new StringBuffer().append("create image error ex = ").append(ex).toString());
            return null;
        }
    }

    /**
     * Draws frame getAnimFrame() of animation id - 100, but only when that frame's code differs
     * from frame 0, which paintTiles has already put into mapBuffer; id must be 100 or more.
     */
    static final void drawAnimatedTile(Graphics g, int id, int dx, int dy) {
        int frame = getAnimFrame();
        if (tileImageIds[id - 100][frame] != tileImageIds[id - 100][0]) {
            drawTile(g, tileImageIds[id - 100][frame], dx, dy);
        }
    }

    /**
     * Draws the w by h area at (srcX, srcY) of img at (dstX, dstY) by clipping to the target and
     * shifting the whole image; anchor 20 is TOP | LEFT. The clip is left set afterwards.
     */
    static final void drawRegion(Graphics g, int srcX, int srcY, int w, int h, int dstX, int dstY, Image img) {
        g.setClip(dstX, dstY, w, h);
        g.drawImage(img, dstX - srcX, dstY - srcY, 20);
    }

    /**
     * flip 0 draws unchanged. 1 and 2 use the Nokia horizontal and vertical flips, and 3 and 4
     * pass rotations of 180 and 90. The source offset is taken from the opposite edge
     * of the image so that the same cell lands in the clip.
     */
    static final void drawFrame(Graphics g, short[] rect, int dstX, int dstY, int flip, Image img) {
        // rect holds the x, y, width and height of the source cell.
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        short srcX = rect[0];
        short srcY = rect[1];
        short w = rect[2];
        short h = rect[3];

        g.setClip(dstX, dstY, w, h);
        switch (flip) {
            case 0:
                g.drawImage(img, dstX - srcX, dstY - srcY, 20);
                break;
            case 1:
                g.clipRect(dstX, dstY, w, h);
                // After a horizontal flip, source column srcX lies at img width - srcX - w: with
                // width 100, srcX 10 and w 20 the cell sits 70 pixels in, so the image is drawn at
                // dstX - 70.
                dg.drawImage(img, dstX - (img.getWidth() - srcX - w), dstY - srcY, 20, DirectGraphics.FLIP_HORIZONTAL);
                break;
            case 2:
                g.clipRect(dstX, dstY, w, h);
                // The same correction in the vertical direction, using the image height.
                dg.drawImage(img, dstX - srcX, dstY - (img.getHeight() - srcY - h), 20, DirectGraphics.FLIP_VERTICAL);
                break;
            case 3:
                g.clipRect(dstX, dstY, w, h);
                dg.drawImage(img, dstX - (img.getWidth() - srcX - w), dstY - (img.getHeight() - srcY - h), 20, DirectGraphics.ROTATE_180);
                break;
            case 4:
                g.setClip(dstX, dstY, h, w);
                g.clipRect(dstX, dstY, h, w);
                dg.drawImage(img, dstX - (img.getWidth() - srcX - w), dstY - (h - srcY - h), 20, DirectGraphics.ROTATE_90);
                break;
        }
    }

    // shifts the map buffer by the scroll delta and repaints the newly exposed strips
    static final void scrollMap(Graphics g) {
        updateView();
        mapGc.setClip(0, 0, 240, 320);
        // An image cannot be drawn onto itself, so mapBuffer is moved in two 120-pixel halves
        // through scrollBuffer. When the view moves left the content shifts right, so the right
        // half is copied first and no copy lands on a half that has not been copied yet; otherwise
        // the left half goes first.
        if (scrollX < lastScrollX) {
            scrollGc.drawImage(mapBuffer, -120, 0, 20);
            mapGc.drawImage(scrollBuffer, lastScrollX + 120 - scrollX, lastScrollY - scrollY, 20);
            scrollGc.drawImage(mapBuffer, 0, 0, 20);
            mapGc.drawImage(scrollBuffer, lastScrollX - scrollX, lastScrollY - scrollY, 20);
        } else {
            scrollGc.drawImage(mapBuffer, 0, 0, 20);
            mapGc.drawImage(scrollBuffer, lastScrollX - scrollX, lastScrollY - scrollY, 20);
            scrollGc.drawImage(mapBuffer, -120, 0, 20);
            mapGc.drawImage(scrollBuffer, lastScrollX + 120 - scrollX, lastScrollY - scrollY, 20);
        }

        // Repaints the columns the shift exposed. Moving from lastScrollX 100 to 104 paints from
        // column 340 / 16 = 21 to viewRight; moving left paints from viewLeft up to column
        // lastScrollX / 16. paintTiles places tiles by the new scroll, which matches the shifted
        // buffer.
        if (lastScrollX < scrollX) {
            paintTiles((lastScrollX + 240) / 16, viewTop, viewRight, viewBottom);
        } else if (lastScrollX > scrollX) {
            paintTiles(viewLeft, viewTop, lastScrollX / 16, viewBottom);
        }

        // Rows exposed by a vertical scroll are repainted the same way, across the whole visible
        // width.
        if (lastScrollY < scrollY) {
            paintTiles(viewLeft, (lastScrollY + 320) / 16, viewRight, viewBottom);
        } else if (lastScrollY > scrollY) {
            paintTiles(viewLeft, viewTop, viewRight, lastScrollY / 16);
        }

        g.drawImage(mapBuffer, 0, 0, 20);
        // The scroll is recorded only after the repaint, because paintTiles and the strip bounds
        // above use the old values.
        lastScrollX = scrollX;
        lastScrollY = scrollY;
    }

    /**
     * Per-frame pass over the visible tiles that draws the current frame of animated tiles, both
     * plain codes of 100 and up and composite tiles whose lower code is an animation. It positions
     * tiles by lastScrollX and lastScrollY, so it lines up with the buffer only after scrollMap
     * has recorded them.
     */
    static final void drawAnimatedLayer(Graphics g) {
        for (int i = viewTop; i <= viewBottom; i++) {
            int drawY = (i * 16) - lastScrollY;
            for (int j = viewLeft; j <= viewRight; j++) {
                int drawX = (j * 16) - lastScrollX;
                byte tile;
                // Composite codes lie from -127 to -100, so tile + 127 is a tileAttrs row from 0
                // to 27.
                if ((tile = tiles[i][j]) < -99) {
                    byte attr;
                    if ((attr = tileAttrs[tile + 127][0]) > 99) {
                        drawAnimatedTile(g, attr, drawX, drawY);
                    }
                } else if (tile > 99) {
                    drawAnimatedTile(g, tile, drawX, drawY);
                }
            }
        }
    }

    /**
     * Draws cell id of a sheet laid out in rows of img width / w cells. With a 64-pixel-wide sheet
     * and 16-pixel cells there are 4 columns, so id 6 is column 2 of row 1 and the image is drawn
     * at (x - 32, y - 16).
     */
    static final void drawCell(Graphics g, int x, int y, int w, int h, int id, Image img) {
        int cols = img.getWidth() / w;
        g.setClip(x, y, w, h);
        g.drawImage(img, x - id % cols * w, y - id / cols * h, 20);
    }

    /**
     * Mirrored form of drawCell: x2 is where the unflipped image would go, and x + w + (x - x2) -
     * width places the flipped copy so the same cell falls inside the clip, as drawFrame's flip 1
     * does. The clip is reset to the full 240 by 320 screen afterwards.
     */
    static final void drawCellMirrored(Graphics g, int x, int y, int w, int h, int id, Image img) {
        int cols = img.getWidth() / w;
        int x2 = x - id % cols * w;
        int y2 = y - id / cols * h;

        g.setClip(x, y, w, h);
        g.clipRect(x, y, w, h);
        DirectUtils.getDirectGraphics(g).drawImage(img, x + w + (x - x2) - img.getWidth(), y2, 20, DirectGraphics.FLIP_HORIZONTAL);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws the static top code of each queued composite tile, then empties the queue. A pair
     * outside the grid ends the loop early, and the queue is still emptied.
     */
    static final void drawTopLayer(Graphics g) {
        try {
            for (int i = 0; i < tileCount; i++) {
                short x = tileCoords[i * 2];
                short y;
                if (((y = tileCoords[i * 2 + 1]) >= tiles.length) || (x >= tiles[0].length)) {
                    System.out.println(" draw map top er...");
                    break;
                }
                byte id;
                if (((id = tiles[y][x]) >= -127) && (id < -99)) {
                    int dx = (x << 4) - lastScrollX;
                    int dy = (y << 4) - lastScrollY;
                    // Top codes of 100 or more are animations and are left to
                    // drawAnimatedTopLayer.
                    if (tileAttrs[id + 127][1] < 100) {
                        drawTile(g, tileAttrs[id + 127][1], dx, dy);
                    }
                }
            }
            tileCount = 0;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" draw map top err : ").append(e).toString());
        }
    }

    /**
     * Draws value in decimal, each digit being the cell of that digit in img, w pixels apart: 305
     * draws cells 3, 0 and 5 at x, x + w and x + 2w. Negative values draw nothing.
     */
    static final void drawNumber(Graphics g, int value, int x, int y, int w, int h, Image img) {
        if (value >= 0) {
            String str = String.valueOf(value);

            for (int i = 0; i < str.length(); i++) {
                drawCell(g, i * w + x, y, w, h, Integer.parseInt(str.substring(i, i + 1)), img);
            }
        }
    }

    // negative tile codes are drawn mirrored
    static final void drawTile(Graphics g, int tile, int x, int y) {
        // Code 0 draws nothing; a negative code uses the sprite of its absolute value.
        if (tile > 0) {
            drawCell(g, x, y, 16, 16, tileSprites[tile], mapImage);
        } else if (tile < 0) {
            drawCellMirrored(g, x, y, 16, 16, tileSprites[Math.abs(tile)], mapImage);
        }
    }

    /**
     * Composite tiles whose top code is an animation are never painted into mapBuffer, so every
     * frame of them, frame 0 included, is drawn here on each call.
     */
    static final void drawAnimatedTopLayer(Graphics g) {
        for (int i = viewTop; i <= viewBottom; i++) {
            int drawY = (i * 16) - lastScrollY;

            for (int j = viewLeft; j <= viewRight; j++) {
                int drawX = (j * 16) - lastScrollX;
                byte id;
                if ((id = tiles[i][j]) >= -127 && id < -99 && tileAttrs[id + 127][1] > 99) {
                    drawTile(g, tileImageIds[tileAttrs[id + 127][1] - 100][getAnimFrame()], drawX, drawY);
                }
            }
        }
    }

    /**
     * Returns true as soon as one item row's first column is 71, or is 72, 73 or 74 while
     * questCounter is above dropTable[activeEvent][2]; in that case the counter is first cut back
     * to that limit. With no such row it returns false.
     */
    static final boolean checkQuestItem() {
        for (int j = 0; j < Chaser.itemRows.length; j++) {
            switch (Chaser.itemRows[j][0]) {
                case 71:
                    return true;
                case 72:
                    if (GameCanvas.questCounter > GameCanvas.dropTable[GameCanvas.activeEvent][2]) {
                        GameCanvas.questCounter = GameCanvas.dropTable[GameCanvas.activeEvent][2];

                        return true;
                    }
                case 73:
                    if (GameCanvas.questCounter > GameCanvas.dropTable[GameCanvas.activeEvent][2]) {
                        GameCanvas.questCounter = GameCanvas.dropTable[GameCanvas.activeEvent][2];

                        return true;
                    }
                case 74:
                    if (GameCanvas.questCounter > GameCanvas.dropTable[GameCanvas.activeEvent][2]) {
                        GameCanvas.questCounter = GameCanvas.dropTable[GameCanvas.activeEvent][2];
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    // paints the tile range into the map buffer
    static final void paintTiles(int left, int top, int right, int bottom) {
        // Bounds are inclusive tile indexes, and positions come from scrollX and scrollY, the
        // scroll the buffer is being painted for. Plain codes draw directly, composite codes draw
        // their lower and then their upper code when static, and animations draw frame 0; animated
        // parts of composite tiles are left to the per-frame passes.
        for (int i = top; i <= bottom; i++) {
            int drawY = (i << 4) - scrollY;
            for (int j = left; j <= right; j++) {
                int drawX = (j << 4) - scrollX;
                short tile;
                if ((tile = tiles[i][j]) == 0) {
                    tile = defaultTile;
                }

                if (tile > -99 && tile < 100) {
                    drawTile(mapGc, tile, drawX, drawY);
                } else if ((tile >= -127) && (tile < -99)) {
                    if (tileAttrs[tile + 127][0] < 100) {
                        drawTile(mapGc, tileAttrs[tile + 127][0], drawX, drawY);
                    }

                    if (tileAttrs[tile + 127][1] < 100) {
                        drawTile(mapGc, tileAttrs[tile + 127][1], drawX, drawY);
                    }

                } else if (tile > 99) {
                    drawTile(mapGc, tileImageIds[tile - 100][0], drawX, drawY);
                }
            }
        }
    }

    /**
     * Resets the clip first, because the cell drawing helpers leave a small clip set.
     */
    static final void drawFinger(Graphics g, int x, int y) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(fingerImages[0], x, y, 20);
    }

    // true when all four corners of the rectangle {x, y, w, h} lie on tiles of the list
    static final boolean canPass(int rect[]) {
        int edges[] = new int[4];
        int codes[] = new int[4];

        // Each corner is moved 1 pixel inward, so a body aligned exactly to the grid touches only
        // its own tiles: {32, 48, 16, 16} tests columns (33 >> 4) = 2 and (47 >> 4) = 2 and rows 3
        // and 3, a single tile.
        edges[0] = (rect[0] + 1) >> 4;
        edges[1] = (rect[0] + (rect[2] - 1)) >> 4;
        edges[2] = (rect[1] + 1) >> 4;
        edges[3] = (rect[1] + (rect[3] - 1)) >> 4;
        // A rectangle reaching outside the grid never passes.
        if (edges[0] < 0 || edges[1] >= tiles[0].length || edges[2] < 0 || edges[3] >= tiles.length) {
            return false;
        }
        codes[0] = tiles[edges[2]][edges[0]];
        codes[1] = tiles[edges[2]][edges[1]];
        codes[2] = tiles[edges[3]][edges[0]];
        codes[3] = tiles[edges[3]][edges[1]];
        for (int i = 0; i < 4; ++i) {
            // The absolute value is taken so that a mirrored tile counts the same as its
            // unmirrored code. A corner passes only if its code appears in walkableTiles.
            if (!isPassable(Math.abs(codes[i]))) {
                return false;
            }
        }
        return true;
    }

    static final int toScreenX(int x) {
        return x - scrollX;
    }

    static final int toScreenY(int y) {
        return y - scrollY;
    }

    // direction index 0..39 of the vector, found by matching squared cosines within its octant
    static final int getDirection(int x, int y) {
        // The zero vector, the axes and exact diagonals are answered directly. Each index step is
        // 9 degrees: 0 is +x, 10 is negative y, 20 is -x and 30 is positive y, with the diagonals
        // at 5, 15, 25 and 35.
        if ((x == 0) && (y == 0)) {
            return 0;
        }
        if (x == 0) {
            if (y < 0) {
                return 10;
            }
            return 30;
        }
        if (y == 0) {
            if (x < 0) {
                return 20;
            }
            return 0;
        }
        int xx = Math.abs(x);
        int yy = Math.abs(y);
        if (xx == yy) {
            if (x > 0) {
                if (y > 0) {
                    return 35;
                }
                return 5;
            }
            if (y > 0) {
                return 25;
            }
            return 15;
        }
        // Picks the five-step octant from the signs and from which component is larger; (10, -3)
        // has x > 0, y < 0 and |x| > |y|, so it searches 0..5.
        int start;
        int end;
        if (x > 0) {
            if (y > 0) {
                if (xx > yy) {
                    start = 35;
                    end = 40;
                } else {
                    start = 30;
                    end = 35;
                }
            } else if (xx > yy) {
                start = 0;
                end = 5;
            } else {
                start = 5;
                end = 10;
            }
        } else if (y > 0) {
            if (xx > yy) {
                start = 20;
                end = 25;
            } else {
                start = 25;
                end = 30;
            }
        } else if (xx > yy) {
            start = 15;
            end = 20;
        } else {
            start = 10;
            end = 15;
        }
        // c is cos² scaled so that it is comparable with cosTable[i]², whose maximum is 64² = 4096. For
        // (10, -3), c = 100*4096/109 = 3757.
        int m = x * x;
        // The shift is done in int arithmetic before widening to long, so x * x * 4096 must fit in
        // an int, which holds for |x| up to 724.
        long c = (m << 12) / (m + y * y);
        long d = cosTable[start] * cosTable[start];
        long c2;
        int i = start + 1;
        boolean beforeWrap = true;
        // The walk stops at the first table step whose cos² passes c. For (10, -3) it stops at i =
        // 2, because 3721 < 3757 < 3969. In the 35..40 octant, index 40 wraps to 0 and beforeWrap
        // ends the walk after that step.
        do {
            if (i >= 40) {
                i -= 40;
                beforeWrap = false;
            }
            c2 = cosTable[i] * cosTable[i];
            if ((c == c2) || ((c2 - c) * (c - d) > 0L)) {
                break;
            }
            i++;
            d = c2;
        } while ((i <= end) && (beforeWrap));
        // Rounds to the nearer of the two bracketing steps: for (10, -3), |3721 - 3757| = 36 is
        // smaller than |3969 - 3757| = 212, so index 2 stays.
        if (Math.abs(c2 - c) > Math.abs(d - c)) {
            i--;
        }
        // Stepping back from index 0 after the wrap gives -1, which becomes 39.
        if (i < 0) {
            i += 40;
        }
        return i;
    }

    /**
     * Same unmasking as loadImage, then recolorPng rewrites the palette before decoding. Every
     * exception here, a missing resource included, is printed and gives null.
     */
    static final Image loadColoredImage(String path, int oldColor[], int newColor[], boolean genGray) {
        int bug = 0;
        try {
            DataInputStream d;
            byte[] rawData = new byte[(d = new DataInputStream(GameData.class.getResourceAsStream(path))).readInt()];
            d.readFully(rawData, 8, rawData.length - 8);
            d.close();
            System.gc();
            int length = rawData.length;
            rawData[length >> 2] ^= length >>> 24;
            rawData[(length >> 2) + 1] ^= length >>> 16;
            rawData[(length >> 2) + 2] ^= length >>> 8;
            rawData[(length >> 2) + 3] ^= length;

            System.arraycopy(pngSignature, 0, rawData, 0, 8);

            recolorPng(rawData, oldColor, newColor, genGray);
            return Image.createImage(rawData, 0, rawData.length);
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("getColoredImage error ").append(ex).append(", bug = ").append(bug).toString());
            return null;
        }
    }

    /**
     * Twelve ticks per cycle with three per frame, so bounceIndex 7 gives frame 2. This method
     * never advances the index; it only wraps it at 12.
     */
    static final int getAnimFrame() {
        byte[] frames = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};

        if (bounceIndex >= frames.length) {
            bounceIndex = 0;
        }
        return frames[bounceIndex];
    }

    /**
     * For example, folder 1 with name "pk0" gives /res/pk/pk0.png; folder must be 0..5.
     */
    static final String getImagePath(int folder, String name) {
        String[] folders = {"/res/actor/", "/res/pk/", "/other/", "/res/", "/res/gmenu/", "/res/map/"};
        return new StringBuffer().append(folders[folder]).append(name).append(".png").toString();
    }

    /**
     * Clears the sign bit so the remainder is non-negative, giving a value from a to b - 1: (1, 4)
     * gives 1, 2 or 3. b must be greater than a, since b equal to a divides by zero.
     */
    static final int randomRange(int a, int b) {
        return (random.nextInt() & 0x7fffffff) % (b - a) + a;
    }

    /**
     * Gives 0..m - 1 with the same sign masking; m must be positive.
     */
    static final int randomInt(int m) {
        return (random.nextInt() & 0x7fffffff) % m;
    }

    /**
     * Visible tile rectangle, with one extra column or row when a screen edge falls inside a tile:
     * scrollX 100 gives viewLeft 6 and (340 >> 4) = 21, raised to 22 because 340 is not a multiple
     * of 16, then clamped to the last column. It also calls GameCanvas.updateShake on every
     * update.
     */
    static final void updateView() {
        viewLeft = scrollX >> 4;
        if (viewLeft < 0) {
            viewLeft = 0;
        }
        viewTop = scrollY >> 4;
        if (viewTop < 0) {
            viewTop = 0;
        }

        viewRight = scrollX + 240 >> 4;
        if ((scrollX + 240) % 16 != 0) {
            viewRight++;
        }
        if (viewRight > (tiles[0].length - 1)) {
            viewRight = tiles[0].length - 1;
        }
        viewBottom = scrollY + 320 >> 4;
        if ((scrollY + 320) % 16 != 0) {
            viewBottom++;
        }
        if (viewBottom > (tiles.length - 1)) {
            viewBottom = tiles.length - 1;
        }
        GameCanvas.updateShake();
    }

    /**
     * Builds collisionMap and draws it into minimap. It sizes its list by GameCanvas.counter, the
     * count loadMap made of walkable codes below 100 (counted only in screen state 1), and resets
     * that counter at the end, so a second call before the next loadMap works with an empty list.
     */
    final void buildMinimap() {
        byte[] listed = new byte[GameCanvas.counter];
        for (int i = 0; i < GameCanvas.counter; i++) {
            if (walkableTiles[i] < 100) {
                listed[i] = walkableTiles[i];
            }
        }
        mapWidth = tiles[0].length;
        mapHeight = tiles.length;
        // The minimap image and its Graphics are created once and reused, sized for the map loaded
        // at that moment.
        if (minimap == null) {
            minimap = Image.createImage((mapWidth * 3) + 2, (mapHeight * 3) + 2);

            miniGc = minimap.getGraphics();
        }
        miniGc.setClip(0, 0, (mapWidth * 3) + 2, (mapHeight * 3) + 2);
        miniGc.setColor(16777215);
        miniGc.drawRect(0, 0, (mapWidth * 3) + 2, (mapHeight * 3) + 2);
        miniGc.setColor(16773120);
        // The background is filled with 0xFFF000 inside a white frame; cells whose collisionMap
        // entry is 0 are then filled black.
        miniGc.fillRect(1, 1, mapWidth * 3, mapHeight * 3);
        collisionMap = new int[mapHeight][mapWidth];
        miniGc.setColor(0);
        for (int i = 0; i < mapHeight; i++) {
            for (int j = 0; j < mapWidth; j++) {
                if ((tiles[i][j] > -99) && (tiles[i][j] < 100)) {
                    for (int k = 0; k < listed.length; k++) {
                        if (Math.abs(tiles[i][j]) == listed[k]) {
                            collisionMap[i][j] = 1;
                            break;
                        }

                        collisionMap[i][j] = 0;
                    }

                } else if (tiles[i][j] > 99) {
                    collisionMap[i][j] = 0;
                } else if ((tiles[i][j] >= -127) && (tiles[i][j] < -99)) {
                    collisionMap[i][j] = 1;
                }
                if (collisionMap[i][j] == 0) {
                    miniGc.fillRect(1 + j * 3, 1 + i * 3, 3, 3);
                }
            }
        }
        GameCanvas.counter = 0;
    }

    // rewrites the PLTE chunk in place and recomputes its CRC
    public static final void recolorPng(byte[] rawData, int[] oldColor, int[] newColor, boolean genGrey) {
        try {
            int crc = -1;
            int plte = 0;
            // Finds the first occurrence of the PLTE type bytes; the four bytes before it are the
            // chunk's big-endian data length. Without such a chunk an index error is thrown before
            // any byte changes, and it is only printed.
            for (int ii = 0; ii < rawData.length; ii++) {
                if (rawData[ii] == 80 && rawData[ii + 1] == 76 && rawData[ii + 2] == 84 && rawData[ii + 3] == 69) { // PLTE
                    plte = ii;
                    break;
                }
            }

            int length = ((rawData[plte - 4] & 0xFF) << 24) | ((rawData[plte - 3] & 0xFF) << 16)
                    | ((rawData[plte - 2] & 0xFF) << 8) | (rawData[plte - 1] & 0xFF);
            // Each palette entry is 3 bytes, so a 48-byte PLTE has 16 entries. Every entry equal
            // to oldColor[ii] read as 0xRRGGBB becomes newColor[ii]; the pairs are applied in
            // order, so a later pair can match a colour an earlier pair produced.
            if (!genGrey) {
                for (int ii = 0; ii < oldColor.length; ii++) {

                    for (int j = 0; j < length / 3; j++) {
                        int r = rawData[plte + 4 + j * 3] & 0xFF;
                        int g = rawData[plte + 4 + j * 3 + 1] & 0xFF;
                        int b = rawData[plte + 4 + j * 3 + 2] & 0xFF;

                        if ((r == ((oldColor[ii] >> 16) & 0xFF)) && (g == ((oldColor[ii] >> 8) & 0xFF)) && (b == (oldColor[ii] & 0xFF))) {
                            rawData[plte + 4 + j * 3] = (byte) ((newColor[ii] >> 16) & 0xFF);
                            rawData[plte + 4 + j * 3 + 1] = (byte) ((newColor[ii] >> 8) & 0xFF);
                            rawData[plte + 4 + j * 3 + 2] = (byte) (newColor[ii] & 0xFF);
                        }
                    }
                }
            } else {
                // In grey mode every entry becomes newColor[0], whatever it held before.
                for (int j = 0; j < length / 3; j++) {
                    rawData[plte + 4 + j * 3] = (byte) ((newColor[0] >> 16) & 0xFF);
                    rawData[plte + 4 + j * 3 + 1] = (byte) ((newColor[0] >> 8) & 0xFF);
                    rawData[plte + 4 + j * 3 + 2] = (byte) (newColor[0] & 0xFF);
                }
            }

            // The CRC covers the chunk type and data, bytes plte to plte + length + 3, and is
            // written big-endian directly after the data.
            for (int ii = plte; ii < (plte + length + 4); ii++) {
                crc = crc32Update(rawData[ii], crc);
            }
            crc = ~crc;

            rawData[plte + 4 + length] = (byte) (crc >> 24);
            rawData[plte + 4 + length + 1] = (byte) (crc >> 16);
            rawData[plte + 4 + length + 2] = (byte) (crc >> 8);
            rawData[plte + 4 + length + 3] = (byte) crc;

        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("imgConvert error ").append(ex).toString());
        }
    }

    /**
     * True when the world rectangle overlaps the 240 by 320 screen at the current scroll;
     * rectangles that only touch the screen edge count as overlapping.
     */
    static final boolean isOnScreen(int x, int y, int w, int h) {
        if (((toScreenX(x + w) >= 0) && (toScreenX(x) <= 240)) && ((toScreenY(y + h) >= 0) && (toScreenY(y) <= 320))) {
            return true;
        }

        return false;
    }

    /**
     * Loads slot kind only when it is empty, so a loaded sheet is kept until a release clears it.
     * Errors are printed and leave the slot as it was.
     */
    static final void loadActorImage(int kind) {
        try {
            if (actorImages[kind] == null) {
                actorImages[kind] = loadImage(getImagePath(0, new StringBuffer().append("p").append(kind).toString()));
            }

        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("loadActor img err: ").append(ex).toString());
        }
    }

    /**
     * Stages 13..16 reload slot 7 and stages 48..51 slots 8 and 9; setting the slot to null first
     * drops the old sheet before the new one is decoded. Other stages change nothing.
     */
    static final void loadAdventureNpc() {
        try {
            switch (stageId) {
                case 13:
                case 14:
                case 15:
                case 16:
                    actorImages[7] = null;
                    actorImages[7] = loadImage(getImagePath(0, "p7"));
                    break;
                case 48:
                case 49:
                case 50:
                case 51:
                    actorImages[8] = null;
                    actorImages[9] = null;
                    actorImages[8] = loadImage(getImagePath(0, "p8"));
                    actorImages[9] = loadImage(getImagePath(0, "p9"));
                    break;
            }

        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(" load adventure npc er :").append(ex).toString());
        }
    }

    /**
     * Reads /res/data/<kind> with one read sized by available(), then a short count followed by
     * that many UTF strings. Any failure is printed and returns null.
     */
    static final String[] readStrings(int kind) {
        try {
            InputStream in = GameData.class.getResourceAsStream(new StringBuffer().append("/res/data/").append(kind).toString());

            byte[] buf = new byte[in.available()];

            in.read(buf);
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            DataInputStream dis = new DataInputStream(bais);

            // count followed by UTF strings
            String[] strings = new String[dis.readShort()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = dis.readUTF();
            }

            dis.close();
            bais.close();
            in.close();

            System.gc();
            return strings;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Read Dialog Error: ").append(e).toString());
            return null;
        }
    }

    /**
     * Loads the sheet for enemy, further images tied to that enemy id and the HUD head in
     * hudImages[5]. actorData must already be loaded by readDataArray(1).
     */
    static final void loadFightEnemy(int enemy) {
        try {
            // actorData row [8] is the image id and [9] selects recolouring, which uses the enemy
            // colour row for this enemy. enemyColorsA and enemyColorsB must be loaded before this.
            short id = actorData[enemy][8];

            if (actorImages[id] == null) {
                if (actorData[enemy][9] == 0) {
                    actorImages[id] = loadImage(getImagePath(0, new StringBuffer().append("p").append(id).toString()));
                } else {
                    actorImages[id] = loadColoredImage(new StringBuffer().append("/res/actor/p").append(id).append(".png").toString(),
                            enemyColorsA[enemy], enemyColorsB[enemy], false);
                }

            }

            // Some enemies also load a recoloured sheet into actor slots 28..30 using their own
            // colour row, and some load npcImages entries that are only filled when empty.
            switch (enemy) {
                case 4:
                case 5:
                    actorImages[28] = loadColoredImage("/res/actor/p28.png", enemyColorsA[enemy], enemyColorsB[enemy], false);
                    break;
                case 8:
                    if (npcImages[15] == null) {
                        npcImages[15] = loadImage(getImagePath(3, "mg15"));
                    }
                    break;
                case 9:
                case 10:
                case 32:
                    actorImages[30] = loadColoredImage("/res/actor/p30.png", enemyColorsA[enemy], enemyColorsB[enemy], false);
                    if (npcImages[15] == null) {
                        npcImages[15] = loadImage(getImagePath(3, "mg15"));
                    }
                    break;
                case 11:
                case 12:
                case 13:
                    if (npcImages[17] == null) {
                        npcImages[17] = loadImage(getImagePath(3, "mg17"));
                    }
                    break;
                case 30:
                case 31:
                    actorImages[29] = loadColoredImage("/res/actor/p29.png", enemyColorsA[enemy], enemyColorsB[enemy], false);
                    if (npcImages[16] == null) {
                        npcImages[16] = loadImage(getImagePath(3, "mg16"));
                    }
                    break;
                case 33:
                case 34:
                    npcImages[18] = loadImage(getImagePath(3, "mg18"));
                    npcImages[11] = loadImage(getImagePath(3, "mg11"));
                    break;
            }
            // Enemy 34 gets the bossHead image; every other enemy gets the image named after the
            // current level, such as /res/pk/3.png at level 3.
            if (enemy == 34) {
                hudImages[5] = loadImage(getImagePath(1, "bossHead"));
            } else {
                hudImages[5] = loadImage(getImagePath(1, new StringBuffer().append("").append(level).toString()));
            }
            switch (enemy) {
                case 0:
                case 14:
                    npcImages[5] = loadImage(getImagePath(3, "mg5"));
                    break;
                case 1:
                    npcImages[10] = loadImage(getImagePath(3, "mg10"));
                    break;
                case 2:
                case 13:
                    npcImages[6] = loadImage(getImagePath(3, "mg6"));
                    break;
                case 3:
                case 20:
                    npcImages[11] = loadImage(getImagePath(3, "mg11"));
                    break;
            }

        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("load fight enemy error , ex = ").append(ex).toString());
        }
    }

    /**
     * Loads the fight images that depend only on level, not on the enemy; failures are printed and
     * the rest of the call is skipped.
     */
    static final void loadFightRes() {
        try {
            fingerImages[0] = loadImage(getImagePath(1, "finger"));
            fingerImages[1] = loadImage(getImagePath(1, "num"));
            fingerImages[2] = loadImage(getImagePath(1, "gnum"));
            // These twelve npc images are reloaded on every call, whether or not they are already
            // loaded.
            byte[] id = {7, 8, 9, 12, 13, 14, 19, 20, 21, 22, 23, 24};
            for (int i = 0; i < id.length; i++) {
                npcImages[id[i]] = loadImage(getImagePath(3, new StringBuffer().append("mg").append(id[i]).toString()));
            }
            // Levels below 7 use /res/pk/pm<level>.png; from level 7 the image pm<level - 6> is
            // recoloured with pk colour row level - 7 after readColorArray(2), so level 9 uses
            // pm3.png and row 2.
            if (level < 7) {
                if (introImages[3] == null) {
                    introImages[3] = loadImage(getImagePath(1, new StringBuffer().append("pm").append(level).toString()));
                }
            } else {
                readColorArray(2);
                if (introImages[3] == null) {
                    introImages[3] = loadColoredImage(new StringBuffer().append("/res/pk/pm").append(level - 6).append(".png").toString(),
                            pkColorsA[level - 7], pkColorsB[level - 7], false);
                }
            }
            // Five passes load HUD slots 0..4 from pk4..pk8 and npc slots 0..4 from mg0..mg4; the
            // first four passes also load pkImages 0..3 from pk0..pk3 and actor slots 1..4 from
            // p1..p4.
            for (int i = 0; i < 5; i++) {
                hudImages[i] = loadImage(getImagePath(1, new StringBuffer().append("pk").append(i + 4).toString()));
                if (i < 4) {
                    pkImages[i] = loadImage(getImagePath(1, new StringBuffer().append("pk").append(i).toString()));
                    actorImages[i + 1] = loadImage(getImagePath(0, new StringBuffer().append("p").append(i + 1).toString()));
                }
                npcImages[i] = loadImage(getImagePath(3, new StringBuffer().append("mg").append(i).toString()));
            }
            hudImages[6] = loadImage(getImagePath(1, "pk9"));
            hudImages[7] = loadImage(getImagePath(1, "pk10"));
            winImages[2] = loadImage(getImagePath(1, "w2"));
            // the fight's top bar (paintOverlay); a shop or the smithy releases the menu images
            if (battleImages[3] == null) {
                battleImages[3] = loadImage(getImagePath(4, "g3"));
            }

        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(" laodFightRes er:").append(ex).toString());
        }
    }

    /**
     * Resets per-screen state for the mode being entered: several modes only reset cursor or
     * selectedSlot, mode 5 rebuilds the shop slots first, and mode 6 settles a won fight with its
     * drop, quest items, time and experience.
     */
    public static final void prepareState(int mode) {
        GameCanvas.blinkCounter = 0;
        GameCanvas.defBonus = 0;
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 7:
                cursor = 0;
                break;
            case 3:
                GameCanvas.selectedSlot = 0;
                break;
            case 5:
                GameCanvas.buildShopSlots();
                GameCanvas.selectedSlot = 0;
                break;
            case 13:
                // the revive offer's SMS dialog frame, as loadGameRes(17) loads it on the map
                if (smallImages[2] == null) {
                    smallImages[2] = loadImage(getImagePath(3, "deliver"));
                }
                break;
            case 6:
                cursor = 0;
                try {
                    // The enemy colour tables are dropped before the win images load;
                    // loadLevelResources modes 5 and 9 read them again for the next fight.
                    enemyColorsA = null;
                    enemyColorsB = null;
                    System.gc();
                    GameCanvas.resetUnits();
                    GameCanvas.counter = 0;
                    GameCanvas.battleTimer = 0;
                    GameCanvas.canBuy = true;
                    GameCanvas.resultPage = 0;
                    for (int i = 0; i < GameCanvas.units.length; i++) {
                        GameCanvas.units[i].flashing = false;
                    }
                    loadWinImages();

                    // dropId is the id of the dropped item, and -1 means no drop. The lineup is
                    // drawn from only when the actor's encounterType is not 0, and events 44 and 50
                    // never give a drop.
                    short dropId = -1;
                    if (GameCanvas.actorTable[1][GameCanvas.effectCount].groupSize != 0) {
                        // roll indexes the level's drop row, so randomRange needs that row to be
                        // non-empty.
                        int roll = randomRange(0, randomEvents[level - 1].length);
                        if ((GameCanvas.currentEvent != 44) && (GameCanvas.currentEvent != 50)) {
                            // -2 picks the drop of a random enemy of the lineup
                            if ((dropId = randomEvents[level - 1][roll]) == -2) {
                                byte enemy = GameCanvas.fightLineup[randomInt(GameCanvas.fightEnemyCount)];
                                dropId = actorData[enemy][11];
                            }
                        } else {
                            dropId = -1;
                        }
                    }
                    // pendingEvent and eventRepeat are reset here and set below to what the fight
                    // gave and how many of it.
                    pendingEvent = -1;
                    // On stage 7 with quest flag 1 set, item 71 is given only while no item row
                    // holds it yet, and it replaces any rolled drop.
                    if ((stageId == 7) && (GameCanvas.eventFlags2[1] == 1) && (!checkQuestItem())) {
                        pendingEvent = 71;
                        Chaser.addItem(71, shopData[71][1], shopData[71][2], shopData[71][4], true, -1);
                        GameCanvas.questCounter++;
                        eventRepeat = 1;
                        GameCanvas.eventId = 243;
                        dropId = -1;
                    }
                    if (dropId >= 0) {
                        // Items 72..74 are each tied to a level and a flag. Every match counts
                        // toward questCounter; the item is added only while the limit is not
                        // passed, and the event id is set when the limit is reached exactly.
                        if ((level == 4) && (GameCanvas.eventFlags2[4] == 1) && (dropId == 72)) {
                            GameCanvas.questCounter++;

                            if (!checkQuestItem()) {
                                pendingEvent = 72;
                                eventRepeat = 1;
                                Chaser.addItem(72, shopData[72][1], shopData[72][2], shopData[72][4], true, -1);

                                if (GameCanvas.questCounter == GameCanvas.dropTable[GameCanvas.activeEvent][2]) {
                                    GameCanvas.eventId = 246;
                                }
                            }
                        } else if ((level == 6) && (GameCanvas.eventFlags2[7] == 1) && (dropId == 73)) {
                            GameCanvas.questCounter++;

                            if (!checkQuestItem()) {
                                pendingEvent = 73;
                                eventRepeat = 1;
                                Chaser.addItem(73, shopData[73][1], shopData[73][2], shopData[73][4], true, -1);

                                if (GameCanvas.questCounter == GameCanvas.dropTable[GameCanvas.activeEvent][2]) {
                                    GameCanvas.eventId = 248;
                                }
                            }
                        } else if ((level == 9) && (GameCanvas.eventFlags2[12] == 1) && (dropId == 74)) {
                            GameCanvas.questCounter++;

                            if (!checkQuestItem()) {
                                pendingEvent = 74;
                                eventRepeat = 1;

                                Chaser.addItem(74, shopData[74][1], shopData[74][2], shopData[74][4], true, -1);

                                if (GameCanvas.questCounter == GameCanvas.dropTable[GameCanvas.activeEvent][2]) {
                                    GameCanvas.eventId = 250;
                                }
                            }
                        } else if ((dropId != 72) && (dropId != 73) && (dropId != 74)) {
                            pendingEvent = shopData[dropId][0];
                            eventRepeat = 1;

                            // Item ids above 40 drop 1..3 copies. dialogOpen ends up reflecting
                            // only the last addItem call.
                            if (dropId > 40) {
                                eventRepeat = randomRange(1, 4);
                            }
                            for (int i = 0; i < eventRepeat; i++) {
                                if (!Chaser.addItem(dropId, shopData[dropId][1], shopData[dropId][2], shopData[dropId][shopData[dropId].length - 1], true, -1)) {
                                    GameCanvas.dialogOpen = true;
                                } else {
                                    GameCanvas.dialogOpen = false;
                                }
                            }
                        }
                    }

                    // Event 50 gives neither time nor experience.
                    if (GameCanvas.currentEvent != 50) {
                        Chaser.addTime(rewardTime);

                        // rewardBase is overwritten with the scaled value: 200 at difficulty 2
                        // becomes 200 * 2 * 70 / 100 = 280. Units in state 8 receive none of it.
                        rewardBase = rewardBase * GameCanvas.difficulty * 70 / 100;
                        for (int i = 0; i < GameCanvas.units.length; i++) {
                            if (GameCanvas.units[i].state != 8) {
                                GameCanvas.units[i].addExp(rewardBase);
                            }
                        }
                    }

                } catch (Exception ex) {
                    System.out.println(new StringBuffer().append(" load fight win : ").append(ex).toString());
                }
                break;
        }
    }

    /**
     * Restores a save written by saveRecord from record 1 of the store named after id. Each field
     * is read in exactly the order saveRecord writes it, and array lengths come from the arrays
     * already in memory, so both methods and all those lengths have to change together. Returns
     * false when the store is missing or any read fails.
     */
    public static final boolean loadRecord(int id) {
        String recordName = String.valueOf(id);
        int bug = 0;

        try {
            // With createIfNecessary false, a missing store throws RecordStoreNotFoundException,
            // which the catch turns into false.
            recordStore = RecordStore.openRecordStore(recordName, false);
            System.out.println(new StringBuffer().append("recordStore=================").append(recordStore).toString());
            if (recordStore == null) {
                return false;
            }
            // Only record 1 is read, since saveRecord keeps the whole save in that single record.
            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream dataInputStream = new DataInputStream(byteInputStream);

            GameCanvas.isLocked = dataInputStream.readBoolean();
            GameCanvas.canContinue = dataInputStream.readBoolean();
            GameCanvas.hasSave2 = dataInputStream.readBoolean();
            GameCanvas.hasBonus = dataInputStream.readBoolean();
            GameCanvas.teleported = dataInputStream.readBoolean();
            stageId = dataInputStream.readInt();
            // The counter bug records how far reading got and is printed with the exception.
            bug = 1;
            GameCanvas.hero.posX = dataInputStream.readInt();
            GameCanvas.hero.posY = dataInputStream.readInt();
            GameCanvas.hero.frameOffset = dataInputStream.readInt();
            GameCanvas.hero.facingDir = dataInputStream.readInt();
            bug = 2;
            progress = dataInputStream.readInt();
            bug = 3;

            for (int i = 0; i < 3; i++) {
                GameCanvas.units[i].level = dataInputStream.readInt();
                bug = 4;
                GameCanvas.units[i].gold = dataInputStream.readInt();
                bug = 5;
                GameCanvas.units[i].energy = dataInputStream.readInt();
                bug = 6;
                GameCanvas.units[i].startHp = dataInputStream.readInt();
                bug = 7;
                GameCanvas.units[i].altX = dataInputStream.readInt();
                bug = 8;
                GameCanvas.units[i].altY = dataInputStream.readInt();
                bug = 9;
                GameCanvas.units[i].attackPower = dataInputStream.readInt();
                bug = 10;
                GameCanvas.units[i].defense = dataInputStream.readInt();
                bug = 11;
                GameCanvas.units[i].moveSpeed = dataInputStream.readInt();
                bug = 12;
                GameCanvas.units[i].damage = dataInputStream.readInt();
                bug = 13;
                GameCanvas.units[i].speed = dataInputStream.readInt();
                bug = 14;
                GameCanvas.units[i].dir = dataInputStream.readInt();
                bug = 15;
                GameCanvas.units[i].accessory = dataInputStream.readInt();
                bug = 16;
                GameCanvas.units[i].bonus = dataInputStream.readInt();
                bug = 17;
                GameCanvas.units[i].skillLevel = dataInputStream.readInt();
                bug = 18;
            }
            // eventFlags2 is stored as bytes, while eventFlags and the other int arrays are stored
            // as ints.
            for (int i = 0; i < GameCanvas.eventFlags2.length; i++) {
                GameCanvas.eventFlags2[i] = dataInputStream.readByte();
            }
            bug = 19;
            GameCanvas.questCounter = dataInputStream.readInt();
            bug = 20;
            GameCanvas.hasItem = dataInputStream.readBoolean();
            bug = 21;
            Actor.scoreAwarded = dataInputStream.readBoolean();
            bug = 22;
            for (int i = 0; i < GameCanvas.eventFlags.length; i++) {
                GameCanvas.eventFlags[i] = dataInputStream.readInt();
            }
            bug = 23;
            GameCanvas.activeEvent = dataInputStream.readInt();
            bug = 24;
            TrapEntity.storedCount = dataInputStream.readInt();
            bug = 25;
            for (int i = 0; i < TrapEntity.savedSwitchData.length; i++) {
                for (int j = 0; j < TrapEntity.savedSwitchData[i].length; j++) {
                    TrapEntity.savedSwitchData[i][j] = dataInputStream.readShort();
                }
            }
            bug = 26;
            for (int i = 0; i < TrapEntity.switchValues.length; i++) {
                TrapEntity.switchValues[i] = dataInputStream.readShort();
            }
            bug = 27;
            for (int i = 0; i < progressFlags.length; i++) {
                progressFlags[i] = dataInputStream.readInt();
            }
            bug = 28;
            for (int i = 0; i < TrapEntity.savedState.length; i++) {
                for (int j = 0; j < TrapEntity.savedState[i].length; j++) {
                    TrapEntity.savedState[i][j] = dataInputStream.readInt();
                }
            }
            bug = 29;

            for (int i = 0; i < TrapEntity.doneFlags.length; i++) {
                TrapEntity.doneFlags[i] = dataInputStream.readByte();
            }
            bug = 30;
            for (int i = 0; i < Chaser.itemRows.length; i++) {
                for (int j = 0; j < Chaser.itemRows[i].length; j++) {
                    Chaser.itemRows[i][j] = dataInputStream.readInt();
                }
            }
            bug = 31;
            for (int i = 0; i < Chaser.equipRows.length; i++) {
                for (int j = 0; j < Chaser.equipRows[i].length; j++) {
                    Chaser.equipRows[i][j] = dataInputStream.readInt();
                }
            }
            bug = 32;
            for (int i = 0; i < Chaser.tileFlags.length; i++) {
                for (int j = 0; j < Chaser.tileFlags[i].length; j++) {
                    Chaser.tileFlags[i][j] = dataInputStream.readByte();
                }
            }
            bug = 33;
            GameCanvas.encounterFlag = dataInputStream.readBoolean();
            bug = 34;
            for (int i = 0; i < GameCanvas.actorTable[0].length; i++) {
                GameCanvas.actorTable[0][i].posX = dataInputStream.readInt();
                GameCanvas.actorTable[0][i].posY = dataInputStream.readInt();
                GameCanvas.actorTable[0][i].frameOffset = dataInputStream.readInt();
                GameCanvas.actorTable[0][i].pathPos = dataInputStream.readInt();
            }
            bug = 35;
            byteInputStream.close();

            bug = 36;
            dataInputStream.close();
            recordStore.closeRecordStore();
            bug = 37;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" load record err:").append(e).append(" bug : ").append(bug).toString());
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception ex) {
                }
            }
            return false;
        }

        return true;
    }

    /**
     * Loads only the missing ones of menu slots 0, 3, 11 and 17.
     */
    public static final void loadMenuImages() {
        if (battleImages[0] == null) {
            battleImages[0] = loadImage(getImagePath(4, "g0"));
        }
        if (battleImages[3] == null) {
            battleImages[3] = loadImage(getImagePath(4, "g3"));
        }
        if (battleImages[11] == null) {
            battleImages[11] = loadImage(getImagePath(4, "g11"));
        }
        if (battleImages[17] == null) {
            battleImages[17] = loadImage(getImagePath(4, "g17"));
        }
    }

    /**
     * Reloads battle slots 0..4, 16 and 17 and small image 0 even when they are already loaded.
     */
    public static final void loadBattleMenu() {
        System.out.println("zhandou................");
        for (int i = 0; i < 5; i++) {
            battleImages[i] = loadImage(getImagePath(4, new StringBuffer().append("g").append(i).toString()));
        }
        battleImages[16] = loadImage(getImagePath(4, "g16"));
        battleImages[17] = loadImage(getImagePath(4, "g17"));
        smallImages[0] = loadImage(getImagePath(3, "s0"));
    }

    /**
     * Kinds 4 and 5 release the whole map before loading the win or fail picture; kinds 3 and 7
     * reset the cursor and load their menu, kind 7 after GameCanvas.fillSlotList(25). Kinds not
     * listed load nothing.
     */
    public static final void loadGameRes(int kind) {
        try {
            switch (kind) {
                case 3:
                    cursor = 0;
                    loadShopMenu();
                    break;
                case 4:
                    releaseMapResources();
                    winImage = loadImage(getImagePath(3, "win"));
                    break;
                case 5:
                    releaseMapResources();
                    failImage = loadImage(getImagePath(3, "fail"));
                    break;
                case 7:
                    cursor = 0;
                    GameCanvas.fillSlotList(25);
                    loadItemMenu();
                    break;
                case 14:
                    introImages[1] = introImages[0] = null;
                    if ((introImages[0] == null || introImages[1] == null)) {
                        introImages[0] = loadImage(getImagePath(3, "introduce0"));
                        introImages[1] = loadImage(getImagePath(3, "introduce1"));
                    }
                    break;
                case 16:
                    loadMenuImages();
                    loadTitleImage();
                    break;
                case 17:
                    if (smallImages[2] == null) {
                        smallImages[2] = loadImage(getImagePath(3, "deliver"));
                    }
                    break;
            }
            // Whatever the kind, battleFlag 2 is advanced to 3 on every call that does not fail.
            if (GameCanvas.battleFlag == 2) {
                GameCanvas.battleFlag = 3;
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("load gameres er:").append(ex).toString());
        }
    }

    /**
     * Each HUD image is loaded once and kept until a release clears it.
     */
    static final void loadHudImages() {
        if (statusBarImage == null) {
            statusBarImage = loadImage(getImagePath(3, "statusbar"));
        }
        if (fontImage == null) {
            fontImage = loadImage(getImagePath(3, "press5"));
        }
        if (hudImages[2] == null) {
            hudImages[2] = loadImage(getImagePath(1, "pk6"));
        }
        if (goldImage == null) {
            goldImage = loadImage(getImagePath(3, "gold"));
        }
    }

    static final void loadLogo() {
        try {
            introImages[0] = loadImage(getImagePath(3, "logo"));
            introImages[1] = loadImage(getImagePath(3, "logo1"));
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(" load logo img err : ").append(ex).toString());
        }
    }

    /**
     * Body of the loader thread started by startLoadThread. Mode 4 loads the title image before
     * releasing the scene, and modes 5 and 9 read the enemy colours and the actor data before
     * calling GameCanvas.loadFightResources.
     */
    public static final void loadLevelResources(int mode) {
        switch (mode) {
            case 4:
                loadTitleImage();
                releaseSceneResources();
                GameCanvas.loadSceneResources();
                break;
            case 5:
            case 9:
                GameCanvas.cooldown = 0;
                releaseActorImages();
                readColorArray(1);
                readDataArray(1);
                GameCanvas.loadFightResources();
                break;
        }
    }

    /**
     * The map stream is laid out as default tile, sprite table, tile grid, attribute table,
     * animation table, then the walkable list. Sizes are signed bytes, so each dimension is at most
     * 127. Note that tiles is indexed [row][column].
     */
    final void loadMap() {
        // Stages listed here also get circleImage, which is loaded once and kept.
        byte[] redrawType = {30, 39, 51, 58, 59, 60, 61, 62};
        try {
            mapStream = null;
            mapStream = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/res/map/").append(level).toString()));

            // mapOffsets needs readSkip, and level and stageIndex need findLevel, before this
            // call.
            mapStream.skip(mapOffsets[level - 1][stageIndex]);

            defaultTile = mapStream.readShort();

            tileSprites = null;

            tileSprites = new short[mapStream.readShort()];

            for (int i = 0; i < tileSprites.length; i++) {
                tileSprites[i] = mapStream.readShort();
            }

            tiles = null;

            // The first size is the row count and the second the column count.
            byte x = mapStream.readByte();

            byte y = mapStream.readByte();

            tiles = new byte[x][y];

            for (int i = 0; i < x; i++) {
                for (int j = 0; j < y; j++) {
                    tiles[i][j] = mapStream.readByte();
                }
            }

            x = mapStream.readByte();

            y = mapStream.readByte();

            tileAttrs = null;
            tileAttrs = new byte[x][y];

            for (int i = 0; i < x; i++) {
                for (int j = 0; j < y; j++) {
                    tileAttrs[i][j] = mapStream.readByte();
                }
            }

            x = mapStream.readByte();

            y = mapStream.readByte();

            tileImageIds = null;

            tileImageIds = new byte[x][];

            for (int i = 0; i < x; i++) {
                tileImageIds[i] = new byte[y];

                for (int j = 0; j < y; j++) {
                    tileImageIds[i][j] = mapStream.readByte();
                }
            }

            walkableTiles = null;

            // The list length is a signed byte, so at most 127 codes.
            walkableTiles = new byte[mapStream.readByte()];

            for (int i = 0; i < walkableTiles.length; i++) {
                walkableTiles[i] = mapStream.readByte();

                // counter collects the number of walkable entries below 100, but only in screen
                // state 1. buildMinimap sizes its list by it and resets it.
                if ((GameCanvas.screenState == 1) && (walkableTiles[i] < 100)) {
                    GameCanvas.counter++;
                }
            }

            mapStream.close();

            // Stages 1 and 2 have their own images; levels up to 6 use map<level + 2>, level 13
            // uses map9, and the others recolour map<level - 4> with map colour row level - 7, so
            // level 8 uses map4.png with row 1.
            if (stageId == 1) {
                mapImage = loadImage(getImagePath(5, "map1"));
                signImage = loadImage(getImagePath(3, "sign"));
            } else if (stageId == 2) {
                mapImage = loadImage(getImagePath(5, "map2"));
            } else if (level <= 6) {
                mapImage = loadImage(getImagePath(5, new StringBuffer().append("map").append(level + 2).toString()));
            } else if (level == 13) {
                mapImage = loadImage(getImagePath(5, "map9"));
            } else {
                readColorArray(0);
                mapImage = loadColoredImage(new StringBuffer().append("/res/map/map").append(level - 4).append(".png").toString(), mapColorsA[level - 7],
                        mapColorsB[level - 7], false);
            }
            for (int i = 0; i < redrawType.length; i++) {
                if (stageId == redrawType[i] && circleImage == null) {
                    circleImage = loadImage(getImagePath(3, "circle"));
                    break;
                }
            }
            // The two screen buffers and their Graphics are created once and reused for every map.
            if (mapBuffer == null) {
                mapBuffer = Image.createImage(240, 320);
                mapGc = mapBuffer.getGraphics();
            }
            if (scrollBuffer == null) {
                scrollBuffer = Image.createImage(120, 320);
                scrollGc = scrollBuffer.getGraphics();
            }
            System.gc();

        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(" load map res err: ").append(ex).toString());
            // Closes the stream if it was opened; a failure while closing is ignored.
            try {
                mapStream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Slot 0 is cleared and reloaded from /res/m0.png on every call, while loadingImage is loaded
     * only when missing.
     */
    static final void loadLoadingImages() {
        for (int i = 0; i < 1; i++) {
            actorImages[i] = null;
            if (actorImages[i] == null) {
                actorImages[i] = loadImage(getImagePath(3, new StringBuffer().append("m").append(i).toString()));
            }
        }
        if (loadingImage == null) {
            loadingImage = loadImage(getImagePath(3, "load"));
        }
    }

    /**
     * Each missing player is created from its MIDI resource, then realized and prefetched so a
     * later start does not have to load data first. The index order is the track numbering that
     * playMusic uses.
     */
    static final void initMusic() {
        String[] musicFile = new String[]{"city.mid", "fight.mid", "outside.mid"};
        try {
            for (int i = 0; i < players.length; i++) {
                if (players[i] == null) {
                    DataInputStream in = new DataInputStream(GameData.class.getResourceAsStream(new StringBuffer().append("/res/").append(musicFile[i]).toString()));
                    players[i] = Manager.createPlayer(in, "audio/midi");
                    players[i].realize();
                    players[i].prefetch();
                    if (players[i] != null) {
                        in.close();
                        System.gc();
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("set music err is ").append(e).toString());
        }
    }

    /**
     * Loaded once and kept; no release in this class clears it.
     */
    public static final void loadTitleImage() {
        if (titleImage == null) {
            titleImage = loadImage(getImagePath(4, "s1"));
        }
    }

    /**
     * Reloads the shop screen's sheets on every call: menu slots 0, 3, 11 and 12, sp6..sp8 into
     * slots 6..8 and g17. Shop lists 0 and 8 show s1 in smallImages[0], the others s0.
     */
    public static final void loadShopMenu() {
        byte[] id = {0, 3, 11, 12};
        for (int i = 0; i < id.length; i++) {
            battleImages[id[i]] = loadImage(getImagePath(4, new StringBuffer().append("g").append(id[i]).toString()));
            if (i < 3) {
                battleImages[i + 6] = loadImage(getImagePath(4, new StringBuffer().append("sp").append(i + 6).toString()));
            }
        }
        if ((GameCanvas.shopList == 0) || (GameCanvas.shopList == 8)) {
            smallImages[0] = loadImage(getImagePath(3, "s1"));
        } else {
            smallImages[0] = loadImage(getImagePath(3, "s0"));
        }
        battleImages[17] = loadImage(getImagePath(4, "g17"));
    }

    /**
     * Item screen: menu slots 0, 3, 11 and 14, s2..s4 into slots 5..7, s5 into slot 8 and g17.
     */
    public static final void loadItemMenu() {
        byte[] id = {0, 3, 11, 14};
        for (int i = 0; i < id.length; i++) {
            battleImages[id[i]] = loadImage(getImagePath(4, new StringBuffer().append("g").append(id[i]).toString()));
            if (i != 0) {
                battleImages[4 + i] = loadImage(getImagePath(4, new StringBuffer().append("s").append(i + 1).toString()));
            }
        }
        battleImages[8] = loadImage(getImagePath(4, "s5"));
        battleImages[17] = loadImage(getImagePath(4, "g17"));
        // fillSlotList(25) has just counted the bag's weapons; without any, no weapon icon is drawn
        if (GameCanvas.bagCount == 0) {
            return;
        }
        smallImages[0] = loadImage(getImagePath(3, "s0"));
    }

    /**
     * Fills GameCanvas.textTable from /res/data/<kind>: a short row count, then for each row a
     * short string count and that many UTF strings. The table is assigned before filling, so a
     * failure leaves it partly filled.
     */
    static final void readStringArray(int kind) {
        try {
            InputStream in = GameData.class.getResourceAsStream(new StringBuffer().append("/res/data/").append(kind).toString());
            byte[] buf = new byte[in.available()];
            in.read(buf);
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            DataInputStream dis = new DataInputStream(bais);

            GameCanvas.textTable = new String[dis.readShort()][];

            for (int i = 0; i < GameCanvas.textTable.length; i++) {
                GameCanvas.textTable[i] = new String[dis.readShort()];

                for (int j = 0; j < GameCanvas.textTable[i].length; j++) {
                    GameCanvas.textTable[i][j] = dis.readUTF();
                }
            }

            dis.close();
            bais.close();
            in.close();

            System.gc();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Read loadStringArray Error: ").append(e).toString());
        }
    }

    /**
     * Loads /res/0.png to /res/3.png into the empty slots; each failure is printed and the
     * remaining slots still load.
     */
    static final void loadTransImages() {
        for (int i = 0; i < transImages.length; i++) {
            if (transImages[i] == null) {
                try {
                    transImages[i] = loadImage(getImagePath(3, new StringBuffer().append("").append(i).toString()));
                } catch (Exception ex) {
                    System.out.println(new StringBuffer().append("load transImg error , ex = ").append(ex).append(" , i = ").append(i).toString());
                }
            }
        }
    }

    /**
     * Also loads the shared number sheet into numberImage when it is missing.
     */
    static final void loadTextImage(int id) {
        if (textImages[id] == null) {
            textImages[id] = loadImage(getImagePath(3, new StringBuffer().append("t").append(id).toString()));
        }
        if (numberImage == null) {
            numberImage = loadImage(getImagePath(3, "shuzi"));
        }
    }

    /**
     * Enemy slots 11 and up are released and collected before the win images are decoded.
     */
    public static final void loadWinImages() {
        try {
            for (int i = 11; i < actorImages.length; i++) {
                actorImages[i] = null;
            }

            System.gc();
            winImages[0] = loadImage(getImagePath(1, "w0"));
            winImages[1] = loadImage(getImagePath(1, "w1"));

        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(" load win er:").append(ex).toString());
        }
    }

    /**
     * Searches every row, so the last match wins; if stageId is absent, level and stageIndex keep
     * their old values. If stageLevels[2][1] holds stageId, level becomes 3 and stageIndex 1.
     */
    static final void findLevel() {
        for (int i = 0; i < stageLevels.length; i++) {
            for (int j = 0; j < stageLevels[i].length; j++) {
                if (stageId == stageLevels[i][j]) {
                    level = i + 1;
                    stageIndex = j;
                }
            }
        }
    }

    // one byte step of the reflected CRC-32 used by PNG chunks
    public static final int crc32Update(byte data, int crc) {
        // Callers start from -1 and invert the result after the last byte, as recolorPng does.
        crc ^= data & 0xff;
        for (int i = 0; i < 8; i++) {
            if ((crc & 1) != 0) {
                crc = (crc >>> 1) ^ 0xEDB88320;
            } else {
                crc = (crc >>> 1);
            }
        }
        return crc;
    }

    /**
     * Moves the cursor up by one until it equals limitNum and then holds there; the test is
     * equality, so a cursor already past the limit keeps rising.
     */
    static final void cursorNextClamp(int limitNum) {
        cursor = cursor != limitNum ? ++cursor : limitNum;
    }

    /**
     * Moves the cursor down by one, jumping to limitNum when it is at limitMin.
     */
    static final void cursorPrevWrap(int limitMin, int limitNum) {
        cursor = cursor != limitMin ? --cursor : limitNum;
    }

    /**
     * Moves the cursor up by one, jumping to min when it is at max.
     */
    static final void cursorNextWrap(int max, int min) {
        cursor = cursor != max ? ++cursor : min;
    }

    /**
     * Moves the cursor down by one and holds it at min.
     */
    static final void cursorPrevClamp(int min) {
        cursor = cursor != min ? --cursor : min;
    }

    /**
     * n to the power m for m of 1 or more, by repeated multiplication: power(3, 4) is 81. For m of
     * 0 or less the loop does not run and n is returned.
     */
    static final int power(int n, int m) {
        int r = n;
        for (int i = 1; i < m; i++) {
            r = r * n;
        }
        return r;
    }

    /**
     * Queues tile (x, y) for drawTopLayer unless it is already queued. Only 29 of the 30 pairs are
     * used, and further tiles are dropped until drawTopLayer empties the queue.
     */
    static final void addTopTile(int x, int y) {
        if (tileCount < (tileCoords.length >> 1) - 1) {
            boolean isNew = true;
            for (int i = 0; i < tileCount; i++) {
                if ((tileCoords[i * 2] == x) && (tileCoords[i * 2 + 1] == y)) {
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                tileCoords[tileCount * 2] = (short) x;
                tileCoords[tileCount * 2 + 1] = (short) y;
                tileCount++;
            }
        }
    }

    /**
     * /res/data/frame has byte counts at each of its three levels and short values; it is read
     * into frameData again on every call.
     */
    public final void readFrames() {
        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/res/data/frame"));

            frameData = null;
            frameData = new short[dis.readByte()][][];
            for (int i = 0; i < frameData.length; i++) {
                frameData[i] = new short[dis.readByte()][];
                for (int j = 0; j < frameData[i].length; j++) {
                    frameData[i][j] = new short[dis.readByte()];

                    for (int k = 0; k < frameData[i][j].length; k++) {
                        frameData[i][j][k] = dis.readShort();
                    }
                }
            }

            dis.close();
            System.gc();

        } catch (IOException ex) {
            System.out.println(new StringBuffer().append(" read Actor frame er: ").append(ex).toString());
        }
    }

    /**
     * Each kind reads its own file, holding table A and then table B, each as a byte row count
     * and, per row, a short column count followed by that many int colours. Kind 0 is map, 1
     * enemy, 2 pk and 3 npc colours; other kinds read nothing.
     */
    static final void readColorArray(int kind) {
        try {
            DataInputStream din;
            switch (kind) {
                case 0:
                    din = new DataInputStream(GameData.class.getResourceAsStream("/res/data/mapColor"));
                    mapColorsA = null;
                    mapColorsA = new int[din.readByte()][];
                    for (int i = 0; i < mapColorsA.length; i++) {
                        mapColorsA[i] = new int[din.readShort()];
                        for (int j = 0; j < mapColorsA[i].length; j++) {
                            mapColorsA[i][j] = din.readInt();
                        }
                    }
                    mapColorsB = null;
                    mapColorsB = new int[din.readByte()][];
                    for (int i = 0; i < mapColorsB.length; i++) {
                        mapColorsB[i] = new int[din.readShort()];
                        for (int j = 0; j < mapColorsB[i].length; j++) {
                            mapColorsB[i][j] = din.readInt();
                        }
                    }
                    din.close();
                    break;
                case 1:
                    din = new DataInputStream(GameData.class.getResourceAsStream("/res/data/enemyColor"));

                    enemyColorsA = null;
                    enemyColorsA = new int[din.readByte()][];
                    for (int i = 0; i < enemyColorsA.length; i++) {
                        enemyColorsA[i] = new int[din.readShort()];
                        for (int j = 0; j < enemyColorsA[i].length; j++) {
                            enemyColorsA[i][j] = din.readInt();
                        }
                    }

                    enemyColorsB = null;
                    enemyColorsB = new int[din.readByte()][];
                    for (int i = 0; i < enemyColorsB.length; i++) {
                        enemyColorsB[i] = new int[din.readShort()];
                        for (int j = 0; j < enemyColorsB[i].length; j++) {
                            enemyColorsB[i][j] = din.readInt();
                        }
                    }
                    din.close();
                    break;
                case 2:
                    din = new DataInputStream(GameData.class.getResourceAsStream("/res/data/pkMapColor"));

                    pkColorsA = null;
                    pkColorsA = new int[din.readByte()][];
                    for (int i = 0; i < pkColorsA.length; i++) {
                        pkColorsA[i] = new int[din.readShort()];
                        for (int j = 0; j < pkColorsA[i].length; j++) {
                            pkColorsA[i][j] = din.readInt();
                        }
                    }

                    pkColorsB = null;
                    pkColorsB = new int[din.readByte()][];
                    for (int i = 0; i < pkColorsB.length; i++) {
                        pkColorsB[i] = new int[din.readShort()];
                        for (int j = 0; j < pkColorsB[i].length; j++) {
                            pkColorsB[i][j] = din.readInt();
                        }
                    }
                    din.close();
                    break;
                case 3:
                    din = new DataInputStream(GameData.class.getResourceAsStream("/res/data/npcColor"));

                    npcColorsA = null;
                    npcColorsA = new int[din.readByte()][];
                    for (int i = 0; i < npcColorsA.length; i++) {
                        npcColorsA[i] = new int[din.readShort()];
                        for (int j = 0; j < npcColorsA[i].length; j++) {
                            npcColorsA[i][j] = din.readInt();
                        }
                    }

                    npcColorsB = null;
                    npcColorsB = new int[din.readByte()][];
                    for (int i = 0; i < npcColorsB.length; i++) {
                        npcColorsB[i] = new int[din.readShort()];
                        for (int j = 0; j < npcColorsB[i].length; j++) {
                            npcColorsB[i][j] = din.readInt();
                        }
                    }
                    din.close();
                    break;
            }

            System.gc();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(" read readColorArray file er : ").append(ex).toString());
        }
    }

    /**
     * Reads the current level's door list: skips doorOffsets[level - 1] bytes, then an int count
     * and that many shorts. Needs readSkip and findLevel first.
     */
    public final void readDoors() {
        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/res/data/door"));
            dis.skip(doorOffsets[level - 1]);
            int len = dis.readInt();
            doorList = null;
            doorList = new short[len];
            for (int i = 0; i < len; i++) {
                doorList[i] = dis.readShort();
            }

            dis.close();

        } catch (Exception e) {
            System.out.println(new StringBuffer().append("read door file error , ").append(e).toString());
        }
    }

    /**
     * Effects are read once. After the three effect tables the file holds Projectile.stateTable,
     * whose byte-sized rows are read whole.
     */
    public final void readEffects() {
        try {
            if (effectData != null) {
                return;
            }
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/res/data/effect"));
            effectData = null;

            effectData = new short[dis.readByte()][];
            for (int i = 0; i < effectData.length; i++) {
                effectData[i] = new short[dis.readShort()];

                for (int j = 0; j < effectData[i].length; j++) {
                    effectData[i][j] = dis.readShort();
                }
            }

            effectFrames = null;

            effectFrames = new short[dis.readByte()][][];
            for (int i = 0; i < effectFrames.length; i++) {
                effectFrames[i] = new short[dis.readShort()][];

                for (int j = 0; j < effectFrames[i].length; j++) {
                    effectFrames[i][j] = new short[dis.readByte()];

                    for (int k = 0; k < effectFrames[i][j].length; k++) {
                        effectFrames[i][j][k] = dis.readShort();
                    }
                }
            }

            effectLayers = null;

            effectLayers = new short[dis.readByte()][][];
            for (int i = 0; i < effectLayers.length; i++) {
                effectLayers[i] = new short[dis.readByte()][];

                for (int j = 0; j < effectLayers[i].length; j++) {
                    effectLayers[i][j] = new short[dis.readByte()];

                    for (int k = 0; k < effectLayers[i][j].length; k++) {
                        effectLayers[i][j][k] = dis.readShort();
                    }
                }
            }

            Projectile.stateTable = null;

            Projectile.stateTable = new byte[dis.readByte()][];

            for (int i = 0; i < Projectile.stateTable.length; i++) {
                Projectile.stateTable[i] = new byte[dis.readByte()];

                dis.readFully(Projectile.stateTable[i]);
            }

            dis.close();
            System.gc();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(" read effect file er :").append(ex).toString());
        }
    }

    /**
     * Same layout as readDoors, but keyed by stageId - 1 in npcOffsets.
     */
    public final void readNpcs() {
        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/res/data/npc"));
            dis.skip(npcOffsets[stageId - 1]);
            int len = dis.readInt();
            npcData = null;
            npcData = new short[len];
            for (int i = 0; i < len; i++) {
                npcData[i] = dis.readShort();
            }

            dis.close();

            System.gc();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("read npc file error , ").append(e).toString());
        }
    }

    /**
     * Kind 0 reads dialogs only for stages 1, 2 and above 62; kind 1 the extra rows, actor rows
     * and drop rows; kind 2 trap paths only for stages 3..62; kind 3 patrol paths. Any other kind
     * only runs System.gc.
     */
    static final void readDataArray(int kind) {
        try {
            DataInputStream din;

            switch (kind) {
                case 0:
                    if ((stageId <= 62) && (stageId != 1) && (stageId != 2)) {
                        break;
                    }

                    din = new DataInputStream(GameData.class.getResourceAsStream("/res/data/dialog"));
                    dialogData = null;
                    dialogData = new short[din.readByte()][];
                    for (int i = 0; i < dialogData.length; i++) {
                        dialogData[i] = new short[din.readShort()];

                        for (int j = 0; j < dialogData[i].length; j++) {
                            dialogData[i][j] = din.readShort();
                        }
                    }
                    din.close();
                    break;
                case 1:
                    din = new DataInputStream(GameData.class.getResourceAsStream("/res/data/otherArray"));
                    extraRows = null;
                    extraRows = new byte[din.readByte()][];
                    for (int i = 0; i < extraRows.length; i++) {
                        extraRows[i] = new byte[din.readByte()];
                        din.readFully(extraRows[i]);
                    }

                    actorData = null;
                    actorData = new short[din.readByte()][];
                    for (int i = 0; i < actorData.length; i++) {
                        actorData[i] = new short[din.readShort()];
                        for (int j = 0; j < actorData[i].length; j++) {
                            actorData[i][j] = din.readShort();
                        }
                    }

                    randomEvents = null;
                    randomEvents = new byte[din.readByte()][];
                    for (int i = 0; i < randomEvents.length; i++) {
                        randomEvents[i] = new byte[din.readByte()];
                        din.readFully(randomEvents[i]);
                    }
                    din.close();
                    break;
                case 2:
                    if ((stageId <= 62) && (stageId > 2)) {
                        din = new DataInputStream(GameData.class.getResourceAsStream("/res/data/traptrack"));
                        TrapEntity.pathTable = null;
                        TrapEntity.pathTable = new short[din.readByte()][];
                        for (int i = 0; i < TrapEntity.pathTable.length; i++) {
                            TrapEntity.pathTable[i] = new short[din.readShort()];
                            for (int j = 0; j < TrapEntity.pathTable[i].length; j++) {
                                TrapEntity.pathTable[i][j] = din.readShort();
                            }
                        }
                        din.close();
                    }
                    break;
                case 3:
                    din = new DataInputStream(GameData.class.getResourceAsStream("/res/data/enemyTrack"));
                    Monster.patrolPath = null;
                    Monster.patrolPath = new short[din.readByte()][];
                    for (int i = 0; i < Monster.patrolPath.length; i++) {
                        Monster.patrolPath[i] = new short[din.readShort()];
                        for (int j = 0; j < Monster.patrolPath[i].length; j++) {
                            Monster.patrolPath[i][j] = din.readShort();
                        }
                    }
                    din.close();
                    break;
            }
            System.gc();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" read readColorArray file er : ").append(e).toString());
        }
    }

    /**
     * Read once while roleStats is set; roleData stores signed bytes widened to shorts.
     */
    public final void readRoles() {
        try {
            if (roleStats != null) {
                return;
            }
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/res/data/role"));
            roleStats = null;

            roleStats = new short[dis.readByte()][];
            for (int i = 0; i < roleStats.length; i++) {
                roleStats[i] = new short[dis.readShort()];
                for (int j = 0; j < roleStats[i].length; j++) {
                    roleStats[i][j] = dis.readShort();
                }
            }

            roleData = null;

            roleData = new short[dis.readByte()][][];
            for (int i = 0; i < roleData.length; i++) {
                roleData[i] = new short[dis.readByte()][];
                for (int j = 0; j < roleData[i].length; j++) {
                    roleData[i][j] = new short[dis.readByte()];

                    for (int k = 0; k < roleData[i][j].length; k++) {
                        roleData[i][j][k] = dis.readByte();
                    }
                }
            }

            dis.close();
            System.gc();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(" read role file er : ").append(ex).toString());
        }
    }

    /**
     * Read once while shopStock is set. The item table's row count is a short, while the row
     * counts of the other four tables are bytes.
     */
    public final void readShop() {
        try {
            if (shopStock != null) {
                return;
            }

            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/res/data/shop"));

            shopStock = null;
            shopStock = new byte[dis.readByte()][];

            for (int i = 0; i < shopStock.length; i++) {
                shopStock[i] = new byte[dis.readByte()];
                dis.readFully(shopStock[i]);
            }

            shopData = null;
            shopData = new short[dis.readShort()][];
            for (int i = 0; i < shopData.length; i++) {
                shopData[i] = new short[dis.readByte()];
                for (int j = 0; j < shopData[i].length; j++) {
                    shopData[i][j] = dis.readShort();
                }
            }

            shopItems = null;
            shopItems = new short[dis.readByte()][];

            for (int i = 0; i < shopItems.length; i++) {
                shopItems[i] = new short[dis.readShort()];

                for (int j = 0; j < shopItems[i].length; j++) {
                    shopItems[i][j] = dis.readShort();
                }
            }

            shopExtra = null;
            shopExtra = new short[dis.readByte()][][];
            for (int i = 0; i < shopExtra.length; i++) {
                shopExtra[i] = new short[dis.readByte()][];

                for (int j = 0; j < shopExtra[i].length; j++) {
                    shopExtra[i][j] = new short[dis.readByte()];

                    for (int k = 0; k < shopExtra[i][j].length; k++) {
                        shopExtra[i][j][k] = dis.readByte();
                    }
                }
            }

            shopBlobs = null;
            shopBlobs = new byte[dis.readByte()][][];
            for (int i = 0; i < shopBlobs.length; i++) {
                shopBlobs[i] = new byte[dis.readByte()][];
                for (int j = 0; j < shopBlobs[i].length; j++) {
                    shopBlobs[i][j] = new byte[dis.readByte()];
                    dis.readFully(shopBlobs[i][j]);
                }
            }

            dis.close();
            System.gc();

        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" read Shop file er : ").append(e).toString());
        }
    }

    /**
     * Read once. The file holds the door, npc and trap offsets as byte-counted short lists, then
     * the map offsets per level, then the stage table that findLevel searches.
     */
    public final void readSkip() {
        try {
            if (doorOffsets != null) {
                return;
            }
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/res/data/skip"));

            doorOffsets = null;
            doorOffsets = new short[dis.readByte()];
            for (int i = 0; i < doorOffsets.length; i++) {
                doorOffsets[i] = dis.readShort();
            }
            npcOffsets = null;
            npcOffsets = new short[dis.readByte()];

            for (int i = 0; i < npcOffsets.length; i++) {
                npcOffsets[i] = dis.readShort();
            }

            trapOffsets = null;
            trapOffsets = new short[dis.readByte()];

            for (int i = 0; i < trapOffsets.length; i++) {
                trapOffsets[i] = dis.readShort();
            }

            mapOffsets = null;

            mapOffsets = new short[dis.readByte()][];
            for (int i = 0; i < mapOffsets.length; i++) {
                mapOffsets[i] = new short[dis.readByte()];

                for (int j = 0; j < mapOffsets[i].length; j++) {
                    mapOffsets[i][j] = dis.readShort();
                }
            }

            stageLevels = null;
            stageLevels = new byte[dis.readByte()][];

            for (int i = 0; i < stageLevels.length; i++) {
                stageLevels[i] = new byte[dis.readByte()];
                dis.readFully(stageLevels[i]);
            }

            dis.close();
            System.gc();

        } catch (IOException ex) {
            System.out.println(new StringBuffer().append(" read skip file err: ").append(ex).toString());
        }
    }

    /**
     * Loads the eight ints saved by saveTime from record 1 of the "time" store; returns false when
     * the store is missing or unreadable.
     */
    static final boolean loadTimeRecord() {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("time", false)) == null) {
                return false;
            }
            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream dataInputStream = new DataInputStream(byteInputStream);
            for (int i = 0; i < timeRecords.length; i++) {
                timeRecords[i] = dataInputStream.readInt();
            }

            byteInputStream.close();
            dataInputStream.close();
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the stage's trap list: skips trapOffsets[stageId - 1] bytes, then an int count and
     * that many shorts.
     */
    public final void readTraps() {
        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/res/data/trap"));

            dis.skip(trapOffsets[stageId - 1]);
            int len = dis.readInt();

            trapData = null;
            trapData = new short[len];

            for (int i = 0; i < len; i++) {
                trapData[i] = dis.readShort();
            }

            dis.close();
            System.gc();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("read trap file error , ").append(ex).toString());
        }
    }

    /**
     * Runs on the thread that startLoadThread starts; threadRunning goes false once the load
     * returns, which the starting thread can check.
     */
    public final void run() {
        loadLevelResources(threadCmd);
        threadRunning = false;
    }

    /**
     * Writes every saved field in the order loadRecord reads it, into record 1 of the store named
     * after recordId, creating the store and the record on the first save. Any failure is printed
     * and returns false.
     */
    public static final boolean saveRecord(int recordId) {
        String recordName = String.valueOf(recordId);
        RecordStore store = null;

        try {
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);

            dataOutputStream.writeBoolean(GameCanvas.isLocked);
            dataOutputStream.writeBoolean(GameCanvas.canContinue);
            dataOutputStream.writeBoolean(GameCanvas.hasSave2);
            dataOutputStream.writeBoolean(GameCanvas.hasBonus);
            dataOutputStream.writeBoolean(GameCanvas.teleported);
            System.out.println(" guo");
            dataOutputStream.writeInt(stageId);
            dataOutputStream.writeInt(GameCanvas.hero.posX);
            dataOutputStream.writeInt(GameCanvas.hero.posY);
            dataOutputStream.writeInt(GameCanvas.hero.frameOffset);
            dataOutputStream.writeInt(GameCanvas.hero.facingDir);
            dataOutputStream.writeInt(progress);
            for (int i = 0; i < 3; i++) {
                dataOutputStream.writeInt(GameCanvas.units[i].level);
                dataOutputStream.writeInt(GameCanvas.units[i].gold);
                dataOutputStream.writeInt(GameCanvas.units[i].energy);
                dataOutputStream.writeInt(GameCanvas.units[i].startHp);
                dataOutputStream.writeInt(GameCanvas.units[i].altX);
                dataOutputStream.writeInt(GameCanvas.units[i].altY);
                dataOutputStream.writeInt(GameCanvas.units[i].attackPower);
                dataOutputStream.writeInt(GameCanvas.units[i].defense);
                dataOutputStream.writeInt(GameCanvas.units[i].moveSpeed);
                dataOutputStream.writeInt(GameCanvas.units[i].damage);
                dataOutputStream.writeInt(GameCanvas.units[i].speed);
                dataOutputStream.writeInt(GameCanvas.units[i].dir);
                dataOutputStream.writeInt(GameCanvas.units[i].accessory);
                dataOutputStream.writeInt(GameCanvas.units[i].bonus);
                dataOutputStream.writeInt(GameCanvas.units[i].skillLevel);
            }
            for (int i = 0; i < GameCanvas.eventFlags2.length; i++) {
                dataOutputStream.writeByte(GameCanvas.eventFlags2[i]);
            }
            dataOutputStream.writeInt(GameCanvas.questCounter);
            dataOutputStream.writeBoolean(GameCanvas.hasItem);
            dataOutputStream.writeBoolean(Actor.scoreAwarded);
            for (int i = 0; i < GameCanvas.eventFlags.length; i++) {
                dataOutputStream.writeInt(GameCanvas.eventFlags[i]);
            }
            dataOutputStream.writeInt(GameCanvas.activeEvent);
            // saveMapState is called before the TrapEntity fields are written, so whatever it
            // updates is included in this save.
            TrapEntity.saveMapState();

            dataOutputStream.writeInt(TrapEntity.storedCount);
            for (int i = 0; i < TrapEntity.savedSwitchData.length; i++) {
                for (int j = 0; j < TrapEntity.savedSwitchData[i].length; j++) {
                    dataOutputStream.writeShort(TrapEntity.savedSwitchData[i][j]);
                }
            }
            for (int i = 0; i < TrapEntity.switchValues.length; i++) {
                dataOutputStream.writeShort(TrapEntity.switchValues[i]);
            }
            for (int i = 0; i < progressFlags.length; i++) {
                dataOutputStream.writeInt(progressFlags[i]);
            }
            for (int i = 0; i < TrapEntity.savedState.length; i++) {
                for (int j = 0; j < TrapEntity.savedState[i].length; j++) {
                    dataOutputStream.writeInt(TrapEntity.savedState[i][j]);
                }
            }
            for (int i = 0; i < TrapEntity.doneFlags.length; i++) {
                dataOutputStream.writeByte(TrapEntity.doneFlags[i]);
            }
            for (int i = 0; i < Chaser.itemRows.length; i++) {
                for (int j = 0; j < Chaser.itemRows[i].length; j++) {
                    dataOutputStream.writeInt(Chaser.itemRows[i][j]);
                }
            }
            for (int i = 0; i < Chaser.equipRows.length; i++) {
                for (int j = 0; j < Chaser.equipRows[i].length; j++) {
                    dataOutputStream.writeInt(Chaser.equipRows[i][j]);
                }
            }
            for (int i = 0; i < Chaser.tileFlags.length; i++) {
                for (int j = 0; j < Chaser.tileFlags[i].length; j++) {
                    dataOutputStream.writeByte(Chaser.tileFlags[i][j]);
                }
            }
            dataOutputStream.writeBoolean(GameCanvas.encounterFlag);
            for (int i = 0; i < GameCanvas.actorTable[0].length; i++) {
                dataOutputStream.writeInt(GameCanvas.actorTable[0][i].posX);
                dataOutputStream.writeInt(GameCanvas.actorTable[0][i].posY);
                dataOutputStream.writeInt(GameCanvas.actorTable[0][i].frameOffset);
                dataOutputStream.writeInt(GameCanvas.actorTable[0][i].pathPos);
            }

            // The whole save is built in memory before the store opens, so a failure while
            // serializing never touches the stored record.
            byte[] buf = byteOutputStream.toByteArray();
            byteOutputStream.close();
            dataOutputStream.close();

            // A new store has no records, so addRecord creates record 1; every later save
            // overwrites record 1.
            if ((store = RecordStore.openRecordStore(recordName, true)).getNumRecords() == 0) {
                store.addRecord(buf, 0, buf.length);
            } else {
                store.setRecord(1, buf, 0, buf.length);
            }

            store.closeRecordStore();

            return true;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" save er : ").append(e).toString());
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }
        return false;
    }

    /**
     * Marks slot id as used and stores playTime after GameCanvas.addPlayTime has run, then
     * rewrites all eight entries; id must be 0..3.
     */
    static final boolean saveTime(int id) {
        try {
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);
            GameCanvas.addPlayTime();
            timeRecords[id * 2] = 1;
            timeRecords[id * 2 + 1] = playTime;
            for (int i = 0; i < timeRecords.length; i++) {
                dataOutputStream.writeInt(timeRecords[i]);
            }

            byte[] buf = byteOutputStream.toByteArray();
            byteOutputStream.close();
            dataOutputStream.close();

            RecordStore store;
            if ((store = RecordStore.openRecordStore("time", true)).getNumRecords() == 0) {
                store.addRecord(buf, 0, buf.length);
            } else {
                store.setRecord(1, buf, 0, buf.length);
            }
            store.closeRecordStore();

            return true;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("save time error , ").append(e).toString());
        }
        return false;
    }

    // outside town, empty slots (-1) are skipped
    static final void moveHeroCursorUp(int first, int last) {
        if (GameCanvas.inTown) {
            cursorPos = cursorPos > first ? --cursorPos : last;
        } else {
            // Outside town the cursor steps to the nearest filled slot up to two places above and
            // stays put if both are empty; when only one slot lies above and it is empty, the slot
            // below is taken if filled. From first it jumps to last, or to last - 1 when last is
            // empty.
            if (cursorPos > first) {
                if (GameCanvas.heroOrder[cursorPos - 1] != -1) {
                    cursorPos--;
                } else {
                    if (cursorPos - 1 > first) {
                        if (GameCanvas.heroOrder[cursorPos - 2] != -1) {
                            cursorPos -= 2;
                        } else {
                            cursorPos = cursorPos;
                        }
                    } else {
                        if (GameCanvas.heroOrder[cursorPos + 1] != -1) {
                            cursorPos++;
                        } else {
                            cursorPos = cursorPos;
                        }
                    }
                }

            } else {
                if (GameCanvas.heroOrder[last] != -1) {
                    cursorPos = last;
                } else {
                    if (GameCanvas.heroOrder[last - 1] != -1) {
                        cursorPos = last - 1;
                    } else {
                        cursorPos = cursorPos;
                    }
                }
            }
        }
    }

    /**
     * Mirror of moveHeroCursorUp: wraps from last to first in town, and elsewhere skips empty slots
     * downward.
     */
    static final void moveHeroCursorDown(int first, int last) {
        if (GameCanvas.inTown) {
            cursorPos = cursorPos < last ? ++cursorPos : first;
        } else {
            // Outside town the cursor steps to the nearest filled slot up to two places below, and
            // from last it jumps to first, or to first + 1 when first is empty.
            if (cursorPos < last) {
                if (GameCanvas.heroOrder[cursorPos + 1] != -1) {
                    cursorPos++;
                } else {
                    if (cursorPos + 1 < last) {
                        if (GameCanvas.heroOrder[cursorPos + 2] != -1) {
                            cursorPos += 2;
                        } else {
                            cursorPos = cursorPos;
                        }
                    } else {
                        if (GameCanvas.heroOrder[cursorPos - 1] != -1) {
                            cursorPos--;
                        } else {
                            cursorPos = cursorPos;
                        }
                    }
                }
            } else {
                if (GameCanvas.heroOrder[first] != -1) {
                    cursorPos = first;
                } else {
                    if (GameCanvas.heroOrder[first + 1] != -1) {
                        cursorPos = first + 1;
                    } else {
                        cursorPos = cursorPos;
                    }
                }
            }
        }
    }

    /**
     * Queues every composite tile under a pixel window (left, top, right, bottom) for
     * drawTopLayer. Right and bottom edges not on a tile boundary round up one tile, so a window
     * from 20 to 50 covers columns 1 to 4, and all four edges are clamped to the grid.
     */
    static final void collectTopTiles(int wl, int wt, int wr, int wb) {
        if (wr > (tiles[0].length * 16)) {
            wr = tiles[0].length * 16;
        }

        int tl = wl >> 4;
        int tt = wt >> 4;
        int tr = wr >> 4;
        int tb = wb >> 4;

        if ((wr % 16) != 0) {
            tr++;
        }
        if ((wb % 16) != 0) {
            tb++;
        }

        if (tl < 0) {
            tl = 0;
        }
        if (tt < 0) {
            tt = 0;
        }
        if (tr >= tiles[0].length) {
            tr = tiles[0].length - 1;
        }
        if (tb >= tiles.length) {
            tb = tiles.length - 1;
        }
        for (int i = tt; i <= tb; i++) {
            for (int j = tl; j <= tr; j++) {
                byte tile;
                if ((tile = tiles[i][j]) >= -127 && tile < -99) {
                    addTopTile(j, i);
                }
            }
        }
    }

    /**
     * Moves the cursor down, wrapping to limitNum, then loads that slot's value into slotValue;
     * the limits must lie within 0..3.
     */
    static final void slotPrev(int limitNum, int limitMin) {
        cursor = cursor != limitMin ? --cursor : limitNum;
        slotValue = slotValues[cursor];
    }

    /**
     * Moves the cursor up, wrapping to limitMin, then loads that slot's value into slotValue.
     */
    static final void slotNext(int limitNum, int limitMin) {
        cursor = cursor != limitNum ? ++cursor : limitMin;
        slotValue = slotValues[cursor];
    }

    // counts how many of the steps 3, 5, 7, ... fit into n
    static final int levelFromValue(int n) {
        // After k passes the steps sum to (k + 1)² - 1, so for n of 1 or more the result is the
        // integer square root of n: 8 gives 2 and 9 gives 3. Zero and negative n give 0.
        int count = 0;
        int step = 3;

        n--;
        while (n >= 0) {
            n -= step;
            step += 2;
            count++;
        }
        return count;
    }

    /**
     * Started players stop and rewind when the scene differs or the
     * quest requires it. Scenes 5 and 9 use the fight track, the town track is used for stages
     * 0..2 and 63 and above, and every other stage uses the outside track.
     */
    static final void playMusic(int scene) {

        // Scene 6 leaves whatever is playing untouched.
        if (scene == 6) {
            return;
        }

        try {
            // The players must already exist from initMusic; a missing one throws inside the try,
            // and the exception is only printed.
            if (!soundOn) {
                return;
            }

            for (int i = 0; i < players.length; i++) {
                // A running track stops and rewinds when damageValue differs from scene or a 0/1
                // screen switch happened; damageValue is cleared to 0 at the end of each call that
                // gets that far.
                if (players[i].getState() == Player.STARTED && (GameCanvas.damageValue != scene || needsMusicChange())) {
                    players[i].stop();

                    players[i].setMediaTime(0L);
                }
            }
            int track;
            if ((scene != 5) && (scene != 9)) {
                if ((stageId != 0) && (stageId != 1) && (stageId != 2) && (stageId < 63)) {
                    track = 2;
                } else {
                    track = 0;
                }
            } else {
                track = 1;
            }
            // A loop count of -1 repeats the track without end, and a track already playing is not
            // restarted.
            if (players[track].getState() != Player.STARTED) {
                players[track].setLoopCount(-1);
                players[track].start();
            }
            GameCanvas.damageValue = 0;
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(" start music er:").append(ex).toString());
        }
    }

    /**
     * threadRunning is set before start, so a check right after this call already sees the load as
     * running; mode is narrowed to a byte.
     */
    public final void startLoadThread(int mode) {
        Thread loader = new Thread(this);

        threadRunning = true;

        threadCmd = (byte) mode;
        loader.start();
    }

    /**
     * Stops every started player without rewinding, unlike playMusic's stop path, so a later start
     * continues from the same point.
     */
    static final void stopMusic() {
        for (int i = 0; i < players.length; i++) {
            if (players[i].getState() == Player.STARTED) {
                try {
                    players[i].stop();
                } catch (MediaException ex) {
                    System.out.println(new StringBuffer().append(" stop music er: ").append(ex).toString());
                }
            }
        }
    }

    /**
     * Called by GameCanvas around dialogs, stage and chapter changes and the return from battle. Their callers use no result and show no work for them beyond the call.
     */
    static final void openDialog() {
        loadTransImages();
    }

    static final void closeDialog() {
    }

    static final void loadChapter(int chapter) {
    }

    // After a won fight: the map screen of the stage (3..62 walk as a dungeon), chosen before
    // loadLevelResources(4) reads it; the fight's band transition has overwritten screenState.
    static final void loadStage() {
        if (stageId >= 3 && stageId < 63) {
            GameCanvas.pushScreen(1);
        } else {
            GameCanvas.pushScreen(0);
        }
    }

    static final void clearEnemies() {
    }

    static final void resetPlayer() {
    }

    static final void resetState() {
    }

    static final void resetCounters() {
    }

    static final void resetFlags() {
    }
}
