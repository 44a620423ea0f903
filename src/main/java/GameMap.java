/*
 * Loads one stage and runs it. loadMap finds the stage's slice of a packed resource and reads it
 * with readMap: tracks, track scripts, the animation mask, triggers, layer splits, map id, strings
 * and sprites. prepareMap then resolves the tile map, the animations and the party links. runLoop
 * wraps a frame loop of about 80 ms per frame between enterMap/showFirstFrame and
 * exitMap/unloadMap. Scripts are short arrays read through one shared cursor (currentCode,
 * codePos) by evalCondition, execOp and the funcN handlers, and pushCode/popCode save that cursor
 * around triggers and cutscenes.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class GameMap {
    public static String title;
    /**
     * Evaluated once, when the class is first initialised, so GameMIDlet.instance must already be
     * set by then; true when the display reports more than two alpha levels.
     */
    public static final boolean alphaSupported = Display.getDisplay(GameMIDlet.instance).numAlphaLevels() > 2;
    public TileMap tileMap;
    /**
     * Read as a count byte followed by that many longs in readMap, and handed unchanged to
     * Animation.loadAll both in prepareMap and in loadGraphics.
     */
    public long[] animationMask;
    public Animation[] animations;
    /**
     * Entry i is the last tile layer painted before the sprites whose layer equals i; drawLayers
     * starts each range one past the previous entry, and an empty array selects the single-pass
     * drawing path.
     */
    public byte[] layerEnds;
    public String[] strings;
    /**
     * Number of used slots in sprites; the three sprite arrays are created 10 slots larger than
     * this so spawnSprite can append without reallocating at first.
     */
    public int spriteCount;
    public Sprite[] sprites;
    public int activeCount;
    /**
     * Scratch list rebuilt every frame by collectActiveSprites; activeCount says how many entries
     * are current, and anything past it is left over from earlier frames.
     */
    public Sprite[] activeSprites;
    public int drawCount;
    /**
     * Visible active sprites sorted by ascending y; drawSpritesAtLayer walks the first drawCount
     * entries, so sprites lower on screen are painted later and overlap those above them.
     */
    public Sprite[] drawOrder;
    public int cameraX;
    public int cameraY;
    public int viewWidth;
    public int viewHeight;
    /**
     * Camera clamp range used by moveCamera; the maxima stay at Integer.MAX_VALUE unless
     * prepareMap loads a tile map, so a map with a negative mapId is only clamped at zero.
     */
    public int minCameraX = 0;
    public int maxCameraX = 2147483647;
    public int minCameraY = 0;
    public int maxCameraY = 2147483647;

    public int mapId;
    /**
     * Map size in pixels, derived in prepareMap from tile size times tile count; left at
     * Integer.MAX_VALUE when there is no tile map.
     */
    public int pixelWidth = 2147483647;
    public int pixelHeight = 2147483647;
    /**
     * Frame counter that runLoop increments once per frame; scripts read it as register 0.
     */
    public int tick = 0;
    
    /**
     * Set by func63 when the sixth battle option is on; this class never clears it.
     */
    public static boolean flagSet2 = false;
    /**
     * firstFrame asks runLoop to restamp frameStartTime on its next frame; drawTimer sets it again
     * after each game minute, so the 900 ms interval is measured afresh each time.
     */
    private boolean firstFrame = true;
    private long frameStartTime = 0;

    /**
     * Incremented once per frame while the timer bar is shown; its parity decides whether the bar
     * is drawn red or blue when it flashes.
     */
    int flashCounter = 0;

    /**
     * Height in pixels of the black bars that drawLetterbox paints at the top and bottom; zero
     * hides them.
     */
    private int borderHeight = 0;

    /**
     * Every stage lives in one resource. It starts with a signed byte stage count and then one
     * signed short byte length per stage, and the stage data follows in order. Example: with
     * lengths 100 and 250, stage index 2 skips 350 bytes after the header. Any exception while
     * reading is caught and ignored, and prepareMap still runs on whatever fields were filled. The
     * view size is only stored after readMap succeeds.
     */
    public static GameMap loadMap(int stageIndex, int width, int height) {
        // Chooses which loading tip the loading screen shows, between index 0 and the last tip.
        GameState.loadingTipIndex = TextUtil.random(0, GameState.loadingTips.length - 1);
        GameMap map = new GameMap();

        try {
            String path = "/b" + 1;
            DataInputStream inputStream = new DataInputStream(path.getClass().getResourceAsStream(path));
            byte stageCount = inputStream.readByte();
            int[] stageLengths = new int[stageCount];
            int i = 0;

            // The header must be read in full before skipping, because the skip starts right after
            // it.
            while(i < stageCount) {
                stageLengths[i] = inputStream.readShort();
                ++i;
            }

            if (stageIndex > 0) {
                int skip = 0;

                // Sums the lengths of all stages before stageIndex; stage 0 needs no skip.
                for (i = 0; i < stageIndex; ++i) {
                    skip += stageLengths[i];
                }

                inputStream.skipBytes(skip);
            }

            map.readMap(inputStream);
            // The view size has to be known before prepareMap, which passes it to TileMap and
            // subtracts it from the map size to get the camera maxima.
            map.viewWidth = width;
            map.viewHeight = height;
            inputStream.close();
        } catch (Exception e) {
        }

        map.prepareMap();
        CharacterPanel.drawLoadingScreen(99);
        return map;
    }

    /**
     * Reads the fields in the exact order the resource stores them, and each count's width (byte
     * or short) must match that layout or every later field is misread. The loading screen
     * advances from 32 to 65 as the sections complete. title is static, so it always holds the
     * title of the most recently read map.
     */
    public void readMap(DataInputStream input) throws IOException {
        title = input.readUTF();
        CharacterPanel.drawLoadingScreen(32);
        short trackCount = input.readShort();
        this.tracks = new short[trackCount][][];

        int i;
        int j;
        int k;
        // Layout per track: a byte row count, then for each row a short length and that many
        // shorts. Each row is one sprite's keyframe list, as described above stepTrack.
        for(j = 0; j < trackCount; ++j) {
            byte rowCount = input.readByte();
            this.tracks[j] = new short[rowCount][];

            for(k = 0; k < rowCount; ++k) {
                i = input.readShort();
                this.tracks[j][k] = new short[i];

                for(int m = 0; m < i; ++m) {
                    this.tracks[j][k][m] = input.readShort();
                }
            }
        }

        CharacterPanel.drawLoadingScreen(35);
        this.trackScripts = new short[trackCount][];

        // One script per track, indexed like tracks; runScript starts executing it at position 1.
        for(j = 0; j < trackCount; ++j) {
            k = input.readShort();
            this.trackScripts[j] = new short[k];

            for(i = 0; i < k; ++i) {
                this.trackScripts[j][i] = input.readShort();
            }
        }

        CharacterPanel.drawLoadingScreen(38);
        j = input.readByte();
        this.animationMask = new long[j];

        for(k = 0; k < j; ++k) {
            this.animationMask[k] = input.readLong();
        }

        CharacterPanel.drawLoadingScreen(39);
        // Each trigger is a byte list of event types it reacts to, followed by its script.
        // triggerEvent matches the type against every entry.
        k = input.readShort();
        this.triggers = new byte[k][];
        this.triggerScripts = new short[k][];

        for(i = 0; i < k; ++i) {
            int n = input.readByte();
            this.triggers[i] = new byte[n];

            for(int m = 0; m < n; ++m) {
                this.triggers[i][m] = input.readByte();
            }

            n = input.readShort();
            this.triggerScripts[i] = new short[n];

            for(int m = 0; m < n; ++m) {
                this.triggerScripts[i][m] = input.readShort();
            }
        }

        CharacterPanel.drawLoadingScreen(40);
        i = input.readByte();
        this.layerEnds = new byte[i];

        for(int m = 0; m < i; ++m) {
            this.layerEnds[m] = input.readByte();
        }

        CharacterPanel.drawLoadingScreen(45);
        // A negative map id means the stage has no tile map; prepareMap then skips the tile setup,
        // the camera keeps its unbounded maxima, and drawLayers paints no tiles.
        this.mapId = input.readShort();
        CharacterPanel.drawLoadingScreen(47);
        i = input.readShort();
        this.strings = new String[i];

        for(int m = 0; m < i; ++m) {
            this.strings[m] = input.readUTF();
        }

        CharacterPanel.drawLoadingScreen(50);
        i = input.readShort();
        this.spriteCount = i;
        // Ten spare slots let spawnSprite add sprites before it has to grow the arrays.
        this.sprites = new Sprite[i + 10];
        this.activeSprites = new Sprite[i + 10];
        this.drawOrder = new Sprite[i + 10];

        for(int m = 0; m < i; ++m) {
            this.sprites[m] = new Sprite(this);
            this.sprites[m].readFrom(input);
            // The index is stored so scripts can report a sprite's slot, as func22 and func23 do.
            this.sprites[m].index = (short)m;
        }

        CharacterPanel.drawLoadingScreen(65);
    }

    /**
     * Runs after readMap and before runLoop. Any exception is logged and the rest of the setup is
     * skipped, which can leave sprites without animations or the party unlinked.
     */
    public void prepareMap() {
        try {
            int i;
            boolean useCache;
            if(this.mapId >= 0) {
                CharacterPanel.drawLoadingScreen(70);
                this.tileMap = TileMap.loadFromResource(this.mapId, this.viewWidth, this.viewHeight);
                CharacterPanel.drawLoadingScreen(76);
                // Example: 16-pixel tiles in 40 columns make the map 640 pixels wide; with a
                // 240-pixel view the camera can scroll to 400. A map narrower than the view gets a
                // maximum of 0.
                this.pixelWidth = this.tileMap.tileWidth * this.tileMap.columns;
                this.pixelHeight = this.tileMap.tileHeight * this.tileMap.rows;
                this.maxCameraX = Math.max(0, this.pixelWidth - this.viewWidth);
                this.maxCameraY = Math.max(0, this.pixelHeight - this.viewHeight);

                useCache = true;
                // i becomes the last tile layer drawn under the first sprite layer; with no
                // splits, all layers count.
                if(this.layerEnds.length > 0) {
                    i = this.layerEnds[0];
                } else {
                    i = this.tileMap.layerCount - 1;
                }

                CharacterPanel.drawLoadingScreen(77);
                if(this.tileMap.layers != null) {
                    // the fast path is only used when every layer up to the first split is empty or of type 2/3
                    for(int layer = 0; layer <= i; ++layer) {
                        if(this.tileMap.layers[layer] != null && this.tileMap.layers[layer].type != 2 && this.tileMap.layers[layer].type != 3) {
                            useCache = false;
                            break;
                        }
                    }

                    CharacterPanel.drawLoadingScreen(78);
                    // drawLayers uses the cached painter only for the first tile range, or for the
                    // whole map when there are no splits.
                    this.tileMap.cached = useCache;
                }
            }

            CharacterPanel.drawLoadingScreen(82);
            // The sprites' animId values index this array, so the mask must include every
            // animation a sprite names.
            this.animations = Animation.loadAll(this.animationMask);

            Sprite.instanceCount = 0;
            CharacterPanel.drawLoadingScreen(85);

            for(i = 0; i < this.spriteCount; ++i) {
                // setAction with true restarts each sprite's action from its beginning once its
                // animation is attached.
                this.sprites[i].animation = this.animations[this.sprites[i].animId];
                this.sprites[i].init();
                this.sprites[i].setAction(this.sprites[i].action, true);
            }

            CharacterPanel.drawLoadingScreen(87);
            // Links the party members' sprites, choosing the player sprite and the camera focus.
            this.refreshParty();
            CharacterPanel.drawLoadingScreen(90);
        } catch (Exception e) {
            GameState.logError("loadDepend ", e);
        }

    }

    /**
     * Rebuilds the animation array from the mask, replacing whatever prepareMap built, and
     * reattaches every sprite before the images are loaded. enterMap calls it, so each runLoop
     * reloads graphics. If loadAll throws, the previous array remains in place.
     */
    public void loadGraphics() {
        if(this.tileMap != null) {
            this.tileMap.initBuffer();
        }

        try {
            this.animations = Animation.loadAll(this.animationMask);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int i;
        for(i = 0; i < this.spriteCount; ++i) {
            this.sprites[i].animation = this.animations[this.sprites[i].animId];
        }

        for(i = 0; i < this.animations.length; ++i) {
            if(this.animations[i] != null) {
                this.animations[i].loadImage();
            }
        }

    }

    /**
     * The counterpart of loadGraphics: afterwards the tile buffer is released and sprites have no
     * animation, so loadGraphics must run before the map is drawn again.
     */
    public void releaseGraphics() {
        if(this.tileMap != null) {
            this.tileMap.releaseBuffer();
        }

        for(int i = 0; i < this.animations.length; ++i) {
            if(this.animations[i] != null) {
                this.animations[i].release();
                this.animations[i] = null;
            }
        }

        this.animations = null;

        for(int i = 0; i < this.spriteCount; ++i) {
            this.sprites[i].animation.release();
            this.sprites[i].animation = null;
        }

    }

    /**
     * Tears down the whole map, releasing sprites, animations and the tile map and dropping the
     * script and track data. The loading screen shows progress from 0 to 14 meanwhile. The object
     * cannot be drawn or run afterwards; a new map comes from loadMap.
     */
    public void unloadMap() {
        int i;
        if(this.tileMap != null) {
            this.tileMap.dispose();
            this.tileMap = null;
        }

        this.animationMask = null;
        this.layerEnds = null;
        CharacterPanel.drawLoadingScreen(0);
        if(this.strings != null) {
            for(i = 0; i < this.strings.length; ++i) {
                this.strings[i] = null;
            }

            this.strings = null;
        }

        if(this.animations != null) {
            for(i = 0; i < this.animations.length; ++i) {
                if(this.animations[i] != null) {
                    this.animations[i].release();
                }

                this.animations[i] = null;
            }

            this.animations = null;
        }

        CharacterPanel.drawLoadingScreen(2);
        // The same sprite objects can appear in sprites, activeSprites and drawOrder, so each
        // array is released and cleared in turn.
        if(this.sprites != null) {
            for(i = 0; i < this.sprites.length; ++i) {
                if(this.sprites[i] != null) {
                    this.sprites[i].release();
                }

                this.sprites[i] = null;
            }

            this.sprites = null;
        }

        if(this.activeSprites != null) {
            for(i = 0; i < this.activeSprites.length; ++i) {
                if(this.activeSprites[i] != null) {
                    this.activeSprites[i].release();
                }

                this.activeSprites[i] = null;
            }

            this.activeSprites = null;
        }

        if(this.drawOrder != null) {
            for(i = 0; i < this.drawOrder.length; ++i) {
                if(this.drawOrder[i] != null) {
                    this.drawOrder[i].release();
                }

                this.drawOrder[i] = null;
            }

            this.drawOrder = null;
        }

        CharacterPanel.drawLoadingScreen(6);
        int j;
        if(this.tracks != null) {
            for(i = 0; i < this.tracks.length; ++i) {
                if(this.tracks[i] != null) {
                    for(j = 0; j < this.tracks[i].length; ++j) {
                        this.tracks[i][j] = null;
                    }

                    this.tracks[i] = null;
                }
            }

            this.tracks = null;
        }

        if(this.currentTrack != null) {
            for(i = 0; i < this.currentTrack.length; ++i) {
                this.currentTrack[i] = null;
            }

            this.currentTrack = null;
        }

        if(this.trackScripts != null) {
            for(i = 0; i < this.trackScripts.length; ++i) {
                this.trackScripts[i] = null;
            }
        }

        CharacterPanel.drawLoadingScreen(10);
        if(this.triggers != null) {
            for(i = 0; i < this.triggers.length; ++i) {
                this.triggers[i] = null;
            }

            this.triggers = null;
        }

        if(this.triggerScripts != null) {
            for(i = 0; i < this.triggerScripts.length; ++i) {
                this.triggerScripts[i] = null;
            }

            this.triggerScripts = null;
        }

        this.currentCode = null;
        if(this.codeStack != null) {
            for(i = 0; i < this.codeStack.length; ++i) {
                this.codeStack[i] = null;
            }

            this.codeStack = null;
        }

        // Clearing the cursor and both stacks means no script can resume on this map.
        this.posStack = null;
        CharacterPanel.drawLoadingScreen(14);
        this.playerSprite = null;

        for(i = 0; i < this.partySprites.length; ++i) {
            this.partySprites[i] = null;
        }

        this.partySprites = null;
    }

    /**
     * 主要游戏循环，调用以上的函数
     */
    public void runLoop() {
        // INITIALISATIONS
        enterMap();
        // Setup order matters: enterMap loads graphics and fires trigger 0, then showFirstFrame
        // paints once, starts music and fires trigger 1, all before the first tick.
        showFirstFrame();

        Screen screen = GameState.screen;
        Graphics graphics = screen.getGraphics();
        // Restarts the title banner so it slides in from offset 0 each time a map is entered.
        titleVisible = true;
        titleScroll = 0;

        // GAME LOOP
        while (running) {
            // Each frame is given an 80 ms budget, about 12.5 frames a second. A frame that runs
            // longer starts the next one at once instead of catching up.
            long nextFrameTime = System.currentTimeMillis() + 80; // 80ms per frame
            // Restamps the clock reference used by drawTimer; this happens on the first frame and
            // again after each game minute.
            if(firstFrame){
                frameStartTime = System.currentTimeMillis();
                firstFrame = false;
            }

            Screen.beginFrame();

            // GAME UPDATE
            updateFrame(graphics);

            // DRAW NEXT FRAME
            drawFrame(graphics);
            // The title banner is drawn after the scene, so it covers the map and sprites.
            this.drawTitle(graphics);

            Screen.endFrame();

            // The timer is drawn after endFrame, and it also advances the game clock, so the clock
            // only moves while this loop runs.
            drawTimer(graphics);

            // HALT OR YIELD THREAD UNTIL END OF FRAME TIME
            CharacterPanel.updateOverlays();
            screen.flush();
            // Busy-yields instead of sleeping, so other threads can run until the frame deadline
            // passes.
            while (nextFrameTime > System.currentTimeMillis()) {
                Thread.yield();
            }
            tick ++;

        }
        // CLEANUP AND EXIT
        exitMap();
        unloadMap();
    }

    /**
     * 绘制放火计时条，并推进游戏时钟
     * 
     * @param graphics
     */
    private void drawTimer(Graphics graphics) {
        // The bar has a fixed 60-pixel track whose fill height is 60 minus twice vars[14].
        // Example: vars[14] at 10 leaves 40 pixels, and at 30 the fill is empty. Once vars[14]
        // exceeds 20, the fill alternates red and blue each frame.
        if (CharacterPanel.timerActive) {
            graphics.setColor(0x2bb1d3);
            graphics.drawString("计时", 10, 90, 0);
            graphics.setColor(0x000000);
            graphics.drawRect(19, 109, 12, 60);
            flashCounter++;
            boolean isTimerLow = GameState.vars[14] * 2 > 40;
            boolean shouldFlash = flashCounter % 2 == 0;
            if (isTimerLow & shouldFlash) {
                graphics.setColor(0xff0d0b);
            } else {
                graphics.setColor(0x2bb1d3);
            }
            graphics.fillRect(20, 110, 10, 60 - GameState.vars[14] * 2);
        }
        
        if (CharacterPanel.running) {
            long now = System.currentTimeMillis();
            // Integer division means a game minute passes once 900 ms have elapsed since
            // frameStartTime; the restamp at the end keeps the following minutes at the same pace.
            if ((now - frameStartTime) / 300 >= 3) {

                GameState.minute ++;
                // While the timer runs, each game minute adds one to fireTimer and mirrors it into
                // vars[14] for the bar; vars[7] equal to 6 stops the timer instead.
                if(CharacterPanel.timerActive){
                    if(GameState.vars[7] == 6){
                        CharacterPanel.timerActive = false;
                    }else{
                        GameState.fireTimer ++;
                        GameState.vars[14] = GameState.fireTimer;
                    }
                }
                // Example: 23:59 plus one minute becomes minute 0 and hour 24, which the modulo
                // turns into 0.
                if(GameState.minute >= 60){
                    GameState.minute = 0;
                    GameState.hour ++;
                    GameState.hour %= 24;
                }
                // At 30 game minutes the timer ends: the bar stops, a message box shows, the party
                // is warped to map 12 at (93, 310), and the count restarts from 0.
                if(GameState.fireTimer == 30){
                    flashCounter = 0;
                    CharacterPanel.timerActive = false;
                    CharacterPanel.drawMessageBox(GameState.graphics, "放火失败", 10, 1);
                    GameState.warp(12, 93, 310, 0);
                    GameState.fireTimer = 0;
                }
                firstFrame = true;
            }
            
        }
    }

    // GRAPHICS
    public void drawFrame(Graphics graphics) {
        // The order matters. The camera moves first so sprites are painted at this frame's offset,
        // the sprite list is rebuilt before layers need it, effects cover the layers, and the
        // letterbox is painted last so it sits above everything.
        this.updateCamera();
        this.collectActiveSprites();
        this.drawLayers(graphics);
        this.drawEffects(graphics);
        this.drawLetterbox(graphics);
    }

    /**
     * Without splits, tiles are cleared and painted in one pass and only layer-0 sprites appear.
     * With splits, tile ranges and sprite layers alternate. Example: splits {1, 3} over 5 tile
     * layers paint tiles 0-1, sprites of layer 0, tiles 2-3, sprites of layer 1, then tile 4 above
     * them all.
     */
    public void drawLayers(Graphics graphics) {
        int prevEnd = 0;

        if (this.layerEnds.length == 0) {
            if (this.tileMap != null) {
                graphics.setColor(this.tileMap.backgroundColor);
                graphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
                if (tileMap.cached) {
                    this.tileMap.paintCached(graphics, 0, this.tileMap.layerCount - 1);
                } else {
                    this.tileMap.paintRange(graphics, 0, this.tileMap.layerCount - 1);
                }
            }

            this.drawSpritesAtLayer(graphics, 0);
        } else {
            int i;
            for (i = 0; i < this.layerEnds.length; ++i) {
                byte layerEnd = this.layerEnds[i];

                // A split not greater than the previous one paints no tiles, but its sprite layer
                // is still drawn.
                if (this.tileMap != null && layerEnd >= prevEnd) {
                    if (i == 0) {
                        graphics.setColor(this.tileMap.backgroundColor);
                        graphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
                    }

                    // Effect bit 8 or GameState.tilesHidden suppresses tile painting; the
                    // background colour is still filled.
                    if ((this.effectFlags & 8) == 0 && !GameState.tilesHidden) {
                        if (tileMap.cached && i == 0) {
                            tileMap.paintCached(graphics, prevEnd, layerEnd);
                        } else {
                            tileMap.paintRange(graphics, prevEnd, layerEnd);
                        }
                    }
                }
                this.drawSpritesAtLayer(graphics, i);
                prevEnd = layerEnd + 1;
            }

            // Paints the tile layers after the last split so they cover every sprite layer.
            if (this.tileMap != null && (this.effectFlags & 8) == 0 && !GameState.tilesHidden) {
                this.tileMap.paintRange(graphics, prevEnd, this.tileMap.layerCount - 1);
            }

            // Calls drawEllipsis once for each active sprite that is marked. These overlays only
            // run on the split path.
            for (i = this.spriteCount - 1; i >= 0; --i) {
                if (this.sprites[i].active && this.sprites[i].marked) {
                    CharacterPanel.drawEllipsis();
                }
            }

            if (GameState.spotlightOn) {
                CharacterPanel.drawSpotlight();
            }

            if (GameState.letterboxOn) {
                CharacterPanel.drawLetterbox();
            }

            if (GameState.cornerFlashOn) {
                CharacterPanel.drawCornerFlash();
            }
        }
    }

    /**
     * drawOrder is already sorted by y, so filtering by layer keeps the lower-on-screen sprites
     * painted last within each layer. A sprite whose layer number has no matching pass is never
     * drawn.
     */
    public void drawSpritesAtLayer(Graphics graphics, int layer) {
        for (int i = 0; i < this.drawCount; ++i) {
            Sprite sprite = this.drawOrder[i];

            if (sprite != null && sprite.layer == layer) {
                sprite.paint(graphics, this.cameraX, this.cameraY);
            }
        }
    }

    public void drawLetterbox(Graphics graphics) {
        // Draws two equal bars, one at the top edge and one ending at the bottom edge of the view.
        if (this.borderHeight > 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.viewWidth, this.borderHeight);
            graphics.fillRect(0, this.viewHeight - this.borderHeight, this.viewWidth, this.borderHeight);
        }
    }

    /**
     * A one-shot request: drawTitle paints strings[pendingStringIndex] in an 80x34 box centred at
     * the top for a single frame, resets the index to -1, and cancels the scrolling title.
     */
    public static int pendingStringIndex = -1;

    public int titleScroll = 0;
    public boolean titleVisible = false;

    public  void drawTitle(Graphics graphics) {
        // This check runs before the title, so a pending string suppresses the banner for the rest
        // of its run.
        if (pendingStringIndex >= 0) {
            CharacterPanel.drawIconText(graphics, null, this.strings[pendingStringIndex], (Screen.width - 80) / 2, 0, 80, 34, false);
            pendingStringIndex = -1;
            this.titleVisible = false;
        }
        
        // The banner runs for 51 frames. For titleScroll 0 to 16 it slides down from y -34 to -2,
        // from 17 to 33 it rests at 0, and from 34 to 50 it slides back up from -2 to -34 before
        // being hidden.
        if (this.titleVisible) {
            if (this.titleScroll < 17) {
                CharacterPanel.drawIconText(graphics, null, title, 0, this.titleScroll * 2 - 34, Screen.width, 34, false);
            } else if (this.titleScroll > 33) {
                CharacterPanel.drawIconText(graphics, null, title, 0, (50 - this.titleScroll) * 2 - 34, Screen.width, 34, false);
            } else {
                CharacterPanel.drawIconText(graphics, null, title, 0, 0, Screen.width, 34, false);
            }

            ++this.titleScroll;
            if (this.titleScroll > 50) {
                this.titleVisible = false;
                this.titleScroll = 0;
            }
        }

    }

    public boolean paused = false;
    private boolean effectsEnabled = false;
    /**
     * Bits read by drawEffects: 1 fills the view black, 2 draws the diagonal streaks, 4 the
     * drifting dots, 16 the vertical streaks; bit 8 is read by drawLayers to hide tiles. func3435
     * sets and clears them.
     */
    public int effectFlags = 0;

    public void drawEffects(Graphics graphics) {
        // effectsEnabled stays true while any flag is set through func3435, but transitionOut and
        // transitionIn change bit 1 without touching it.
        if (this.effectsEnabled) {
            if ((this.effectFlags & 1) != 0) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
            }

            if ((this.effectFlags & 2) != 0) {
                this.drawSmoke(graphics);
            }

            if ((this.effectFlags & 4) != 0) {
                this.drawSnow(graphics);
            }

            if ((this.effectFlags & 16) != 0) {
                this.drawRain(graphics);
            }

        }
    }

    /**
     * Shared 120-slot particle pool. drawRain uses the first 40 slots, drawSnow all 120, and
     * drawSmoke particleBatch times 2 (40 by default). drawRain and drawSmoke share the
     * particlesReady seed flag, so whichever runs first seeds slots the other reuses. Being
     * static, these survive across maps.
     */
    public static int[] particleX = new int[120];
    public static int[] particleY = new int[120];
    public static int[] particleLife = new int[120];
    public static int[] particleDir = new int[120];
    public static byte[] particleType = new byte[120];
    private static int pageSize;
    private static int hoverIndex;
    private static boolean snowReady = false;
    private static boolean particlesReady = false;
    static boolean effectsAnimate = true;
    static int currentLevel = 1;
    static int selectedIndex = 0;
    static int particleBatch = 20;

    /**
     * The first call only seeds the 40 streaks and draws nothing. random.nextInt() % 100 lies in
     * -99..99, so a seed can sit up to a view height above the camera. Each animated frame then
     * moves a streak 30 pixels (type 0) or 40 pixels toward smaller y and wraps it into the view.
     * Example: view height 200, cameraY 0, y -20 wraps to 180.
     */
    private void drawRain(Graphics graphics) {
        Random random = new Random();
        if (!particlesReady) {
            for (int i = 0; i < 40; ++i) {
                // Streaks are spaced 10 world pixels apart from x 0, so they cover 0 to 390 and do
                // not follow the camera horizontally.
                particleX[i] = i * 10;
                particleY[i] = random.nextInt() % 100 * this.viewHeight / 100 + this.cameraY;
                particleType[i] = (byte) (random.nextInt() % 6);
            }

            particlesReady = true;
        } else {
            graphics.setColor(16777215);

            for (int i = 0; i < 40; ++i) {
                if (effectsAnimate) {
                    if (particleType[i] == 0) {
                        particleY[i] -= 30;
                    } else {
                        particleY[i] -= 40;
                    }

                    particleY[i] = (particleY[i] - this.cameraY + this.viewHeight) % this.viewHeight + this.cameraY;
                }

                if (particleType[i] == 0) {
                    graphics.drawLine((particleX[i] - this.cameraX), (particleY[i] - this.cameraY), (particleX[i] - this.cameraX), (particleY[i] - this.cameraY + 16));
                } else {
                    graphics.drawLine((particleX[i] - this.cameraX), (particleY[i] - this.cameraY), (particleX[i] - this.cameraX), (particleY[i] - this.cameraY + 16));
                }
            }

        }
    }

    /**
     * Seeds 120 dots across the current view on the first call. After that each animated frame
     * shifts every dot by its direction (-1, 0 or 1) in x and one pixel down, wrapping both axes
     * into the view. Dots of type 0 draw as a 2x2 outline; the others draw as a single pixel.
     */
    private void drawSnow(Graphics graphics) {
        Random random = new Random();
        int i;
        if (!snowReady) {
            for (i = 0; i < 120; ++i) {
                particleX[i] = random.nextInt() % 100 * this.viewWidth / 100 + this.cameraX;
                particleY[i] = random.nextInt() % 100 * this.viewHeight / 100 + this.cameraY;
                particleDir[i] = random.nextInt() % 2;
                particleType[i] = (byte) (random.nextInt() % 2);
            }

            snowReady = true;
        } else {
            graphics.setColor(255,255,255);

            if (effectsAnimate) {
                // A countdown shared with drawSmoke: when it reaches 1 it restarts at 20 plus a
                // value in -7..7, and pageSize is redrawn until it is nonzero.
                if (hoverIndex > 1) {
                    --hoverIndex;
                } else {
                    hoverIndex = 20 + random.nextInt() % 8;
                    pageSize = random.nextInt() % 2;

                    while (pageSize == 0) {
                        pageSize = random.nextInt() % 2;
                    }
                }
            }

            for (i = 0; i < 120; ++i) {
                if (effectsAnimate) {
                    particleX[i] += particleDir[i];
                    particleY[i] += 1;
                    particleX[i] = (particleX[i] - this.cameraX + this.viewWidth) % this.viewWidth + this.cameraX;
                    particleY[i] = (particleY[i] - this.cameraY + this.viewHeight) % this.viewHeight + this.cameraY;
                }

                if (particleType[i] != 0) {
                    graphics.drawLine(particleX[i] - this.cameraX, particleY[i] - this.cameraY, particleX[i] - this.cameraX, particleY[i] - this.cameraY);
                } else {
                    graphics.drawRect(particleX[i] - this.cameraX, particleY[i] - this.cameraY, 1, 1);
                }
            }

        }
    }

    /**
     * Seeds particleBatch times 2 streaks 8 pixels apart on the first call. Type 0 streaks then
     * move 3 left and 5 down per frame and draw as a 1-pixel diagonal; the others move 5 left and
     * 7 down and draw as a long slanted line. Both axes wrap into the view.
     */
    private void drawSmoke(Graphics graphics) {
        Random random = new Random();
        int i;
        if (!particlesReady) {
            for (i = 0; i < particleBatch << 1; ++i) {
                particleX[i] = i * 8;
                particleY[i] = random.nextInt() % 100 * this.viewHeight / 100 + this.cameraY;
                particleLife[i] = 10 + random.nextInt() % 6;
                particleDir[i] = Math.abs(3 + random.nextInt() % 5);
                particleType[i] = (byte) (random.nextInt() % 6);
            }

            particlesReady = true;
        } else {
            graphics.setColor(15132390);

            // Unlike drawSnow, this never counts hoverIndex down; it only reseeds it when it is
            // already 1 or less.
            if (effectsAnimate && hoverIndex <= 1) {
                hoverIndex = 20 + random.nextInt() % 80;
                pageSize = Math.abs(random.nextInt() % 5);
            }

            for (i = 0; i < particleBatch << 1; ++i) {
                if (effectsAnimate) {
                    if (particleType[i] == 0) {
                        particleY[i] += 5;
                        particleX[i] -= 3;
                    } else {
                        particleY[i] += 7;
                        particleX[i] -= 5;
                    }

                    particleY[i] = (particleY[i] - this.cameraY + this.viewHeight) % this.viewHeight + this.cameraY;
                    particleX[i] = (particleX[i] - this.cameraX + this.viewWidth) % this.viewWidth + this.cameraX;
                    // roll lies in -9..9, so particleDir rises only on a 9 and falls on any value
                    // below 2; it is then clamped so it ends between 0 and 5.
                    int roll = random.nextInt() % 10;
                    if (roll > 8) {
                        particleDir[i]++;
                    }

                    if (roll < 2) {
                        particleDir[i]--;
                    }

                    if (particleDir[i] < 0) {
                        particleDir[i] = 0;
                    }
                    if (particleDir[i] > 5) {
                        particleDir[i] = 4;
                    }
                }

                if (particleType[i] == 0) {
                    graphics.drawLine(particleX[i] - this.cameraX, particleY[i] - this.cameraY, particleX[i] - this.cameraX - 1, particleY[i] - this.cameraY + 1);
                } else {
                    graphics.drawLine(particleX[i] - this.cameraX, particleY[i] - this.cameraY, particleX[i] - this.cameraX - 7, particleY[i] - this.cameraY + 13);
                }
            }

        }
    }

    /**
     * targetCamera is where the camera is heading, cameraSpeed the pixels it may move per frame
     * while easing, cameraSnap a one-shot request to jump, and cameraLocked selects easing over
     * jumping.
     */
    public int targetCameraX;
    public int targetCameraY;
    public int cameraSpeed = 8;
    public boolean cameraSnap = true;
    public boolean cameraLocked = false;

    /**
     * The target centres the focus sprite. Example: view 240 wide and focus at x 500 give target
     * 380; from 370, speed 8 reaches 378, then 380, because overshoot is clamped. The target
     * itself is not clamped; moveCamera clamps the result.
     */
    public void updateCamera() {
        if (this.focusSprite != null) {
            this.targetCameraX = this.focusSprite.x - (this.viewWidth >> 1);
            this.targetCameraY = this.focusSprite.y - (this.viewHeight >> 1);
        }
        if (this.cameraX < this.targetCameraX) {
            this.cameraX += this.cameraSpeed;
            if (this.cameraX > this.targetCameraX) {
                this.cameraX = this.targetCameraX;
            }
        }
        if (this.cameraX > this.targetCameraX) {
            this.cameraX -= this.cameraSpeed;
            if (this.cameraX < this.targetCameraX) {
                this.cameraX = this.targetCameraX;
            }
        }
        if (this.cameraY < this.targetCameraY) {
            this.cameraY += this.cameraSpeed;
            if (this.cameraY > this.targetCameraY) {
                this.cameraY = this.targetCameraY;
            }
        }
        if (this.cameraY > this.targetCameraY) {
            this.cameraY -= this.cameraSpeed;
            if (this.cameraY < this.targetCameraY) {
                this.cameraY = this.targetCameraY;
            }
        }
        // Easing only survives when cameraLocked is true and no snap is pending; in every other
        // case the camera jumps straight to the target. The snap request is consumed either way.
        if (this.cameraSnap || !this.cameraLocked) {
            this.cameraX = this.targetCameraX;
            this.cameraY = this.targetCameraY;
            this.cameraSnap = false;
        }
        this.moveCamera(this.cameraX, this.cameraY);
    }

    /**
     * Per-tick simulation. Input handling can open blocking menus, and updateUI fires trigger 3
     * every frame. Sprites are then updated from the highest index down, each moving, thinking and
     * advancing its frame in that order.
     */
    public void updateFrame(Graphics graphics) {
        if (this.tileMap != null) {
            this.tileMap.update();
        }
        this.handleInput();
        this.updateUI();
        for (int i = this.spriteCount - 1; i >= 0; i--) {
            Sprite sprite = this.sprites[i];
            if (sprite.active) {
                sprite.move();
                sprite.think();
                sprite.nextFrame();
            }
        }
    }

    /**
     * Used by the scripted wait loops: only tile animation and sprite frames advance, so sprites
     * neither move nor think while a wait runs.
     */
    public void animateSprites() {
        if (this.tileMap != null) {
            this.tileMap.update();
        }
        for (int i = this.spriteCount - 1; i >= 0; i--) {
            Sprite sprite = this.sprites[i];
            if (sprite.active) {
                sprite.nextFrame();
            }
        }
    }

    /**
     * The first pass keeps sprites that are both present and active. The second inserts the
     * visible ones into drawOrder by y. A new sprite goes before existing ones with equal y.
     * Example: y values [10, 30] plus a new 30 become [10, new 30, old 30].
     */
    public void collectActiveSprites() {
        this.activeCount = 0;
        int i = 0;

        for(i = 0; i < this.spriteCount; ++i) {
            Sprite sprite = this.sprites[i];
            if(sprite != null && sprite.present && sprite.active) {
                this.activeSprites[this.activeCount++] = sprite;
            }
        }

        this.drawCount = 0;

        // insertion sort by y so that lower sprites are drawn last
        for(i = 0; i < this.activeCount; ++i) {
            Sprite sprite = this.activeSprites[i];
            if(sprite.present && sprite.visible) {
                int pos;
                for(pos = 0; pos < this.drawCount && this.drawOrder[pos].y < sprite.y; ++pos) {
                }

                for(int j = this.drawCount; j > pos; --j) {
                    this.drawOrder[j] = this.drawOrder[j - 1];
                }

                this.drawOrder[pos] = sprite;
                ++this.drawCount;
            }
        }

    }

    public Sprite focusSprite;
    public Sprite previousFocus;

    /**
     * Keeping the old focus lets runScript restore it when a cutscene ends.
     */
    public void setFocus(Sprite sprite) {
        this.previousFocus = this.focusSprite;
        this.focusSprite = sprite;
    }

    /**
     * Clamps to the camera range and pushes the result to the tile map, which needs the position
     * to paint the right tiles.
     */
    public void moveCamera(int x, int y) {
        this.cameraX = TextUtil.clamp(x, this.minCameraX, this.maxCameraX);
        this.cameraY = TextUtil.clamp(y, this.minCameraY, this.maxCameraY);
        if (this.tileMap != null) {
            this.tileMap.setViewPosition(this.cameraX, this.cameraY);
        }
    }

    /**
     * Scans from the highest index down, so the newest matching sprite wins. With inactiveOnly,
     * active sprites are skipped. Returns null when nothing matches.
     */
    public Sprite findSprite(int animId, boolean inactiveOnly) {
        Sprite found = null;
        for (int i = this.spriteCount - 1; i >= 0; i--) {
            if (this.sprites[i] != null && this.sprites[i].animId == animId) {
                if (!inactiveOnly || !this.sprites[i].active) {
                    found = this.sprites[i];
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Turns a sprite on at a position, restarting the action and keeping the old coordinates in
     * prevX/prevY. A null sprite is ignored. When the sprite is the player, the action picks the
     * movement mode: below 8 means mode 0 and layer 1, while 8 and above means mode 2 and layer 2.
     * The party is relinked after each change.
     */
    public void activateSprite(Sprite sprite, int action, int x, int y) {
        if (sprite == null) {
            return;
        }

        sprite.active = true;
        sprite.visible = true;
        sprite.present = true;
        sprite.setAction(action, true);

        sprite.prevX = sprite.x;
        sprite.prevY = sprite.y;
        sprite.x = x;
        sprite.y = y;

        this.refreshParty();
        if (sprite.stand()) {
            sprite.layer = 1;
        }
        if (sprite == this.playerSprite) {
            if (action < 8) {
                Sprite.moveMode = 0;
                sprite.layer = 1;
                this.refreshParty();
            } else {
                Sprite.moveMode = 2;
                sprite.layer = 2;
                this.refreshParty();
            }
        }
    }

    /**
     * Recycles an inactive sprite with the same animation id, which may be the template itself, or
     * else appends a copy. When the array is full it grows by 10. Example: 30 sprites read leave
     * capacity 40, so the 11th append grows it to 50. The scratch arrays are only reallocated
     * because collectActiveSprites refills them every frame.
     */
    public Sprite spawnSprite(Sprite sprite, int action, int x, int y) {
        Sprite spawned = this.findSprite(sprite.animId, true);

        if(spawned == null) {
            spawned = sprite.copy();
            if(this.sprites.length == this.spriteCount) {
                Sprite[] oldSprites = this.sprites;
                this.sprites = new Sprite[this.spriteCount + 10];
                System.arraycopy(oldSprites, 0, this.sprites, 0, oldSprites.length);
                this.activeSprites = new Sprite[this.sprites.length];
                this.drawOrder = new Sprite[this.sprites.length];
            }

            spawned.index = (short)this.spriteCount;
            this.sprites[this.spriteCount] = spawned;
            ++this.spriteCount;
        }

        this.activateSprite(spawned, action, x, y);
        return spawned;
    }

    /**
     * Plays track trackNum as a blocking cutscene: each 80 ms step moves the track's sprites by
     * keyframes and redraws, with no input and no sprite thinking. The current script cursor is
     * pushed so the track script's events can run, and it is popped at the end. displayMode 1
     * animates the letterbox, 2 shows it at once, and other values use none.
     */
    public void runScript(int trackNum, int displayMode) {
        Screen screen = GameState.screen;
        Graphics graphics = screen.getGraphics();

        Sprite.moveMode = 0;

        int i;
        for(i = 0; i < this.spriteCount; ++i) {
            // Sprites with flag 2048 are hidden for the length of the cutscene and shown again
            // afterwards.
            if((this.sprites[i].flags & 2048) != 0) {
                this.sprites[i].visible = false;
            }
        }

        if(this.playerSprite != null) {
            this.playerSprite.stand();
            // Folds the player's action into 0..7 so it takes the form activateSprite uses for
            // movement mode 0.
            this.playerSprite.action %= 8;
            this.playerSprite.layer = 1;
        }

        this.currentTrack = this.tracks[trackNum];
        this.trackStep = 0;
        this.trackFinished = false;
        // followTrack also moves the focus to the first row's sprite, which makes that sprite's
        // previous focus the one restored at the end.
        this.followTrack(this.currentTrack);
        this.pushCode();
        this.currentCode = this.trackScripts[trackNum];
        // Position 0 of a track script is passed over; events start reading at 1.
        this.codePos = 1;
        if(displayMode == 1) {
            this.openLetterbox(graphics, displayMode);
        } else if(displayMode == 2) {
            this.openLetterbox(graphics, displayMode);
        }

        while(!this.trackFinished) {
            long nextFrameTime = System.currentTimeMillis() + 80L;
            this.moveAlongTracks(this.currentTrack, this.trackStep++);
            this.drawFrame(graphics);
            screen.flush();

            while(nextFrameTime > System.currentTimeMillis()) {
                Thread.yield();
            }
        }

        // With exitCode 1 the method returns here, before the letterbox closes, the hidden sprites
        // are shown again and the code stack is popped.
        if(GameState.exitCode == 1) {
            return;
        }

        if(displayMode == 1) {
            this.closeLetterbox(graphics, displayMode);
        } else if(displayMode == 2) {
            this.closeLetterbox(graphics, displayMode);
        }

        for(i = 0; i < this.spriteCount; ++i) {
            if((this.sprites[i].flags & 2048) != 0) {
                this.sprites[i].visible = true;
            }
        }

        this.popCode();
        this.refreshParty();
        // previousFocus holds the pre-cutscene focus only if no event inside the cutscene called
        // setFocus; func5 and func6 would replace it.
        this.setFocus(this.previousFocus);
        Screen.endFrame();
    }

    /**
     * Prepares the rows for a run. It clears bit 15 of each row's sprite index so stepTrack
     * processes the row, and overwrites the first keyframe's x and y with the sprite's current
     * position so motion starts where the sprite stands. The rows are changed in place, so the
     * stored tracks keep these values for later runs.
     */
    public void followTrack(short[][] track) {
        for(int i = 0; i < track.length; ++i) {
            track[i][0] = (short)(track[i][0] & -32769);
            Sprite sprite = this.sprites[track[i][0]];
            if(i == 0) {
                this.setFocus(sprite);
            }

            track[i][2] = (short)sprite.x;
            track[i][3] = (short)sprite.y;
            if((sprite.flags & 32) != 0) {
                sprite.layer = 1;
                sprite.stand();
            }
        }
    }

    /**
     * Mode 2 sets the bars at once. Otherwise they grow 2 pixels per frame with a 60 ms sleep up
     * to a sixth of the view. Example: a view 240 high gives 40 pixels in 20 frames.
     */
    public void openLetterbox(Graphics graphics, int mode) {
        if(mode == 2) {
            this.borderHeight = this.viewHeight / 6;
            this.drawFrame(graphics);
            GameState.screen.flush();
        } else {
            for(this.borderHeight = 0; this.borderHeight < this.viewHeight / 6; GameState.sleep(60L)) {
                this.borderHeight += 2;
                if(this.borderHeight > this.viewHeight / 6) {
                    this.borderHeight = this.viewHeight / 6;
                }

                this.drawFrame(graphics);
                GameState.screen.flush();
            }
        }

    }

    /**
     * The reverse of openLetterbox: mode 2 removes the bars at once, and other modes shrink them 2
     * pixels per 60 ms frame.
     */
    public void closeLetterbox(Graphics graphics, int mode) {
        if(mode == 2) {
            this.borderHeight = 0;
            this.drawFrame(graphics);
            GameState.screen.flush();
        } else {
            while(this.borderHeight > 0) {
                this.borderHeight -= 2;
                if(this.borderHeight < 0) {
                    this.borderHeight = 0;
                }

                this.drawFrame(graphics);
                GameState.screen.flush();
                GameState.sleep(60L);
            }
        }

    }

    /**
     * Only the first row is the lead, and only it can end the cutscene or request a tile redraw.
     */
    public void moveAlongTracks(short[][] spriteTracks, int step) {
        if(this.tileMap != null) {
            this.tileMap.update();
        }
        boolean isLead;
        for(int i = 0; i < spriteTracks.length; ++i) {
            if(i == 0) {
                isLead = true;
            } else {
                isLead = false;
            }
            this.stepTrack(spriteTracks[i], step, isLead);
        }
    }

    /**
     * A track holds the sprite index followed by keyframes of five values:
     * step, x, y, action and flags, and an event marker.
     */
    public void stepTrack(short[] track, int step, boolean lead) {
        // Rows with bit 15 of their sprite index set are skipped entirely.
        if((track[0] & 32768) == 0) {
            Sprite sprite = this.sprites[track[0]];
            int prevIndex = -1;
            int nextIndex = -1;

            // prevIndex ends at the last keyframe whose step is not after the current step, and
            // nextIndex at the first keyframe still ahead, or -1 once the last one has passed. The
            // first keyframe's step must not be later than the current step.
            for(int i = 1; i < track.length; i += 5) {
                if(step < track[i + 0]) {
                    nextIndex = i;
                    break;
                }

                prevIndex = i;
            }

            // The action word of the current keyframe: bit 14 deactivates the sprite, bit 15 hides
            // it (otherwise it is made visible and present), bits 13 and 12 set the flips, and the
            // low 8 bits are the action.
            short flags = track[prevIndex + 3];
            if ((flags & 16384) != 0) {
                sprite.active = false;
            }
            if((flags & 32768) != 0) {
                sprite.visible = false;
            } else {
                sprite.visible = true;
                sprite.present = true;
            }
            if ((flags & 8192) != 0) {
                sprite.flipX = true;
            } else {
                sprite.flipX = false;
            }
            if ((flags & 4096) != 0) {
                sprite.flipY = true;
            } else {
                sprite.flipY = false;
            }
            int newX = sprite.x;
            int newY = sprite.y;

            // Each step covers the remaining distance divided by the remaining steps, so the
            // sprite lands exactly on the next keyframe. Example: x 100, target 160 at step 10,
            // current step 4 gives 60 / 6 = 10, so x becomes 110. Truncation errors shrink as the
            // divisor drops to 1.
            if(nextIndex > 0) {
                newX += (track[nextIndex + 1] - newX) / (track[nextIndex + 0] - step);
                newY += (track[nextIndex + 2] - newY) / (track[nextIndex + 0] - step);
            }

            // Passes the frame count since the keyframe began, so the animation stays in step with
            // the track.
            sprite.setActionFrame(track[prevIndex + 3] & 255, step - track[prevIndex + 0]);

            sprite.x = newX;
            sprite.y = newY;

            // A marker of 0 or more fires on the keyframe's own step. It runs the next statement
            // of the track script, whose leading length word is passed over, so track events run
            // in script order.
            if(track[prevIndex + 4] > -1) {
                if(step == track[prevIndex + 0]) {
                    this.codePos++;
                    this.execOp(this.currentCode[this.codePos++]);
                }
            }

            if(lead) {
                if(nextIndex < 0) {
                    this.trackFinished = true;
                } else {
                    // Keyframes one step apart or less ask the tile map to redraw.
                    if(track[nextIndex + 0] - track[prevIndex + 0] <= 1) {
                        this.tileMap.needsRedraw = true;
                    }
                }
            }

        }
    }

    /**
     * Indexed as [track][row][value]; each row is one sprite's keyframes in the layout described
     * above stepTrack.
     */
    public short[][][] tracks;

    public short[][] currentTrack;

    public short[][] trackScripts;

    public int trackStep = -1;

    /**
     * True whenever no cutscene is running; a lead row past its last keyframe sets it, and so does
     * func63 after it warps the party.
     */
    public boolean trackFinished = true;

    public byte[][] triggers;

    public short[][] triggerScripts;

    /**
     * The script being executed, with codePos as the cursor into it. All script readers share this
     * pair, so nested runs must push and pop it.
     */
    public short[] currentCode;

    public int codePos;

    /**
     * Set false when a trigger script starts; op 36 sets it true, which ends the running block's
     * statement loop early.
     */
    public boolean eventIdle = true;

    /**
     * Saved cursors for nested scripts. Eight levels are available and pushCode does not check the
     * depth, so a ninth nesting overflows the arrays.
     */
    public short[][] codeStack = new short[8][];

    public int[] posStack = new int[8];

    public byte stackDepth = 0;

    public static int lastCondition;

    /**
     * Script registers 1 to 9, read through readRegister; they start at -1.
     */
    public int register1 = -1;

    public int register2 = -1;

    public int register3 = -1;

    public int register4 = -1;

    public int register5 = -1;

    public int register6 = -1;

    public int register7 = -1;

    public int register8 = -1;

    public int register9 = -1;

    /**
     * Runs each trigger script whose type list contains triggerType, once for every matching
     * entry, so a duplicated entry runs its script twice. The cursor is saved and restored around
     * each run, so this can be called while another script is mid-way. Event types fired here: 0
     * on enterMap, 1 after the first frame, 2 on exit, 3 every frame, 8 on the confirm key.
     */
    public void triggerEvent(int triggerType) {
        if(this.triggers == null) {
            return;
        }
        int i;
        int j;
        for(i = 0; i < this.triggers.length; ++i) {
            for(j = 0; j < this.triggers[i].length; ++j) {
                if(triggerType == this.triggers[i][j]) {
                    this.pushCode();
                    this.currentCode = this.triggerScripts[i];
                    this.codePos = 0;
                    this.eventIdle = false;
                    this.runCodeBlock();
                    this.popCode();
                }
            }
        }
    }

    /**
     * Must be paired with popCode; runScript and triggerEvent each push once and pop once.
     */
    public void pushCode() {
        this.codeStack[this.stackDepth] = this.currentCode;
        this.posStack[this.stackDepth] = this.codePos;
        ++this.stackDepth;
    }

    public void popCode() {
        --this.stackDepth;
        this.currentCode = this.codeStack[this.stackDepth];
        this.codePos = this.posStack[this.stackDepth];
    }

    /**
     * Block layout: a condition, a statement count, then statements. Each statement is a length
     * word, an op id and its operands. When the condition fails the method returns at once and
     * leaves the cursor mid-block; the caller's popCode restores it. Execution passes over the
     * length word, which skipArgs uses to jump over whole blocks.
     */
    public void runCodeBlock() {
        short statementCount;
        if(!this.evalCondition()) {
            return;
        }

        statementCount = this.currentCode[this.codePos++];
        int i = 0;

        // Stops early when op 36 sets eventIdle.
        for(lastCondition = Sprite.moveMode; i < statementCount && !this.eventIdle; ++i) {
            this.codePos++;
            this.execOp(this.currentCode[this.codePos++]);
        }

    }

    /**
     * Type 0 compares two values, type 1 ands nested conditions, any other type ors them.
     */
    public boolean evalCondition() {
        boolean result = false;
        int type = this.nextCode();
        int chunkSize;
        int i;
        // Layout: value, comparison code, value. Codes 0 to 5 are ==, !=, <, >, <= and >=; any
        // other code is false once both values have been read. Example: [0, 2, 5, 0, 0, 3] tests
        // vars[5] == 3.
        if (type == 0) {
            int left = this.nextValue();
            chunkSize = this.nextCode();
            i = this.nextValue();
            switch (chunkSize) {
                case 0:
                    result = left == i;
                    break;
                case 1:
                    result = left != i;
                    break;
                case 2:
                    result = left < i;
                    break;
                case 3:
                    result = left > i;
                    break;
                case 4:
                    result = left <= i;
                    break;
                case 5:
                    result = left >= i;
                    break;
                default:
                    return result;
            }
        } else if (type == 1) {
            result = true;
            chunkSize = this.nextCode();

            for (i = 0; i < chunkSize; ++i) {
                if (!this.evalCondition()) {
                    result = false;
                }
            }
        } else {
            chunkSize = this.nextCode();
            for (i = 0; i < chunkSize; ++i) {
                if (this.evalCondition()) {
                    result = true;
                }
            }
        }

        return result;
    }

    public int nextCode() {
        return this.currentCode[this.codePos++];
    }

    /**
     * Only a resolved value of exactly 1 is true.
     */
    public boolean nextBool(){
        return this.nextValue() == 1;
    }

    // type 1 reads a register, type 2 a game variable, anything else is a literal
    public int resolveValue(int type, int data) {
        switch (type) {
            case 1:
                return this.readRegister(data);
            case 2:
                return GameState.vars[data];
            default:
                return data;
        }
    }

    /**
     * Java evaluates the arguments left to right, so the type word is read before the data word.
     */
    public int nextValue() {
        return this.resolveValue(this.nextCode(), this.nextCode());
    }

    /**
     * Reads a target as a type and slot pair. The type word is ignored and the value always goes
     * to GameState.vars.
     */
    public void storeVar(int value) {
        this.nextCode();
        int slot = this.nextCode();
        GameState.vars[slot] = value;
    }

    public int readRegister(int register) {
        switch (register) {
            case 0:
                return tick;
            case 1:
                return register1;
            case 2:
                return register2;
            case 3:
                return register3;
            case 4:
                return register4;
            case 5:
                return register5;
            case 6:
                return register6;
            case 7:
                return register7;
            case 8:
                return register8;
            case 9:
                return register9;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                // registers 10 to 23 report the key states
                if (Screen.isKeyPressed(1 << register - 10)) {
                    return 1;
                }
                return 0;
            case 24:
                return Screen.width;
            case 25:
                return Screen.height;
            case 26:
                // Reading register 26 is not passive: canStartGame may show dialogs, charge gold
                // and save.
                return this.canStartGame() ? 1 : 0;
            case 27:
                return 0;
            case 28:
                return 0;
            case 29:
                return 0;
            default:
                // Unlisted register numbers read as their own value.
                return register;
        }
    }

    public void skipCode(int amount) {
        this.codePos += amount;
    }

    /**
     * Jumps over a block: a leading word, a count, then for each statement its byte length, halved
     * into shorts. Example: count 2 with lengths 6 and 4 skips 3 and then 2 shorts.
     */
    public void skipArgs() {
        this.nextCode();
        int count = this.nextCode();

        for(int i = 0; i < count; ++i) {
            int byteLength = this.nextCode();
            this.skipCode(byteLength >> 1);
        }

    }

    /**
     * Every op first checks vars[0]: when it is 6, the finished flag is cleared and slot 2 is
     * saved. Operands are read from the cursor in argument order. Op ids without a case do nothing
     * and read no operands.
     */
    public void execOp(int id){
        if(GameState.vars[0] == 6) {
            GameState.finished = false;
            GameState.save(2);
        }
        switch (id){
            
            case 0 : this.func0(nextValue()); break;
            case 1 : this.func1(nextCode(),nextCode()); break;
            case 2 : this.func2(); break;
            case 3 : this.func3(); break;
            case 4 : this.func4(); break;
            // The sprite index is resolved before the remaining operands, and all of them are read
            // before the handler runs.
            case 5 : this.func5(this.sprites[nextValue()]); break;
            case 6 : this.func6(); break;
            case 7 : this.func7(this.sprites[nextValue()],nextValue(),nextValue(),nextValue()); break;
            case 8 : this.func8(); break;
            case 9 : this.func9(); break;
            case 10 : this.func10(nextValue(),nextValue(),nextValue()); break;
            case 11 : this.func11(); break;
            case 12 : this.func12(this.sprites[nextValue()],nextValue(),nextValue()!=0); break;
            case 13 : this.func13(); break;
            case 14 : this.func14(this.sprites[nextValue()],nextValue(),nextValue()); break;
            case 15 : this.func15(); break;
            case 16 : this.func16(); break;
            case 17 : this.func17(this.sprites[nextValue()],nextValue(),nextValue(),nextValue()); break;
            case 18 : this.func18(); break;
            case 19 : this.func19(this.sprites[nextValue()],nextValue(),nextValue(),nextValue()); break;
            case 20 : this.func20(this.sprites[nextValue()],nextValue(),nextValue(),nextValue()); break;
            case 21 : this.func21(); break;
            case 22 : this.func22(); break;
            case 23 : this.func23(); break;
            case 24 : this.func24(nextValue(),nextValue()); break;
            case 25 : this.func25(); break;
            case 26 : this.func26(); break;
            case 27 : this.func27(); break;
            case 28 : this.func28(); break;
            case 29 : this.func29(nextValue(),nextValue(),nextValue(),nextValue(),nextValue(),nextValue(),nextValue(),nextValue(),nextBool()); break;
            case 30 : this.func30(); break;
            case 31 : this.func31(); break;
            case 32 : this.func32(); break;
            case 33 : this.func33(); break;
            case 34 :
            case 35 : this.func3435(id==35,nextValue()); break;
            // Reads and ignores one value, then ends the running block.
            case 36 : {
                nextValue();
                this.eventIdle = true;
                break;
            }
            case 37 : this.func37(); break;
            case 38 : this.func38(); break;
            case 39 : this.func39(); break;
            case 40 : this.func40(nextValue(),nextValue()==0); break;
            case 41 : this.func41(); break;
            case 42 : this.func42(); break;
            case 43 : this.func43(Integer.parseInt(this.strings[nextValue()])); break;
            case 46 :
            case 47 : this.func4647(GameState.graphics, this.strings[nextValue()], id==47);
            break;
            case 48 : this.func48(); break;
            case 50 : this.func50(); break;
            case 51 : this.func51(); break;
            case 52 : this.func52(); break;
            case 53 : this.func53(); break;
            case 54 : this.func54(); break;
            case 55 : this.func55(GameState.party.gold); break;
            case 56 : this.func56(); break;
            case 57 : this.func57(); break;
            case 58 : this.func58(); break;
            case 59 : this.func59(); break;
            case 60 : this.func60(nextValue(),nextValue(),nextValue()); break;
            case 61 : this.func61(); break;
            case 62 : this.func62(); break;
            case 63 : this.func63(); break;
            case 64 : this.func64(); break;
            case 65 : this.func65(); break;
            case 66 : this.func66(); break;
            case 67 : this.func67(); break;
            case 68 : this.func68(); break;
            case 69 : this.func69(); break;
            case 70 : this.func70(); break;
            case 71 : this.func71(); break;
            case 72 : this.func72(); break;

            case 74 : {
                // Writes the game hour and minute into two variable slots; each target's type word
                // is read and ignored.
                nextCode();int hourSlot=nextCode();GameState.vars[hourSlot]=GameState.hour;
                nextCode();int minuteSlot=nextCode();GameState.vars[minuteSlot]=GameState.minute;
                break;
            }
            case 75 : this.func75(); break;

            case 77 : {
                GameState.heroes[nextValue()].forgetSkill((short) nextValue()); break;
            }
            case 78 :{ GameState.heroes[nextValue()].exp =0; break;}


            // Shows a dialog that can carry an extra line. When GameState.truthEnabled is set and
            // insightLevel meets the requirement, the third string is appended and the text is
            // marked with '@'. The first view per seenSlot counts into vars[12]. At counts 3, 10,
            // 15, 25 and 40 the insight level rises and achievements 0 to 4 unlock.
            case 79 : {
                drawFrame(GameState.graphics);
                String speaker = strings[nextValue()];
                String text = strings[nextValue()];
                String truth = strings[nextValue()];
                int required = nextValue();
                int seenSlot = nextValue();
                if(GameState.truthEnabled & GameState.insightLevel >= required){
                    text +="|#真心话：%"+truth;
                    text="@"+text;
                    if(GameState.vars[seenSlot]==0){
                        GameState.vars[seenSlot]++;
                        GameState.vars[12]++;
                        if(GameState.vars[12]==3){GameState.insightLevel++;GameState.achievements[0]=true;CharacterPanel.drawAchievementBox(GameState.graphics,"解除成就察言观色",10,1,0,1);
                        }else if(GameState.vars[12]==10){GameState.insightLevel++;GameState.achievements[1]=true;CharacterPanel.drawAchievementBox(GameState.graphics,"解除成就第三只眼",10,1,1,1);
                        }else if(GameState.vars[12]==15){GameState.insightLevel++;GameState.achievements[2]=true;CharacterPanel.drawAchievementBox(GameState.graphics,"解除成就推心置腹",10,1,2,1);
                        }else if(GameState.vars[12]==25){GameState.insightLevel++;GameState.achievements[3]=true;CharacterPanel.drawAchievementBox(GameState.graphics,"解除成就心知肚明",10,1,3,1);
                        }else if(GameState.vars[12]==40){GameState.insightLevel++;GameState.achievements[4]=true;CharacterPanel.drawAchievementBox(GameState.graphics,"解除成就火眼金睛",10,1,4,1);
                        }
                    }
                }
                showDialog(0,0,speaker,text);
                break;
            }
            // Reads three values and does nothing else with them.
            case 80 : { nextValue();nextValue();nextValue(); break;}
            // kind 0 hides the tiles, 1 sets the spotlight, 2 sets the letterbox and its
            // direction, and 3 the corner flash. When the corner flash is already on, its three
            // values (six words) are skipped unread so the cursor stays aligned.
            case 81 : {
                int kind=nextValue();
                if(kind==0){
                    GameState.tilesHidden=nextBool();
                }else if(kind==1){
                    GameState.spotlightOn=nextBool();
                    CharacterPanel.borderFlash=nextValue();
                }else if(kind==2){
                    GameState.letterboxOn=nextBool();
                    boolean reverse=nextBool();
                    CharacterPanel.borderFlash=nextValue();
                    if(reverse){
                        CharacterPanel.letterboxOffset=0;
                        CharacterPanel.letterboxOpening=true;
                    }else{
                        CharacterPanel.letterboxOffset=62;
                        CharacterPanel.letterboxOpening=false;
                    }

                }else if(kind==3){
                    if(!GameState.cornerFlashOn){
                        GameState.cornerFlashOn=nextBool();
                        nextBool();
                        CharacterPanel.borderFlash=nextValue();
                        CharacterPanel.cornerOffset=3;
                    }else{ skipCode(6); }

                }
                break;
            }
            // fade to black
            case 82 : {
                boolean fade=nextBool();
                nextValue();
                // Draws 50 overlays of black at alpha 0x11 over the screen, darkening it step by
                // step; nothing happens without alpha support.
                if(Screen.alphaSupported && fade){
                    int frame=0;
                    while(++frame<=50){
                        if(Screen.alphaSupported){
                            CharacterPanel.fillAlphaRect(0,0,Screen.width,Screen.height,0x11000000);
                        }else{ GameState.graphics.setColor(0);GameState.graphics.fillRect(0,0,Screen.width,Screen.height);}
                        GameState.screen.flush();
                    }
                }
                break;
            }
            // The slot comes from a resolved value, so it can itself be read from a register or
            // variable.
            case 84 : {int slot=nextValue();GameState.vars[slot]++;break;}
            case 85: {
                this.playSpriteOnBlack(nextValue());
                break;
                }
            case 86 : {
                // Reads two words and does nothing else with them.
                nextCode();nextCode(); break;
            }
            case 88 : {
                // Reads and ignores one word, then starts the fire timer that drawTimer advances.
                nextCode();
                CharacterPanel.timerActive = true;
                break;
                }
            case 89 : {
                // Besides adding gold, this bumps vars[12], the same counter op 79 uses for its
                // achievement checks.
                int amount=nextValue();
                GameState.party.gold+=amount;
                GameState.vars[12]++;
                CharacterPanel.drawMessageBox(GameState.graphics,"得到金钱"+amount,10,1);
                break;
            }
            case 90 : {
                CharacterPanel.openPanel(GameState.graphics,5); break;
            }
            // fade to white
            case 91 : {
                boolean fade=nextBool();
                if(Screen.alphaSupported && fade){
                    int frame=0;
                    while(++frame<=50){
                        if(Screen.alphaSupported){
                            CharacterPanel.fillAlphaRect(0,0,Screen.width,Screen.height,0x11ffffff);
                        }else{ GameState.graphics.setColor(0xffffff);GameState.graphics.fillRect(0,0,Screen.width,Screen.height);}
                        GameState.screen.flush();
                    }
                }
                break;
            }
            // Reads the finished flag from the script and saves to slot 2.
            case 92 : { GameState.finished=nextBool();GameState.save(2); break;}
        }


        
    }

    private void checkUnlocked(int index) {
        if(GameState.unlockedFlags[index]>=1){
            return ;
        }
    }

    // gamble: stake 400 and draw a prize from the table
    private boolean gamble(int tableIndex) {
        // Returns false only when gold is short, which ends func72's loop; a draw that wins
        // nothing still returns true. Row 0 of the table is not drawn from. Each later row is
        // [chance, kind, id, amount], and each row rolls in turn, so the first row whose roll is
        // at most its chance wins and later rows lose odds.
        int money = GameState.party.gold;
        int stake=400;
        if(money<stake){
            CharacterPanel.drawMessageBox(GameState.graphics,"金不足",-1,0);
            return false;
        }
        GameState.party.gold -= stake;
        CharacterPanel.drawMessageBox(GameState.graphics,"押上"+400+"银",-1,0);

        int last = GameState.gambleTable[tableIndex].length-1;

        for(int n = 1; n < last+1; ++n) {
            if(TextUtil.random(99)<=GameState.gambleTable[tableIndex][n][0]){
                short itemKind=GameState.gambleTable[tableIndex][n][1];
                short itemId=GameState.gambleTable[tableIndex][n][2];
                short amount=GameState.gambleTable[tableIndex][n][3];
                // Kind 0 prizes are items, loaded as record type 1; other kinds are equipment,
                // loaded as type 0.
                LevelHeader item = CharacterData.loadRecord(itemKind == 0 ? 1 : 0, itemId);
                CharacterPanel.drawMessageBox(GameState.graphics,"恭喜获得"+item.name+amount+'个',-1,0);
                if(itemKind==0){
                    GameState.party.addItem(itemId, amount);
                }else{
                    GameState.party.addEquip(itemId, amount);
                }
                return true;
            }
        }
        CharacterPanel.drawMessageBox(GameState.graphics,"血本无归",-1,0);
        return true;
    }

    /**
     * A zero duration skips the sleep.
     */
    void func0(int millis) {
        if(millis != 0) {
            GameState.sleep(millis);
        }

    }

    /**
     * Assignment: only a game variable target (type 2) is written; any other target skips the two
     * words of its value.
     */
    void func1(int type, int data) {
        if(type == 2) {
            GameState.vars[data] = this.nextValue();
        } else {
            this.skipCode(2);
        }

    }

    void func2() {
        int kind = this.nextCode();
        int dst = this.nextCode();
        // Stores a random value between two operands; a non-variable target skips the four words
        // of both operands.
        if(kind == 2) {
            GameState.vars[dst] = TextUtil.random(this.nextValue(), this.nextValue());
        } else {
            this.skipCode(4);
        }

    }

    void func3() {
        int kind = this.nextCode();
        int dst = this.nextCode();
        // Stores left, operator, right through applyOperator; a non-variable target skips its six
        // words.
        if(kind == 2) {
            GameState.vars[dst] = this.applyOperator(this.nextValue(), this.nextValue(), this.nextValue());
        } else {
            this.skipCode(6);
        }

    }

    /**
     * If/else: a leading word, a condition, then two blocks, each a word, a count and statements.
     * The chosen block's statements run through execOp, which can nest, without the eventIdle
     * check runCodeBlock makes. The other block is skipped by length.
     */
    void func4() {
        this.nextCode();
        boolean result = this.evalCondition();
        int count;
        int i;
        if(result) {
            this.nextCode();
            count = this.nextCode();

            for(i = 0; i < count; ++i) {
                this.nextCode();
                this.execOp(this.nextCode());
            }

            // skip the else block
            this.skipArgs();
        } else {
            // skip the if block
            this.skipArgs();
            this.nextCode();
            count = this.nextCode();

            for(i = 0; i < count; ++i) {
                this.nextCode();
                this.execOp(this.nextCode());
            }
        }

    }

    void func5(Sprite sprite) {
        this.setFocus(sprite);
    }

    void func6() {
        // Makes the given sprite the player and gives it the camera focus.
        this.playerSprite = this.sprites[this.nextValue()];
        this.setFocus(this.playerSprite);
    }

    void func7(Sprite sprite,int action,int x,int y) {
        this.activateSprite(sprite, action, x, y);
    }

    void func8() {
        int spriteId = this.nextValue();
        int action = 0;
        // Unlike func18, the action is not restarted from its beginning and the script does not
        // wait for it.
        this.sprites[spriteId].active = true;
        this.sprites[spriteId].visible = true;

        action = this.nextValue();
        this.sprites[spriteId].setAction(action, false);
    }

    void func9() {
        this.nextCode();
        int dst = this.nextCode();
        int spriteIndex = this.nextValue();
        // Reads a variable target, then stores the sprite's current action there.
        GameState.vars[dst] = this.sprites[spriteIndex].action;
    }

    void func10(int spriteIndex,int x,int y){
        // Jumps the sprite to a position and keeps the old one in prevX/prevY.
        this.sprites[spriteIndex].prevX = this.sprites[spriteIndex].x;
        this.sprites[spriteIndex].prevY = this.sprites[spriteIndex].y;
        this.sprites[spriteIndex].x = x;
        this.sprites[spriteIndex].y = y;
    }

    private void func11() {
        // Reads two variable targets and stores the sprite's x and y in them.
        this.nextCode();
        int dstX = this.nextCode();
        this.nextCode();
        int dstY = this.nextCode();
        int src = this.nextValue();
        GameState.vars[dstX] = this.sprites[src].x;
        GameState.vars[dstY] = this.sprites[src].y;

    }

    private void func12(Sprite sprite,int flag,boolean on) {
        sprite.setFlag(flag, on);
    }

    private void func13() {
        this.nextCode();
        int dst = this.nextCode();
        int src = this.nextValue();
        int flag = this.nextValue();
        // Stores 1 when the sprite has the flag, 0 when it does not.
        GameState.vars[dst] = this.sprites[src].hasFlag(flag) ? 1 : 0;
    }

    void func14(Sprite sprite,int animId,int action) {
        sprite.setAnimation(animId, action);
    }


    void func15() {
        this.nextCode();
        int dst = this.nextCode();
        int spriteId = this.nextValue();
        int layer = this.nextValue();
        // Stores the sprite's attribute for the given value into a variable.
        GameState.vars[dst] = this.sprites[spriteId].getAttribute(layer);
    }

    /**
     * Starts a scripted move without waiting. Flag 1024 marks it, and each axis gets velocity of
     * magnitude |speed| with the sign set toward the target. Example: x 50, target 20, speed 3
     * give velocityX -3. Equal coordinates also give a negative velocity.
     */
    void func16() {
        int spriteId = this.nextValue();

        this.sprites[spriteId].setFlag(1024, true);
        this.sprites[spriteId].targetX = this.nextValue();
        this.sprites[spriteId].targetY = this.nextValue();
        this.sprites[spriteId].speed = this.nextValue();

        // If moving right
        if(this.sprites[spriteId].x < this.sprites[spriteId].targetX) {
            this.sprites[spriteId].velocityX = Math.abs(this.sprites[spriteId].speed);
        } else {
            this.sprites[spriteId].velocityX = -Math.abs(this.sprites[spriteId].speed);
        }
        // If moving down
        if(this.sprites[spriteId].y < this.sprites[spriteId].targetY) {
            this.sprites[spriteId].velocityY = Math.abs(this.sprites[spriteId].speed);
        } else {
            this.sprites[spriteId].velocityY = -Math.abs(this.sprites[spriteId].speed);
        }
    }

    // same as func16, but waits until the sprite has arrived
    void func17(Sprite sprite, int targetX,int targetY,int speed) {
        
        // waitSpriteMove keeps stepping this sprite for as long as flag 1024 stays set.
        sprite.setFlag(1024,true);
        sprite.targetX=targetX;
        sprite.targetY=targetY;
        sprite.speed=speed;
        if(sprite.x<sprite.targetX){
            sprite.velocityX=Math.abs(sprite.speed);
        }else{
            sprite.velocityX=-Math.abs(sprite.speed);
        }
        // If moving down
        if(sprite.y<sprite.targetY){
            sprite.velocityY=Math.abs(sprite.speed);
        }else{
            sprite.velocityY=-Math.abs(sprite.speed);
        }
        this.waitSpriteMove(sprite);


    }

    void func18() {
        int spriteId = this.nextValue();
        int action = 0;
        this.sprites[spriteId].active = true;
        this.sprites[spriteId].visible = true;

        action = this.nextValue();
        this.sprites[spriteId].setAction(action, true);
        // Blocks until the restarted action reports it is done.
        this.waitSpriteAnimation(this.sprites[spriteId]);
    }

    void func19(Sprite sprite,int action,int x,int y){

        // Both spawn ops do the same thing: they reuse or copy the sprite, then activate it at the
        // position.
        this.spawnSprite(sprite, action, x, y);
    }

    void func20(Sprite sprite,int action,int x,int y){
        this.spawnSprite(sprite, action, x, y);
    }

    void func21() {
        int spriteIndex = this.nextValue();
        // Disables the sprite through setEnabled.
        this.sprites[spriteIndex].setEnabled(false);
    }

    void func22() {
        this.nextCode();
        int dst = this.nextCode();
        int spriteIndex = this.nextValue();
        Sprite found = this.findSprite(this.sprites[spriteIndex].animId, true);
        // Stores the index of a free sprite sharing this sprite's animation, or -1 when there is
        // none.
        GameState.vars[dst] = found == null?-1:found.index;
    }

    void func23() {
        this.nextCode();
        int dst = this.nextCode();
        int animId = this.nextValue();
        Sprite found = this.findSprite(animId, true);
        GameState.vars[dst] = found == null?-1:found.index;
    }

    void func24(int trackNum,int displayMode) {
        // A cutscene started from inside a script; runScript pushes the current cursor and pops it
        // at the end, so the calling script resumes afterwards.
        this.runScript(trackNum, displayMode);
    }

    void func25() {
        int map = nextValue();
        int x = nextValue();
        int y = nextValue();
        int direction = nextValue();
        // In movement mode 2 the direction is folded into 8..11, the same range activateSprite
        // uses to keep the player in that mode.
        if(Sprite.moveMode == 2) {
            GameState.warp(map, x, y, direction % 4 + 8);
        } else {
            GameState.warp(map, x, y, direction);
        }

    }

    private void func26() {
        // Draws a fresh frame, then opens a dialog with the sprite's portrait frame; the text is
        // marked with '@'.
        this.drawFrame(GameState.graphics);
        String speaker = this.strings[this.nextValue()];
        int spriteId = this.nextValue();
        int frame = this.nextValue();
        String text = this.strings[this.nextValue()];
        this.showDialog(spriteId, frame, speaker, '@'+text);

    }

    void func27() {
        this.drawFrame(GameState.graphics);

        int duration = this.nextValue();
        String text = this.strings[this.nextValue()];
        // Shows a message box for the given duration over a freshly drawn frame.
        CharacterPanel.drawMessageBox(GameState.graphics, text, duration, 0);
    }

    void func28() {
        this.drawFrame(GameState.graphics);
        int speed = this.nextValue();
        // The text box is a square of at most 160 pixels, centred in the view.
        int size = Math.min(160, Screen.width);
        CharacterPanel.drawTypewriterText(this, GameState.graphics, this.strings[this.nextValue()], 100, speed, (this.viewWidth - size) / 2, (this.viewHeight - size) / 2, size, size, 16, 16);
    }

    void func29(int spriteIndex,int action,int bandHeight,int speed,int acceleration,int maxSpeed,int stopPercent,int pauseFrames,boolean fromRight) {
        this.playSpriteTransition(spriteIndex, action, bandHeight, speed, acceleration, maxSpeed, stopPercent, pauseFrames, fromRight);
    }

    private void func30() {
        // Reads the sprite index and colour mode for playSceneTransition.
        int spriteIndex = this.nextValue();
        int colorMode = this.nextValue();
        this.playSceneTransition(spriteIndex, colorMode);
    }

    private void func31() {
        int mode = this.nextValue();
        // func31 calls transitionOut with open true and func32 calls transitionIn with open false,
        // so the two ops animate in opposite directions.
        this.transitionOut(true, mode);

    }

    private void func32() {
        int mode = this.nextValue();
        this.transitionIn(false, mode);

    }

    void func33(){
        // Sets Screen.effectValue from the script and vibrates for 500 ms.
        Screen.effectValue = this.nextValue();
        TextUtil.vibrate(500);

    }

    void func3435(boolean clear,int bit) {
        // Op 34 sets bit `bit` of effectFlags and op 35 clears it. Effects switch off only once no
        // bit is left.
        if(!clear) {
            // turn effects on for camera
            this.effectFlags |= 1 << bit;
            this.effectsEnabled = true;
        } else {
            // turn effects off for camera
            this.effectFlags &= ~(1 << bit);
            if(this.effectFlags == 0) {
                this.effectsEnabled = false;
            }
        }

    }

    void func37(){
        int kind = this.nextCode();
        int dst = this.nextCode();
        // Shows a menu whose options come from one string split at '|'. The word pair and the
        // value read after the target are passed over. A non-variable target skips six words.
        if(kind == 2) {
            this.skipCode(2);
            this.nextValue();
            this.drawFrame(GameState.graphics);
            GameState.vars[dst] = CharacterPanel.showSelectMenu(GameState.screen.getGraphics(), this.strings[this.nextValue()], TextUtil.wrapText(this.strings[this.nextValue()], '|', Screen.width), true, false, true);
        } else {
            this.skipCode(6);
        }
    }

    void func38(){
        int kind = this.nextCode();
        int dst = this.nextCode();
        if(kind == 2) {
            // Stores 1 or 0 from a yes/no prompt; a non-variable target skips the two words of its
            // one value.
            GameState.vars[dst] = CharacterPanel.showPromptAndWait(GameState.graphics, this.strings[this.nextValue()] )? 1: 0;
        } else {
            this.skipCode(2);
        }
    }

    void func39(){
        GameState.leaveScene();
        // Leaves the scene, then resumes from the saved map and point if one is available, or else
        // restarts.
        if(TextUtil.resumeAvailable) {
            TextUtil.resume(TextUtil.resumeMap, TextUtil.resumePoint);
        } else {
            TextUtil.restart();
        }
    }

    void func40(int track,boolean loop){
        // The loop flag comes from the script value being 0.
        TextUtil.playMusic(track, loop);
    }

    void func41(){
        int chapter = this.nextValue();
        String text = this.strings[this.nextValue()];
        CharacterPanel.playChapterCard(chapter, text);
    }

    void func42(){
        this.nextCode();
        int dst= this.nextCode();
        String text= this.strings[this.nextValue()];
        int level = this.nextValue();
        // Both paths store 1. A level at or above progressLevel also sets progressLevel to 2, adds
        // 1000 gold and saves.
        if(level < GameState.progressLevel) {
            GameState.vars[dst] = 1;
            return;
        }

        GameState.vars[dst] = 1;
        GameState.progressLevel = 2;
        GameState.party.gold += 1000;
        GameState.save(2);
    }

    void func43(int i){
        this.checkUnlocked(i);
    }

    void func4647(Graphics graphics,String text,boolean forceCenter){
        // Ops 46 and 47 share this; op 47 forces the text to be centred.
        CharacterPanel.showPagedMessage(graphics, text, forceCenter);
    }

    void func48(){
        GameState.askMusic();
    }

    void func50(){
        // Marks the game cleared and saves before playing the ending, then warps to map 0 with -1
        // coordinates.
        GameState.gameCleared = true;
        GameState.save(2);
        CharacterPanel.playEnding(GameState.graphics);
        this.nextValue();
        GameState.warp(0,-1,-1,-1);

    }

    void func51(){
        this.nextCode();
        int dst = this.nextCode();
        int heroIndex = this.nextValue();
        // Stores the level of the hero's first skill.
        GameState.vars[dst] = GameState.heroes[heroIndex].getSkill(0).level;
    }

    void func52(){
        int heroIndex = this.nextValue();
        Hero hero = GameState.heroes[heroIndex];
        // Empties equipment slots 1 and 2; heroes 0 and 1 each receive a fixed pair of items.
        hero.equipIds[1] = -1;
        hero.equipIds[2] = -1;
        if(heroIndex == 0) {
            GameState.party.addItem(0, 1);
            GameState.party.addItem(32, 1);
        }

        if(heroIndex == 1) {
            GameState.party.addItem(11, 1);
            GameState.party.addItem(33, 1);
        }

    }

    void func53(){
        this.nextCode();
        int dst = this.nextCode();
        int heroIndex = this.nextValue();
        GameState.vars[dst] = GameState.heroes[heroIndex].level;
    }

    void func54(){
        int heroIndex = this.nextValue();
        // Adds a script value to the hero's level.
        GameState.heroes[heroIndex].level += this.nextValue();
    }

    void func55(int gold){
        // The gold was captured at dispatch; only the target is read here.
        this.storeVar(gold);
    }

    void func56(){
        GameState.party.gold += this.nextValue();
    }

    /**
     * Operands in order: value, hero, stat. Stat 8 falls through to the refresh: it applies growth
     * for the difference from bonusLevels and records the new value. Example: bonusLevels 2 and
     * value 5 apply 3. Every stat code ends with a stats refresh and a battle reset.
     */
    void func57(){
        int value = this.nextValue();
        Hero hero = GameState.heroes[this.nextValue()];
        switch(this.nextValue()) {
            case 8:
                hero.applyGrowth(value - hero.bonusLevels);

                hero.bonusLevels = value;
            default: 
                hero.refreshStats();
                hero.resetForBattle();
        }

    }

    void func58(){
        Hero hero = GameState.heroes[this.nextValue()];
        int stat = this.nextValue();
        int amount = this.nextValue();
        // Stat codes 0-3 and 5-7 add to a stat. Code 4 and unknown codes change nothing, but the
        // refresh still runs.
        switch(stat) {
            case 0:
                hero.maxHp += amount;
                break;
            case 1:
                hero.maxMp += amount;
                break;
            case 2:
                hero.minAttack += amount;
                break;
            case 3:
                hero.maxAttack += amount;
                break;
            case 5:
                hero.agility += amount;
                break;
            case 6:
                hero.luck += amount;
                break;
            case 7:
                hero.defense += amount;
        }

        hero.refreshStats();
    }

    void func59(){
        this.nextCode();
        int dst = this.nextCode();
        int kind = this.nextValue();
        int itemId = this.nextValue();
        // Kind 0 counts items in category 1; any other kind counts category 0.
        int count = GameState.party.getCount(kind == 0 ? 1 : 0, itemId);
        GameState.vars[dst] = count;
    }

    /**
     * Kind 0 is items and kind 1 is equipment; a negative amount removes that many, and other
     * kinds do nothing.
     */
    void func60(int kind,int id,int amount) {
        switch(kind) {
            case 0:
                if(amount < 0) {
                    GameState.party.removeItem((short)id, -amount);
                } else {
                    GameState.party.addItem(id, amount);
                }
                break;
            case 1:
                if(amount < 0) {
                    GameState.party.removeEquip(id, -amount);
                } else {
                    GameState.party.addEquip(id, amount);
                }
        }

    }

    void func61(){
        int heroIndex = this.nextValue();
        // Adds experience, then refreshes the hero's stats.
        GameState.heroes[heroIndex].exp += this.nextValue();
        GameState.heroes[heroIndex].refreshStats();
    }

    void func62(){
        int heroIndex = this.nextValue();
        int skillId = this.nextValue();
        GameState.heroes[heroIndex].learnSkill((short)skillId);
    }

    /**
     * The player stands first, which drops it to layer 1 when stand reports true. Operands: two
     * ignored words, enemy group, mode, nine option flags, speaker, text and two parameters. The
     * flags fill bits 2, 8, 4, 16, 32, 64, 128, 256 and 512 in that order. On result 2, battle
     * flag 8 refreshes the party; otherwise, unless flag 64 is set or the mode is 1, a message
     * shows, the party warps to map 0 and the cutscene ends.
     */
    void func63(){
        if(this.playerSprite.stand()) {
            this.playerSprite.layer = 1;
        }

        this.nextCode();
        this.nextCode();
        int enemyGroup = this.nextValue();
        int battleMode = this.nextValue();
        int battleFlags = 0;
        if(this.nextBool()) {
            battleFlags |= 2;
        }

        if(this.nextBool()) {
            battleFlags |= 8;
        }

        if(this.nextBool()) {
            battleFlags |= 4;
        }

        if(this.nextBool()) {
            battleFlags |= 16;
        }

        if(this.nextBool()) {
            battleFlags |= 32;
        }

        if(this.nextBool()) {
            battleFlags |= 64;
            flagSet2 = true;
        }

        if(this.nextBool()) {
            battleFlags |= 128;
        }

        if(this.nextBool()) {
            battleFlags |= 256;
        }

        if(this.nextBool()) {
            battleFlags |= 512;
        }

        String speaker = this.strings[this.nextValue()];
        String text = this.strings[this.nextValue()];
        int paramA = this.nextValue();
        int paramB = this.nextValue();
        GameState.currentMap.flashScreen(GameState.graphics, 5, 0);
        CharacterPanel.drawLoadingScreen(5);
        Battle battle = new Battle();
        battle.setupBattle(speaker, paramA, paramB, text);
        int result = battle.runBattle(enemyGroup, battleFlags, battleMode);
        if(result == 2) {
            if((Battle.battleFlags & 8) != 0) {
                GameState.party.refresh();
            } else if((Battle.battleFlags & 64) == 0 && battleMode != 1) {
                CharacterPanel.drawMessageBox(GameState.graphics, "技不如人,饮恨而终", -1, 3);
                GameState.warp(0, -1, -1, -1);
                this.trackFinished = true;
            }
        }
    }

    void func64(){
        // Resets every party member for battle.
        for(int i = 0; i < GameState.party.memberCount; ++i) {
            GameState.party.members[i].resetForBattle();
        }

    }

    void func65(){
        int tabIndex = this.nextValue();
        int unused = this.nextValue();
        openEquipMenu(tabIndex, unused);
    }

    /**
     * Stores 1 when any party member has the given kind.
     */
    void func66(){
        this.nextCode();
        int dst= this.nextCode();
        int kind = this.nextValue();
        int found = 0;
        for(int i = 0; i < GameState.party.memberCount; ++i) {
            if(((BattleUnit)GameState.party.members[i]).kind == kind) {
                found = 1;
            }
        }

        GameState.vars[dst] = found != 0 ?1:0;
        return;
    }

    void func67(){
        GameState.hintText = this.strings[this.nextValue()];
        GameState.hintValue = this.nextValue();
    }

    void func68(){
        // Adding or removing a member relinks the party sprites straight away.
        GameState.party.addMember((short)this.nextValue());
        this.refreshParty();
        return;
    }

    void func69(){
        GameState.party.removeMember((short)this.nextValue());
        this.refreshParty();
        return;

    }

    void func70(){
        int heroIndex = this.nextValue();
        boolean flag = this.nextBool();
        // Only a false value is applied, so this op can clear inBattle but never set it.
        if(!flag){
            GameState.heroes[heroIndex].inBattle = flag;
        }
    }

    void func71(){
        // Restarts the title banner from its first frame.
        titleScroll=0;
        titleVisible=true;
    }

    void func72(){
        int tableIndex = this.nextValue();

        // Option 0 agrees. The loop gambles, then asks again; it stops when the player declines or
        // the gold runs short.
        if(CharacterPanel.showSelectMenu(GameState.graphics, "是否要赌博？",new String[]{"赌就赌","手气差,算了"}, true, false, true) != 0) {
            return;
        }
        do {
            if(!this.gamble(tableIndex)) {
                break;
            }
            Screen.endFrame();
        } while(CharacterPanel.showSelectMenu(GameState.graphics, "有胆再赌吗?", new String[]{"赌就赌","手气差,算了"}, true, false, true) == 0);
    }

    /**
     * Sets a stat to an absolute value, using the same stat codes as func58.
     */
    void func75(){
        Hero hero = GameState.heroes[this.nextValue()];
        int stat = this.nextValue();
        int value = this.nextValue();
        switch(stat) {
            case 0:
                hero.maxHp = value;
                break;
            case 1:
                hero.maxMp = value;
                break;
            case 2:
                hero.minAttack = value;
                break;
            case 3:
                hero.maxAttack = value;
                break;
            
            case 5:
                hero.agility = value;
                break;
            case 6:
                hero.luck = value;
                break;
            case 7:
                hero.defense = value;
        }

        hero.refreshStats();
    }

    /**
     * Codes 0 to 3 are +, -, * and /; any other code adds. Division by zero throws
     * ArithmeticException.
     */
    public int applyOperator(int left, int operator, int right) {
        switch(operator) {
            case 0:
                return left + right;
            case 1:
                return left - right;
            case 2:
                return left * right;
            case 3:
                return left / right;
            default:
                return left + right;
        }
    }

    /**
     * Blocks with 60 ms frames, moving only this sprite; the others merely animate.
     */
    public void waitSpriteMove(Sprite sprite) {
        while(sprite.hasFlag(1024)) {
            sprite.move();
            this.animateSprites();
            this.drawFrame(GameState.graphics);
            GameState.screen.flush();
            GameState.sleep(60L);
        }
    }

    /**
     * Advances animations and redraws every 60 ms until the sprite's animationDone becomes true.
     */
    public void waitSpriteAnimation(Sprite sprite) {
        while(!sprite.animationDone) {
            this.animateSprites();
            this.drawFrame(GameState.graphics);
            GameState.screen.flush();
            GameState.sleep(60L);
        }

    }

    public void redraw(){
        // Skips drawing while the tile map or the animations are missing, as they are after
        // releaseGraphics or unloadMap.
        if(this.tileMap != null && this.animations != null) {
            this.drawFrame(GameState.graphics);
        }
    }

    public void showDialog(int spriteId, int frame, String speaker, String text) {

        // The portrait is drawn before the dialog opens, 90 pixels from the right edge and 53 from
        // the bottom, and only when the sprite has an animation.
        if(spriteId >= 0 && this.sprites[spriteId] != null && this.sprites[spriteId].animation != null) {
            this.sprites[spriteId].animation.draw(GameState.graphics, Screen.width - 90, Screen.height - 53, false, false, frame);
        }

        CharacterPanel.openDialog(speaker, text, this, null, 0, spriteId);
        
    }

    /**
     * The sprite moves by speed, which grows by acceleration up to maxSpeed. It pauses for
     * pauseFrames frames at stopPercent of range, and the loop ends once pos reaches the screen
     * width. Example: width 240 and bounds[2] 40 give range 200, so 50 percent pauses at 100.
     * fromRight draws at range minus pos.
     */
    private void playSpriteTransition(int index, int action, int bandHeight, int speed, int acceleration, int maxSpeed, int stopPercent, int pauseFrames, boolean fromRight) {
        Sprite sprite = this.sprites[index];
        sprite.setAction(action, true);
        int pos = 0;
        int range = Screen.width - sprite.bounds[2];
        int y = this.viewHeight / 2 + (this.sprites[index].bounds[3] - this.sprites[index].bounds[1]) / 2;
        Graphics graphics = GameState.graphics;
        // Clips drawing to the band's rows; both clip values are restored after the loop.
        Screen.clipTop = (this.viewHeight - bandHeight) / 2;
        Screen.clipBottom = Screen.clipTop + bandHeight;
        boolean done = false;

        // the sprite slides across the band and may pause at stopPercent of the way
        while(!done && pos < Screen.width) {
            if(pos >= range * stopPercent / 100 && pauseFrames > 0) {
                pos = range * stopPercent / 100;
                --pauseFrames;
            } else {
                pos += speed;
                speed = Math.min(speed + acceleration, maxSpeed);
            }

            this.drawRedBand(bandHeight, graphics);
            if(!fromRight) {
                this.sprites[index].animation.draw(GameState.graphics, pos, y, this.sprites[index].flipX, this.sprites[index].flipY, this.sprites[index].frameIndex);
            } else {
                this.sprites[index].animation.draw(GameState.graphics, range - pos, y, this.sprites[index].flipX, this.sprites[index].flipY, this.sprites[index].frameIndex);
            }

            this.sprites[index].nextFrame();
            GameState.screen.flush();
            GameState.waitFrame();
        }

        Screen.clipTop = 0;
        Screen.clipBottom = Screen.height;
    }

    // draws a band of random red stripes in the middle of the view
    private void drawRedBand(int height, Graphics graphics) {
        // Each stripe is 1 to 5 pixels high in a random red, and the last stripe is trimmed to end
        // at the band's bottom edge.
        int y = (this.viewHeight - height) / 2;
        int green = 0;
        int blue = 0;
        int step;

        for(int left = height; left > 0; left -= step) {
            graphics.setColor(TextUtil.random(100, 255), green, blue);
            step = TextUtil.random(1, 5);
            if(y + step > (this.viewHeight - height) / 2 + height) {
                step = (this.viewHeight - height) / 2 + height - y;
            }

            graphics.fillRect(0, y, this.viewWidth, step);
            y += step;
        }

    }

    /**
     * Plays the sprite's current action once, from its start, centred on a black view at 60 ms per
     * frame.
     */
    public void playSpriteOnBlack(int spriteIndex) {

        Graphics graphics = GameState.screen.getGraphics();
        int cx = this.viewWidth / 2;
        int cy = this.viewHeight / 2;
        sprites[spriteIndex].setAction(sprites[spriteIndex].action, true);
        while (! sprites[spriteIndex].animationDone) {

                graphics.setColor(0);
                graphics.fillRect(0, 0, viewWidth, viewHeight);
                sprites[spriteIndex].animation.draw(GameState.graphics, cx, cy, sprites[spriteIndex].flipX, sprites[spriteIndex].flipY, sprites[spriteIndex].frameIndex);
                sprites[spriteIndex].nextFrame();
                GameState.screen.flush();
                GameState.sleep(60L);
        }
    }

    public void playSceneTransition(int spriteIndex, int colorMode) {

        Graphics graphics = GameState.screen.getGraphics();
        int cx = this.viewWidth / 2;
        int cy = this.viewHeight / 2;
        // A negative index shows three black frames instead of an animation; both paths end with a
        // seven-frame flash.
        if (spriteIndex < 0) {
            for (int i = 0; i < 3; i++) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, viewWidth, viewHeight);

                GameState.screen.flush();
                GameState.sleep(60L);
            }
            flashScreen(graphics, 7, colorMode);
            return;

        } else {
            sprites[spriteIndex].setAction(sprites[spriteIndex].action, true);
            while (!sprites[spriteIndex].animationDone) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, viewWidth, viewHeight);
                sprites[spriteIndex].animation.draw(GameState.graphics, cx, cy, sprites[spriteIndex].flipX, sprites[spriteIndex].flipY, sprites[spriteIndex].frameIndex);
                sprites[spriteIndex].nextFrame();
                GameState.screen.flush();
                GameState.sleep(60L);
            }
        }

        flashScreen(graphics, 7, colorMode);
        return;
    }

    public void flashScreen(Graphics graphics, int frameCount, int colorMode) {
        for (int i = 0; i < frameCount; i++) {
            // Even frames are black and odd frames use the mode colour, so seven frames show
            // black, colour, black, colour, black, colour, black with the letterbox kept on top.
            graphics.setColor((i & 1) == 0 ? 0 : colorForMode(colorMode));
            graphics.fillRect(0, 0, viewWidth, viewHeight);
            drawLetterbox(graphics);
            GameState.screen.flush();
            GameState.sleep(60L);
        }
    }

    /**
     * Screen / window open/close function
     * @param open : determine if window is opening or closing
     * @param mode: closing / opening mode
     */
    public void transitionOut(boolean open, int mode) {
        // Sprites with flag 2048 are hidden for the transition.
        for (int i = 0; i < spriteCount; i++) {
            if ((sprites[i].flags & 2048) != 0) {
                sprites[i].visible = false;
            }
        }


        Graphics graphics = GameState.graphics;
        if (open) {
            // Opening clears the black-fill bit so the scene shows through.
            effectFlags &= ~1;
        }
        if (mode == 0) {
            // vertical bars sweep across the screen
            int pos = 0;
            // A solid black block grows or shrinks from the left edge, with a 9-pixel and a
            // 4-pixel bar just ahead of it, stepping 13 pixels per frame. Example: a view 240 wide
            // closes in 20 frames, pos 0 to 247.
            int minPos = -13;
            int end = this.viewWidth + 13;
            if (open) {
                pos = end;
            }
            while (pos >= minPos && pos <= end) {

                    drawFrame(graphics);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, pos, Screen.height);
                    graphics.fillRect(pos + 3, 0, 9, Screen.height);
                    graphics.fillRect(pos + 3 + 9 + 7, 0, 4, Screen.height);
                    if (open) {
                        pos -= 13;
                    } else {
                        pos += 13;
                    }
                    drawLetterbox(graphics);
                    GameState.screen.flush();
                    GameState.sleep(60L);
            }

        } else if (mode == 1) {
            // a grid of 20 pixel squares that grow or shrink
            int offset = 20;
            // Closing uses inset x - y and opening uses -(x + y). Each square shrinks by twice its
            // inset; a negative inset makes it larger than its cell, so neighbours merge. Closing
            // does not redraw the scene, so black builds up over the previous frames.
            int flipMode = !open ? 6 : 5;
            int increment = 0;
            int iterations = (Screen.width + Screen.height) / offset;
            // Java's remainder keeps the sign of the dividend, so this gives a negative offset
            // that centres the grid. Example: width 250 gives -5.
            int pivotX = -Screen.width % offset / 2;
            int pivotY = -Screen.height % offset / 2;
            while (increment++ < iterations) {
                if (open) {
                    drawFrame(graphics);
                }
                graphics.setColor(0);
                for (int y = 0; y < Screen.height / offset + 1; y++) {
                    int hFlip = 0;
                    int vFlip = 0;
                    if (flipMode == 1 || flipMode == 5 || flipMode == 6) {
                        vFlip = -y;
                    } else if (flipMode == 2 || flipMode == 7 || flipMode == 8) {
                        vFlip = y;
                    }
                    for (int x = 0; x < Screen.width / offset + 1; x++) {
                        if (flipMode == 3 || flipMode == 5 || flipMode == 7) {
                            hFlip = -x;
                        } else if (flipMode == 4 || flipMode == 6 || flipMode == 8) {
                            hFlip = x;
                        }
                        int ins = hFlip + vFlip;
                        int opIncrement = open ? increment : iterations / 2 - increment;
                        graphics.fillRect(pivotX + (x * offset) + opIncrement + ins, pivotY + (y * offset) + opIncrement + ins, 20 - ((opIncrement + ins) * 2), 20 - ((opIncrement + ins) * 2));
                    }
                }
                drawLetterbox(graphics);
                GameState.screen.flush();
                GameState.sleep(60L);
            }
        }
        // After closing, bit 1 makes drawEffects fill the view black, as long as effects are
        // enabled; the letterbox is removed.
        if (!open) {
            effectFlags |= 1;
            borderHeight = 0;
        }
    }

    public void transitionIn(boolean open, int mode) {


        // Shows the flag-2048 sprites again before animating, the reverse of transitionOut.
        for (int i = 0; i < spriteCount; i++) {
            if ((sprites[i].flags & 2048) != 0) {
                sprites[i].visible = true;
            }
        }

        Graphics graphics = GameState.graphics;
        if (open) {
            effectFlags &= ~1;
        }

        if (mode == 0) {
            // vertical bars sweep across the screen
            int pos = 0;
            int minPos = -13;
            int end = this.viewWidth + 13;
            if (open) {
                pos = end;
            }
            while (pos >= minPos && pos <= end) {
                drawFrame(graphics);
                graphics.setColor(0);
                graphics.fillRect(0, 0, pos, Screen.height);
                graphics.fillRect(pos + 3, 0, 9, Screen.height);
                graphics.fillRect(pos + 3 + 9 + 7, 0, 4, Screen.height);
                if (open) {
                    pos -= 13;
                } else {
                    pos += 13;
                }
                drawLetterbox(graphics);
                GameState.screen.flush();
                GameState.sleep(60L);
            }

        } else if (mode == 1) {
            // a grid of 20 pixel squares that grow or shrink
            int offset = 20;
            int flipMode = !open ? 6 : 5;
            int increment = 0;
            int iterations = (Screen.width + Screen.height) / offset;
            int pivotX = -Screen.width % offset / 2;
            int pivotY = -Screen.height % offset / 2;
            while (increment++ < iterations) {
                if (open) {
                    drawFrame(graphics);
                }
                graphics.setColor(0);
                for (int y = 0; y < Screen.height / offset + 1; y++) {
                    int vFlip = 0;
                    int hFlip = 0;
                    if (flipMode == 1 || flipMode == 5 || flipMode == 6) {
                        vFlip = -y;
                    } else if (flipMode == 2 || flipMode == 7 || flipMode == 8) {
                        vFlip = y;
                    }
                   
                    for (int x = 0; x < Screen.width / offset + 1; x++) { // x轴
                        if (flipMode == 3 || flipMode == 5 || flipMode == 7) {
                            hFlip = -x;
                        } else if (flipMode == 4 || flipMode == 6 || flipMode == 8) {
                            hFlip = x;
                        }
                        int ins = hFlip + vFlip;
                        int opIncrement = open ? increment : iterations / 2 - increment;
                        graphics.fillRect(pivotX + (x * offset) + opIncrement + ins, pivotY + (y * offset) + opIncrement + ins, 20 - ((opIncrement + ins) * 2), 20 - ((opIncrement + ins) * 2));
                    }
                }
                drawLetterbox(graphics);
                GameState.screen.flush();
                GameState.sleep(60L);
            }
        }
        if (!open) {
            effectFlags |= 1;
            borderHeight = 0;
        }
    }

    /**
     * Returns true at once once skillUnlocked is set. In the money mode, accepting the dialog with
     * more than 5000 gold deducts 5000 and sets the flag. In the other mode, the answer comes from
     * the item selection.
     */
    public boolean canStartGame() {
        
        if (GameState.skillUnlocked){
            return true;
        }

        if (TextUtil.unlockByMoney) {
            if (CharacterPanel.showMessageDialog(GameState.graphics, "开启秒手空空", true)) {
                if(GameState.party.gold > 5000){
                    GameState.party.gold -= 5000;
                    GameState.skillUnlocked = true;

                }
                GameState.save(2);
                return true;
            }
            CharacterPanel.drawMessageBox(GameState.graphics, "有些东西错过就不再", 20, 1);
            return false;
        }else{
            if(CharacterPanel.selectItem(GameState.graphics, 8)){
                return true;
            }
            CharacterPanel.drawMessageBox(GameState.graphics, "有些东西错过就不再",-1, 1);
            return false;
        }
    }

    public boolean isFinished() {
        if(GameState.finished){
            return true;
        }
        return false;
    }

    public void openEquipMenu(int tabIndex, int unused) {

        CharacterPanel.runEquipMenu(GameState.graphics, tabIndex, this, unused);

    }

    /**
     * 0 gives white 0xFFFFFF and 1 gives red 0xFF0000; every other mode gives black.
     */
    public int colorForMode(int mode) {
        if (mode == 0) {
            return 16777215;
        }

        if (mode == 1) {
            return 16711680;
        }

        if (mode == 2) {
            return 0;
        }

        return 0;
    }

    public void enterMap() {
        // Graphics must be loaded before trigger 0, since its script may draw.
        this.loadGraphics();
        this.triggerEvent(0);
    }

    public void showFirstFrame() {
        Screen screen = GameState.screen;

        // Paints one frame before music starts and trigger 1 fires, so the first script runs over
        // a visible scene.
        this.drawFrame(screen.getGraphics());
        screen.flush();

        TextUtil.playMusic(0, true);

        this.triggerEvent(1);
    }

    public void exitMap() {
        this.triggerEvent(2);
    }

    /**
     * runLoop keeps running frames until this is cleared.
     */
    public boolean running = true;

    public void handleInput() {
        // The menu keys are checked in an else-if chain, so at most one opens per frame. Key 8192
        // opens the main screen unless vars[0] is 5, and key 1024 opens panel 3. The confirm key
        // fires trigger 8 in any control mode.
        if (GameState.controlMode != 0) {
            if (Screen.isKeyPressed(4096)) {
                if (GameState.vars[0] > 6 | true) {
                }
            } else if (Screen.isKeyPressed(8192)) {
                if (GameState.vars[0] != 5) {
                    CharacterPanel.runScreen(GameState.graphics,this);
                    Screen.endFrame();
                }
            } else if (Screen.isKeyPressed(1024)) {
                CharacterPanel.openPanel(GameState.graphics,3);
                Screen.endFrame();
            }
        }
        if(Screen.isConfirmPressed()) {
            this.triggerEvent(8);
        }
        
    }

    public void updateUI() {
        // Fires trigger 3 every frame.
        this.triggerEvent(3);
    }

    public Sprite playerSprite;
    /**
     * Indexed by hero kind, so member kinds must be in 0..3.
     */
    public Sprite[] partySprites = new Sprite[4];
    public Sprite leaderSprite;

    public void refreshParty() {
        // Members in party order form a chain. The first member with a sprite becomes the player
        // and camera focus, and each later one follows the last member placed, so a member without
        // a sprite is passed over.
        Sprite previous = null;
        short[] heroIndices = new short[GameState.party.memberCount];
        // First drops leader links from index memberCount - 1 to the end of the array before the
        // chain is rebuilt.
        for(int n = GameState.party.memberCount - 1; n < this.partySprites.length; ++n) {
            if(this.partySprites[n] != null) {
                this.partySprites[n].leader = null;
            }
        }

        int i;
        for(i = 0; i < heroIndices.length; ++i) {
            heroIndices[i] = ((BattleUnit)GameState.party.members[i]).kind;
        }

        // the first member leads, the others follow the one before them
        for(i = 0; i < heroIndices.length; ++i) {
            if(this.partySprites[heroIndices[i]] != null) {
                if(i == 0) {
                    this.playerSprite = this.partySprites[heroIndices[i]];
                    this.playerSprite.leader = null;
                    this.focusSprite = this.playerSprite;
                    previous = this.playerSprite;
                } else {
                    this.partySprites[heroIndices[i]].follow(previous);
                    previous = this.partySprites[heroIndices[i]];
                }

                // Every sprite placed in the chain is made active.
                previous.active = true;
            }
        }
    }

}
