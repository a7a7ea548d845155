/*
 * Runs a tile-based platform game on a 128 by 127 pixel canvas. It reads levels from /level.bin,
 * steps enemies, moving objects and the player in fixed 70 ms logic steps, and paints the map,
 * sprites, HUD and text panels. updateGame drives a small state machine: state 1 spreads loading
 * over several frames, state 2 plays a level and state 3 shows a world list. The key callbacks
 * only set flags in keysHeld and keysHit, which handleInput reads and clears on the next logic
 * step. Positions are mostly kept in 1/128-pixel fine units, map tiles are 12 pixels square, and
 * progress is kept as one record in a RecordStore.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public class FroggerGame extends BaseCanvas {

    /**
     * Set by init when a valid save points past the first level; onEnter then loads savedLevel
     * directly with fresh lives and clears the flag.
     */
    private boolean continuePending = false;
    /**
     * True only when loadProgress read a record whose level is not negative and whose world count
     * is at least 1.
     */
    private boolean hasSave = false;
    /**
     * Level index written to the store after each finished level. It is the exit's target level,
     * so a continue resumes at the level after the one just finished.
     */
    private int savedLevel = 0;
    /**
     * Number of worlds unlocked, kept between 1 and 6. createMenu lists this many worlds, and
     * startGame skips the menu while it is 1.
     */
    private int worldsReached = 1;
    // List screen
    private List menuList = null;
    private Command backCommand;

    /**
     * Milliseconds spent in the current level, raised by 70 each logic step. The level bonus loses
     * one point per full 1000.
     */
    private int levelTime;
    private int score;
    /**
     * Screen mode read by updateGame and drawScreen: 1 loading, 2 playing, 3 world menu. It starts
     * at 0, so the first startLoading has no earlier state to free.
     */
    private int state;
    /**
     * Mode that state switches to once the five load steps are done.
     */
    private int nextState;
    /**
     * Load step counter from 0 to 5; it also sets how far the progress bar is filled.
     */
    private int loadStep;
    /**
     * Set by drawLoadingScreen. Load steps run only after the loading screen has been painted
     * once, so the screen is on show before the heavy steps start.
     */
    private boolean loadingShown;
    /**
     * Result currently on screen: 0 none, 1 out of lives, 2 last level done, 3 level done.
     * showResult ignores a request equal to it.
     */
    private int shownResult;
    /**
     * Result waiting for resultDelay to run out before its panel is built.
     */
    private int pendingResult;
    /**
     * Milliseconds until pendingResult is shown; while this is above zero, showResult accepts no
     * new result.
     */
    private int resultDelay;
    /**
     * Milliseconds since the last result panel opened, capped at 50000. handlePanelKeys waits on
     * it before the panel may be closed.
     */
    private int resultTime;
    /**
     * Screen shake offset of -1, 0 or 1 pixel, picked on each repaint while shakeTimer runs. It is
     * added to the map, player, falling block and boss positions.
     */
    private int offsetX;
    private int offsetY;
    // Gfx
    private Image tilesImage;
    private Image playerImage;
    private Image slideImage;
    private Image player2Image;
    private Image arrowsImage;
    private Image shooterImage;
    private Image bossImage;
    private Image cannonImage;
    private Image flyerImage;
    private Image jumperImage;
    private Image walkerImage;
    private Image numbersImage;
    /**
     * Milliseconds gathered for the repaint gate in drawScreen; it is clipped to 166 after a
     * repaint rather than reset.
     */
    private int frameTimer;
    private boolean drawPending;
    private int mapWidth;
    private int mapHeight;
    /**
     * Left edge of the view in map pixels, derived from cameraPixelX plus the lag and clamped to
     * the map.
     */
    private int cameraX;
    private int cameraY;
    private int startPixelX;
    private int startPixelY;
    /**
     * Target view top in 1/512-pixel units: the player's center minus half the screen height.
     */
    private int cameraPixelY;
    private int cameraPixelX;
    /**
     * Lag between the view and its target in 1/512-pixel units. It is limited to 0x1800 (12
     * pixels) either way and eased back to zero by updateCamera.
     */
    private int cameraVelX;
    private int cameraVelY;
    /**
     * Rate at which cameraVelY is pulled toward zero; it moves by 64 per step toward 0x404 against
     * the lag's sign.
     */
    private int cameraAccelY;
    private int cameraAccelX;
    /**
     * Player left edge in 1/128-pixel units. It is written through setPlayerFineX so playerX stays
     * equal to it shifted down by 7.
     */
    private int playerFineX;
    private int playerFineY;
    private int playerX;
    private int playerY;
    /**
     * Horizontal speed in 1/128 pixels per logic step. It moves toward targetVelocityX, at once on
     * normal ground or by 28 per step on slippery tiles.
     */
    private int velocityX;
    private int velocityY;
    /**
     * Share of this step's horizontal move to apply, with 1024 as the whole. moveVertically lowers
     * it when a landing cut the fall short.
     */
    private int speedScale;
    private int targetVelocityX;
    /**
     * Player mode: 0 on ground, 1 in the air, 2 dropping through type 2 tiles, 3 climbing, 5 on a
     * rope, 6 just left a rope, 7 holding a ledge, 8 leaving a ledge, 9 carried by a platform or
     * bobber, 10 on a zip line, 12 just left a zip line.
     */
    private int playerState;
    private int animTimer;
    private int frameIndex;
    private boolean frameFlip;
    private int facing;
    /**
     * Index of the rope in state 5 or of the zip line in state 10. findRope and findZipLine skip
     * it right after the player leaves, so it is not grabbed again at once.
     */
    private int ropeIndex;
    /**
     * Zip line speed added to ropePos each step; it starts at 0 and grows by 8 per step up to 48.
     */
    private int zipSpeed;
    /**
     * Position along the current rope or zip line in 1/128 of a segment; 384 means exactly at
     * point 3.
     */
    private int ropePos;
    private int lives;
    /**
     * Milliseconds of invulnerability after a hit. Hazards are skipped and the player sprite
     * blinks while it runs.
     */
    private int safeTimer;
    /**
     * Milliseconds the lives counter keeps blinking after a hit.
     */
    private int livesBlinkTimer;
    private int coinCount;
    /**
     * Shots left, 0 to 10. Ammo pickups add 5, and far targets can only be chosen while at least
     * one is left.
     */
    private int ammo;
    /**
     * Distance limit for findTarget. It is reset to 48 each step and then lowered to the nearest
     * accepted target, so later calls only accept closer ones.
     */
    private int attackRange;
    private int targetIndex;
    /**
     * Kind of the current target, -1 for none. The values match damageEnemy's cases (13, 14, 16,
     * 18, 20), plus 10 for switches and 3 for signs.
     */
    private int targetType;
    /**
     * Set when the target lies more than 18 pixels away sideways or 9 vertically, which makes fire
     * charge a shot instead of punching.
     */
    private boolean targetFar;
    private int cursorX;
    private int cursorY;
    private boolean charging;
    /**
     * Shot strength. It starts at 1100 and rises by 70 per step up to 1400 while fire is held; the
     * shot speed is 55% of it.
     */
    private int chargePower;
    /**
     * Milliseconds during which fire cannot start a new attack after a charge has begun.
     */
    private int delay;
    /**
     * Milliseconds left in the current punch. It is set to 500 and also sets the width of the
     * punch icon.
     */
    private int punchTimer;
    private boolean punchLanded;
    /**
     * Milliseconds the pickup popup stays up; the icon floats up to 5 pixels higher as this runs
     * down from 800.
     */
    private int popupTimer;
    private int popupIcon;
    /**
     * Set when level 0 loads; the first time sign 0 becomes the target, its text opens by itself.
     */
    private boolean firstSignPending;
    /**
     * Next slot in the eight-entry projectile ring. When every slot is busy the oldest shot is
     * overwritten.
     */
    private int projectileSlot = 0;
    private int[] projectileX;
    private int[] projectileY;
    /**
     * 0 marks a free slot, 1 a player shot, 11 a thrown enemy shot and 20 a cannon bomb.
     * drawProjectiles also uses the kind as the icon number.
     */
    private int[] projectileKind;
    private int[] projectileVelX;
    private int[] projectileVelY;
    /**
     * Five-slot effect ring filled by addEffect; drawEffects shows each entry while its timer is
     * positive.
     */
    private int[] effectX = new int[5];
    private int[] effectY = new int[5];
    private int[] effectKind = new int[5];
    private int[] effectTimer = new int[5];
    private int effectIndex = 0;
    /**
     * Tile found by ledgeLeft or ledgeRight; updatePlayer uses it to place the player when the
     * ledge is grabbed.
     */
    private int ledgeTileX;
    private int ledgeTileY;
    /**
     * Object the player stands on: values below platformCount are moving platforms, higher values
     * are bobbers offset by platformCount, and -1 means none.
     */
    private int platformIndex;
    /**
     * Movement of the carrying platform this step in fine units; updatePlayer adds it to the
     * player's horizontal move.
     */
    private int platformDeltaX;
    private int platformDeltaY;
    /**
     * Last ledge grabbed. In state 8 that same ledge is not grabbed again, so pulling up or
     * dropping off does not snap straight back.
     */
    private int lastLedgeX;
    private int lastLedgeY;
    private static Random random;
    private int textAreaWidth;
    private boolean bordered;
    private Font font;
    /**
     * Color scheme for each panel line, passed to setColorScheme when the line is drawn.
     */
    private int[] lineColors = new int[100];
    private int areaWidth;
    private int areaHeight;
    private int areaX;
    private int areaY;
    private int lineCount;
    private String[] lines = new String[100];
    private int visibleLines;
    /**
     * First panel line shown; paging moves it by visibleLines.
     */
    private int topLine;
    private int scrollDelta;
    /**
     * True while a text panel is shown. Gameplay updates stop and handlePanelKeys reads the paging
     * keys instead.
     */
    private boolean panelOpen;
    private Font currentFont;

    /**
     * Sine for each whole degree, scaled so that 1.0 is about 256; built in init.
     */
    private int[] sinTable;
    /**
     * Milliseconds cycling from 0 to 999; drives blinking icons, the shooter's two frames and the
     * bob in water.
     */
    private int blinkTimer;
    private int globalTimer;
    private int waitTimer;
    /**
     * Keys held right now, indexed 0 up, 1 right, 2 down, 3 left, 4 fire, 5 up-right, 6 up-left, 7
     * down-right, 8 down-left.
     */
    private boolean[] keysHeld;
    /**
     * Keys pressed since the last logic step. updateDirections folds the diagonals into the four
     * directions, and handleInput clears every entry at its end.
     */
    private boolean[] keysHit;
    private boolean showHud;
    private int fadeLevel;
    private GameMIDlet midlet;
    private boolean gameEnded;
    private int storedScore;
    private boolean inputLocked;
    private boolean running;
    /**
     * Level to load next. Exits set it, and running out of lives points it back at the current
     * level.
     */
    private int nextLevel;
    private int currentLevel;
    private int introTimer;
    private int particleSlot;
    private boolean[] particleUsed;
    private int[] particleX;
    private int[] particleY;
    private int[] particleW;
    private int[] particleH;
    private int[] ropeX;
    private int[] ropeY;
    /**
     * Hanging length in pixels, 12 per rope point.
     */
    private int[] ropeLength;
    /**
     * Horizontal swing span in pixels; ropePointX swings the lowest points about half of it to
     * each side.
     */
    private int[] ropeSwing;
    /**
     * 0 or 1; a rope with 0 swings in the opposite phase to one with 1.
     */
    private int[] ropeFlip;
    /**
     * Number of points along the rope, which also sets its segment count for positions and
     * drawing.
     */
    private int[] ropeSegments;

    private int[] startPosX;

    private int[] startPosY;

    private int[] bobberX;

    private int[] bobberY;

    private int[] bobberPrevY;

    private int[] bobberWidth;

    private int[] bobberHeight;

    /**
     * Rest height; the bobber sinks up to 16 pixels below it and rises back.
     */
    private int[] bobberBaseY;

    /**
     * Phase within bobPeriod in milliseconds.
     */
    private int[] bobberTime;

    private int[] platformWidth;

    private int[] platformHeight;

    private boolean[] platformStartsMoving;

    private int[] platformPathLength;

    private int bossShots;

    private int[] platformLinkId;

    private int[] wallTileX;

    private int[] wallTileY;

    private int[] wallWidth;

    private int[][] wallTiles;

    /**
     * Closed state read from the level, copied to wallClosed at load.
     */
    private boolean[] wallStartsClosed;

    private int[] wallHeight;

    /**
     * When true the wall's rectangle is filled with tile 102, which collides as solid.
     */
    private boolean[] wallClosed;

    private int[] wallLinkId;

    private int[] crumbleTileX;

    private int[] crumbleTileY;

    private int[] crumbleWidth;

    private int[] crumbleHeight;

    /**
     * One timer per tile of a crumbling floor's top row: equal to crumbleTime while intact, then
     * counting down by 70 once stepped on.
     */
    private int[][] crumbleTimer;

    /**
     * Map tiles saved from each crumbling floor's rectangle; a tile that has crumbled shows the
     * saved tile until it is restored.
     */
    private int[][] crumbleTiles;

    private int[] trackLengths;

    private int[] switchX;

    private int[] switchY;

    /**
     * 0 turns linked objects on, 1 turns them off, 2 toggles them.
     */
    private int[] switchMode;

    private int[] switchLinkId;

    private int[] zipWidth;
    private int[] hitTimers;

    private boolean[] enemyActive;

    private int[] enemyTimer;

    private int[] enemyState;

    private int bossCount;
    private int[] bossX;

    private int[] bossY;

    private int[] bossState;

    private int bossMaxHealth;
    private int cannonCount;

    private int[] cannonPathPos;

    private int[] flyerPathLength;

    private int[] arcFrame;

    private int[] jumperIcon;

    private int[] patrolSpeed;

    private int[] walkerPathLength;

    private int[] blockX;
    private int[] blockStartY;

    private int[] blockVel;

    private int[] blockFineY;

    private int bossSpeed;
    private int[] coinIndex;

    private int bossRange;
    private int tileCount;
    private int[] trackLinkId;
    private int[] shakeOffsets;
    private int pegTotal;
    private int stepRate = 6;
    /**
     * First level index of each of the six worlds. Levels at or above the last entry (14) belong
     * to the final world, which has a single level.
     */
    private int[] worldFirstLevel = {0, 3, 6, 9, 11, 14};
    private int[] signX;
    private int[] signY;
    private int[] signText;
    public int startCount;
    public int signCount;
    public int ropeCount;
    public int platformCount;
    public int crumbleCount;
    public int bobberCount;
    public int wallCount;
    public int zipLineCount;
    public int switchCount;
    public int walkerCount;
    /**
     * Full crumble timer in milliseconds, read from the level's type 0 object.
     */
    public int crumbleTime;
    /**
     * Length of a bobber's sink-and-rise cycle in milliseconds, read from the level's type 0
     * object.
     */
    public int bobPeriod;
    private int tickCounter = 0;
    /**
     * One 144 by 144 image holding a 12 by 12 tile window of the map, addressed with wraparound so
     * scrolling only redraws new edges.
     */
    private Image[] mapBuffer;
    private int bufferWidth;
    private int bufferHeight;
    private Graphics bufferGraphics;
    /**
     * Tile ids row by row, mapWidth per row. setTileType changes it when floors crumble, walls
     * move or items are taken.
     */
    private byte[] mapData;
    /**
     * Collision class by tile id: 3 blocks movement in every test, 2 holds the player from above
     * unless dropping, and 1 lets everything pass. getTileType reports tiles 100 and 101 as id 6
     * and tile 102 as id 0 before this lookup.
     */
    private static final int[] tileTypes = {3, 3, 3, 3, 2, 2, 2, 2, 3, 3, 3, 3, 3,
                             3, 1, 3, 1, 1, 1, 3, 3, 1, 1, 1, 3, 3,
                             1, 1, 1, 1, 1, 3, 1, 1, 1, 1, 3, 3, 3,
                             1, 1, 1, 1, 1, 1, 1, 1, 1};
    private int soundTimer = 0;

    private boolean soundOn = true;
    
    private List menu = null;
    private boolean needsRedraw;

    /**
     * Next slot in the five-entry effect ring.
     */
    private int effectSlot = 0;
    private boolean diagonalMove;
    private int frameAccum;
    private int[] sideRows;
    private int[] partnerFlags, boxToggle, boxStates;
    private int[] walkerDir;
   private Command menuCommand;
   private int menuIndex;
   private Image itemsImage = null;
   private Image effectsImage = null;
   private Image hudImage = null;
   private int previousState;
   private int spawnIndex;
   private boolean turnLocked;
   private int[] itemY;
   private int[] itemType;

   private byte[] levelData;
	private boolean waitingKey = false;
	private int     inputLockTimer;
	private int     deathTimer;
	private int     shakeTimer;
	private Image   tileImage = null;
	private Image   spriteImage = null;
	private Image   backgroundImage = null;
	private int     elapsedTime = 0;
	/**
	 * Milliseconds gathered toward the next flip of frame; capped at 200 after a flip so a long
	 * pause flips only once.
	 */
	private int     animCounterState;
	/**
	 * Shared two-frame animation value, 0 or 1, used by many sprites and by blinking.
	 */
	private int     frame;
	/**
	 * Set after every drawScreen call; frame only flips when a repaint has happened since the last
	 * flip.
	 */
	private boolean animationFlag;
	private int     hintTimer;
	private boolean faceRight;
	private int[]   levelStats = new int[5];
	private int     progressCounter = 0;
	/**
	 * Milliseconds not yet used up by logic steps.
	 */
	private int     logicTimer;
	private int     collectedCount = 0;

	// Exits
	private int[]   exitW;
	private int[]   exitH;
	private int[]   exitX;
	private int[]   exitY;
	private int[]   exitLevel;

	private boolean[] itemVisible;
	private boolean[] itemTaken;

	// Triggers
	private int[]   triggerX;
	private int[]   triggerY;
	private int[]   triggerW;
	private int[]   triggerH;
	private int[]   triggerLinkId;
	private int[]   triggerMode;

	// Shooters
	private boolean[] shooterActive;
	private int[]   shooterX;
	private int[]   shooterY;
	/**
	 * Positive while counting down the reload; negative while charging toward -800; drawShooter
	 * also picks its sprite column from it.
	 */
	private int[]   shooterCooldown;
	private int[]   shooterHealth;
	/**
	 * Boss position in 1/128 pixels; bossX and bossY hold the pixel values.
	 */
	private int[]   bossFineX;
	private int[]   bossFineY;
	/**
	 * Falling-block group started by the boss's landings in states 1 and 5; bossSecondGroup is
	 * used in states 2 and 4.
	 */
	private int[]   bossFirstGroup;
	private int[]   bossSecondGroup;
	private int[]   bossVelocity;
	private int[]   bossAreaX;
	private int[]   bossAreaY;
	private int[]   bossAreaW;
	private int[]   bossAreaH;
	/**
	 * Positive: a pause in milliseconds. Negative: the boss waits for the player to enter its
	 * area. Zero: the boss is acting.
	 */
	private int[]   bossStateTimer;
	private int[]   bossHealth;
	private int[]   cannonFacing;
	private int[]   cannonX;
	private int[]   cannonY;
	private int[]   cannonHealth;
	/**
	 * -1 for cannons that never drop bombs. Otherwise 0 when ready, set to 3000 after a drop and
	 * counted back down.
	 */
	private int[]   cannonBombTimer;

	// Flyers
	private int[]   flyerArea;
	private int[]   flyerX;
	private int[]   flyerDir;
	private int[]   flyerY;
	private int[][] flyerPathX;
	private int[][] flyerPathY;
	private int[]   flyerPathPos;
	private int[]   flyerHealth;

	// Jumpers
	private int[]   jumperX;
	private int[]   jumperFineX;
	private int[]   jumperY;
	private int[]   jumperMinX;
	private int[]   jumperBaseY;
	private int[]   jumperRange;
	private int[]   jumperDir;
	/**
	 * 1000 while asleep, 999 down to 0 while waking, and 0 or -1 once awake.
	 */
	private int[]   jumperWakeTimer;
	private int[]   jumperHealth;
	/**
	 * Positive: the jumper is frozen. Negative: counting up after a landing, during which it will
	 * not leap again.
	 */
	private int[]   jumperCooldown;
	/**
	 * Height above the base line in 1/128 pixels.
	 */
	private int[]   jumperHeight;
	private int[]   jumperJumpVel;

	// Walkers
	private int[]   walkerArea;
	private int[]   walkerX;
	/**
	 * 3 while moving down, 2 while moving up; drawWalker uses it to place the walker's extra
	 * piece.
	 */
	private int[]   walkerAnim;
	private int[]   walkerY;
	private int[][] walkerPathX;
	private int[][] walkerPathY;
	private int[]   walkerPathPos;

	// Falling blocks
	private int     blockCount;
	private int[]   blockHeight;
	private int[]   blockGroup;
	/**
	 * 0 while the block is in play, positive while waiting to reappear, -1 once it is gone for
	 * good.
	 */
	private int[]   blockRespawnTimer;
	/**
	 * Milliseconds a landed block waits before returning; 0 means it does not return. Read from
	 * the level's type 0 object.
	 */
	private int     blockRespawnDelay;
	/**
	 * Equals blockShakeTime plus blockDelay while idle; one less starts the countdown; 0 means
	 * falling; negative while resting after a landing.
	 */
	private int[]   blockTimer;
	/**
	 * Shake time in milliseconds shared by every falling block, read from the level's type 0
	 * object.
	 */
	private int     blockShakeTime;
	private int[]   blockDelay;
	/**
	 * Cooldown in milliseconds given to a shooter after each throw, read from the level's type 0
	 * object.
	 */
	private int     shooterReloadTime;
	public int      exitCount;
	public int      triggerCount;
	public int      flyerCount;
	public int      jumperCount;
	public int      shooterCount;
	/**
	 * Rope swing phase from 0 to 2999, advanced every logic step at a rate from swingSpeed.
	 */
	private int     swingTime = 0;
	private byte[]  tileMap;
  /**
   * Player state for riding a zip line.
   */
  private static final int STATE_ZIP_LINE = 10;

  private static final int ICON_PUNCH_RIGHT = 10;
  private static final int ICON_STAR = 13;
  private static final int ICON_COIN = 19;
  private boolean dashing = false;
  private int level;
  private boolean initialized = false;
  private int[] platformX;
  private int[] platformY;
  private int[] platformPrevY;
  private boolean[] platformMoving;
  private int[][] platformPathX;
  private int[][] platformPathY;
  private int platformSpeed;
  /**
   * Platform path time in 1/1024 of a segment, passed to interpolatePath.
   */
  private int[] platformTime;
  private boolean[] depletingTracks;
  private int[] zipStartX;
  private int[] zipStartY;
  private int[] zipEndX;
  private int[] zipEndY;
  private int[] zipSteps;
  private int[] bossData;
  private int[][] cannonPathX;
  private int[][] cannonPathY;
  private int[] cannonAreaX;
  private int[] cannonAreaY;
  private int[] cannonAreaWidth;
  private int[] cannonAreaHeight;
  private int cannonGroups;
  private int trackCount;
  // x and y of each track object, stored as pairs
  private int[] trackPositions;
  private int[] trackPathLength;
  private int[][] trackPathX;
  private int[][] trackPathY;
  /**
   * Ball position along its track in 1/1024 of a segment; -1 while the ball waits for its link to
   * start it.
   */
  private int[] trackPathPos;
  private int[] trackRespawnDelay;
  /**
   * Positive while waiting to restart, -1 once the ball has stopped for good, 0 while it is ready
   * or running.
   */
  private int[] trackRespawnTimer;
  public int blockedA;
  public int totalCount;
  public int drummers;
  public int arcs;
  public int floorItems;
  public int wanderers;
  public int shooters;
    private int gear;
    private int levelState;
    private int scrollSpeed;
    private int counterA;
    private int lastItem;
    private int hitTimer;
    private int hitX;
    private int hitY;
    private int hitState;
    private int hitPartSize;
    private int explosionX[] = new int[5];
    private int explosionY[] = new int[5];
    private int explosionKind[] = new int[5];
    private int explosionTimer[] = new int[5];
    private int currentParticle = 0;
    private int particleWidth[];
    private int particleHeight[];
    private int slotValues[];
    private int maxBlobs;
    private int maxCannons;
    private int blobShakeTime;
    private int maxArrows;
    private int valueTable[][];
    public int maxCoins;
    public int floorCount;
    public int maxRopes;
    public int turretCount;
    public int doorCount;
    private boolean started = false;
    private int scoreDelta;
    private int tickCount;
    private int stageIndex;
    private int pageRequest;
    private boolean finishRequested = false;
    private int[] trackKind;
    private int[] trackPos;
    private int[] trackValue;
    private int[] trackOffset;
    private int[] trackState;
    private int[] trackSize;
    private int[] markerKind;
    private int[] markerPos;
    private int[] laneOffset;
    private int[] laneSize;
    private int[] laneKind;
    private int[] lanePos;
    private int[] laneValue;
    private int[] triggerKind;
    private int[] triggerPos;
    private int[] triggerOffset;
    private int[] triggerSize;
    private int[] triggerState;
    private int[] triggerTimer;
    private int[] actorKind;
    private int[] actorPos;
    private int[] actorValue;
    private int[] actorOffset;
    private int[] actorSize;
    private boolean[] actorDone;
    private boolean[] actorActive;
    private int[] actorState;
    private int[][] actorPoints;
    private int[][] actorSegments;
    private int[] actorTimer;
    private int[] actorFrame;
    private int[] platformSize;
    private int[] platformKind;
    private int[][] platformPoints;
    private boolean[] platformActive;
    private int[] platformPos;
    private boolean[] platformDone;
    private int[] platformState;
    private int[] routeKind;
    private int[] routePos;
    private int[] routeOffset;
    private int[] routeSize;
    private int[][] routePoints;
    private int[][] routeSegments;
    private int[] pickupPos;
    private int[] pickupOffset;
    private int[] pickupSize;
    private int[] pickupValue;
    private int[] pickupState;
    private int[] beaconKind;
    private int[] beaconPos;
    private int[] beaconOffset;
    private int[] beaconSize;
    private int[] hazardKind;
    private int[] hazardPos;
    private int[] hazardOffset;
    private int[] hazardSize;
    private int[] hazardValue;
    private int[] hazardState;
    private boolean[] toggleActive;
    private int[] toggleKind;
    private int[] togglePos;
    private int[] toggleOffset;
    private int[] toggleState;
    private int shotCount;
    private int[] shotKind;
    private int[] shotPos;
    private int[] shotOffset;
    private int[] shotSize;
    private int[] shotValue;
    private int[] shotState;
    private int[] shotFrame;
    private int[] shotSpeed;
    private int[] shotDir;
    private int[] shotStep;
    private int[] shotLimit;
    private int[] shotLevel;
    private int[] shotIndex;
    private int patrolCount;
    private int[] patrolValue;
    private int[][] patrolPoints;
    private int[][] patrolSegments;
    private int[] patrolTimer;
    private int[] patrolFrame;
    private int[] patrolKind;
    private int[] patrolOffset;
    private int[] patrolSize;
    private int[] patrolDir;
    private int[] chainBounds;
    private int[] chainKind;
    private int[] chainOffset;
    private int[] chainPos;
    private int[] chainSize;
    private int[][] chainPoints;
    private int[][] chainSegments;
    private int[] chainValue;
    private int[] chainState;
    private int[] shooterPos;
    private int[] shooterKind;
    private int[] shooterOffset;
    private int[] shooterState;
    private int[] shooterTimer;
    private int[] shooterSize;
    private int[] shooterValue;
    private int[] shooterFrame;
    private int[] shooterSpeed;
    private int[] shooterDir;
    private int[] shooterStep;
    private int[] shooterLimit;
    private int[] shooterLevel;
    private int[] pathBounds;
    private int[] pathKind;
    private int[] pathOffset;
    private int[] pathState;
    private int[] pathPos;
    private int[] pathSize;
    private int[][] pathPoints;
    private int[][] pathSegments;
    private int[] pathValue;
    private int[] blockKind;
    private int[] blockPos;
    private int[] blockOffset;
    private int[] blockSize;
    private int[] blockValue;
    private int[] blockState;
    private int[] blockSpeed;
    private int[] blockFrame;
    private int moverCount;
    private int[] moverPairs;
    private int[] moverValue;
    private int[] moverOffset;
    private int[][] moverPoints;
    private int[][] moverSegments;
    private int[] moverSize;
    private int[] moverKind;
    private int[] moverPos;
    private int[] spawnKind;
    private int[] spawnPos;
    private int[] spawnOffset;
    public int markerCount;
    public int laneCount;
    public int spawnCount;
    public int actorCount;
    public int routeCount;
    public int beaconCount;
    public int pickupCount;
    public int chainCount;
    public int pathCount;
    public int toggleCount;
    private int frameCounter;

    private int formatVersion = 0;

    private int bossStartX;

    /**
     * Top-left tile of the window currently held in mapBuffer; -1 forces drawMap to redraw the
     * whole buffer.
     */
    private int lastTileX;
    private int lastTileY;
    /**
     * When true the view stops at the map edges; when false drawMap wraps negative positions
     * around the map.
     */
    private boolean clampX=true;
    private boolean clampY=true;
    private boolean locked;
    private int[] tileData;
    private int[] bladeStartX;
    private int[] spanW;
    private int[] spanExtent;
    private boolean[] edgeFlags;
    private int[][] gridData;
    private int coinTimerBase;
    public int enemyCount;

    /**
     * Sets up input arrays, the sine table and the particle and projectile pools, then reads saved
     * progress; a failure while reading is swallowed and the defaults stay.
     */
    public void init(Object obj) throws Exception {
        super.init(obj);
        midlet = (GameMIDlet) obj;
        state = 0;

        // Seeded from the clock, so randomInt choices such as the boss turning round differ from
        // run to run.
        random = new Random(System.currentTimeMillis());
        keysHeld = new boolean[9];
        keysHit = new boolean[9];
        backCommand = new Command(GameMIDlet.getText(5), Command.BACK, 2);
        int sin = 0;
        // One is 32768 in 15-bit fixed point, and step is one degree in that scale: 65536 × 31415
        // / 360 / 10000 gives 571, close to 32768 × 2π / 360.
        int one = 1 << 15;
        int cos = one;
        int step = 2 * one * 31415 / 360 / 10000;

        sinTable = new int[360];

        // fixed-point sine table, one entry per degree
        for (int degree = 0; degree < 360; degree++) {
            // Each pass rotates the (cos, sin) pair by one degree. Storing sin >> 7 before the
            // rotation makes entry 0 zero and scales the peak to about 256.
            sinTable[degree] = sin >> 7;
            cos -= sin * step >> 15;
            sin += cos * step >> 15;
        }

        // Five particles and eight projectile slots; the sizes must match the modulo counters in
        // addParticle and fireProjectile.
        particleUsed = new boolean[5];
        particleX = new int[5];
        particleY = new int[5];
        particleW = new int[5];
        particleH = new int[5];
        projectileX = new int[8];
        projectileY = new int[8];
        projectileKind = new int[8];
        projectileVelX = new int[8];
        projectileVelY = new int[8];

        // Exceptions from the store are swallowed here, leaving hasSave false, so the game then
        // starts at world 1 with no continue.
        try {
            loadProgress("save");
        } catch (Exception e) {
        }
        // Only a saved level above 0 and no higher than the final level is offered as a continue.
        if (hasSave && savedLevel > 0 && savedLevel <= worldFirstLevel[5]) {
            running = true;
            continuePending = true;
        } else {
            running = false;
            continuePending = false;
        }
        // The arrows image is needed by text panels, which can open before any level is loaded.
        loadImage(4);
    }

    /**
     * Marks a key as both held and freshly hit. Release clears only the held flag, and handleInput
     * clears the hit flag.
     */
    public void pressKey(int i) {
        keysHeld[i] = true;
        keysHit[i] = true;
    }

    /**
     * The number keys and the game actions map to the same slots. Up, down and fire also move
     * pageRequest, which handlePanelKeys reads for paging text panels.
     */
    public synchronized void onKeyPressed(int keyCode, int gameAction) {
        if (keyCode == KEY_NUM2 || gameAction == UP) {
            pressKey(0);
            pageRequest--;
        }

        if (keyCode == KEY_NUM8 || gameAction == DOWN) {
            pressKey(2);
            pageRequest++;
        }

        if (keyCode == KEY_NUM4 || gameAction == LEFT) {
            pressKey(3);
        }

        if (keyCode == KEY_NUM6 || gameAction == RIGHT) {
            pressKey(1);
        }

        if (keyCode == KEY_NUM1) {
            pressKey(6);
        }

        if (keyCode == KEY_NUM3) {
            pressKey(5);
        }

        if (keyCode == KEY_NUM7) {
            pressKey(8);
        }

        if (keyCode == KEY_NUM9) {
            pressKey(7);
        }

        if (keyCode == KEY_NUM5 || gameAction == FIRE) {
            pressKey(4);
            pageRequest++;
        }
    }

    /**
     * Only held flags are cleared; a press and release within one logic step still leave keysHit
     * set, so a quick tap is not lost.
     */
    public synchronized void onKeyReleased(int keyCode, int gameAction) {

        if (keyCode == KEY_NUM8 || gameAction == DOWN) {
            keysHeld[2] = false;
        }

        if (keyCode == KEY_NUM2 || gameAction == UP) {
            keysHeld[0] = false;
        }

        if (keyCode == KEY_NUM4 || gameAction == LEFT) {
            keysHeld[3] = false;
        }

        if (keyCode == KEY_NUM6 || gameAction == RIGHT) {
            keysHeld[1] = false;
        }

        if (keyCode == KEY_NUM1) {
            keysHeld[6] = false;
        }

        if (keyCode == KEY_NUM3) {
            keysHeld[5] = false;
        }

        if (keyCode == KEY_NUM7) {
            keysHeld[8] = false;
        }

        if (keyCode == KEY_NUM9) {
            keysHeld[7] = false;
        }

        if (keyCode == KEY_NUM5 || gameAction == FIRE) {
            keysHeld[4] = false;
        }
    }

    /**
     * Draws until Random.nextInt() % i is not negative, since Java's remainder keeps the sign of
     * the dividend. The result lies in 0 to i - 1, and 0 is returned for i of zero or less.
     */
    public int randomInt(int i) {
        if (i <= 0) {
            return 0;
        }
        int i2;
        for (i2 = -1; i2 < 0; i2 = random.nextInt() % i) {

        }

        return i2;
    }

    /**
     * Entering rope (5), ledge (7) or zip line (10) drops every direction key, so the press that
     * led to the grab does not act on the new state. Fire keeps its state, since clearing it would
     * release a charge.
     */
    public void setPlayerState(int newState) {
        if (newState != playerState) {
            playerState = newState;

            if (playerState == 5
                    || playerState == 7
                    || playerState == STATE_ZIP_LINE) {
                for (int key = 0; key < 9; key++) {
                    if (key != 4) {
                        keysHeld[key] = keysHit[key] = false;
                    }
                }
            }
        }
    }

    /**
     * Frees what the state being left used: state 2 drops the level sprite sheets, level arrays
     * and map buffer; state 3 puts this canvas back on the display and empties the world list.
     */
    public void leaveState(int i) {
        switch (i) {
        case 2:
            tilesImage = null;
            numbersImage = null;
            playerImage = null;
            slideImage = null;
            shooterImage = null;
            bossImage = null;
            cannonImage = null;
            flyerImage = null;
            jumperImage = null;
            walkerImage = null;
            releaseArrays();
            releaseMapBuffer();
            break;

        case 3:
            showScreen();
            clearMenu();
            break;
        }
    }

    /**
     * Reads the given level from the bundled /level.bin. The old buffer reference is released
     * first, so ensureFrameBuffer creates a fresh one afterwards.
     */
    private void openLevel(int index) {
        releaseMapBuffer();
        DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/level.bin"));
        loadLevel(dataInputStream, index);
        try {
            dataInputStream.close();
        } catch (Exception e) {
        }

        ensureFrameBuffer();
    }

    /**
     * Loads one sprite sheet by slot number. Sheets already loaded are skipped, and enemy sheets
     * are skipped when their counts are zero, so this must run after loadLevel has set the counts.
     * A failing load is swallowed and leaves the field null.
     */
    public void loadImage(int i) {
        try {
            switch (i) {
            case 2:
                if (flyerImage == null && flyerCount > 0) {
                    flyerImage = Image.createImage("/enemypenquin.png");
                }
                break;

            case 3:
                if (cannonImage == null && cannonCount > 0) {
                    cannonImage = Image.createImage("/enemyowl.png");
                }
                break;

            case 4:
                if (arrowsImage == null) {
                    arrowsImage = Image.createImage("/arrows.png");
                }
                break;

            case 6:
                if (playerImage == null) {
                    playerImage = Image.createImage("/player.png");
                    player2Image = Image.createImage("/player2.png");
                }
                break;

            case 7:
                if (slideImage == null && (zipLineCount > 0
                                           || trackCount > 0 || cannonCount > 0 || blockCount > 0)) {
                    slideImage = Image.createImage("/player_slide.png");
                }
                break;

            case 0:
                if (bossImage == null && bossCount > 0) {
                    bossImage = Image.createImage("/enemygiantjeti.png");
                }
                break;

            case 8:
                if (tilesImage == null) {
                    tilesImage = Image.createImage("/tiles.png");
                }
                break;

            case 10:
                if (jumperCount > 0
                        && jumperImage == null) {
                    jumperImage = Image.createImage("/enemyjeti.png");
                }
                break;

            case 9:
                if (walkerImage == null && walkerCount > 0) {
                    walkerImage = Image.createImage("/enemyicebeetle.png");
                }
                break;

            case 5:
                if (numbersImage == null) {
                    numbersImage = Image.createImage("/numbers.png");
                }
                break;

            case 1:
                if (shooterImage == null && shooterCount > 0) {
                    shooterImage = Image.createImage("/enemymonkey.png");
                }
                break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Switches to the loading state and records where to go next. The previous state's resources
     * are freed at once, and runLoadStep then does the work over the following frames.
     */
    public void startLoading(int next) {
        int def = state;
        state = 1;
        loadingShown = panelOpen = false;

        loadStep = 0;
        nextState = next;

        if (def != 0) {
            leaveState(def);
        }
    }

    /**
     * Clears the camera lag so the view carries no offset from the previous level.
     */
    public void resetLevel(int index) {
        cameraVelX = cameraVelY = 0;

        openLevel(index
                    );
    }

    /**
     * Puts the player on the first start point and resets per-attempt state. It needs the level
     * loaded and runs in load step 3.
     */
    public void initLevel() {
        facing = 1;
        animTimer = 0;
        frameIndex = 0;
        popupTimer = 0;
        panelOpen = false;
        ammo = 0;

        for (int i = 0; i < 5; i++) {
            effectKind[i] = -1;
        }

        charging = false;
        delay = 0;

        punchTimer = 0;
        setPlayerFineX(startPosX[0] << 7);
        // The start point is a tile's top-left and the player is 18 pixels tall, so the sprite top
        // goes at the tile bottom minus 18. A start tile at row 5 (y 60) gives a top of 54 and
        // feet at 72. Shifting binds after the sums.
        setPlayerFineY(startPosY[0] + 12 - (18) << 7);

        // Places the view before the first frame, since the lag was cleared in resetLevel.
        updateCamera();

        startPixelX = cameraX;
        startPixelY = cameraY;
        velocityX = 0;
        targetVelocityX
                = velocityY = 0;
        ledgeTileX = ledgeTileY = -1;

        coinCount = 0;

        lastLedgeX = lastLedgeY
                = -1;
        safeTimer = livesBlinkTimer = 0;

        // Lives are topped up to 3 on every level start, but a higher count is kept.
        if (lives < 3) {
            lives
                    = 3;
        }

        clearKeyStates();
        clearFireKey();
        setPlayerState(1);
    }

    /**
     * Queues a result panel to open after time milliseconds. Requests made while one is pending,
     * or equal to the result already shown, are dropped. Result 1 (out of lives) points nextLevel
     * back at the current level so the retry reloads it.
     */
    public void showResult(int result, int time) {
        if (resultDelay == 0) {
            if (result != this.shownResult) {
                if (result == 1) {
                    nextLevel
                            = currentLevel;
                }

                resultDelay = time;
                this.pendingResult = result;
            }
        }
    }

    /**
     * Does one slice of loading per frame. For the game, step 1 loads the tile sheet and level
     * data, step 2 sets up enemies and crumbling floors, and step 3 the remaining sheets, tracks,
     * player, walls and cannons; steps 0 and 4 do nothing. Later steps rely on the counts and
     * positions read in step 1. For the menu, step 1 builds the world list.
     */
    public void runLoadStep(int next, int step) {
        if (next == 3) {
            if (loadStep == 1) {
                createMenu();
            }
        } else if (next == 2) {
            switch (step) {
            case 1:
                // The automatic sign only applies to level 0.
                firstSignPending = nextLevel == 0;
                // The tile sheet is loaded before the level is set up, because drawTile reads its
                // width whenever later steps rewrite tiles.
                loadImage(8);
                currentLevel = nextLevel;
                resetLevel(currentLevel);
                resultTime = 0;
                resultDelay = 0;
                this.shownResult = levelTime
                        = 0;
                // These sheets come after resetLevel, because loadImage tests counts that the new
                // level has just set.
                loadImage(0);
                loadImage(6);
                loadImage(7);
                shakeTimer
                        = offsetX = offsetY = 0;
                break;

            case 2:
                loadImage(2);
                loadImage(10);
                // Clears the carrying-platform index so no object from the previous level moves
                // the player.
                platformIndex = -1;
                initFlyers();
                initJumpers();
                initWalkers();
                initCrumblingFloors();
                break;

            case 3:
                loadImage(5);
                loadImage(1);
                loadImage(3);
                loadImage(9);
                initTracks();
                // initLevel runs before initWalls, which then saves the map tiles under each wall
                // and paints closed walls over them.
                initLevel();
                initWalls();
                initCannons();
                clearProjectiles();
                break;
            }
        }
    }

    /**
     * Builds each cannon's 13-point route inside its area: seven points across a downward arc,
     * then the same points back in reverse, so interpolatePath, which wraps, swings the cannon
     * back and forth.
     */
    public void initCannons() {

        for (int i = 0; i < cannonCount; i++) {
            cannonPathX[i] = new int[13];
            cannonPathY[i] = new int[13];

            // Usable width and drop are the area minus the 22 by 15 sprite. An area 72 wide gives
            // x offsets of 0, 8, 16, 25, 33, 41 and 50.
            int i2 = cannonAreaWidth[i] - 22;
            int i3 = cannonAreaHeight[i] - 15;
            int i4 = 7;

            // parabolic arc up, then the same path mirrored back
            for (int i5 = 0; i5 < i4; i5++) {
                int i6 = abs(i5 - (i4 / 2));
                // i6 runs 3, 2, 1, 0, 1, 2, 3, so y is the area top at both ends and i3 lower in
                // the middle: y = top + i3 - i6² × i3 / 9.
                cannonPathY[i][i5] = cannonAreaY[i] + i3 - ((i6 * i6) * i3 / (i4 / 2) / (i4 / 2));
                cannonPathX[i][i5] = cannonAreaX[i] + (i5 * i2 / (i4 - 1));
            }

            // Point 7 repeats point 6 and points 8 to 12 repeat 5 down to 1. The zero-length
            // segment from 6 to 7 is crossed in one step, so path position 7168 (7 × 1024) marks
            // the far turn, and 0 the near one.
            for (int i5 = i4; i5 < 13; i5++) {
                int i6 = cannonPathY[i][i4 - 1 - (i5 - i4)];
                cannonPathY[i][i5] = i6;
                cannonPathX[i][i5] = cannonPathX[i][i4 - 1 - (i5 - i4)];
            }

            cannonX[i] = cannonPathX[i][0];
            cannonY[i] = cannonPathY[i][0];
            cannonPathPos[i] = 0;
        }
    }

    /**
     * Saves each wall's original tiles so an open wall can restore them, then paints its current
     * state. It must run after the map is loaded and before any switch changes a wall.
     */
    public void initWalls() {
        int tile = 0;

        for (int wall = 0; wall < wallCount; wall++) {
            tile = 0;
            wallTiles[wall] = new int[wallWidth[wall] * wallHeight[wall]];

            for (int y = wallTileY[wall]; y < wallTileY[wall] + wallHeight[wall]; y++) {
                for (int x = wallTileX[wall]; x < wallTileX[wall] + wallWidth[wall]; x++) {
                    wallTiles[wall][tile] = getTileType(x, y);
                    tile++;
                }
            }

            updateWallTiles(wall);
        }
    }

    /**
     * Closed walls fill their rectangle with tile 102, which getTileType reports as id 0 and so
     * collides as solid. Open walls copy back the saved tiles in the same row-major order
     * initWalls stored them.
     */
    public void updateWallTiles(int wall) {
        boolean closed = wallClosed[wall];
        int tile = 0;

        for (int row = 0; row < wallHeight[wall]; row++) {
            for (int column = 0; column < wallWidth[wall]; column++) {
                if (closed) {
                    setTileType(wallTileX[wall] + column, wallTileY[wall]
                                + row, 102);
                } else {
                    setTileType(wallTileX[wall] + column, wallTileY[wall]
                                + row, wallTiles[wall][tile]);
                    tile++;
                }
            }
        }
    }

    /**
     * Saves the tiles of each floor's rectangle, then marks every tile of its top row as intact
     * (tile 100) with a full timer.
     */
    public void initCrumblingFloors() {
        int tile = 0;

        for (int floor = 0; floor < crumbleCount; floor++) {
            crumbleTiles[floor] = new int[crumbleWidth[floor] * crumbleHeight[floor]];
            tile = 0;

            for (int y = crumbleTileY[floor]; y < crumbleTileY[floor] + crumbleHeight[floor]; y++) {
                for (int x = crumbleTileX[floor]; x < crumbleTileX[floor] + crumbleWidth[floor]; x++) {
                    crumbleTiles[floor][tile] = getTileType(x, y);
                    tile++;
                }
            }

            for (int offset = 0; offset < crumbleWidth[floor]; offset++) {
                crumbleTimer[floor][offset] = crumbleTime;
                setTileType(crumbleTileX[floor]
                            + offset, crumbleTileY[floor], 100);
            }
        }
    }

    /**
     * Advances only tiles that have been stepped on (timer below crumbleTime). With crumbleTime
     * 2000 a stepped tile goes 1999, 1929 and so on: after 15 steps it is at or below 1000 and
     * shows tile 101; after 29 it reaches 0 or less and the saved tile returns; at step 65 it
     * drops below -2500, resets to an intact tile 100 and leaves a white particle.
     */
    public void updateCrumblingFloor(int floor) {
        for (int offset = 0; offset < crumbleWidth[floor]; offset++) {
            if (crumbleTimer[floor][offset] < crumbleTime) {
                int tile = 100;
                crumbleTimer[floor][offset] -= 70;

                if (crumbleTimer[floor][offset] < -2500) {
                    int pixelX = (crumbleTileX[floor] + offset) * 12;
                    int pixelY = crumbleTileY[floor] * 12;
                    crumbleTimer[floor][offset] = crumbleTime;
                    addParticle(pixelX, pixelY, 12, 12);
                }

                if (crumbleTimer[floor][offset] <= 0) {
                    tile = crumbleTiles[floor][offset];
                } else if (crumbleTimer[floor][offset] <= 1000
                           && crumbleTimer[floor][offset] != crumbleTime) {
                    tile = 101;
                } else {
                    tile = 100;
                }

                setTileType(crumbleTileX[floor]
                            + offset, crumbleTileY[floor], tile);
            }
        }
    }

    /**
     * Moves every track point to a tile's center (+6, +7) and parks the ball on the first point.
     * The points are shifted in place, so this must run only once per load.
     */
    public void initTracks() {
        for (int track = 0; track < trackCount; track++) {
            for (int point = 0; point < trackPathLength[track]; point++) {
                trackPathY[track][point] += 7;
                trackPathX[track][point] += 6;
            }

            trackPositions[track << 1]
                    = trackPathX[track][0];
            trackPositions[(track << 1) + 1] = trackPathY[track][0];
        }
    }

    /**
     * Returns {x, y, width, height} enclosing every point plus one sprite of the given size. The
     * ±10000 start values assume coordinates inside that range.
     */
    public int[] boundsOf(int[] xs, int[] ys, int width, int height) {
        int[] bounds = new int[4];
        int count = xs.length;
        int minX = 10000;
        int minY = 10000;
        int maxX = -10000;
        int maxY = -10000;

        for (int point = 0; point < count; point++) {
            int x = xs[point];
            int y = ys[point];

            if (x < minX) {
                minX = x;
            }

            if (x > maxX) {
                maxX = x;
            }

            if (y < minY) {
                minY = y;
            }

            if (y > maxY) {
                maxY = y;
            }
        }

        maxX += width;
        maxY += height;
        bounds[0] = minX;
        bounds[1] = minY;
        bounds[2] = maxX - minX;
        bounds[3] = maxY - minY;
        return bounds;
    }

    /**
     * Lifts each jumper and its base line by one pixel and shortens its range by 15, the sprite
     * width, so jumperMinX + jumperRange bounds the sprite's left edge. It also clears any jump
     * state.
     */
    public void initJumpers() {
        for (int jumper = 0; jumper < jumperCount; jumper++) {
            jumperY[jumper]--;
            jumperBaseY[jumper]--;
            jumperRange[jumper] -= 15;
            jumperCooldown[jumper] = 0;
            jumperHeight[jumper] = 0;
            jumperJumpVel[jumper] = 0;
        }
    }

    /**
     * Shifts path points one pixel down in net, starts each flyer on its first point, and stores
     * the path's bounding box (sprite 11 by 15) for the on-screen test in updateFlyer.
     */
    public void initFlyers() {
        for (int flyer = 0; flyer < flyerCount; flyer++) {
            for (int point = 0; point < flyerPathLength[flyer]; point++) {
                flyerPathY[flyer][point] -= 15;
                flyerPathY[flyer][point] += 16;
            }

            flyerX[flyer]
                    = flyerPathX[flyer][0];
            flyerY[flyer] = flyerPathY[flyer][0];

            int[] bounds = boundsOf(flyerPathX[flyer], flyerPathY[flyer], 11, 15);
            flyerArea[flyer << 2]
                    = bounds[0];
            flyerArea[(flyer << 2)
                      + 1] = bounds[1];
            flyerArea[(flyer << 2)
                      + 2] = bounds[2];
            flyerArea[(flyer << 2)
                      + 3] = bounds[3];
        }
    }

    /**
     * Shifts each walker path three pixels down in net and picks a direction: if any point has a
     * non-solid tile 12 pixels to its left, walkerDir becomes 1, otherwise 0. It then places the
     * walker with one updateWalker call and records the path box used for on-screen tests.
     */
    public void initWalkers() {
        for (int walker = 0; walker < this.walkerCount; walker++) {
            int safeLeft = 1;
            int safeRight = 1;

            for (int point = 0; point < walkerPathLength[walker]; point++) {
                walkerPathY[walker][point] = walkerPathY[walker][point] - 0xD; 
                walkerPathY[walker][point] = walkerPathY[walker][point] + 0x10; 

                if (tileTypes[tileAtPixel(walkerPathX[walker][point] - 0xC, walkerPathY[walker][point])] != 3) safeLeft = 0;
                if (tileTypes[tileAtPixel(walkerPathX[walker][point] + 0xC, walkerPathY[walker][point])] != 3) safeRight = 0;
            }

            if (safeLeft == 0) {
                walkerDir[walker] = 1;
            } else {
                walkerDir[walker] = 0;
            }

            updateWalker(walker);

            int[] bounds = boundsOf(walkerPathX[walker], walkerPathY[walker], 0xC, 0xD);
            walkerArea[walker << 2] = bounds[0];
            walkerArea[(walker << 2) + 1] = bounds[1];
            walkerArea[(walker << 2) + 2] = bounds[2];
            walkerArea[(walker << 2) + 3] = bounds[3];
        }
    }

    /**
     * Frees all eight projectile slots, so no shot survives into a new level.
     */
    public void clearProjectiles() {
        for (int slot = 0; slot < 8; slot++) projectileKind[slot] = 0;
    }

    /**
     * Moves every live shot once per logic step. Player shots (kind 1) advance 1560 × v / 1200
     * fine units, so at v 605 about 786, roughly 6 pixels; they stop on a switch, an enemy or a
     * solid tile and gain 66 of fall per step up to 600. Enemy shots move at half that rate and
     * stop on the player or a solid tile.
     */
    public void updateProjectiles() {
        for (int slot = 0; slot < 8; slot++) {
            if (projectileKind[slot] == 1) {
                projectileX[slot] += 0x618 * projectileVelX[slot] / 100 / 0xC;
                projectileY[slot] += 0x618 * projectileVelY[slot] / 100 / 0xC;
                int x = projectileX[slot] >> 7;
                int y = projectileY[slot] >> 7;

                // Shots that fall below the map bottom are freed.
                if (y > 0xC * mapHeight) {
                    projectileKind[slot] = 0;
                } else {
                    int onSolid = tileTypes[tileAtPixel(x, y)] == 3 ? 1 : 0;
                    boolean hitSwitch = hitsSwitch(x - 1, y - 1, 3, 3);
                    boolean hitEnemy = hitEnemies(x - 1, y - 1, 3, 3);

                    // The impact effect (12) appears only when the shot hit bare wall; hits on
                    // enemies and switches already add their own effect.
                    if (!hitEnemy && !hitSwitch && onSolid != 0) addEffect(0xC, projectileX[slot] >> 7, projectileY[slot] >> 7);
                    if (hitEnemy || hitSwitch || onSolid != 0) projectileKind[slot] = 0;

                    projectileVelY[slot] += 66;
                    if (projectileVelY[slot] > 600) projectileVelY[slot] = 600;
                }
            } else if (projectileKind[slot] != 0) {
                projectileX[slot] += 0x618 * projectileVelX[slot] / 2 / 100 / 0xC;
                projectileY[slot] += 0x618 * projectileVelY[slot] / 2 / 100 / 0xC;
                int x = projectileX[slot] >> 7;
                int y = projectileY[slot] >> 7;

                if (y > 0xC * mapHeight) {
                    projectileKind[slot] = 0;
                } else {
                    int onSolid = tileTypes[tileAtPixel(x, y)] == 3 ? 1 : 0;

                    // Bombs (20) use a 9 by 9 box instead of 3 by 3, and report their impact
                    // through onTrackArrived.
                    if (projectileKind[slot] == 0x14) {
                        if (hitsPlayer(x - 4, y - 4, 9, 9) || onSolid != 0) {
                            projectileKind[slot] = 0;
                            onTrackArrived(x, y);
                        }
                    } else {
                        if (hitsPlayer(x - 1, y - 1, 3, 3) || onSolid != 0) projectileKind[slot] = 0;
                    }

                    // Thrown shots (11) fall more slowly, 20 per step up to 600, than other enemy
                    // shots, 25 per step up to 800.
                    if (projectileKind[slot] == 11) {
                        projectileVelY[slot] += 20;
                        if (projectileVelY[slot] > 600) projectileVelY[slot] = 600;
                    } else {
                        projectileVelY[slot] += 25;
                        if (projectileVelY[slot] > 800) projectileVelY[slot] = 800;
                    }
                }
            }
        }
    }

    /**
     * Starts a fresh run at the first level of the chosen world with 3 lives, no ammo and score 0,
     * then loads it.
     */
    public void startWorld(int world) {
        nextLevel = worldFirstLevel[world];
        lives = 3;
        ammo = 0;
        score = 0;
        gameEnded = false;
        storedScore = 0;
        frameAccum = 0;
        running = true;
        continuePending = false;
        startLoading(2);
    }

    /**
     * With only one world unlocked the world list is skipped and world 1 starts at once.
     */
    public void startGame() {
        needsRedraw = true;
      
        gameEnded = false;
        
        if (worldsReached <= 1) {
            startWorld(0);
        } else {
            startLoading(3);
        }
        super.startGame();
    }

    /**
     * running stays true, so the game still counts as resumable while stopped.
     */
    public void stopGame() {
        SoundManager.stopAll();
        running = true;
        super.stopGame();
    }

    /**
     * A pending continue loads savedLevel with fresh lives, ammo and coins. Otherwise, when
     * returning to a running level, the music for its world is restarted.
     */
    public void onEnter() {
        gameEnded = false;
        clearKeyStates();
        clearFireKey();
        needsRedraw = true;
        if (continuePending) {
            nextLevel = savedLevel;
            startLoading(2);
            gameEnded = false;
            continuePending = false;
            storedScore = 0;
            frameAccum = 0;
            running = true;
            lives = 3;
            ammo = 0;
            coinCount = 0;
        } else if (state == 2) {
            int world = 1;
            // Scans worlds from the last one down; the first whose first level is not above
            // nextLevel gives the world number. nextLevel 7 matches index 2, world 3, music 0x64 +
            // 2.
            for (int index = 5; index >= 0; index--) {
                if (nextLevel >= worldFirstLevel[index]) {
                    world = index + 1;
                    index = -1;
                }
            }
            SoundManager.playMusic(0x64 + world - 1, 50);
        }
        super.onEnter();
    }

    /**
     * Stops sound and releases both the game and the menu resources.
     */
    public void onExit() {
        SoundManager.stopAll();
        super.onExit();
        leaveState(2);
        leaveState(3);
    }

    public void onLoad() {
    }

    /**
     * These give the collision body inside the 11 by 18 sprite: bottomEdge y + 14, topEdge y + 4,
     * leftEdge x + 4 and rightEdge x + 6, so only a 3 by 11 core touches tiles.
     */
    public int bottomEdge(int y, int height) { return y + height - 4; }
    public int topEdge(int y, int height) { return y + height - 0xC - 4 + 2; }
    public int leftEdge(int x, int width) { return x + 4; }
    public int rightEdge(int x, int width) { return x + width - 1 - 4; }

    /**
     * Called with elapsed milliseconds. In state 1 it runs one load step per call once the loading
     * screen is on show, then switches to nextState. In state 2 it handles panels and pending
     * results, and otherwise advances the game through updateTimers.
     */
    public synchronized void updateGame(int delta, int other) {
        globalTimer = (globalTimer + delta) % 1600;
        switch (state) {
            case 1:
                // Steps 0 to 4 run one per call; the sixth call finishes loading.
                if (loadStep < 5) {
                    if (loadingShown) {
                        runLoadStep(nextState, loadStep);
                        loadStep++;
                    }
                    break;
                }
                
                // showMenu needs the list built by createMenu in load step 1.
                if (nextState == 3) {
                    showMenu(); 
                }
                
                if (nextState == 2) {
                    int world = 1;
                    for (int index = 5; index >= 0; index--) {
                        if (nextLevel >= worldFirstLevel[index]) {
                            world = index + 1;
                            index = -1;
                        }
                    }
                    SoundManager.playMusic(0x64 + world - 1, 50);
                }
                
                state = nextState;
                break;

            case 2:
                if (resultTime < 50000) resultTime += delta;
                
                // While a panel is open only its keys are read and the game world stays frozen.
                if (panelOpen) {
                    handlePanelKeys();                
                    break;
                }
                
                if (resultDelay > 0) {
                    resultDelay -= delta;
                    // The panel for the pending result is built once its delay has run out.
                    if (resultDelay <= 0) {
                        int points = 0;
                        
                        if (pendingResult == 2 || pendingResult == 3) {
                            int[] levelBonuses = {120, 240, 240, 200, 260, 280, 230, 290, 420, 280, 280, 350, 350, 420, 180};
                            // Level bonus minus one point per full second, floored at 0, then
                            // multiplied by coins + 1. Level 0 finished in 45 s with 2 coins gives
                            // (120 - 45) × 3 = 225.
                            points = levelBonuses[currentLevel] - levelTime / 1000;
                            if (points < 0) points = 0;
                            
                            int multiplier = coinCount + 1;
                            score += multiplier * points;

                            try {
                                int prevMax = this.worldsReached;
                                // worldsReached becomes the world of the level entered next, but a
                                // stored value from 1 to 6 that is larger is kept, so unlocked
                                // worlds are not lost.
                                for (int index = 5; index >= 0; index--) {
                                    if (nextLevel >= worldFirstLevel[index]) {
                                        this.worldsReached = index + 1;
                                        index = -1;
                                    }
                                }
                                if (prevMax >= 1 && prevMax <= 6 && prevMax > this.worldsReached) {
                                     this.worldsReached = prevMax;
                                }
                                // nextLevel is the level to play next, so a later continue starts
                                // after the level just finished.
                                savedLevel = nextLevel; 
                                saveProgress("save");
                            } catch (Exception e) {}
                        }

                        if (pendingResult == 2) {
                            SoundManager.playSound(4);
                            // All result panels share the 124 by 84 box at (2, 21); color 3
                            // (yellow) is used for headings and totals, color 1 (white) for
                            // details.
                            configure(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 2, 21, 124, 84, true);
                            addWrappedText(new StringBuffer().append(GameMIDlet.getText(15)).append("\n\n").toString(), 3);
                            addWrappedText(new StringBuffer().append(GameMIDlet.getText(19)).append(" ").append(points).toString(), 1);
                            // Levels 0 and 14 list no coin line.
                            if (currentLevel != 0 && currentLevel != 14) {
                                addWrappedText(new StringBuffer().append(GameMIDlet.getText(26)).append(" ").append(coinCount).toString(), 1);
                            }
                            addWrappedText(new StringBuffer().append(GameMIDlet.getText(27)).append(" ").append((coinCount + 1) * points).toString(), 1);
                            addWrappedText(new StringBuffer().append(GameMIDlet.getText(28)).append(" ").append(score).toString(), 3);

                        } else if (pendingResult == 3) {
                            SoundManager.playSound(8);
                            configure(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 2, 21, 124, 84, true);
                            addWrappedText(new StringBuffer().append(GameMIDlet.getText(30)).append("\n").toString(), 3);
                            addWrappedText(new StringBuffer().append(GameMIDlet.getText(19)).append(" ").append(points).toString(), 1);
                            if (currentLevel != 0 && currentLevel != 14) {
                                addWrappedText(new StringBuffer().append(GameMIDlet.getText(26)).append(" ").append(coinCount).toString(), 1);
                            }
                            addWrappedText(new StringBuffer().append(GameMIDlet.getText(27)).append(" ").append((coinCount + 1) * points).toString(), 1);
                            addWrappedText(new StringBuffer().append(GameMIDlet.getText(28)).append(" ").append(score).toString(), 3);

                        } else if (pendingResult == 1) {
                            configure(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 2, 21, 124, 84, true);
                            addWrappedText(GameMIDlet.getText(16), 3);
                            addWrappedText(GameMIDlet.getText(17), 1);
                            // On game over the score is kept in storedScore while the stored score
                            // is zeroed, so the next load reads 0.
                            storedScore = score;
                            inputLocked = true;
                            try {
                                score = 0;
                                saveProgress("save");
                            } catch (Exception e) {}
                            SoundManager.playSound(6);
                        }
                        // The result now counts as shown, and resultTime restarts so
                        // handlePanelKeys can time its close delay from here.
                        resultTime = 0;
                        resultDelay = 0;
                        shownResult = pendingResult;
                    }
                }
                blinkTimer = (blinkTimer + delta) % 1000;
                updateTimers(delta);
        }
    }

    /**
     * Keeps playerX equal to the fine value shifted down by 7; write positions through these
     * setters rather than the fields.
     */
    private void setPlayerFineX(int x) {
        playerFineX = x;
        playerX = playerFineX >> 7;
    }

    private void setPlayerFineY(int y) {
        playerFineY = y;
        playerY = playerFineY >> 7;
    }

    // Eases the camera toward the player and clamps it to the map bounds
    private void updateCamera() {
        // Fine x is pixels × 128, so << 2 gives 1/512-pixel units. 0xB00 is 5.5 pixels (half the
        // sprite width) and 32768 is 64 pixels (half the screen), so the target puts the player's
        // center mid-screen; in y, 0x1200 is 9 pixels and 32512 is 63.5.
        int targetPixelX = (playerFineX << 2) + 0xB00 - 32768;
        int targetPixelY = (playerFineY << 2) + 0x1200 - 32512;
        int oldPixelX = cameraPixelX;
        int oldPixelY = cameraPixelY;

        cameraPixelX = targetPixelX;
        cameraPixelY = targetPixelY;
        // Any jump of the target is subtracted from the lag, so a sudden move first leaves the
        // view where it was and the lag then shrinks back to zero.
        cameraVelY -= cameraPixelY - oldPixelY;
        cameraVelX -= cameraPixelX - oldPixelX;

        int targetVelX;
        // The pull ramps by 64 per step toward 0x404 against the lag's sign, and the lag is
        // clipped at zero so it does not overshoot to the other side.
        if (cameraVelX < 0) targetVelX = 0x404;
        else if (cameraVelX > 0) targetVelX = -0x404; 
        else targetVelX = 0;

        int targetVelY;
        if (cameraVelY < 0) targetVelY = 0x404; 
        else if (cameraVelY > 0) targetVelY = -0x404;
        else targetVelY = 0;

        if (cameraAccelX < targetVelX) {
            cameraAccelX += 64;
            if (cameraAccelX > targetVelX) cameraAccelX = targetVelX;
        } else {
            cameraAccelX -= 64;
            if (cameraAccelX < targetVelX) cameraAccelX = targetVelX;
        }

        if (cameraAccelY < targetVelY) {
            cameraAccelY += 64;
            if (cameraAccelY > targetVelY) cameraAccelY = targetVelY;
        } else {
            cameraAccelY -= 64;
            if (cameraAccelY < targetVelY) cameraAccelY = targetVelY;
        }

        if (cameraAccelX < 0) {
            cameraVelX += cameraAccelX;
            if (cameraVelX < 0) cameraVelX = 0;
        } else {
            cameraVelX += cameraAccelX;
            if (cameraVelX > 0) cameraVelX = 0;
        }

        if (cameraAccelY < 0) {
            cameraVelY += cameraAccelY;
            if (cameraVelY < 0) cameraVelY = 0;
        } else {
            cameraVelY += cameraAccelY;
            if (cameraVelY > 0) cameraVelY = 0;
        }

        // The lag is limited to ±0x1800, twelve pixels.
        if (cameraVelX > 0x1800) cameraVelX = 0x1800;
        else if (cameraVelX < -0x1800) cameraVelX = -0x1800;

        if (cameraVelY > 0x1800) cameraVelY = 0x1800;
        else if (cameraVelY < -0x1800) cameraVelY = -0x1800;

        // The addition binds before the shift, so this is (target + lag) / 512 rounded down.
        cameraX = cameraPixelX + cameraVelX >> 9;
        cameraY = cameraPixelY + cameraVelY >> 9;

        if (cameraX < 0) cameraX = 0;
        if (cameraY < 0) cameraY = 0;
        // Keeps the 128 by 127 view inside the map; a map 20 tiles wide (240 pixels) gives cameraX
        // at most 111.
        if (cameraX + 128 >= mapWidth * 12) cameraX = mapWidth * 12 - 128 - 1;
        if (cameraY + 127 >= mapHeight * 12) cameraY = mapHeight * 12 - 127 - 1;
    }

    /**
     * Moves a positive value toward zero by step without passing it. Zero and negative values come
     * back unchanged, so callers can use negative timers as separate modes.
     */
    private int approachZero(int value, int step) {
        if (value <= 0) return value;
        if (value - step > 0) return value - step;
        return 0;
    }

    /**
     * Merges held and tapped keys into the four directions, each diagonal counting for both of its
     * axes, then cancels opposite pairs. Fire's hit flag is replaced by whether fire is held.
     */
    private void updateDirections() {
        diagonalMove = false;
        keysHit[0] = keysHeld[0] || keysHeld[6] || keysHeld[5] || keysHit[0] || keysHit[6] || keysHit[5];
        keysHit[2] = keysHeld[2] || keysHeld[8] || keysHeld[7] || keysHit[2] || keysHit[8] || keysHit[7];
        keysHit[1] = keysHeld[1] || keysHeld[5] || keysHeld[7] || keysHit[1] || keysHit[5] || keysHit[7];
        keysHit[3] = keysHeld[3] || keysHeld[6] || keysHeld[8] || keysHit[3] || keysHit[6] || keysHit[8];
        keysHit[5] = false;
        keysHit[7] = false;
        keysHit[6] = false;
        keysHit[8] = false;

        // Equal flags mean both or neither were pressed; either way the axis is neutral.
        if (keysHit[0] == keysHit[2]) {
            keysHit[0] = false;
            keysHit[2] = false;
        }

        if (keysHit[1] == keysHit[3]) {
            keysHit[1] = false;
            keysHit[3] = false;
        }

        // diagonalMove is what handleZipLineInput checks before a sideways jump.
        diagonalMove = (keysHit[1] || keysHit[3]) && (keysHit[0] || keysHit[2]);
        keysHit[4] = keysHeld[4];
    }

    /**
     * Moves along the rope at 15 per step (in 1/128 of a segment) between 128 and (points - 1) ×
     * 128 - 10. Pushing past the top jumps off upward, past the bottom drops off, and left or
     * right leaps off sideways at 462; pressing toward the back first only turns the player round.
     */
    private void handleRopeInput() {
        int offset = 92;
        if (keysHit[0]) {
            if (ropePos > 128) {
                ropePos -= 15;
                if (ropePos <= 128) {
                    clearKeyStates();
                    ropePos = 128;
                }
            } else {
                setPlayerState(6);
                velocityY = -1080;
                targetVelocityX = 0;
            }
        } else if (keysHit[2]) {
            // The shift binds after the subtraction: ((points - 1) << 7) - 10, so a 5-point rope
            // stops at 502.
            if (ropePos < (ropeSegments[ropeIndex] - 1 << 7) - 10) {
                ropePos += 15;
                if (ropePos >= (ropeSegments[ropeIndex] - 1 << 7) - 10) {
                    clearKeyStates();
                    ropePos = (ropeSegments[ropeIndex] - 1 << 7) - 10;
                }
            } else {
                setPlayerState(6);
                velocityY = 0;
                targetVelocityX = 0;
            }
        }

        if (keysHit[1]) {
            if (facing != 1 && playerState != 6) {
                clearKeyStates();
                facing = 1;
            } else {
                // Holding down while leaping sideways leaves the vertical speed as it is instead
                // of setting the upward -1080.
                if (!keysHit[2]) velocityY = -1080;
                targetVelocityX = 370 + offset;
                setPlayerState(6);
            }
            facing = 1;
        } else if (keysHit[3]) {
            if (facing != 0 && playerState != 6) {
                clearKeyStates();
            } else {
                if (!keysHit[2]) velocityY = -1080;
                targetVelocityX = -(370 + offset);
                setPlayerState(6);
            }
            facing = 0;
        }
    }

    /**
     * Up jumps off, down lets go. Sideways jumps only count as part of a diagonal, so a plain left
     * or right press does nothing on the line.
     */
    private void handleZipLineInput() {
        if (keysHit[0]) {
            velocityY = -1080;
            targetVelocityX = 0;
            setPlayerState(12);
        } else if (keysHit[2]) {
            setPlayerState(12);
            velocityY = 0;
            targetVelocityX = 0;
        }

        if (keysHit[1]) {
            if (diagonalMove) {
                targetVelocityX = 370;
                setPlayerState(12);
            }
        } else if (keysHit[3]) {
            if (diagonalMove) {
                targetVelocityX = -370;
                setPlayerState(12);
            }
        }
    }

    /**
     * tileX and tileY are pixel positions, stored shifted into 1/128 pixels; speed and value are
     * the x and y velocities.
     */
    private void fireProjectile(int kind, int speed, int value, int tileX, int tileY) {
        projectileX[projectileSlot] = tileX << 7;
        projectileY[projectileSlot] = tileY << 7;
        projectileVelX[projectileSlot] = speed;
        projectileVelY[projectileSlot] = value;
        projectileKind[projectileSlot] = kind;
        projectileSlot = (projectileSlot + 1) % 8;
    }

    /**
     * Approximates the length of (a, b) as the larger part plus 0.4 of the smaller; (30, 40) gives
     * 40 + 12 = 52 against a true 50.
     */
    private int combinedDistance(int a, int b) {
        int absA = abs(a);
        int absB = abs(b);
        if (absA > absB) return absA + (absB << 2) / 10;
        return absB + (absA << 2) / 10;
    }

    // Steps along the offset in 12-pixel increments; fails on a solid tile (type 3)
    private boolean isPathClear(int dx, int dy, int baseX, int baseY, boolean skipCode) {
        boolean ok = true;
        int doorCode = 19; 

        // A zero offset becomes one pixel sideways, so the x-major branch runs and the origin tile
        // is still tested.
        if (dx == 0 && dy == 0) dx = 1;

        int stepX = dx;
        int stepY = dy;

        // Samples start at the far end and walk back toward the origin, 12 pixels along the longer
        // axis and a proportional part along the other: (30, 10) tests offsets (30, 10), (18, 6),
        // (6, 2) and (0, 0). With skipCode, solid tiles whose id is 19 are ignored.
        if (abs(dx) > abs(dy)) {
            if (tileTypes[tileAtPixel(baseX + stepX, baseY + stepY)] == 3 && (!skipCode || tileAtPixel(baseX + stepX, baseY + stepY) != doorCode)) ok = false;
            while (stepX != 0 && ok) {
                if (stepX > 0) {
                    stepX -= 0xC;
                    if (stepX < 0) stepX = 0;
                } else {
                    stepX += 0xC;
                    if (stepX > 0) stepX = 0;
                }
                if (stepY > 0) {
                    stepY -= abs(dy) * 0xC / abs(dx);
                    if (stepY < 0) stepY = 0;
                } else if (stepY < 0) {
                    stepY += abs(dy) * 0xC / abs(dx);
                    if (stepY > 0) stepY = 0;
                }
                if (tileTypes[tileAtPixel(baseX + stepX, baseY + stepY)] == 3 && (!skipCode || tileAtPixel(baseX + stepX, baseY + stepY) != doorCode)) ok = false;
            }
        } else {
            if (tileTypes[tileAtPixel(baseX + stepX, baseY + stepY)] == 3 && (!skipCode || tileAtPixel(baseX + stepX, baseY + stepY) != doorCode)) ok = false;
            while (stepY != 0 && ok) {
                if (stepY > 0) {
                    stepY -= 0xC;
                    if (stepY < 0) stepY = 0;
                } else {
                    stepY += 0xC;
                    if (stepY > 0) stepY = 0;
                }
                if (stepX > 0) {
                    stepX -= abs(dx) * 0xC / abs(dy);
                    if (stepX < 0) stepX = 0;
                } else if (stepX < 0) {
                    stepX += abs(dx) * 0xC / abs(dy);
                    if (stepX > 0) stepX = 0;
                }
                if (tileTypes[tileAtPixel(baseX + stepX, baseY + stepY)] == 3 && (!skipCode || tileAtPixel(baseX + stepX, baseY + stepY) != doorCode)) ok = false;
            }
        }
        return ok;
    }

    private boolean isFarApart(int a, int b) {
        return abs(b) > 9 || abs(a) > 18;
    }

    /**
     * Toggle switches (mode 2) count as useful at once. An on (0) or off (1) switch counts only
     * while some platform or wall sharing its link id is not yet in the state it would set.
     */
    private boolean canSwitch(int i) {
        if (switchMode[i] == 2) return true;
        boolean wantOn = switchMode[i] == 0;
        int linkId = switchLinkId[i];

        for (int j = 0; j < platformCount; j++) {
            if (linkId == platformLinkId[j] && wantOn != platformMoving[j]) return true;
        }
        for (int j = 0; j < wallCount; j++) {
            if (linkId == wallLinkId[j] && wantOn != wallClosed[j]) return true;
        }
        return false;
    }

   // picks the nearest reachable target among the given objects
   private void findTarget(int originX, int originY, int[] health, int[] xs, int[] ys, int width, int height, int direction, int bestDistance, int targetType)
   {
      int count = xs.length;

      int halfWidth  = width  >> 1;
      int halfHeight  = height >> 1;

      for( int i=0; i < count; i++)
      {
         // Dead targets are skipped, and jumpers (14) only count once awake, wake timer at or
         // below 0. Switches and signs pass null health.
         if( ( health == null ||  health[i] > 0 ) 
               && ( targetType != 14 || jumperWakeTimer[i] <= 0 ))
         {
            
            // Offsets run from the given origin, the player's center, to the target's center.
            int dx = ( xs[i] + halfWidth ) - originX;
            int dy  = ( ys[i] + halfHeight) - originY;

            
            int distance = combinedDistance(dx,dy);
            
            // bestDistance starts at the caller's limit and drops to each accepted target's
            // distance, so only closer targets replace it.
            if( distance < bestDistance )
            {
              
               boolean isSwitch = targetType == 10;
                     
               int isSign = targetType == 3 ? 1 : 0;

               // Targets must lie on the facing side, where a dx of 0 counts for both sides; signs
               // are accepted behind the player too.
               if ( ( dx <= 0 && direction == 0 ||  dx >= 0 && direction == 1 ) || isSign != 0)
               {
                  if(isPathClear(dx,dy,originX,originY, isSwitch)) 
                  {

                     targetFar = isFarApart(dx, dy);
                     // A far target is usable only with ammo left, and a sign must be near.
                     if( !targetFar|| ammo > 0 && isSign == 0)
                     {
                        // Switches are accepted only when pressing them would change something.
                        if( isSwitch ){

                           if(canSwitch(i))
                           {
                              bestDistance = distance;
                              targetIndex = i;
                              this.targetType = targetType;
                              cursorX = xs[i] + halfWidth;
                              cursorY = ys[i] + halfHeight;
                           }

                        } else
                        {
                           bestDistance = distance;
                           targetIndex = i;
                           this.targetType = targetType;
                           cursorX = xs[i] + ( halfWidth );
                           cursorY = ys[i] + ( halfHeight );
                        }
                     }
                  }
               }
            }
         }
      }

      // Writing back the best distance makes the next findTarget call in updatePlayer start from
      // it, giving the nearest target across all kinds.
      this.attackRange = bestDistance;

   }

   //--------------------------------------------------------------
   private void shoot( int kind, int speed,  int x, int y, int w, int h, int direction )
   {

      // Aims from a point a fifth of the way down the shooter's box toward the cursor, scaling
      // (dx, dy) so its larger part equals speed. An offset of (40, -10) becomes (40, -14) after
      // the lift below, giving (605, -211) at speed 605. One ammo is used and the shot starts a
      // quarter of the way down.
      int velX = speed;
      int velY = speed;

      int noTarget = 0;
      int dx = 0;
      int dy = 0;


      if( targetType != -1 )
      {
         dx = x + w/2;
         dy = y + (h/5);
         
         dx = cursorX - dx;
         dy = cursorY - dy;
      }
      else
      {
         // no target: shoot forward and slightly upwards
         noTarget = 1;
         velX = (direction==0) ? -speed : speed;
         velY = -speed / 4;
      }

      if(noTarget == 0)
      {
         if( dy < 24 ) {
            // aim a little higher
            dy -=  4 ;
         }      
 
         if(abs(dx) >abs(dy)  ){
            velX = (dx*speed)/abs(dx);
            velY = (dy*speed)/abs(dx);
         }
         else {
            velX = (dx*speed)/abs(dy);
            velY = (dy*speed)/abs(dy);
         }
      }
      
      {
         ammo--;
         fireProjectile(kind,velX,velY, x + w/2, y + h/4);

      }
      

   }


   /**
    * Reads the keys once per logic step: handles fire (punch, charge, release to shoot, or read a
    * sign), lands a pending punch on the target, then moves the player according to its state. All
    * hit flags are cleared at the end.
    */
   private void handleInput() {
      updateDirections();
      // Shows sign 0's text the first time it becomes the target in level 0.
      if (firstSignPending && targetType == 3 && targetIndex == 0) {
         firstSignPending = false;
         showSign(targetIndex);
      }
      if (keysHit[4]) {
         // No new attack can start while climbing, holding a ledge or riding a zip line, nor while
         // charging, cooling down or punching.
         if (playerState != 3 && playerState != 7 && playerState != STATE_ZIP_LINE && !charging && delay == 0 && punchTimer == 0) {
            // A far target with ammo starts a charge; the shot leaves when fire is released.
            if (targetType != -1 && targetFar && ammo > 0) {
               chargePower = 1100;
               charging = true;
               delay = 500;
            }
            else {
               if (targetType != 3) {
                  punchTimer = 500;
                  punchLanded = false;
               }
               else {
                  showSign(targetIndex);
               }
               // Clearing held fire makes the next keysHit[4] false, so holding the key does not
               // repeat the punch.
               keysHeld[4] = false;
            }
         }
      }
      else if (charging) {
         shoot(1, chargePower * 550 / 1000, playerX, playerY, 11, 18, facing);
         charging = false;
      }
      // A punch lands at most once; punchLanded stays set until the next punch starts. Far targets
      // are never punched.
      if (punchTimer > 0 && !punchLanded && !targetFar) {
         if (targetType == 10) {
            pressSwitch(targetIndex);
            punchLanded = true;
         }
         else if (targetType != 3 && targetType != -1) {
            damageEnemy(targetType, targetIndex);
            punchLanded = true;
         }
      }
      if (playerState == 5) {
         handleRopeInput();
      }
      else if (playerState == STATE_ZIP_LINE) {
         handleZipLineInput();
      }
      else {
         if (playerState == 2 && !keysHit[2]) {
            setPlayerState(1);
         }
         if (keysHit[0]) {
            // Starting or continuing a climb needs a climbable tile beside the body both now and
            // 370 fine units (about 3 pixels) higher.
            if (
            (playerState == 12 || playerState == 8 || playerState == 1 || playerState == 6 || playerState == 3)
                  && besideClimbable(playerX, playerY, 11, 18, velocityX, velocityY)
                  && besideClimbable(playerX, playerFineY - 370 >> 7, 11, 18, velocityX, velocityY))
            {
               if (playerState == 3) {
                  velocityY = -370;
                  // When the tile 740 fine units up is not climbable the up keys are released, so
                  // the climb stops at the top.
                  if (!besideClimbable(playerX, playerFineY - 740 >> 7, 11, 18, velocityX, velocityY)) {
                     keysHeld[0] = false;
                     keysHeld[6] = false;
                     keysHeld[5] = false;
                  }
               }
               else {
                  setPlayerState(3);
               }
            }
            else if (playerState == 7) {
               // Pulling up from a ledge launches at -864 and switches to state 8.
               velocityY = -864;
               setPlayerState(8);
            }
            else if (playerState == 3) {
               if (!turnLocked) {
                  if (facing == 0) {
                     targetVelocityX = -92;
                  }
                  else {
                     targetVelocityX = 92;
                  }
               }
               velocityY = -1080;
               setPlayerState(1);
            }
            else if (playerState == 0 || playerState == 9) {
               // Jumps from the ground or a platform launch at -1080.
               velocityY = -1080;
               setPlayerState(1);
            }
         }
         if (keysHit[2]) {
            if (
            (playerState == 3 || playerState == 8 || playerState == 1 || playerState == 6 || playerState == 12 || playerState == 2)
                  && besideClimbable(playerX, playerY, 11, 18, velocityX, velocityY)
                  && besideClimbable(playerX, playerFineY + 370 >> 7, 11, 18, velocityX, velocityY))
            {
               if (playerState == 3) {
                  velocityY = 370;
                  if (!besideClimbable(playerX, playerFineY + 740 >> 7, 11, 18, velocityX, velocityY)) {
                     keysHeld[2] = false;
                     keysHeld[8] = false;
                     keysHeld[7] = false;
                  }
               }
               else {
                  setPlayerState(3);
               }
            }
            else if (playerState == 7) {
               setPlayerState(8);
            }
            else if (playerState != 6 && playerState != 8 && playerState != 12) {
               setPlayerState(2);
            }
         }
         if (keysHit[1]) {
            targetVelocityX = 370;
            facing = 1;
            // Stepping sideways off a climbable tile ends the climb, with a jump if up is held
            // too.
            if (playerState == 3 && !besideClimbable(playerX, playerY, 11, 18, velocityX, velocityY)) {
               if (keysHit[0]) {
                  velocityY = -1080;
               }
               setPlayerState(1);
            }
            if (playerState == 7 && !atLedge(playerX, playerY, 11, 18, velocityX, velocityY)) {
               setPlayerState(8);
            }
         }
         if (keysHit[3]) {
            targetVelocityX = -370;
            facing = 0;
            if (playerState == 3 && !besideClimbable(playerX, playerY, 11, 18, velocityX, velocityY)) {
               if (keysHit[0]) {
                  velocityY = -1080;
               }
               setPlayerState(1);
            }
            if (playerState == 7 && !atLedge(playerX, playerY, 11, 18, velocityX, velocityY)) {
               setPlayerState(8);
            }
         }
      }
      for (int idx = 0; idx < 9; idx++) {
         keysHit[idx] = false;
      }
   }

   /**
    * Blocks only upward motion, and only when the row above the body is a tile's last row (y % 12
    * == 11). Vertical moves advance one pixel at a time, so that row is met exactly.
    */
   public boolean hitsCeiling(int px, int py, int pw, int ph, int pvx, int pvy)
   {
      if(pvy >= 0) return false;

      int aboveY = topEdge(py, ph) - 1;
      int rightX = rightEdge(px, pw);
      int leftX = leftEdge(px, pw);

      if( aboveY % 12 != 11) return false;

      int tileType = tileTypes[tileAtPixel( rightX, aboveY)] ;
      if( tileType == 3) return true;

      tileType = tileTypes[tileAtPixel( leftX, aboveY)];
      if( tileType == 3) return true;
      return false;
   }

   /**
    * Counts as standing when falling or still and the row under the feet starts a tile, with a
    * solid or type 2 tile under either side of the body; the bottom of the map and the floor of
    * water also count.
    */
   public boolean onGround(int px, int py, int pw, int ph, int pvx, int pvy)
   {
      if(pvy < 0) return false;
      int tileType = 0;
      int feetY = bottomEdge(py, ph) + 1;

      int rightX = rightEdge(px, pw);
      int leftX = leftEdge(px, pw);

      // The map's last rows count as ground, so the player cannot fall out.
      if(( py + ph)+1 >= mapHeight * 12 -1 ) return true;

      if(atWaterBottom(px, py, pw, ph, pvx, pvy)){
         return true;
      }

      int belowY = feetY;

      if( belowY %  ( 12 ) != 0 )
         return false;

      // type 2 tiles do not hold in state 2
      tileType = tileTypes[tileAtPixel( rightX, belowY)] ;
      if( tileType == 3) return true;
      if( tileType == 2 && playerState != 2) return true;             

      tileType = tileTypes[tileAtPixel( leftX, belowY)];
      if( tileType == 3) return true;
      if( tileType == 2 && playerState != 2) return true;             

      return false;    
   } 

   /**
    * When the feet rest on a tile boundary over tile 100 or 101, finds the crumbling floor holding
    * that tile in its top row and starts its countdown by setting the timer one below crumbleTime.
    * Tiles already counting down are left alone.
    */
   public void stepOnCrumblingFloor(int px, int py, int pw, int ph, int pvx, int pvy)
   {

      int leftTileX = -1 ;
      int leftTileY = -1 ;

      int rightTileX = -1 ;
      int rightTileY = -1 ;

      int feetY = bottomEdge(py, ph) +1;

      int belowY = feetY;

      if(pvy < 0) return;
      if( belowY %  ( 12 ) == 0){

         int rightX = rightEdge(px, pw);
         int leftX = leftEdge(px, pw);

         int tile = rawTileAtPixel( leftX, belowY);
         if(tile == 100 || tile == 101){
            leftTileX = leftX / 12;
            leftTileY = belowY / 12;
         }

         tile = rawTileAtPixel( rightX, belowY);
         if(tile == 100 || tile == 101){
            rightTileX = rightX / 12;
            rightTileY = belowY / 12;
         }         

      }

      if(leftTileX != -1){
         for(int floor =0; floor < crumbleCount ; floor++){
            int firstX = crumbleTileX[floor];
            int offset = leftTileX - firstX;
            if(crumbleTileY[floor] != leftTileY) continue;
            if(offset >= 0 && offset < crumbleWidth[floor] ){
               if(crumbleTimer[floor][offset] == crumbleTime){
                  crumbleTimer[floor][offset] = crumbleTime-1;
               }
            }
         }

      }

      if(rightTileX != -1){
         for(int floor =0; floor < crumbleCount ; floor++){
            int firstX = crumbleTileX[floor];
            int offset = rightTileX - firstX;
            if(crumbleTileY[floor] != rightTileY) continue;
            if(offset >= 0 && offset < crumbleWidth[floor] ){
               if(crumbleTimer[floor][offset] == crumbleTime){
                  crumbleTimer[floor][offset] = crumbleTime-1;
               }
            }

         }

      }

   }

   /**
    * Compares raw tile ids 3 and 7 under the feet, not collision classes, and needs no tile
    * boundary. On slippery ground updatePlayer changes speed by 28 per step instead of at once.
    */
   public boolean onSlipperyTile(int px, int py, int pw, int ph, int pvx, int pvy)
   {
      if(pvy < 0) return false;
      int feetY = bottomEdge(py, ph) + 1;
      int belowY = feetY;
      int rightX = rightEdge(px, pw);
      int tileType = tileAtPixel( leftEdge(px, pw), belowY);
      if( tileType == 3) return true;
      if( tileType == 7) return true;
      tileType = tileAtPixel( rightX, belowY);
      if( tileType == 3) return true;
      if( tileType == 7) return true;
      return false;
   }

   /**
    * Sweeps the feet from the previous row to the current one so a fast fall or a moving platform
    * is not skipped. An object counts when its top, now or in the last step, lies in that span and
    * the body overlaps it sideways.
    */
   public boolean onPlatform(int px, int py,int pw,int ph, int vy, int previousY) {
      int feetY = bottomEdge(py, ph) + 1;

      int rightX = rightEdge(px, pw);
      int leftX = leftEdge(px, pw);
      int spanEnd =  rightX+1;
      int spanStart = leftX-1;

      int previousFeetY = bottomEdge(previousY, ph) + 1;
      
      int high = Math.max(previousFeetY, feetY);
      int low  = Math.min(previousFeetY, feetY);

      platformIndex = -1;
      platformDeltaX = 0;
      platformDeltaY = 0;

      // Moving platforms do not hold a dropping player (state 2); bobbers still do.
      if ( playerState != 2 ) {
         for ( int idx = 0; idx < platformCount; idx++ ) {
            if ( vy >= 0 && ( low <= platformY[idx] && high >= platformPrevY[idx] || low <= platformPrevY[idx] && high >= platformY[idx] ) ) {
               platformIndex = idx;
               if ( spanEnd > platformX[idx] && spanStart < platformX[idx] + platformWidth[idx] ) {
                  return true;
               }
            }
         }
      }
      for ( int idx = 0; idx < bobberCount; idx++ ) {
         if ( vy >= 0 && ( low <= bobberY[idx] && high >= bobberPrevY[idx] || low <= bobberPrevY[idx] && high >= bobberY[idx] ) ) {
            // Bobbers are numbered after the moving platforms.
            platformIndex = idx + platformCount;
            if ( spanEnd > bobberX[idx] && spanStart < bobberX[idx] + bobberWidth[idx] ) {
               return true;
            }
         }
      }
      return false;
   }


   /**
    * The popup lasts 800 ms and floats upward as it fades out.
    */
   public void showPopup(int icon) {
      popupTimer = 800;
      popupIcon = icon;
   }

   /**
    * Raw tile id 2, not collision class 2; touchesHazard tests it under the player's center.
    */
   public boolean isSpikeAt(int px, int py) {
      return tileAtPixel(px, py) == 2;
   }

   /**
    * Tests the center column at 9 and 18 pixels below the top. Coins (21, 32) become tile 23 and
    * always count; a life (20) is taken only below 6 lives, and ammo (1) only below 10, adding 5
    * capped at 10. Taken tiles are redrawn at once through setTileAtPixel.
    */
   public void collectItems(int px, int py, int pw, int ph)
   {
      px = px + (pw>>1);
      for(int point=0; point < 2;point++){
         py = py +  (ph / 2);
         int tile = tileAtPixel(px, py);
         boolean isCoin = tile == 21 || tile == 32;
         boolean isLife = tile == 20;
         boolean isAmmo = tile == 1;

         if( isCoin) {
            coinCount++;
            showPopup(ICON_COIN);
            setTileAtPixel(px,py,23);
         }
         else if( isLife && lives < 6 ) {
            lives++;
            showPopup(17);
            setTileAtPixel(px,py,0);
         }
         else if( isAmmo && ammo < 10) {
            ammo += 5;
            if( ammo > 10 ) {ammo = 10;}
            showPopup(18);
            setTileAtPixel(px,py,0);
         }

      }
   }


   /**
    * True when water (tile 14) is at the body's bottom row but not just below the sprite; onGround
    * treats this as ground.
    */
   public boolean atWaterBottom(int px, int py, int pw, int ph, int pvx, int pvy){
      int centerX = ( px+ (pw>>1));
      int feetY = bottomEdge(py, ph);
      if(tileAtPixel( centerX, feetY  ) == 14){
         if(( tileAtPixel(centerX, py + ph + 1) == 14)) return false;
         return true;
      }
      return false;
   }
   /**
    * True when the sprite's bottom pixel is in water and the tile 12 pixels lower is not, or lies
    * below the map. updatePlayer then hurts the player unless a bobber that has sunk no more than
    * 11 pixels carries it.
    */
   public boolean inWater(int px, int py, int pw, int ph, int pvx, int pvy){
      int centerX = ( px + (pw>>1));
      int feetY = py + ph ;
      if(tileAtPixel( centerX, feetY  ) == 14){
         if(( tileAtPixel(centerX,feetY + (12)) != 14) ||
            ( feetY+(12)  >= (12 * mapHeight)) ) return true;
      }
      return false;
   } 
 
  //------------------------------------------------------------------------------
   public boolean touchesRope(int rope)
   {
      // Tests the player box against the box spanned by the rope's first and last points at the
      // current swing.
      int x0 = ropePointX(rope,0);
      int y0 = ropePointY(rope,0);

      int x1 = ropePointX(rope,ropeSegments[rope]-1);
      int y1 = ropePointY(rope,ropeSegments[rope]-1);
      
      int left;
      int width;
      if( x0 < x1 ) {
         left = x0;
         width = x1 - x0;
      }
      else {
         left = x1;
         width = x0 - x1;
      }
      
      return rectsOverlap( left, y0,width,y1 - y0,
                           playerX,playerY,11,18);
   }

   //------------------------------------------------------------------------------
   public boolean touchesZipLine(int line)
   {

      // Same test for a zip line's first and last points.
      int x0 = zipPointX(line,0);
      int y0 = zipPointY(line,0);

      int x1 = zipPointX(line,zipSteps[line]-1) ;
      int y1 = zipPointY(line,zipSteps[line]-1) ;
      
      int left;
      int width;
      if( x0 < x1 ) {
         left = x0;
         width = x1 - x0;
      }
      else {
         left = x1;
         width = x0 - x1;
      }
      
      return rectsOverlap( 
         left, y0,width,y1 - y0,
         playerX,playerY,11,18);
   }

   //------------------------------------------------------------------------------  
   public boolean isRopeVisible(int rope)
   {
      // Screen-space box of the rope, tested with canSee; drawRope skips ropes outside the view.
      int x0 = (ropePointX(rope,0) - cameraX);
      int y0 = (ropePointY(rope,0) - cameraY);

      int x1 = (ropePointX(rope,ropeSegments[rope]-1) - cameraX);
      int y1 = (ropePointY(rope,ropeSegments[rope]-1) - cameraY);

      int left;
      int width;
      if( x0 < x1 ) {
         left = x0;
         width = x1 - x0;
      }
      else {
         left = x1;
         width = x0 - x1;
      }

      return canSee(left, y0,width,y1 -y0);

   }
   public boolean isZipLineVisible(int line)
   {

      int x0 = (zipPointX(line,0) - cameraX);
      int y0 = (zipPointY(line,0) - cameraY);

      int x1 = (zipPointX(line,zipSteps[line] -1) - cameraX);
      int y1 = (zipPointY(line,zipSteps[line] -1) - cameraY);
      
      int left;
      int width;
      if( x0 < x1 ) {
         left = x0;
         width = x1 - x0;
      }
      else {
         left = x1;
         width = x0 - x1;
      }

      // screen rect hit test
      return canSee(left, y0,width,y1 -y0);

   }

   //------------------------------------------------------------------------------
   public int heightAboveWater(){
      // Sprite rows left above the water line: a top at 50 puts the bottom at 68, 8 pixels into a
      // tile, so 10 rows are drawn.
      int bottom =  ( playerY + (18));
      return 18 - bottom % 12;
   }
    
  //------------------------------------------------------------------------------  
   public int[] findRope(int x,int y)
   {
      // Probes at the player's center (x + 5, y + 9) and returns {rope, position}, or {-1, -1}. A
      // point within 5 pixels across and 9 up or down gives position point × 128, adjusted for how
      // far it sits from the probe and clamped to 128 .. (points - 1) × 128. The rope just jumped
      // from is skipped.
      int rope = 0;
      int[] found = {-1,-1};
      
      x += 5;
      y += 9;
      
      for( ; rope < ropeCount && found[0] == -1 ; rope++)
      {
         int point = 0;
         if(ropeIndex == rope && playerState == 6){
            continue;
         }
         if(!touchesRope(rope)){
            continue;
         }
         point = 1;
         for( ; point < ropeSegments[rope] && found[0] == -1 ; point++)
         {
            
            int pointX = ropePointX(rope,point);
            int pointY = ropePointY(rope,point);
            
            int dx = pointX - x;
            int dy = pointY - y;
            
            if( abs(dx) < 5 && abs(dy) < 9 )
            {
               // A point below the probe moves the position back up the rope: dy 6 at point 3
               // gives 384 - 64 = 320.
               int offset = ( 128 * dy / (12) ) ;
               int position = (( point * 128 ) - offset);
               
               found[1] = position;
               
               if( found[1] < 128 )
               {
                  found[1] = 128;
               }
               else if( found[1] >  (ropeSegments[rope]-1)*128)
               {
                  found[1] =  (ropeSegments[rope]-1)*128;
               }
               found[0] = rope;
               
            }

         }
      }
         
      return found;
      
   }
   
   //------------------------------------------------------------------------------  
   public int[] findZipLine(int x,int y)
   {
      
      // Same probe with an 8-pixel reach each way, including the first point. The last three
      // tested points count only while leaving another zip line (state 12), so walking or jumping
      // cannot catch a line at its very end. The position grows in the line's direction.
      int line = 0;
      int[] found = {-1,-1};
      int point = 0;
      
      x += 5;
      y += 9;
      
      for( ; line<zipLineCount && found[0] == -1 ; line++,point=0)
      {
         if(ropeIndex == line && playerState == 12){
             continue;
         }
         if(!touchesZipLine(line)){
            continue;
         }
         point = 0;
         for( ; point < zipSteps[line]-1 && found[0] == -1 ; point++)
         {
            // the last points only count in state 12
            if(point >= zipSteps[line]-4 && playerState != 12) continue;
            int pointX = zipPointX(line,point);
            int pointY = zipPointY(line,point);
            
            int dx = pointX - x;
            int dy = pointY - y;
            
            int range_x = 8;
            int range_y = 8;
            
            if( abs(dx) < range_x && abs(dy) < range_y )
            {
               int position = 0;
               int xlen = 0;
               
               if( zipEndX[line] < zipStartX[line]){
                  xlen = ( 128 * dx / (12) ) ;
                  position = (( point * 128 ) + xlen);
               }
               else{
                  xlen = ( 128 * dx / (12) ) ;
                  position = (( point * 128 ) - xlen);
               }
                  
               found[1] = position;
               
               if( found[1] < 0 )
               {
                  found[1] = 0;
               }
               else if( found[1] >  (zipSteps[line]-1)*128)
               {
                  found[1] =  (zipSteps[line]-1)*128;
               }
               found[0] = line;
            }

         }
      }
         
      return found;
   
   }
  
   /**
    * Only tile id 11 can be climbed.
    */
   public boolean isClimbable( int tile) {
      return tile == 11;
   }


   /**
    * Looks one pixel left of the body at its top row, and only when facing left and not moving
    * right.
    */
   public boolean climbableLeft( int px, int py, int pw, int ph, int pvx, int pvy) {
      int tile;
      int x;
      int y;
      if ( facing != 1 && pvx <= 0 ) {
         x = leftEdge( px, pw ) - 1;
         y = topEdge( py, ph );
         tile = tileAtPixel( x, y);
         return isClimbable(tile);
      }
      else {
         return false;
      }
   }


   /**
    * Mirror of climbableLeft: one pixel right of the body, facing right and not moving left.
    */
   public boolean climbableRight( int px, int py, int pw, int ph, int pvx, int pvy) {
      int tile;
      int x;
      int y;
      if( facing != 0 && pvx >= 0){
         x = rightEdge( px, pw ) + 1;
         y = topEdge(py, ph);
         tile = tileAtPixel( x, y);
         return isClimbable( tile);
      }
      else {
         return false;
      }
   }

   public boolean besideClimbable
         (
         int px, int py, int pw, int ph,
         int pvx, int pvy
         )

   {

      return climbableLeft( px, py, pw, ph, pvx, pvy)
         || climbableRight( px, py, pw, ph, pvx, pvy);
   }

   
   /**
    * A ledge is tile 5 ahead when facing right or tile 4 when facing left, and only while not
    * rising.
    */
   public boolean isLedgeEnd( int tile) {
      return (  (facing == 1 && tile == 5 && velocityY >= 0)
                 || ( facing == 0 && tile == 4 && velocityY >= 0));
   }

   /**
    * Checks the body's left column three pixels below the sprite top, only in the upper half of a
    * tile, and records the ledge tile in ledgeTileX and ledgeTileY for updatePlayer to snap to.
    */
   public boolean ledgeLeft( int px, int py, int pw, int ph, int pvx, int pvy) {
      // hit box adjusted
      py += 3;

      int x;
      int y;

      if( (facing != 1 && pvx <= 0)
            ){
         x = leftEdge( px , pw )  ; 
         y = py ;
         if(py % (12) < (12)/2 && isLedgeEnd( tileAtPixel( x, y) )  ) {
            ledgeTileX = x / (12);
            ledgeTileY = y / (12);
            return true;
         }
         return false;
      }
      else {
         return false;
      }

   }


   /**
    * Mirror of ledgeLeft on the body's right column while facing right.
    */
   public boolean ledgeRight( int px, int py, int pw, int ph, int pvx, int pvy) {
      // hit box adjusted
      py += 3;

      int x;
      int y;
      if( (  facing != 0 && pvx >= 0) ){
         x = rightEdge( px ,pw)  ; 
         y = py ;
         if( py%(12) < (12)/2 && isLedgeEnd( tileAtPixel( x, y)) ){
            ledgeTileX = x / (12);
            ledgeTileY = y / (12);
            return true;
         }
         return false;
      }
      else {
         return false;
      }
   }

   public boolean atLedge
         (
         int px, int py, int pw, int ph,
         int pvx, int pvy
         )
   {
      return ledgeLeft( px, py, pw, ph, pvx, pvy)
         || ledgeRight( px, py, pw, ph, pvx, pvy);
   }


   /**
    * Blocks leftward motion when the column just left of the body is a tile's last column and is
    * solid at the body's top or bottom row.
    */
   public boolean wallLeft( int px, int py, int pw, int ph, int pvx, int pvy) {

      if(pvx >= 0) return false;

      int topY = topEdge( py, ph);
      int bottomY = bottomEdge( py, ph);

      int besideX = leftEdge( px, pw);
      besideX -= 1;
      
      if(besideX%(12) != (12)-1) return false;

      int tileType = tileTypes[tileAtPixel( besideX,bottomY )];     
      if(tileType == 3) return true;

      tileType = tileTypes[tileAtPixel( besideX, topY)];
      if( tileType ==3  ) return true;

      return false;
   }

   /**
    * Mirror of wallLeft: the column just right of the body must start a tile.
    */
   public boolean wallRight( int px, int py, int pw, int ph, int pvx, int pvy) {

      if(pvx <= 0 ) return false;

      int topY = topEdge( py, ph);
      int bottomY = bottomEdge( py, ph);

      int besideX = rightEdge( px, pw);
      besideX += 1;
      
      if(besideX%(12) != 0) return false;

      int tileType = tileTypes[tileAtPixel( besideX,bottomY)];
      if( tileType == 3) return true;

      tileType = tileTypes[tileAtPixel( besideX, topY)];
      if( tileType ==3 ) return true;
      return false;
   }  

   public boolean hitsWall
         (
         int px, int py, int pw, int ph,
         int pvx, int pvy)

   {  
      return  wallRight( px, py, pw, ph, pvx, pvy) || wallLeft( px, py, pw, ph, pvx, pvy) ;
   }

	/**
	 * Takes one health from an enemy of the given kind and places a hit effect (14), or on a kill
	 * a star (13), at its center. A grounded jumper also turns to face the player, and a cannon
	 * killed while carrying a bomb drops it.
	 */
	public void damageEnemy(int type, int i)
	{
		int x = 0;
		int y = 0;
		int effect = -1;

		switch (type)
		{
			case 13:
				flyerHealth[i]--;
				x = flyerX[i] + 5;
				y = flyerY[i] + 7;
				if (flyerHealth[i] <= 0)
				{
					effect = ICON_STAR;
					break;
				}
				effect = 14;
				break;
			case 14:
				{
					int dx = playerX + 5 - jumperX[i] - 7;
					x = jumperX[i] + 7;
					y = jumperY[i] + 8;
					jumperHealth[i]--;
					if (jumperHealth[i] <= 0)
					{
						effect = ICON_STAR;
						break;
					}
					effect = 14;
					// Turn towards the player when standing on the ground
					if (jumperHeight[i] == 0)
					{
						if (dx < 0)
						{
							jumperDir[i] = 0;
							break;
						}
						if (dx > 0)
						{
							jumperDir[i] = 1;
						}
					}
					break;
				}
			case 16:
				cannonHealth[i]--;
				x = cannonX[i] + 11;
				y = cannonY[i] + 7;
				if (cannonHealth[i] <= 0)
				{
					effect = ICON_STAR;
					// A bomb timer in 0 to 999 is the window in which drawCannon shows the bomb,
					// so the bomb falls only if it was visible.
					if (cannonBombTimer[i] >= 0 && cannonBombTimer[i] < 1000)
					{
						int velX = 100;
						if (cannonFacing[i] == 0)
						{
							velX = -velX;
						}
						fireProjectile(20, velX, 200, cannonX[i] + 11, cannonY[i] + 15);
					}
					break;
				}
				effect = 14;
				break;
			case 18:
				shooterHealth[i]--;
				x = shooterX[i] + 7;
				y = shooterY[i] + 7;
				if (shooterHealth[i] <= 0)
				{
					effect = ICON_STAR;
					break;
				}
				effect = 14;
				break;
			case 20:
				// Boss hits add their effect here directly; the kill scatters five stars around
				// the boss's center.
				bossHealth[0]--;
				if (bossHealth[0] <= 0)
				{
					// Boss destroyed: several explosions around its center
					x = bossX[0] + 12;
					y = bossY[0] + 17;
					addEffect(ICON_STAR, x, y);
					addEffect(ICON_STAR, x + 8, y + 5);
					addEffect(ICON_STAR, x + 6, y - 11);
					addEffect(ICON_STAR, x - 4, y + 6);
					addEffect(ICON_STAR, x - 6, y + 4);
					break;
				}
				addEffect(14, bossX[0] + 12, bossY[0] + 17);
				break;
			default:
				break;
		}

		if (effect != -1)
		{
			addEffect(effect, x, y);
		}
	}

	// Player rays hit testing
	public boolean hitEnemies(int x, int y, int width, int height)
	{
		// Every overlapping enemy is damaged, so one shot can hit several at once; walkers are not
		// tested.
		boolean hit = false;

		for (int i = 0; i < flyerCount; i++)
		{
			if (flyerHealth[i] > 0 &&
				rectsOverlap(x, y, width, height, flyerX[i], flyerY[i], 11, 15))
			{
				damageEnemy(13, i);
				hit = true;
			}
		}

		for (int i = 0; i < jumperCount; i++)
		{
			if (jumperHealth[i] > 0 &&
				rectsOverlap(x, y, width, height, jumperX[i], jumperY[i], 15, 17))
			{
				damageEnemy(14, i);
				hit = true;
			}
		}

		for (int i = 0; i < shooterCount; i++)
		{
			if (shooterHealth[i] > 0 &&
				rectsOverlap(x, y, width, height, shooterX[i], shooterY[i], 14, 15))
			{
				damageEnemy(18, i);
				hit = true;
			}
		}

		if (bossCount > 0 && bossHealth[0] > 0 &&
			rectsOverlap(x, y, width, height, bossX[0], bossY[0], 24, 34))
		{
			damageEnemy(20, 0);
			hit = true;
		}

		for (int i = 0; i < cannonCount; i++)
		{
			if (cannonHealth[i] > 0 &&
				rectsOverlap(x, y, width, height, cannonX[i], cannonY[i], 22, 15))
			{
				damageEnemy(16, i);
				hit = true;
			}
		}

		return hit;
	}

	// Exits are only usable once the boss (if any) is dead
	public void checkExits(int x, int y, int width, int height)
	{
		if (inputLockTimer == 0 && (bossCount == 0 || bossHealth[0] <= 0))
		{
			for (int i = 0; i < exitCount; i++)
			{
				if (rectsOverlap(x, y, width, height,
						exitX[i], exitY[i], exitW[i], exitH[i]) &&
					deathTimer == 0 &&
					inputLockTimer == 0)
				{
					// exitLevel picks the level loaded after the result panel. From the final
					// world the result is the game-end panel (2) after 2 s, otherwise the level
					// panel (3) after 0.1 s; repeat calls while standing in the exit are dropped
					// by showResult.
					nextLevel = exitLevel[i];

					if (currentLevel >= worldFirstLevel[5])
					{
						showResult(2, 2000);
					}
					else
						showResult(3, 100);
				}
			}
		}
	}

	/**
	 * Uses the player's center pixel as the test box. Each trigger containing it runs switchLink
	 * on every logic step the center stays inside.
	 */
	public void activateTriggers(int x, int y, int width, int height)
	{
		x += width >> 1;
		y += height >> 1;

		width = 1;
		height = 1;

		for (int i = 0; i < triggerCount; i++)
		{
			if (rectsOverlap(x, y, width, height,
					triggerX[i], triggerY[i], triggerW[i], triggerH[i]))
			{
				switchLink(triggerLinkId[i], triggerMode[i]);
			}
		}
	}

	/**
	 * Edge contact counts on one side only: a box at x 0 with width 10 meets one starting at x 10,
	 * but not one that ends at x 0.
	 */
	public boolean rectsOverlap(int x1, int y1, int w1, int h1,
								int x2, int y2, int w2, int h2)
	{
		return (
				(x1 < x2 + w2) &&
				(x1 + w1 >= x2) &&
				(y1 < y2 + h2) &&
				(y1 + h1 >= y2)
							);
	}

	// ---

	public int getTileType(int tx, int ty)
	{
		// Clamps the tile position to the map, so queries off an edge read the border tiles.
		// Crumbling-floor tiles 100 and 101 come back as id 6 (class 2) and closed-wall tile 102
		// as id 0 (class 3, solid).
		if (tx < 0) tx = 0;
		if (ty < 0) ty = 0;
		if (tx >= mapWidth)  tx = mapWidth - 1;
		if (ty >= mapHeight) ty = mapHeight - 1;

		byte tileByte = mapData[ty * mapWidth + tx];

		if (tileByte == 0x66) return 0;
		if (tileByte != 0x64 && tileByte != 0x65) return tileByte;
		return 6;
	}

	// Tile type at pixel coordinates
	public int tileAtPixel(int x, int y)
	{
		return getTileType(x / 12, y / 12);
	}

	// Raw tile byte at pixel coordinates
	public int rawTileAtPixel(int x, int y)
	{
		// No remapping here; stepOnCrumblingFloor needs to see the raw 100 and 101.
		int tx = x / 12;
		int ty = y / 12;
		if (tx < 0) tx = 0;
		if (ty < 0) ty = 0;
		if (tx >= mapWidth)  tx = mapWidth - 1;
		if (ty >= mapHeight) ty = mapHeight - 1;
		return mapData[ty * mapWidth + tx];
	}

	/**
	 * Draws the new tile into the map buffer, when it lies in the buffered window, before storing
	 * it, so the view changes without a full redraw. Positions are clamped like getTileType's.
	 */
	public void setTileType(int tx, int ty, int value)
	{
		byte tileByte = (byte) value;
		if (tx < 0) tx = 0;
		if (ty < 0) ty = 0;
		if (tx >= mapWidth)  tx = mapWidth - 1;
		if (ty >= mapHeight) ty = mapHeight - 1;
		drawTile(tx, ty, tileByte);
		mapData[ty * mapWidth + tx] = tileByte;
	}

	public void setTileAtPixel(int x, int y, int value)
	{
		setTileType(x / 12, y / 12, value);
	}

	// Speed factor over a 3000-long cycle, peaking in the middle of each half
	public int swingSpeed(int t)
	{
		// Returns 53 at the cycle ends and 106 at t 750 or 2250. updateTimers advances swingTime
		// by 130 × this / 100, so from 68 to 137 per step.
		int half = 1500;
		if (t > half)
		{
			t = 3000 - t;
		}
		return 1 + 70 * (half - abs(t - half / 2) + 1) / 1000;
	}

	public int getFrame()
	{
		return frame;
	}

	public int getProgressLevel()
	{
		return progressCounter / 500;
	}

	/**
	 * Flips the shared animation frame every 200 ms, then runs at most one 70 ms logic step per
	 * call in a fixed order: effects, rope swing, objects, player, camera, projectiles. Leftover
	 * time is capped at 70, so a long stall is not replayed as a burst.
	 */
	private void updateTimers(int step)
	{
		livesBlinkTimer = approachZero(livesBlinkTimer, step);
		shakeTimer = approachZero(shakeTimer, step);

		animCounterState += step;

		// The frame flips only after a repaint (animationFlag) and at most once per repaint.
		if (animationFlag && animCounterState > 200)
		{
			frame = (frame + 1) % 2;
			animCounterState -= 200;
			if (animCounterState > 200)
				animCounterState = 200;
			animationFlag = false;
		}

		logicTimer += step;
		frameTimer += step;

		// Game logic runs in fixed steps of 70
		if (logicTimer < 70)
			return;

		updateEffects();

		swingTime = (swingTime + 130 * swingSpeed(swingTime) / 100) % 3000;

		// Objects move before the player, so platform movement from this step is applied to the
		// player in the same step.
		updateObjects();
		updatePlayer();
		updateCamera();
		updateProjectiles();

		logicTimer -= 70;
		if (logicTimer > 70)
			logicTimer = 70;

		needsRedraw = true;
	}

	/**
	 * Acts only while drawShooter has found it on screen (shooterActive). A positive cooldown
	 * counts down; then, with the player within a combined distance of 60 and not more than 12
	 * pixels above, the cooldown runs negative by 70 per step, and at -800 (12 steps from 0) a
	 * kind 11 shot at speed 440 is thrown at the player and the reload time is set.
	 */
	public void updateShooter(int shooter)
	{
		try
		{
			if (shooterHealth[shooter] > 0 && shooterActive[shooter])
			{
				int dx = playerX + 5 - (shooterX[shooter] + 7);
				int dy = playerY + 9 - (shooterY[shooter] + 7);

				if (shooterCooldown[shooter] > 0)
				{
					shooterCooldown[shooter] = approachZero(shooterCooldown[shooter], 70);
				}
				else if (dy > -12 && combinedDistance(dx, dy) < 60 || shooterCooldown[shooter] < 0)
				{
					// Charging
					if (shooterCooldown[shooter] > -800)
						shooterCooldown[shooter] -= 70;

					// The aim is nudged: 2 pixels lower for a player above, 4 pixels higher for a
					// player below.
					if (shooterCooldown[shooter] <= -800)
					{
						int speed = 440;

						if (dy < 0)
							dy += 2;
						else if (dy > 0)
							dy -= 4;

						int velX;
						int velY;
						if (abs(dx) > abs(dy))
						{
							velX = dx * speed / abs(dx);
							velY = dy * speed / abs(dx);
						}
						else
						{
							velX = dx * speed / abs(dy);
							velY = dy * speed / abs(dy);
						}

						fireProjectile(11, velX, velY, shooterX[shooter] + 7, shooterY[shooter] + 7);

						shooterCooldown[shooter] = shooterReloadTime;
					}
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Moves the single boss through six states: 0 walks right, 1 jumps to the area top, 2 drops to
	 * the bottom, 3 walks left, 4 jumps up, 5 drops. At each side a 1 in 4 chance turns it round
	 * instead of jumping. Each landing shakes the screen and starts a block group falling (first
	 * group in states 1 and 5, second in 2 and 4); bossStateTimer pauses it between moves.
	 */
	public void updateBoss()
	{
		int walkSpeed = 280;
		int jumpSpeed = 768;
		int pauseTime = 1250;

		if (bossHealth[0] > 0)
		{
			if (bossStateTimer[0] > 0)
			{
				bossStateTimer[0] = approachZero(bossStateTimer[0], 70);
			}
			else if (bossStateTimer[0] < 0)
			{
				// The wake box is the boss area grown by the boss size (24 by 34). Once the player
				// enters it, the boss jumps after a 1250 ms pause.
				if (rectsOverlap(bossAreaX[0], bossAreaY[0], bossAreaW[0] + 24, bossAreaH[0] + 34, playerX, playerY, 11, 18))
				{
					bossVelocity[0] = -2 * jumpSpeed;
					bossStateTimer[0] = pauseTime;
				}
			}
			else if (bossState[0] == 0 || bossState[0] == 3)
			{
				// Horizontal movement
				int step = 12 * walkSpeed / 12;

				// Walks 280 fine units, about 2.2 pixels, per step.
				if (bossState[0] == 0)
				{
					bossFineX[0] += step;
				}
				else
				{
					bossFineX[0] -= step;
				}

				if (bossFineX[0] >> 7 >= bossAreaX[0] + bossAreaW[0] && bossState[0] == 0 ||
					bossFineX[0] >> 7 <= bossAreaX[0] && bossState[0] == 3)
				{
					if (bossState[0] == 0)
						bossFineX[0] = (bossAreaX[0] + bossAreaW[0]) << 7;
					else
						bossFineX[0] = bossAreaX[0] << 7;

					// randomInt(4) == 0 is a 1 in 4 chance of turning round at once.
					if (randomInt(4) == 0)
						bossState[0] = (bossState[0] + 3) % 6;
					else
						bossState[0]++;

					bossX[0] = bossFineX[0] >> 7;

					// The jump speed stored here takes effect after the pause ends.
					bossVelocity[0] = -2 * jumpSpeed;

					bossStateTimer[0] = pauseTime;
				}
				else
					bossX[0] = bossFineX[0] >> 7;
			}
			else if (bossState[0] == 1 || bossState[0] == 4)
			{
				// Gravity adds 200 per step up to 800, so a -1536 launch rises for 8 steps.
				bossFineY[0] += 12 * bossVelocity[0] / 12;

				bossVelocity[0] += 200;

				if (bossVelocity[0] > 800)
					bossVelocity[0] = 800;

				// Landing on the top of the area
				if (bossVelocity[0] > 0 && bossFineY[0] >> 7 >= bossAreaY[0])
				{
					int group;
					if (bossState[0] == 1)
						group = bossFirstGroup[0];
					else
						group = bossSecondGroup[0];

					bossFineY[0] = bossAreaY[0] << 7;
					bossState[0] = bossState[0] + 1;

					bossStateTimer[0] = pauseTime;

					bossVelocity[0] = -jumpSpeed;
					shakeTimer = 1000;

					// Start shaking the blocks of the hit group
					for (int block = 0; block < blockCount; block++)
						if (blockGroup[block] == group && blockRespawnTimer[block] == 0 &&
							blockTimer[block] == blockShakeTime + blockDelay[block])
							blockTimer[block] = blockShakeTime + blockDelay[block] - 1;
				}

				bossY[0] = bossFineY[0] >> 7;
			}
			else if (bossState[0] == 2 || bossState[0] == 5)
			{
				bossFineY[0] += 12 * bossVelocity[0] / 12;

				bossVelocity[0] += 200;

				if (bossVelocity[0] > 800)
					bossVelocity[0] = 800;

				// Landing on the bottom of the area
				if (bossVelocity[0] > 0 && bossFineY[0] >> 7 >= bossAreaY[0] + bossAreaH[0])
				{
					int group;
					if (bossState[0] == 5)
						group = bossFirstGroup[0];
					else
						group = bossSecondGroup[0];

					for (int block = 0; block < blockCount; block++)
						if (blockGroup[block] == group && blockRespawnTimer[block] == 0 &&
							blockTimer[block] == blockShakeTime + blockDelay[block])
							blockTimer[block] = blockShakeTime + blockDelay[block] - 1;

					shakeTimer = 1000;

					bossFineY[0] = (bossAreaY[0] + bossAreaH[0]) << 7;

					bossState[0] = (bossState[0] + 1) % 6;

					bossStateTimer[0] = pauseTime;
				}

				bossY[0] = bossFineY[0] >> 7;
			}
		}
	}

	/**
	 * Moves the walker along its looping path at speed 650, only while its path box is on screen;
	 * any exception is swallowed.
	 */
	public void updateWalker(int walker)
	{
		try
		{
			int area = walker << 2;
			if (canSee(walkerArea[area] - cameraX,
					   walkerArea[area + 1] - cameraY,
					   walkerArea[area + 2],
					   walkerArea[area + 3]))
			{
				int previousY = walkerY[walker];

				int[] next = interpolatePath(650, walkerPathPos[walker], walkerPathX[walker], walkerPathY[walker]);

				walkerPathPos[walker] = next[0];
				walkerX[walker] = next[1];
				walkerY[walker] = next[2];

				if (previousY < walkerY[walker])
					walkerAnim[walker] = 3;
				else if (previousY > walkerY[walker])
					walkerAnim[walker] = 2;
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * A positive cooldown freezes the jumper. A sleeping one (wake 1000) stirs when the player is
	 * within 36 pixels across and 12 up or down, then wakes after about 15 steps and leaps toward
	 * the player. Awake, it paces between jumperMinX and jumperMinX + jumperRange at 1 pixel per
	 * step, 2 in the air, and leaps when the player is close ahead and it is more than 24 pixels
	 * from the end it faces.
	 */
	public void updateJumper(int jumper)
	{
		if (jumperHealth[jumper] > 0)
		{
			if (jumperCooldown[jumper] > 0)
			{
				if (jumperCooldown[jumper] > 0)
					jumperCooldown[jumper] = approachZero(jumperCooldown[jumper], 70);
			}
			else if (jumperWakeTimer[jumper] > 0)
			{
				int dx = playerX + 5 - (jumperX[jumper] + 7);
				int dy = playerY + 9 - (jumperY[jumper] + 8);

				if (jumperWakeTimer[jumper] == 1000)
				{
					if (abs(dx) < 36 && abs(dy) < 12)
					{
						jumperWakeTimer[jumper] = 999;
					}
				}
				else
				{
					jumperWakeTimer[jumper] -= 70;

					if (jumperWakeTimer[jumper] <= 0)
					{
						jumperWakeTimer[jumper] = 0;

						jumperJumpVel[jumper] = 1000;

						if (dx > 0)
							jumperDir[jumper] = 1;
						else if (dx < 0)
							jumperDir[jumper] = 0;

						onTrackArrived(jumperX[jumper] + 7, jumperBaseY[jumper]);
					}
				}
			}
			else
			{
				int dx = playerX + 5 - (jumperX[jumper] + 7);
				int dy = playerY + 9 - (jumperY[jumper] + 8);

				if (jumperJumpVel[jumper] <= 0 && jumperHeight[jumper] <= 0)
				{
					// Jump when the player is close ahead
					if (jumperCooldown[jumper] == 0 && abs(dx) < 36 && abs(dy) < 12 &&
						(dx > 0 && jumperDir[jumper] == 1 && jumperX[jumper] < jumperMinX[jumper] + jumperRange[jumper] - 24 ||
						 dx <= 0 && jumperDir[jumper] == 0 && jumperX[jumper] > jumperMinX[jumper] + 24))
					{
						jumperJumpVel[jumper] = 1000;
						// The 500 set at take-off freezes the jumper for about eight steps, since
						// a positive cooldown skips everything else, and the leap begins after
						// that.
						jumperCooldown[jumper] = 500;
					}
				}
				else
				{
					// Height grows by the jump speed, which falls by 200 per step to no lower than
					// -600; a 1000 launch peaks after 5 steps at 3000 fine units, about 23 pixels.
					jumperHeight[jumper] += 12 * jumperJumpVel[jumper] / 12;

					jumperJumpVel[jumper] -= 200;

					if (jumperJumpVel[jumper] < -600)
						jumperJumpVel[jumper] = -600;

					if (jumperHeight[jumper] <= 0)
					{
						jumperHeight[jumper] = 0;
						jumperJumpVel[jumper] = 0;
						// -2000 starts a landing rest that counts up by 70; the jumper will not
						// leap again until it reaches 0.
						jumperCooldown[jumper] = -2000;
					}

					jumperY[jumper] = jumperBaseY[jumper] - (jumperHeight[jumper] >> 7);
				}

				if (jumperCooldown[jumper] < 0)
				{
					jumperCooldown[jumper] += 70;

					if (jumperCooldown[jumper] > 0)
						jumperCooldown[jumper] = 0;
				}

				int speed = 128;

				if (jumperHeight[jumper] != 0)
					speed = 256;

				int step = 12 * speed / 12;

				if (jumperDir[jumper] == 1)
				{
					jumperFineX[jumper] += step;
					jumperX[jumper] = jumperFineX[jumper] >> 7;

					if (jumperHeight[jumper] == 0 && jumperJumpVel[jumper] == 0 &&
						jumperX[jumper] > jumperMinX[jumper] + jumperRange[jumper])
					{
						jumperDir[jumper] = 0;
					}
				}
				else
				{
					jumperFineX[jumper] -= step;
					jumperX[jumper] = jumperFineX[jumper] >> 7;

					if (jumperHeight[jumper] == 0 && jumperJumpVel[jumper] == 0 &&
						jumperX[jumper] < jumperMinX[jumper])
					{
						jumperDir[jumper] = 1;
					}
				}
			}
		}
	}

	/**
	 * Moves the flyer along its looping path at speed 1300 while it is alive and its path box is
	 * on screen, taking its facing from the segment's x direction.
	 */
	public void updateFlyer(int flyer)
	{
		try
		{
			int area = flyer << 2;
			if (canSee(flyerArea[area] - cameraX,
					   flyerArea[area + 1] - cameraY,
					   flyerArea[area + 2],
					   flyerArea[area + 3]) &&
				flyerHealth[flyer] > 0)
			{
				int[] next = interpolatePath(1300, flyerPathPos[flyer], flyerPathX[flyer], flyerPathY[flyer]);

				flyerPathPos[flyer] = next[0];
				flyerX[flyer] = next[1];
				flyerY[flyer] = next[2];
				flyerDir[flyer] = next[3];
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Block life follows blockTimer: idle at shake + delay; once lowered by one it counts down to
	 * 0, shaking while below blockShakeTime; then it falls, gaining 500 per step up to 5000 (600
	 * up to 6000 for 19-pixel blocks); on solid ground it rests at -400 counting up, then waits
	 * blockRespawnDelay before returning to its start, or stays gone when that delay is 0.
	 */
	public void updateFallingBlock(int block)
	{
		if (blockTimer[block] < blockShakeTime + blockDelay[block])
		{
			if (blockRespawnTimer[block] > 0)
			{
				blockRespawnTimer[block] -= 70;

				// Respawn at the start position
				if (blockRespawnTimer[block] <= 0)
				{
					blockFineY[block] = blockStartY[block] << 7;
					blockVel[block] = 0;
					blockRespawnTimer[block] = 0;
					blockTimer[block] = blockShakeTime + blockDelay[block];
				}
			}
			else if (blockRespawnTimer[block] == 0)
			{
				if (blockTimer[block] < 0)
				{
					blockTimer[block] += 70;

					if (blockTimer[block] >= 0)
					{
						if (blockRespawnDelay == 0)
						{
							blockRespawnTimer[block] = -1;
						}
						else
						{
							blockRespawnTimer[block] = blockRespawnDelay;
						}

						blockTimer[block] = 0;
					}
				}
				else if (blockTimer[block] > 0)
				{
					blockTimer[block] = approachZero(blockTimer[block], 70);
				}
				else
				{
					// At the 6000 cap this moves 12 × 6000 >> 7 = 562 fine units, about 4.4 pixels
					// per step.
					blockFineY[block] += 12 * blockVel[block] >> 7;

					if (blockHeight[block] == 19)
					{
						blockVel[block] += 600;
						if (blockVel[block] > 6000)
							blockVel[block] = 6000;
					}
					else
					{
						blockVel[block] += 500;
						if (blockVel[block] > 5000)
							blockVel[block] = 5000;
					}

					int x = blockX[block] + 4;
					int y = (blockFineY[block] >> 7) + (blockHeight[block] >> 1) - 4;

					int tile = tileAtPixel(x, y);

					// Stop on a landing tile and align to the tile grid
					if (tileTypes[tile] == 3)
					{
						blockTimer[block] = -400;

						// Subtracts how far the probe point sits into the tile, snapping the block
						// onto the tile grid.
						blockFineY[block] -= (y % 12) << 7;
					}
				}
			}
		}
	}

  /**
   * Runs a ball along its track once switchLink starts it (pathPos 0). Position is in 1/1024 of a
   * segment; speed 2000 is doubled on segments with any vertical part. Past the last point the
   * ball goes back to the start and either waits trackRespawnDelay or, with a delay of 0, stops
   * for good (timer -1). While the respawn timer is positive the ball stays parked and idle.
   */
  public void updateTrack(int track)
  {
    try
      {
	int ballX, ballY;
	int x, y, xd, yd;
	int speed;
	int from, to;
	int step;
	int remaining, progress;
	if (trackRespawnTimer[track] >= 0)
	  {
	    if (trackRespawnTimer[track] > 0)
	      {
		trackPathPos[track] = -1;
		trackPositions[track << 1] = trackPathX[track][0];
		trackPositions[(track << 1) + 1] = trackPathY[track][0];
		trackRespawnTimer[track] = approachZero (trackRespawnTimer[track], 70);
	      } else
		{
		  if (trackPathPos[track] != -1)
		    {
		      speed = 2000;
		      ballX = trackPositions[track << 1];
		      ballY = trackPositions[(track << 1) + 1];
		      from = (trackPathPos[track] >> 10);
		      to = (from + 1) % trackPathLength[track];
		      progress = trackPathPos[track] - (from << 10);
		      remaining = 1024 - progress;
		      x = trackPathX[track][from];
		      y = trackPathY[track][from];
		      xd = trackPathX[track][to] - x;
		      yd = trackPathY[track][to] - y;
		      if (yd != 0)
			{
			  speed = 2 * speed;
			}
		      step = stepSize (speed, xd, yd);
		      if (step >= remaining)
			{
			  step = remaining;
			}
		      trackPathPos[track] = trackPathPos[track] + step;
		      // Past (points - 1) × 1024 the ball has passed the last point, so its run ends here.
		      if (trackPathPos[track] > (trackPathLength[track] - 1)
			  * (1 << 10))
			{
			  trackPositions[track << 1] = trackPathX[track][0];
			  trackPositions[(track << 1) + 1] = trackPathY[track][0];
			  trackPathPos[track] = -1;
			  if (trackRespawnDelay[track] == 0)
			    {
			      trackRespawnTimer[track] = -1;
			    } else
			      {
				trackRespawnTimer[track] = trackRespawnDelay[track];
			      }
			  onTrackArrived (ballX, ballY);
			}
		      // The stored position uses the progress from before this step's advance.
		      trackPositions[track << 1] = x + (((progress) * (xd)) >> 10);
		      trackPositions[(track << 1) + 1] = y + (((progress) * (yd)) >> 10);
		    }
		}
	    }
      } catch (Exception ex)
      {
      }
  }

  /**
   * Called when a ball ends its run or hits the player, a bomb hits the player or ground, or a
   * jumper wakes; it does nothing here.
   */
  public void onTrackArrived(int baseX, int baseY)
  {
  }

  // ****************************************************
  // Moves a cannon along its route and checks whether the
  // player is below it
  // ****************************************************

  public void updateCannon(int cannon)
  {
    try
      {
	int deltaX, deltaY;
	int speed;
	int[] result;
	// Only cannons that are alive and whose route area is on screen move.
	if (canSee (cannonAreaX[cannon] - cameraX, cannonAreaY[cannon] - cameraY,
		    cannonAreaWidth[cannon], cannonAreaHeight[cannon])
	    && cannonHealth[cannon] > 0)
	  {
	    // Speed follows the position within each 6656-long half of the 13-segment loop: 130 × (25
	    // - 15 × |s - 3328| / 3328), which is 3250 mid-half and 1300 at the ends, and two thirds
	    // of that while the cannon can carry bombs.
	    speed = cannonPathPos[cannon];
	    if (speed > 6656)
	      {
		speed -= 6656;
	      }
	    //  Speed depends on the position along the route
	    speed = 130 * (25 - 15 * abs (speed - 3328) / 3328);
	    if (cannonBombTimer[cannon] >= 0)
	      {
		speed = (2 * speed) / 3;
	      }
	    result = interpolatePath (speed, cannonPathPos[cannon], cannonPathX[cannon],
				      cannonPathY[cannon]);
	    cannonPathPos[cannon] = result[0];
	    cannonX[cannon] = result[1];
	    cannonY[cannon] = result[2];
	    cannonFacing[cannon] = result[3];
	    deltaX = cannonX[cannon] - cameraX;
	    deltaY = cannonY[cannon] - cameraY;
	    if (cannonBombTimer[cannon] >= 0 && canSee (deltaX, deltaY, 22, 15))
	      {
		//  Count down the timer
		if (cannonBombTimer[cannon] > 0)
		  {
		    // Above 1000 the timer counts normally until the next 70 would take it under 1000. It
		    // then waits for a route end (0 or 7168) before entering the 0 to 999 window in which
		    // the bomb shows, and counts to 0 from there.
		    if (cannonBombTimer[cannon] < 1000
			|| cannonBombTimer[cannon] - 70 >= 1000
			|| cannonPathPos[cannon] == 0
			|| 7168 == cannonPathPos[cannon])
		      {
			cannonBombTimer[cannon] = approachZero (cannonBombTimer[cannon], 70);
		      }
		  } else
		    {
		      //  Check if the player is below the cannon
		      deltaX = playerX + 5 - (cannonX[cannon] + 11);
		      deltaY = playerY + 9 - (cannonY[cannon] + 15);
		      // A ready cannon drops when the player's center is within 12 pixels across and 1 to
		      // 59 pixels below its bottom. The bomb drifts forward at 100 and starts at 200
		      // downward, and the timer is set to 3000.
		      if (abs (deltaX) < 12 && deltaY > 0 && deltaY < 60)
			{
			  speed = 100;
			  if (cannonFacing[cannon] == 0)
			    {
			      speed = -speed;
			    }
			  cannonBombTimer[cannon] = 3000;
			  fireProjectile (20, speed, 200, cannonX[cannon] + 11,
					cannonY[cannon] + 15);
			}
		    }
	      }
	  }
      } catch (Exception ex)
      {
      }
  }

  /**
   * Path progress per step in 1/1024 of a segment: velocity divided by the approximate segment
   * length, at least 1. A 24-pixel segment at 2000 gives 83, about 1.9 pixels per step.
   */
  public int stepSize(int velocity, int xd, int yd)
  {
    int length = (combinedDistance (xd, yd));
    length = (length * 12) / (12);
    if (length < 1)
      {
	length = 1;
      }
    length = velocity / length;
    if (length < 1)
      {
	length = 1;
      }
    return length;
  }

	/**
	 * Sinks the bobber along a triangle wave up to 16 pixels below its base and back once per
	 * bobPeriod; with a period of 2000, 500 ms in it is 8 pixels down. When it carries the player
	 * it passes the change on through platformDeltaY.
	 */
	public void updateBobber(int index)
	{
    bobberPrevY[index] = bobberY[index];
    bobberTime[index] = (bobberTime[index] + 70) % bobPeriod;
    int phase = bobberTime[index];
  	if (phase > (bobPeriod >> 1))
  	{
  		phase = bobPeriod - phase;
    }
  	bobberY[index] = bobberBaseY[index]
        	+ ((phase << 4) / (bobPeriod >> 1));
  	if ((platformIndex - platformCount) == index)
  	{
  		platformDeltaX = 0;
  		platformDeltaY = (bobberY[index] - bobberPrevY[index])
          		<< 7;
    }
  }
	// ****************************************************
	// Moves an object from start to end position at a
	// specific velocity
	// ****************************************************

	public int[] interpolatePath(int velocity, int currentTime,
	      int[] pathX, int[] pathY)
	{
  	// Time is in 1/1024 of a segment, so 2560 is halfway from point 2 to point 3. Returns {new
  	// time, x, y, 1 if moving right else 0}. The position is for the time passed in; the new time
  	// wraps over count × 1024 so paths loop, and a step never passes the next point.
  	int[] result = new int[4];
  	int count = pathX.length;
  	int from = currentTime >> 10;
    int to = (from + 1) % count;
  	int progress = currentTime - (from << 10);
    int remaining = (1 << 10) - progress;
  	int x = pathX[from];
  	int y = pathY[from];
  	int xd = pathX[to] - x;
  	int yd = pathY[to] - y;
  	int step = stepSize(velocity, xd, yd);
  	if (step >= remaining)
  	{
  		step = remaining;
    }
  	result[0] = (currentTime + step) % (count << 10);
  	result[1] = x + ((progress * xd) >> 10);
  	result[2] = y + ((progress * yd) >> 10);
  	if (xd > 0)
  	{
  		result[3] = 1;
  	} else
  	{
  		result[3] = 0;
    }

  	return result;
	}

	/**
	 * Moves an active platform at 13 × platformSpeed per step, keeps its previous top for
	 * onPlatform's sweep, and hands the movement to the player through platformDeltaX and
	 * platformDeltaY when it is the carrying platform. A stopped platform gives zero deltas.
	 */
	public void updateMovingPlatform(int index)
	{
  	 if (platformMoving[index])
     {
          int speed = 130 * platformSpeed * 10 / 100;
          int previousX = platformX[index];
          int previousY = platformY[index];
          int[] nextPos = interpolatePath(speed,
               platformTime[index], platformPathX[index],
               platformPathY[index]);
          platformTime[index] = nextPos[0];
          platformX[index] = nextPos[1];
          platformY[index] = nextPos[2];
          platformPrevY[index] = previousY;
          if (platformIndex == index)
          {
        	   platformDeltaX = (platformX[index] - previousX) << 7;
      	     platformDeltaY = (platformY[index] - previousY) << 7;
     	    }
  	} else if (platformIndex == index)
     {
      platformDeltaX = 0;
      platformDeltaY = 0;
  	}
	}

	// ****************************************************
	// Updates all moving objects once per frame
	// ****************************************************

	public void updateObjects()
  {
    int index;

    // Platforms and bobbers go first so the deltas they set are ready for updatePlayer.
    for (index = 0; index < platformCount; index++)
      {
	updateMovingPlatform (index);
      }
    for (index = 0; index < bobberCount; index++)
      {
	updateBobber (index);
      }
    for (index = 0; index < crumbleCount; index++)
      {
	updateCrumblingFloor (index);
      }
    for (index = 0; index < flyerCount; index++)
      {
	updateFlyer (index);
      }
    for (index = 0; index < jumperCount; index++)
      {
	updateJumper (index);
      }
    for (index = 0; index < walkerCount; index++)
      {
	updateWalker (index);
      }
    for (index = 0; index < shooterCount; index++)
      {
	updateShooter (index);
      }
    if (bossCount > 0)
      {
	updateBoss ();
      }
    for (index = 0; index < trackCount; index++)
      {
	updateTrack (index);
      }
    for (index = 0; index < blockCount; index++)
      {
	updateFallingBlock (index);
      }
    for (index = 0; index < cannonCount; index++)
      {
	updateCannon (index);
      }
  }

  // ****************************************************
  // Screen repaint
  // ****************************************************
  public synchronized void drawScreen(Graphics g)
  {
    // In state 2 the game is repainted only when a logic step asked for it and 166 ms have
    // gathered, or while a panel is open with no result pending. Every call sets animationFlag so
    // the next animation flip may happen.
    switch (state)
      {
      case 1:
	drawLoadingScreen (g, level);
	break;
      case 2:
	if ((needsRedraw &&
	     (frameTimer >= 166)) ||
	    ((panelOpen == true && resultDelay == 0)))
	  {
	    //  Full redraw
	    paintGame (g);
	    needsRedraw = false;
	    if (frameTimer > 166)
	      {
		frameTimer = 166;
	      }
	  }
	break;
      default:
	break;
      }
    animationFlag = true;
  }

  //  Check if object can be seen on screen
  public boolean canSee (int x, int y, int w, int h)
  {
    // The screen is 128 by 127; true when any part of the box lies on it.
    if (x + w <= 0 || x >= 128 ||
	y + h <= 0 || y >= 127)
      {
	return false;
      }
    return true;
  }

  public int abs (int value)
  {
    if (value < 0)
      {
	return -value;
      }
    return value;
  }

  /**
   * Counts the digits (at least minDigits), then draws right to left, each 7 by 9 digit cut from
   * numbersImage where digit d starts at 7 × d, with digit starts 8 pixels apart. 305 at x 10 puts
   * 3 at 10, 0 at 18 and 5 at 26.
   */
  public void drawNumber (Graphics g, int value, int x, int y, int minDigits)
  {
    int w = 7;
    int h = 9;
    int j = 0;
    int i = value;
    while (i > 0 || minDigits > j)
      {
	i /= 10;
	j++;
      }
    x = (x + (w + 1) * (j - 1));
    //  Draw digits from right to left
    while (value > 0 || minDigits > 0)
      {
	i = value % 10;
	value /= 10;
	g.setClip (x, y, w, h);
	g.drawImage (numbersImage, ((x) - ((w * i))), (y), Graphics.TOP | Graphics.LEFT);
	x -= w + 1;
	minDigits--;
      }
  }

  /**
   * Width of a number's digits in pixels: 7 per digit plus 1; 0 counts as one digit.
   */
  public int digitWidth(int number)
  {
    int i = 1;
    while (0 != (number = number / 10))
      {
	i++;
      }
    return (i * 7 + 1);
  }

  /**
   * Draws one icon from a sprite sheet: v is its left offset in the sheet, w by h its size. Icons
   * 17 to 19 sit half their height higher, and center places the icon's middle on the point.
   */
  public void drawIcon(Graphics g, int type, int x, int y, boolean center)
  {
    int v;
    int h;
    int icon = 0;
    int w;

    switch (type)
      {
      case 1:
	v = 104;
	w = 6;
	h = 6;
	break;
      case 6:
	w = 16;
	h = 16;
	v = 148;
	break;
      case 7:
	w = 16;
	h = 16;
	v = 132;
	break;
      case 8:
	w = 18;
	h = 18;
	// Icon 8 alternates between two frames, at 24 and 42, every 250 ms of blinkTimer.
	v = (24 + (18 * ((blinkTimer % 500) / 250)));
	break;
      case 9:
	h = 9;
	w = 18;
	v = 110;
	x -= ((2 * w) / 9);
	break;
      case ICON_PUNCH_RIGHT:
	h = 9;
	w = 18;
	x += ((2 * w) / 9);
	v = 128;
	break;
      case 11:
	v = 97;
	w = 7;
	h = 7;
	break;
      case 12:
	v = 179;
	w = 10;
	h = 9;
	break;
      case ICON_STAR:
	v = 146;
	w = 9;
	h = 9;
	break;
      case 14:
	v = 155;
	w = 9;
	h = 9;
	break;
      case 17:
	v = 70;
	w = 9;
	h = 9;
	y -= h / 2;
	break;
      case 18:
	w = 9;
	h = 9;
	v = 79;
	y -= h / 2;
	break;
      case ICON_COIN:
	v = 88;
	w = 9;
	h = 9;
	y -= h / 2;
	break;
      case 20:
	w = 18;
	h = 18;
	v = 24;
	break;
      default:
	v = 0;
	w = 0;
	h = 0;
	break;
      }
    //  Check if icon needs to be centered on its position
    if (center)
      {
	x -= w >> 1;
	y -= h >> 1;
      }
    //  Morphing animation
    if (type == 9)
      {
	// Punch icons grow as the punch runs: width (500 - punchTimer) / 12 clamped to 1..18, so 17
	// with 290 ms left. The left-facing icon 9 grows from its right side by moving both x and the
	// sheet offset.
	w = (500 - punchTimer) / 12;
	if (w > 18)
	  {
	    w = 18;
	  }
	if (w < 1)
	  {
	    w = 1;
	  }
	x += (18 - w);
	v += (18 - w);
      } else
	if (type == ICON_PUNCH_RIGHT)
	  {
	    w = (500 - punchTimer) / 12;
	    if (w < 1)
	      {
		w = 1;
	      }
	    if (w > 18)
	      {
		w = 18;
	      }
	  }
    //  Icons 6 and 7 come from the player sheet, 8 and 20 from the slide sheet
    if (type != 7 && type != 6)
      {
	if (type != 8 && type != 20)
	  {
	    //  Check if icon can be seen on screen
	    if (canSee (x, y, w, h))
	      {
		g.setClip (x, y, w, h);
		g.drawImage (numbersImage, ((x) - (((v)))), ((y) - (((icon)))),
			     Graphics.TOP | Graphics.LEFT);
	      }
	  } else
	    {
	      if (canSee (x, y, 18, 18))
		{
		  g.setClip (x, y, 18, 18);
		  g.drawImage (slideImage, ((x) - (((v)))), y, Graphics.TOP | Graphics.LEFT);
		}
	    }
      } else
	{
	  g.setClip (x, y, w, h);
	  g.drawImage (playerImage, ((x) - (((v)))), y, Graphics.TOP | Graphics.LEFT);
	}
  }

  /**
   * Draws a HUD icon followed by its number: type 2 lives from the given left edge, 3 coins
   * centered on x, 4 ammo ending at x.
   */
  public void drawCounter(Graphics g, int type, int x, int y)
  {
    int v = 0;
    int w = 0;
    int h = 0;
    int icon = 0;

    switch (type)
      {
      case 2:
	v = 70;
	w = 9;
	h = 9;
	break;
      case 3:
	v = 88;
	w = 9;
	h = 9;
	x -= (w + digitWidth (coinCount)) >> 1;
	break;
      case 4:
	v = 79;
	w = 9;
	h = 9;
	x -= w + digitWidth (ammo);
	break;
      default:
	break;
      }
    g.setClip (x, y, w, h);
    g.drawImage (numbersImage, ((x) - (((v)))), ((y) - (((icon)))), Graphics.TOP | Graphics.LEFT);
    x += w + 1;
    if (type == 2)
      {
	drawNumber (g, lives, x, y, 1);
      } else
	if (type == 3)
	  {
	    drawNumber (g, coinCount, x, y, 1);
	  } else
	    if (type == 4)
	      {
		drawNumber (g, ammo, x, y, 1);
	      }
  }

  // ****************************************************
  // Draws the player on screen
  // ****************************************************

  public void drawPlayer(Graphics g, int xl, int yl, int xh, int yh)
  {
    // Draws the player relative to the view. Zip riders use the slide sheet; in water the sprite
    // is clipped at the water line; otherwise an 11 by 18 frame at column facing × 6 +
    // pickAnimFrame. Ledge and climb states add an extra sprite from player2Image shifted 5 pixels
    // sideways and 3 up.
    int x, y;
    int size;
    int yFrag;
    int i;

    x = xh - xl + offsetX;
    y = yh - yl + offsetY;
    //  Some states draw the sprite shifted by the facing direction
    if (playerState == 5 || playerState == 3)
      {
	if (facing == 1)
	  {
	    x -= 2;
	  } else
	    if (facing == 0)
	      {
		x += 2;
	      }
      }

    if (playerState == STATE_ZIP_LINE)
      {
	i = facing + pickAnimFrame ();
	if (facing == 0)
	  {
	    x += 3;
	  } else
	    {
	      x -= 3;
	    }
	y += 3;
	g.setClip (x, y, 12, 19);
	g.drawImage (slideImage, (x - (i * 12)), y, Graphics.TOP | Graphics.LEFT);
      } else
	if (inWater (playerX, playerY, 11, 18, velocityX, velocityY))
	  {
	    i = facing * 6 + pickAnimFrame ();
	    size = heightAboveWater ();
	    if (playerState != 9 && playerState != 3
		&& onGround (playerX, playerY, 11, 18, velocityX, velocityY))
	      {
		//  Bob the sprite up and down with the blink timer
		yFrag = blinkTimer;
		if (yFrag > 500)
		  {
		    yFrag = 1000 - yFrag;
		  }
		// blinkTimer folded to 0..500 becomes -1..2, raising the sprite and showing that many more
		// rows above the water.
		yFrag = 3 * yFrag / 500 - 1;
		size += yFrag;
		y -= yFrag;
	      }
	    g.setClip (x, y, 11, size);
	    g.drawImage (playerImage, (x - (i * 11)), y, Graphics.TOP | Graphics.LEFT);
	    drawPlayerBadge (g, x, y);
	  } else
	    {
	      i = facing * 6 + pickAnimFrame ();
	      g.setClip (x, y, 11, 18);
	      g.drawImage (playerImage, (x - (i * 11)), y, Graphics.TOP | Graphics.LEFT);
	      drawPlayerBadge (g, x, y);
	    }

    //  Extra sprite for states 7 and 3
    if (playerState == 7 || playerState == 3)
      {
	i = facing * 2;
	if (playerState == 3)
	  {
	    ++i;
	  }
	if (i <= 1)
	  {
	    xl = -5;
	    yl = -3;
	  } else
	    {
	      xl = 5;
	      yl = -3;
	    }
	if (playerState == 3)
	  {
	    if (keysHeld[0] ||
		keysHeld[5] ||
		keysHeld[6] ||
		keysHeld[2] ||
		keysHeld[7] ||
		keysHeld[8])
	      {
		i = i - getFrame ();
	      }
	  }

	xh = x + xl;
	yh = y + yl;
	g.setClip (xh, yh, 11, 18);
	// 240 - 192 - 48 is 0, so the source column is i × 11.
	g.drawImage (player2Image, 240 + xh - 192 - 48 - (i * 11), (yh),
		     Graphics.TOP | Graphics.LEFT);
      }
  }

	/**
	 * While charging or cooling down, a 14 by 14 glow from playerImage at 164 + 14 × frame is
	 * drawn; during a punch the punch icon goes at the player's center in the facing direction.
	 */
	public void drawPlayerBadge(Graphics g, int x, int y)
	{
   	int animFrame;
    int w = 0;
    int h = 0;
  	//  Effect for powerup bonuses
  	if ((delay > 0)
        	|| charging)
  	{
  		x -= 2;
  		y += 2;
    	animFrame = getFrame();
  		w = 14;
        	h = 14;
  		g.setClip(x, y, w, h);
  		g.drawImage(playerImage, (x - (w * animFrame) - 164), y, Graphics.TOP | Graphics.LEFT);
    }
    	if (punchTimer > 0)
    	{
    		x += 5;
    		y += 9;
    		if (facing == 0)
      	{
      		drawIcon(g, 9, x, y, true);
      	} else
      	{
      		drawIcon(g, ICON_PUNCH_RIGHT, x, y, true);
        }
    	}
    }

	/**
	 * Linear interpolation between the points on either side of pos, in 1/128 of a segment;
	 * remaining + progress is always 128, so pos 448 lies halfway between points 3 and 4.
	 */
	public int sampleRopeX(int index, int pos)
	{
  	int from = pos >> 7;
  	int to = from + 1;
  	int progress = pos - (from << 7);
  	int remaining = (to << 7) - pos;
  	int sum = remaining + progress;
  	if (sum < 1)
  	{
  		sum = 1;
    }

  	return (remaining * ropePointX(index, from) + progress * ropePointX(index, to)) / sum;
	}

	public int sampleRopeY(int index, int pos)
	{
  	int from = pos >> 7;
  	int to = from + 1;
  	int progress = pos - (from << 7);
  	int remaining = (to << 7) - pos;
  	int sum = remaining + progress;
  	if (sum < 1)
  	{
  		sum = 1;
    }

  	return (remaining * ropePointY(index, from) + progress * ropePointY(index, to)) / sum;
	}

	public int sampleZipX(int index, int pos)
	{
  	int from = pos >> 7;
  	int to = from + 1;
  	int progress = pos - (from << 7);
  	int remaining = (to << 7) - pos;
  	int sum = remaining + progress;
  	if (sum < 1)
  	{
  		sum = 1;
    }

  	return (remaining * zipPointX(index, from) + progress * zipPointX(index, to)) / sum;
	}

	public int sampleZipY(int index, int pos)
	{
  	int from = pos >> 7;
  	int to = from + 1;
  	int progress = pos - (from << 7);
  	int remaining = (to << 7) - pos;
  	int sum = remaining + progress;
  	if (sum < 1)
  	{
  		sum = 1;
    }

  	return (remaining * zipPointY(index, from) + progress * zipPointY(index, to)) / sum;
	}

	// ****************************************************
	// Point of a swinging path at the given step
	// ****************************************************
	public int ropePointX(int index, int step)
	{
  	// The swing phase folds swingTime to 0..1500, reversed for ropes whose flip is 0, centers it
  	// at ±750 and scales it to ±ropeSwing / 2. Each point's offset grows with (step + 2)² /
  	// (points + 1)², so lower points swing further.
  	int anchorX = ropeX[index];
  	int swing = swingTime;
  	int half = ((3000) / 2);
  	if (swing > half)
  	{
  		swing = ((3000) / 2) + ((3000)
            	/ 2) - swing;
    }
  	if (ropeFlip[index] == 0)
  	{
  		swing = half - swing;
    }
  	swing -= ((3000) / 2) / 2;
  	swing = ropeSwing[index] * swing / ((3000) / 2);

  	return anchorX + ((step + 2) * (step + 2) * (swing))
          	/ ((ropeSegments[index] + 1) * (ropeSegments[index] + 1));
	}

	/**
	 * Points hang ropeLength / (points - 1) apart, raised by step² × |swing| / 2 / (points - 1)²,
	 * so the lower end rises as the rope swings out.
	 */
	public int ropePointY(int index, int step)
	{
  	int anchorY = ropeY[index];
  	int swing = swingTime;
  	int half = ((3000) / 2);
  	if (swing > half)
  	{
  		swing = ((3000) / 2) + ((3000)
            	/ 2) - swing;
    }
  	if (ropeFlip[index] == 0)
  	{
  		swing = half - swing;
    }
  	swing -= ((3000) / 2) / 2;
  	swing = ropeSwing[index] * swing / ((3000) / 2);
  	swing = step * step * ((abs(swing)) / 2)
          	/ ((ropeSegments[index] - 1) * (ropeSegments[index] - 1));

  	return anchorY + (((step * ropeLength[index])
       		/ (ropeSegments[index] - 1)) - swing);
	}

	/**
	 * Two one-pixel lines side by side make the rope two pixels wide; the clip is reset to the
	 * full screen first.
	 */
	public void drawRope(Graphics g, int index, int offx, int offy)
	{
   	int x1, y1, x2, y2;
  	int i;

  	//  Only show if the rope is on screen
  	if (isRopeVisible(index) == false)
  	{
  		return;
    }
  	//  Set starting point of path
  	x1 = ropePointX(index, 0 ) - offx;
  	y1 = ropePointY(index, 0 ) - offy;
  	g.setClip(0, 0, 128, 127);
  	//  Draw several steps
  	for (i = 0; i < ropeSegments[index] - 1; i++)
  	{
  		//  Set end point of path
  		x2 = ropePointX(index, i + 1 ) - offx;
  		y2 = ropePointY(index, i + 1) - offy;
  		//  Draw line
  		g.setColor(0, 70, 100 );
  		g.drawLine(x1, y1, x2, y2);
      g.drawLine(x1 + 1, y1, x2 + 1, y2);
  		//  Set start point of next path
  		x1 = x2;
  		y1 = y2;
  	}
  }

  /**
   * Evenly spaced points from start to end over zipSteps - 1 gaps.
   */
  public int zipPointX(int index, int step)
  {
    int dx;

    dx = zipEndX[index] - zipStartX[index];

    dx = (zipStartX[index] + ((step * dx) / (zipSteps[index] - 1)));
    return dx;
  }

  public int zipPointY(int index, int step)
  {
    int dy;

    dy = zipEndY[index] - zipStartY[index];

    dy = (zipStartY[index] + ((step * dy) / (zipSteps[index] - 1)));
    return dy;
  }

    /**
     * Drawn as one two-pixel-wide straight line between the end points.
     */
    public void drawZipLine(Graphics graphics, int index, int scrollX, int scrollY) {
			if (isZipLineVisible(index)) {
				int x1 = zipPointX(index, 0) - scrollX;
				int y1 = zipPointY(index, 0) - scrollY;
				int x2 = zipPointX(index, zipSteps[index] - 1) - scrollX;
				int y2 = zipPointY(index, zipSteps[index] - 1) - scrollY;
				graphics.setClip(0, 0, 128, 127);
				graphics.setColor(64, 32, 8);
				graphics.drawLine(x1, y1, x2, y2);
				graphics.drawLine(x1+1, y1, x2+1, y2);
			}
    }

    /**
     * Tiles the platform with 12 by 12 cells cut from playerImage at column 192.
     */
    public void drawPlatform(Graphics graphics, int index, int scrollX, int scrollY) {
			int x = platformX[index] - scrollX;
			int y = platformY[index] - scrollY;
			int width = platformWidth[index];
			int height = platformHeight[index];
			if (canSee(x, y, width, height)) {
				for (int i = 0; i < height; i += 12) {
					for (int j = 0; j < width; j += 12) {
						if (canSee(x + j, y + i, 12, 12)) {
							graphics.setClip(x + j, y + i, 12, 12);
							graphics.drawImage(playerImage, x + j - 192, y + i, Graphics.TOP | Graphics.LEFT);
						}
					}
				}
			}
    }

    /**
     * Clips each cell to 11 minus how far the bobber has sunk, hiding the part under water; at 11
     * pixels or more it is not drawn.
     */
    public void drawBobber(Graphics graphics, int index, int scrollX, int scrollY) {
			int x = bobberX[index] - scrollX;
			int y = bobberY[index] - scrollY;
			int width = bobberWidth[index];
			int height = bobberHeight[index];
			int clipHeight = 11 - (bobberY[index] - bobberBaseY[index]);
			if (canSee(x, y, width, height) && clipHeight > 0) {
				for (int i = 0; i < height; i += 12) {
					for (int j = 0; j < width; j += 12) {
						if (canSee(x + j, y + i, 12, clipHeight)) {
							graphics.setClip(x + j, y + i, 12, clipHeight);
							graphics.drawImage(playerImage, x + j - 192, y + i, Graphics.TOP | Graphics.LEFT);
						}
					}
				}
			}
    }

    /**
     * Sprite column 0 when facing right, 1 when facing left; the target cursor is drawn on it when
     * it is the current target.
     */
    public void drawCannon(Graphics graphics, int index, int scrollX, int scrollY) {
			if (cannonHealth[index] > 0) {
				int x = cannonX[index] - scrollX;
				int y = cannonY[index] - scrollY;
				if (canSee(x, y, 22, 15)) {
					int direction;
					if (cannonFacing[index] == 1) {
						direction = (0);
					} else {
						direction = (1);
					}
					graphics.setClip(x, y, 22, 15);
					graphics.drawImage(cannonImage, x - direction * 22,
								   y, Graphics.TOP | Graphics.LEFT);
					if ((targetType == 16) && (targetIndex == index)) {
						if (targetFar) {
							drawIcon(graphics, 7, x + 11, y + 7, true);
						} else {
							drawIcon(graphics, 6, x + 11, y + 7, true);
						}
					}
				}

				// icon 20 below the cannon while its bomb timer is in [0, 1000)
				int markX = x + 11;
				int markY = y + 15;
				if ((cannonBombTimer[index] >= 0) && (cannonBombTimer[index] < 1000)
						&& canSee(x, y, 18, 18)) {
					if (cannonFacing[index] == 1) {
						markX += 4;
					} else {
						markX -= 4;
					}
					drawIcon(graphics, 20, markX, markY, true);
				}
			}
    }

    /**
     * Shakes by one pixel with frame while counting down below blockShakeTime, shows half its
     * height while resting after a landing, and is cut off at the ground while falling into it;
     * hidden while respawning.
     */
    public void drawFallingBlock(Graphics graphics, int index, int scrollX, int scrollY) {
			int x = blockX[index] - scrollX + offsetX;
			int y = (blockFineY[index] >> 7) - scrollY + offsetY;
			int width = 9;
			int height = blockHeight[index];
			if (canSee(x + 1, y, width - 1, height) && (blockRespawnTimer[index] == 0)) {
				if ((blockTimer[index] > 0) && (blockTimer[index] < blockShakeTime)) {
					 x += getFrame();
				} else if (blockTimer[index] < 0) {
					height >>= 1;
				} else {
					int wallI = tileAtPixel(blockX[index] + (width >> 1),
							(blockFineY[index] >> 7) + height - 4);
					if (tileTypes[wallI] == 3) {
						height -= (((blockFineY[index] >> 7) + height - 4) % 12);
					}
				}
				graphics.setClip(x, y, width, height);
				graphics.drawImage(slideImage, x - 60, y - (19 - blockHeight[index]), Graphics.TOP | Graphics.LEFT);
			}
    }

    /**
     * Drawn as icon 8 centered on the ball, only while it runs.
     */
    public void drawTrackBall(Graphics graphics, int index, int scrollX, int scrollY) {
			if ((trackPathPos[index] >= 0) && (trackRespawnTimer[index] == 0)) {
				drawIcon(graphics, 8, trackPositions[index << 1] - scrollX, 
					trackPositions[(index << 1) + 1] - scrollY, true);
			}
    }

    /**
     * Picks the boss pose from its state and timer, then, once it is awake, draws a health bar at
     * the bottom: 128 × health / max / 2 pixels of 64, so 3 of 6 gives 32.
     */
    public void drawBoss(Graphics graphics, int scrollX, int scrollY) {
			if (bossHealth[0] > 0) {
				int x = bossX[0] - scrollX + offsetX;
				int y = bossY[0] - scrollY + offsetY;
				int frame = 0;
				int direction = 0;
				if (canSee(x, y, 24, 34)) {
					if (bossStateTimer[0] != 0) {
						y += 14;
						graphics.setClip(x, y, 25, 20);
						graphics.drawImage(bossImage, x - 24, y,
								Graphics.TOP | Graphics.LEFT);
						y--;
						x += 6;
						if ((bossState[0] == 1) || (bossState[0] == 2)
								|| (bossState[0] == 4) || (bossState[0] == 5)) {
							y += getFrame();
							direction = (1);
						}
						if (canSee(x, y, 13, 15)) {
							graphics.setClip(x, y, 13, 15);
							graphics.drawImage(bossImage, x - 24
									- 13 * direction, y - 20, Graphics.TOP | Graphics.LEFT);
						}
					} else if ((bossState[0] == 0) || (bossState[0] == 3)) {
						frame = 1;
						x += 3;
						y += 16;
						if (canSee(x, y, 18, 18)) {
							drawIcon(graphics, 8, x, y, false);
						}
					} else {
						graphics.setClip(x, y, 24, 34);
						graphics.drawImage(bossImage, x, y, Graphics.TOP | Graphics.LEFT);
						y += 7;
						x += 5;
						int row;
						if (bossVelocity[0] < 0) {
							row = (1);
						} else {
							row = (0);
						}
						if (canSee(x, y, 13, 15)) {
							graphics.setClip(x, y, 13, 15);
							graphics.drawImage(bossImage, x - 24
									- 13 * row, y - 20, Graphics.TOP | Graphics.LEFT);
						}
					}
					x = bossX[0] - scrollX + offsetX;
					y = bossY[0] - scrollY + offsetY;
					if (bossStateTimer[0] >= 0) {
						int healthWidth = 128 * bossHealth[0] / bossMaxHealth / 2;
						int healthHeight = 3;
						if (healthHeight < 3) {
							healthHeight = 3;
						}
						int x1 = (128 - 64) / 2;
						int y1 = 121 - healthHeight;
						if (healthWidth <= 0) {
							healthWidth = 1;
						}
						graphics.setClip(0, 0, 128, 127);
						graphics.setColor(80, 70, 65);
						graphics.drawRect(x1 - 2, y1 - 2, 64 + 3, healthHeight + 3);
						graphics.setColor(255, 235, 220);
						graphics.drawRect(x1 - 1, y1 - 1, 64 + 1, healthHeight + 1);
						graphics.setColor(210, 0, 0);
						graphics.fillRect(x1, y1, healthWidth, healthHeight);
						graphics.setColor(165, 155, 150);
						graphics.fillRect(x1 + healthWidth, y1, 64 - healthWidth,
								healthHeight);
					}
				}
			}
    }

    /**
     * Also sets shooterActive, which updateShooter needs before firing, so shooters only act while
     * on screen. The sprite column is 1 while charging (negative cooldown), 0 when the cooldown is
     * 1000 or less, and 2 otherwise; its two frames alternate every 500 ms.
     */
    public void drawShooter(Graphics graphics, int index, int scrollX, int scrollY) {
			if (shooterHealth[index] > 0) {
				int x = shooterX[index] - scrollX;
				int y = shooterY[index] - scrollY;
				int width = 14;
				int height = 15;
				int frame = (index + blinkTimer / 500) % 2;
				int shadowWidth = 6;
				int shadowHeight = 6;
				int shadowY = y - (shadowHeight / 2);
				int shadowX = x + (shadowWidth / 3);
				if (canSee(x, y, width, height)) {
					shooterActive[index] = true;

					if (canSee(shadowX, shadowY, shadowWidth, shadowHeight)) {
						int sourceX = 42;
						int sourceY = shadowHeight * frame;
						graphics.setClip(shadowX, shadowY, shadowWidth, shadowHeight);
						graphics.drawImage(shooterImage, shadowX - sourceX, shadowY - sourceY,
								Graphics.TOP | Graphics.LEFT);
					}

					if (frame == 0) {
						x += shadowWidth / 3;
					}

					int column = 2;
					if (shooterCooldown[index] < 0) {
						column = (1);
					} else if (shooterCooldown[index] <= 1000) {
						column = (0);
					}
					int sourceX = column * width;
					graphics.setClip(x, y, width, height);
					graphics.drawImage(shooterImage, x - sourceX, y,
							Graphics.TOP | Graphics.LEFT);
				} else {
					shooterActive[index] = false;
				}
			}
    }

    /**
     * Body column by direction, plus a 4 by 6 extra piece placed above or below the body depending
     * on walkerAnim and moving with frame.
     */
    public void drawWalker(Graphics graphics, int index, int scrollX, int scrollY) {
			int x = walkerX[index] - scrollX;
			int y = walkerY[index] - scrollY;
			if (canSee(x, y, 12, 13)) {
				int direction;
				if (walkerDir[index] == 1) {
					direction = 0;
				} else {
					direction = 1;
				}
				graphics.setClip(x, y, 12, 13);
				graphics.drawImage(walkerImage, x - direction * 12,
						y, Graphics.TOP | Graphics.LEFT);
				if (walkerDir[index] == 1) {
					x += 8;
				}
				direction *= 2;
				if (walkerAnim[index] == 2) {
					y -= 1 + getFrame();
				} else {
					y += 9 - getFrame();
					direction += 1;
				}
				if (canSee(x, y, 4, 6)) {
					graphics.setClip(x, y, 4, 6);
					graphics.drawImage(walkerImage, x - 24 - direction / 2 * 4,
							y - direction % 2 * 6, Graphics.TOP | Graphics.LEFT);
				}
			}
    }

    /**
     * A sleeping jumper is drawn as an 18 by 4 strip from the slide sheet that shakes while
     * waking. Awake, the column is facing + 4 in the air, or facing × 2 + 1 on the ground,
     * stepping back one frame with frame when not resting.
     */
    public void drawJumper(Graphics graphics, int index, int scrollX, int scrollY) {
			if (jumperHealth[index] > 0) {
				int width = 18;
				int height = 4;
				if (jumperWakeTimer[index] > 0) {
					int x = jumperX[index] + (15 - width) / 2 - scrollX;
					int y = jumperY[index] + 17 - height - scrollY;
					if (canSee(x, y, width, height)) {
						if (jumperWakeTimer[index] < 1000) {
							x += getFrame();
						}
						graphics.setClip(x, y, width, height);
						graphics.drawImage(slideImage, x - 24, y,
								Graphics.TOP | Graphics.LEFT);
					}
				} else {
					int frame = jumperDir[index];
					int x = jumperX[index] - scrollX;
					int y = jumperY[index] - scrollY;
					if (canSee(x, y, 15, 17)) {
						if (jumperHeight[index] != 0) {
							frame += 4;
						} else {
							frame = frame * 2 + 1;
							if (jumperCooldown[index] <= 0) {
								frame -= getFrame();
							}
						}
						graphics.setClip(x, y, 15, 17);
						graphics.drawImage(jumperImage, x - frame * 15,
								y, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
    }

    /**
     * Columns 0 and 1 when moving left, 2 and 3 when moving right, alternating with frame.
     */
    public void drawFlyer(Graphics graphics, int index, int scrollX, int scrollY) {
			if (flyerHealth[index] > 0) {
				int x = flyerX[index] - scrollX;
				int y = flyerY[index] - scrollY;
				if (canSee(x, y, 11, 15)) {
					int frame;
					if (flyerDir[index] == 1) {
						frame = 2;
					} else {
						frame = 0;
					}
					frame += getFrame();
					graphics.setClip(x, y, 11, 15);
					graphics.drawImage(flyerImage, x - frame * 11,
							   y, Graphics.TOP | Graphics.LEFT);
				}
			}
    }

    /**
     * Five-slot ring; the oldest particle is overwritten.
     */
    public void addParticle(int x, int y, int width, int height) {
			particleUsed[currentParticle] = true;
			particleX[currentParticle] = x;
			particleY[currentParticle] = y;
			particleW[currentParticle] = width;
			particleH[currentParticle] = height;
			currentParticle = (currentParticle + 1) % 5;
    }

    /**
     * Each particle shows as a white rectangle for one repaint and is then freed.
     */
    public void drawParticles(Graphics graphics, int scrollX, int scrollY) {
			for (int i = 0; i < 5; i++) {
				if (particleUsed[i]) {
					int x = particleX[i] - scrollX;
					int y = particleY[i] - scrollY;
					int width = particleW[i];
					int height = particleH[i];
					if (canSee(x, y, width, height)) {
						graphics.setClip(0, 0, 128, 127);
						graphics.setColor(255, 255, 255);
						graphics.fillRect(x, y, width, height);
					}
					particleUsed[i] = false;
				}
			}
    }

    /**
     * Draw order sets layering: platforms and bobbers first, then particles, enemies, ropes, zip
     * lines, balls, blocks and finally projectiles.
     */
    public void drawObjects(Graphics graphics, int scrollX, int scrollY) {
			for (int i = 0; i < platformCount; i++) {
				drawPlatform(graphics, i, scrollX, scrollY);
			}
			for (int i = 0; i < bobberCount; i++) {
				drawBobber(graphics, i, scrollX, scrollY);
			}
			drawParticles(graphics, scrollX, scrollY);
			if (bossCount > 0) {
				drawBoss(graphics, scrollX, scrollY);
			}
			for (int i = 0; i < flyerCount; i++) {
				drawFlyer(graphics, i, scrollX, scrollY);
			}
			for (int i = 0; i < jumperCount; i++) {
				drawJumper(graphics, i, scrollX, scrollY);
			}
			for (int i = 0; i < walkerCount; i++) {
				drawWalker(graphics, i, scrollX, scrollY);
			}
			for (int i = 0; i < shooterCount; i++) {
				drawShooter(graphics, i, scrollX, scrollY);
			}
			for (int i = 0; i < cannonCount; i++) {
				drawCannon(graphics, i, scrollX, scrollY);
			}
			for (int i = 0; i < ropeCount; i++) {
				drawRope(graphics, i, scrollX, scrollY);
			}
			for (int i = 0; i < zipLineCount; i++) {
				drawZipLine(graphics, i, scrollX, scrollY);
			}
			for (int i = 0; i < trackCount; i++) {
				drawTrackBall(graphics, i, scrollX, scrollY);
			}
			for (int i = 0; i < blockCount; i++) {
				drawFallingBlock(graphics, i, scrollX, scrollY);
			}
			drawProjectiles(graphics, scrollX, scrollY);
    }

    public void drawProjectiles(Graphics graphics, int scrollX, int scrollY) {
			for (int i = 0; i < 8; i++) {
				if (projectileKind[i] != 0) {
					int x = (projectileX[i] >> 7) - scrollX;
					int y = (projectileY[i] >> 7) - scrollY;
					drawIcon(graphics, projectileKind[i], x, y, true);
				}
			}
    }

    /**
     * Icon 7 marks a far target and icon 6 a near one.
     */
    public void drawCursor(Graphics graphics, int scrollX, int scrollY) {
			if (targetType != -1) {
				if (targetFar) {
					drawIcon(graphics, 7, cursorX - scrollX, cursorY - scrollY, true);
				} else {
					drawIcon(graphics, 6, cursorX - scrollX, cursorY - scrollY, true);
				}
			}
    }

    public void drawEffects(Graphics graphics, int scrollX, int scrollY) {
			for (int i = 0; i < 5; i++) {
				if ((effectKind[i] != -1) && (effectTimer[i] > 0)) {
					drawIcon(graphics, effectKind[i], effectX[i] - scrollX,
					  effectY[i] - scrollY, true);
				}
			}
    }

    /**
     * Rises from 0 to 5 pixels above the player's head as popupTimer falls from 800.
     */
    public void drawPopup(Graphics graphics, int scrollX, int scrollY) {
			if (popupTimer > 0) {
				int y = 5 - 5 * popupTimer / 800;
				int x = playerX + 5 - scrollX;
				y = playerY - 1 - scrollY - y;
				drawIcon(graphics, popupIcon, x, y, true);
			}
    }

    /**
     * Paints one game frame: a random ±1 shake while shakeTimer runs, the tile map, objects,
     * effects, the player (blinking while invulnerable and hidden once the out-of-lives result is
     * up), popup, cursor, HUD and any open panel.
     */
    public void paintGame(Graphics graphics) {
			if (shakeTimer > 0) {
				offsetX = (randomInt(3) - 1);
				offsetY = (randomInt(3) - 1);
			} else {
				offsetX = 0;
				offsetY = 0;
			}
			graphics.setClip(0, 0, 128, 127);
			drawMap(graphics, offsetX, offsetY, 128, 127, cameraX, cameraY);
			drawObjects(graphics, cameraX, cameraY);
			drawEffects(graphics, cameraX, cameraY);
			if (((shownResult != 1) || (resultDelay > 0))
					&& ((safeTimer <= 0) || (getFrame() == 0))) {
				drawPlayer(graphics, cameraX, cameraY, playerX, playerY);
			}
			drawPopup(graphics, cameraX, cameraY);
			drawCursor(graphics, cameraX, cameraY);
			drawHud(graphics);
			if (panelOpen && ((state != 2) || (resultDelay == 0))) {
				paintPanel(graphics);
			}
    }

    /**
     * Lives blink while livesBlinkTimer runs, unless a result panel is up.
     */
    public void drawHud(Graphics graphics) {
			int x = 4;
			int y = 3;
			if (((shownResult != 0) && (resultDelay == 0)) || (livesBlinkTimer == 0)
					|| (getFrame() == 1)) {
				drawCounter(graphics, 2, x, y);
			}
			x = 64;
			drawCounter(graphics, 3, x, y);
			x = 124;
			drawCounter(graphics, 4, x, y);
    }


    /**
     * A 64 by 5 bar that fills in fifths with loadStep, drawn above the given y.
     */
    public void drawProgressBar(Graphics graphics, int y) {
			int width = 64;
			int height = width / 12;
			int gap = 10;
			int w = (width * loadStep / 5);
			int x = (128 - width) / 2;
			y -= (height + gap);

			graphics.setColor(230, 20, 0);
			graphics.fillRect(x, y, w, height);

			graphics.setColor(90, 90, 90);
			graphics.fillRect(x + w, y, width - w, height);

			graphics.setColor(255, 255, 255);
			graphics.drawRect(x - 1, y - 1, width + 1, height + 1);
			setColorScheme(graphics, 0);
			graphics.drawRect(x - 2, y - 2, width + 3, height + 3);
    }


    /**
     * Shows the progress bar and, for a level load, the world name (text 20 + world) and "level /
     * count" within that world; nextLevel 7 shows text 22 and "2 / 3". The one-level final world
     * shows text 31 instead. Marks loadingShown so updateGame runs the next load step.
     */
    public void drawLoadingScreen(Graphics graphics, int usedTime) {
			String text;
			graphics.setClip(0, 0, 128, 127);
			setColorScheme(graphics, 2);
			graphics.fillRect(0, 0, 128, 127);
			setFont(graphics, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			drawProgressBar(graphics, 61);
			if ((nextState == 2) && (nextLevel >= 0)
					&& (nextLevel <= worldFirstLevel[5])) {
				int level;
				int medal;
				int levelCount;
				if (nextLevel >= worldFirstLevel[5]) {
					level = nextLevel + 1 - worldFirstLevel[5];
					medal = 25;
					levelCount = 1;
				} else if (nextLevel >= worldFirstLevel[4]) {
					level = nextLevel + 1 - worldFirstLevel[4];
					medal = 24;
					levelCount = worldFirstLevel[5] - worldFirstLevel[4];
				} else if (nextLevel >= worldFirstLevel[3]) {
					level = nextLevel + 1 - worldFirstLevel[3];
					medal = 23;
					levelCount = worldFirstLevel[4] - worldFirstLevel[3];
				} else if (nextLevel >= worldFirstLevel[2]) {
					level = nextLevel + 1 - worldFirstLevel[2];
					medal = 22;
					levelCount = worldFirstLevel[3] - worldFirstLevel[2];
				} else if (nextLevel >= worldFirstLevel[1]) {
					level = nextLevel + 1 - worldFirstLevel[1];
					medal = 21;
					levelCount = worldFirstLevel[2] - worldFirstLevel[1];
				} else {
					level = nextLevel + 1;
					medal = 20;
					levelCount = worldFirstLevel[1] - worldFirstLevel[0];
				}
				setColorScheme(graphics, 0);
				text = GameMIDlet.getText(medal);
				graphics.drawString(text, (128 - measureText(text)) / 2, 63, Graphics.TOP | Graphics.LEFT);
				if (levelCount > 1) {
					text = new StringBuffer().append("").append(level)
							.append(" / ").append(levelCount).toString();
				} else {
					text = new StringBuffer().append("").append(GameMIDlet.getText(31))
							.toString();
				}
				graphics.drawString(text, (128 - measureText(text)) / 2, 65 + getFontHeight(),
						Graphics.TOP | Graphics.LEFT);
			}
			loadingShown = true;
    }

    /**
     * Keeps the font in currentFont so measureText and getFontHeight match what was set.
     */
    public void setFont(Graphics g, Font f) {
        g.setFont(f);
        currentFont = f;
    }

    public int measureText(String s) {
        return currentFont.stringWidth(s);
    }

    public int getFontHeight() {
        return currentFont.getHeight();
    }

    public void clearFireKey() {
        keysHeld[4] = false;
        keysHit[4] = false;
    }

    /**
     * Clears every key but fire, so a charge in progress survives.
     */
    public void clearKeyStates() {
        for (int i = 0; i < 9; i++) {
            if (i == 4) {
                continue;
            }
            keysHeld[i] = false;
            keysHit[i] = false;
        }
    }

    /**
     * Sets up an empty text panel; it opens only when addWrappedText adds text. visibleLines
     * leaves 22 pixels for border and arrows, so a box 84 high with a 16-pixel font shows 3 lines.
     */
    public void configure(Font f, int x, int y, int w, int h, boolean border) {
        bordered = border;
        panelOpen = false;
        font = f;
        areaWidth = w;
        textAreaWidth = w - 8;
        areaHeight = h;
        areaX = x;
        areaY = y;
        visibleLines = (areaHeight - 20 - 2) / font.getHeight();
        lineCount = 0;
        pageRequest = 0;
        topLine = 0;
        for (int i = 0; i < 100; i++) {
            lines[i] = null;
        }
    }

    // Splits the text into paragraphs at line feeds and wraps each one at spaces to fit the text area.
    public void addWrappedText(String txt, int color) {
        int paraStart = 0;
        String nl = "\n";
        while (paraStart < txt.length()) {
            int paraEnd = txt.indexOf(nl, paraStart);
            if (paraEnd < 0) {
                paraEnd = txt.length();
            }
            String para = txt.substring(paraStart, paraEnd);
            int lineStart = 0;
            int wordStart = 0;
            int lastBreak = -1;
            while (lineStart < para.length()) {
                int wordEnd = para.indexOf(32, wordStart);
                // A space at the start of a line is skipped instead of becoming part of it.
                if (wordEnd == wordStart && wordStart == lineStart) {
                    wordStart++;
                    lineStart++;
                    wordEnd = para.indexOf(32, wordStart);
                }
                if (wordEnd < 0) {
                    wordEnd = para.length();
                }
                int wordPixelLen = font.stringWidth(para.substring(lineStart, wordEnd));
                // Text from the line start to the end of this word no longer fits: break at the
                // last space, or cut the word if there is none.
                if (wordPixelLen > textAreaWidth) {
                    if (lastBreak < lineStart) {
                        // No earlier space on this line: cut the word where it fits
                        int lineLen = wordEnd - 1;
                        while (font.stringWidth(para.substring(lineStart, lineLen)) > textAreaWidth) {
                            --lineLen;
                        }
                        addLine(para.substring(lineStart, lineLen), color);
                        lineStart = lineLen;
                        wordStart = lineLen;
                    } else {
                        addLine(para.substring(lineStart, lastBreak), color);
                        wordStart = lastBreak;
                        lineStart = lastBreak;
                    }
                } else if (wordEnd == para.length()) {
                    addLine(para.substring(lineStart, wordEnd), color);
                    lastBreak = -1;
                    lineStart = wordEnd;
                    wordStart = wordEnd;
                } else {
                    // Still fits: remember this space as a break point and look at the next word.
                    lastBreak = wordEnd;
                    wordStart = wordEnd + 1;
                }
            }
            // Blank paragraphs, such as from "\n\n", add no line.
            paraStart = paraEnd + nl.length();
        }
        // Clears the rest of the line table and opens the panel.
        for (int i = lineCount; i < lines.length; i++) {
            lines[i] = null;
        }
        panelOpen = true;
    }

    /**
     * lines and lineColors hold at most 100 entries.
     */
    public void addLine(String txt, int color) {
        lineColors[lineCount] = color;
        lines[lineCount] = txt;
        lineCount++;
    }

    /**
     * Result panels (shownResult 1 to 3) use the second palette. A bordered panel gets its frame
     * and arrows, then the visible lines are drawn centered.
     */
    public void paintPanel(Graphics g) {
        int startX = areaX;
        int startY = areaY;
        int itemH = font.getHeight();
        boolean gameplay = shownResult == 2 || shownResult == 1 || shownResult == 3;
        g.setClip(areaX, areaY, areaWidth, areaHeight);
        g.setFont(font);
        if (bordered) {
            int baseR = 140;
            int baseG = 120;
            int baseB = 90;
            int panelX = startX;
            int panelY = startY;
            if (gameplay) {
                baseR = 70;
                baseG = 80;
                baseB = 85;
            }
            g.setColor(baseR, baseG, baseB);
            g.fillRect(panelX + 2, panelY + 2, areaWidth - 4, areaHeight - 4);
            if (gameplay) {
                g.setColor(35, 45, 50);
            } else {
                g.setColor(60, 55, 55);
            }
            g.drawRect(panelX, panelY, areaWidth - 1, areaHeight - 1);
            if (gameplay) {
                g.setColor(200, 210, 220);
            } else {
                g.setColor(200, 180, 155);
            }
            g.drawRect(panelX + 1, panelY + 1, areaWidth - 3, areaHeight - 3);
            if (hasMoreAbove()) {
                int iconW = 10;
                int iconH = 6;
                int iconX = areaX + (areaWidth - iconW) / 2;
                int iconY = areaY;
                g.setClip(areaX, areaY, areaWidth, areaHeight);
                g.setClip(iconX, iconY, iconW, iconH);
                g.drawImage(arrowsImage, iconX, iconY, Graphics.TOP | Graphics.LEFT);
            }
            int iconW = 10;
            int iconX = areaX + (areaWidth - iconW) / 2;
            // The arrows image holds frames 6 pixels apart: up, down, then the end marker
            if (hasMoreBelow()) {
                int iconH = 6;
                int iconFrame = 1;
                int iconY = areaY + areaHeight - iconH - 2;
                g.setClip(areaX, areaY, areaWidth, areaHeight);
                g.setClip(iconX, iconY, iconW, iconH);
                g.drawImage(arrowsImage, iconX, iconY - iconFrame * iconH, Graphics.TOP | Graphics.LEFT);
            } else {
                int iconH = 10;
                int iconFrame = 2;
                int iconY = areaY + areaHeight - iconH;
                g.setClip(areaX, areaY, areaWidth, areaHeight);
                g.setClip(iconX, iconY, iconW, iconH);
                g.drawImage(arrowsImage, iconX, iconY - iconFrame * 6, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(areaX, areaY, areaWidth, areaHeight);
        // The visible lines are centered vertically as a block.
        startY = areaY + (areaHeight - itemH * visibleLines) / 2;
        startX = areaX;
        for (int i = 0; i < visibleLines; i++) {
            int li = i + topLine;
            if (li < lineCount) {
                int textW = g.getFont().stringWidth(lines[li]);
                int offsetX = (areaWidth - textW) / 2;
                drawLine(g, lines[li], startX + offsetX, startY, lineColors[li]);
            }
            startY += itemH;
        }
    }

    public boolean hasMoreBelow() {
        return topLine + visibleLines < lineCount;
    }

    public boolean hasMoreAbove() {
        return topLine > 0;
    }

    /**
     * A down or fire press pages forward; on the last page it closes the panel. A level-done panel
     * loads nextLevel after 1 s, out-of-lives resets lives, ammo and coins and reloads after 1 s,
     * the game-end panel ends the run after 3 s, and a sign just closes. Up pages back.
     */
    public void handlePanelKeys() {
        if (bordered) {
            if (pageRequest > 0) {
                pageRequest = 0;
                if (hasMoreBelow()) {
                    topLine += visibleLines;
                } else if (shownResult == 3) {
                    if (resultTime > 1000) {
                        panelOpen = false;
                        startLoading(2);
                    }
                } else if (shownResult == 1) {
                    if (resultTime > 1000) {
                        resultTime = 0;
                        ammo = 0;
                        lives = 3;
                        coinCount = 0;
                        panelOpen = false;
                        startLoading(2);
                    }
                } else if (shownResult == 2) {
                    if (resultTime > 3000) {
                        gameEnded = true;
                        running = false;
                        panelOpen = false;
                    }
                } else {
                    clearKeyStates();
                    clearFireKey();
                    panelOpen = false;
                }
            } else if (pageRequest < 0) {
                pageRequest = 0;
                if (hasMoreAbove()) {
                    topLine -= visibleLines;
                }
                if (topLine < 0) {
                    topLine = 0;
                }
            }
        }
    }

    /**
     * 0 light blue, 1 white, 2 black, 3 yellow.
     */
    private void setColorScheme(Graphics g, int colorScheme) {
        switch (colorScheme) {
            case 0:
                g.setColor(100, 185, 225);
                break;
            case 1:
                g.setColor(255, 255, 255);
                break;
            case 2:
                g.setColor(0, 0, 0);
                break;
            case 3:
                g.setColor(255, 255, 0);
                break;
            default:
                break;
        }
    }

    private void drawLine(Graphics g, String txt, int x, int y, int colorScheme) {
        setColorScheme(g, colorScheme);
        g.drawString(txt, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Drops level arrays before a new level is read or the game state is left.
     */
    public void releaseArrays() {
        markerKind = null;
        markerPos = null;
        laneKind = null;
        lanePos = null;
        laneOffset = null;
        laneSize = null;
        laneValue = null;
        spawnKind = null;
        spawnPos = null;
        spawnOffset = null;
        trackKind = null;
        trackPos = null;
        trackOffset = null;
        trackSize = null;
        trackValue = null;
        trackState = null;
        actorKind = null;
        actorPos = null;
        actorOffset = null;
        actorSize = null;
        actorValue = null;
        actorActive = null;
        actorDone = null;
        actorPoints = null;
        actorSegments = null;
        actorState = null;
        actorTimer = null;
        actorFrame = null;
        routeKind = null;
        routePos = null;
        routeOffset = null;
        routeSize = null;
        routePoints = null;
        routeSegments = null;
        platformKind = null;
        platformPos = null;
        platformSize = null;
        platformActive = null;
        platformDone = null;
        platformState = null;
        platformPoints = null;
        toggleKind = null;
        togglePos = null;
        toggleOffset = null;
        toggleActive = null;
        toggleState = null;
        exitLevel = null;
        pickupPos = null;
        pickupOffset = null;
        pickupSize = null;
        pickupValue = null;
        pickupState = null;
        beaconKind = null;
        beaconPos = null;
        beaconOffset = null;
        beaconSize = null;
        moverPairs = null;
        moverKind = null;
        moverPos = null;
        moverPoints = null;
        moverSegments = null;
        moverOffset = null;
        moverSize = null;
        moverValue = null;
        triggerKind = null;
        triggerPos = null;
        triggerSize = null;
        triggerMode = null;
        triggerOffset = null;
        triggerState = null;
        triggerTimer = null;
        hazardKind = null;
        hazardPos = null;
        hazardOffset = null;
        hazardSize = null;
        hazardValue = null;
        hazardState = null;
        blockKind = null;
        blockPos = null;
        blockOffset = null;
        blockSize = null;
        blockValue = null;
        blockState = null;
        blockTimer = null;
        blockFrame = null;
        blockSpeed = null;
        blockOffset = null;
        chainKind = null;
        chainPos = null;
        chainOffset = null;
        chainPoints = null;
        chainSegments = null;
        chainSize = null;
        chainValue = null;
        chainState = null;
        chainBounds = null;
        pathKind = null;
        pathPos = null;
        pathOffset = null;
        pathPoints = null;
        pathSegments = null;
        pathSize = null;
        pathValue = null;
        pathState = null;
        pathBounds = null;
        patrolKind = null;
        walkerPathPos = null;
        patrolOffset = null;
        patrolSize = null;
        patrolPoints = null;
        patrolSegments = null;
        patrolValue = null;
        walkerX = null;
        patrolTimer = null;
        patrolFrame = null;
        patrolSpeed = null;
        patrolDir = null;
        shooterKind = null;
        shooterPos = null;
        shooterOffset = null;
        shooterSize = null;
        shooterValue = null;
        shooterState = null;
        shooterTimer = null;
        shooterFrame = null;
        shooterSpeed = null;
        shooterDir = null;
        shooterStep = null;
        shooterLevel = null;
        shotKind = null;
        shotPos = null;
        shotOffset = null;
        shotSize = null;
        shotValue = null;
        shotState = null;
        trackPathPos = null;
        shotFrame = null;
        shotSpeed = null;
        shotDir = null;
        shotStep = null;
        shotLimit = null;
        shotLevel = null;
        shotIndex = null;
    }

    /**
     * Sizes every level array from the counts loadLevel has just read; each object's path arrays
     * are created later as it is read.
     */
    public void allocateArrays() {
        startPosX = new int[startCount];
        startPosY = new int[startCount];
        exitX = new int[exitCount];
        exitY = new int[exitCount];
        exitW = new int[exitCount];
        exitH = new int[exitCount];
        exitLevel = new int[exitCount];
        signX = new int[signCount];
        signY = new int[signCount];
        signText = new int[signCount];
        ropeX = new int[ropeCount];
        ropeY = new int[ropeCount];
        ropeSwing = new int[ropeCount];
        ropeSegments = new int[ropeCount];
        ropeLength = new int[ropeCount];
        ropeFlip = new int[ropeCount];
        platformX = new int[platformCount];
        platformY = new int[platformCount];
        platformPrevY = new int[platformCount];
        platformWidth = new int[platformCount];
        platformHeight = new int[platformCount];
        platformStartsMoving = new boolean[platformCount];
        platformMoving = new boolean[platformCount];
        platformPathLength = new int[platformCount];
        platformPathX = new int[platformCount][];
        platformPathY = new int[platformCount][];
        platformLinkId = new int[platformCount];
        platformTime = new int[platformCount];
        crumbleTileX = new int[crumbleCount];
        crumbleTileY = new int[crumbleCount];
        crumbleWidth = new int[crumbleCount];
        crumbleHeight = new int[crumbleCount];
        crumbleTimer = new int[crumbleCount][];
        crumbleTiles = new int[crumbleCount][];
        bobberX = new int[bobberCount];
        bobberY = new int[bobberCount];
        bobberPrevY = new int[bobberCount];
        bobberWidth = new int[bobberCount];
        bobberHeight = new int[bobberCount];
        bobberBaseY = new int[bobberCount];
        bobberTime = new int[bobberCount];
        wallTileX = new int[wallCount];
        wallTileY = new int[wallCount];
        wallWidth = new int[wallCount];
        wallHeight = new int[wallCount];
        wallStartsClosed = new boolean[wallCount];
        wallClosed = new boolean[wallCount];
        wallLinkId = new int[wallCount];
        wallTiles = new int[wallCount][];
        zipStartX = new int[zipLineCount];
        zipStartY = new int[zipLineCount];
        zipEndX = new int[zipLineCount];
        zipEndY = new int[zipLineCount];
        zipWidth = new int[zipLineCount];
        zipSteps = new int[zipLineCount];
        switchX = new int[switchCount];
        switchY = new int[switchCount];
        switchLinkId = new int[switchCount];
        switchMode = new int[switchCount];
        triggerX = new int[triggerCount];
        triggerY = new int[triggerCount];
        triggerW = new int[triggerCount];
        triggerH = new int[triggerCount];
        triggerLinkId = new int[triggerCount];
        triggerMode = new int[triggerCount];
        blockX = new int[blockCount];
        blockStartY = new int[blockCount];
        blockFineY = new int[blockCount];
        blockHeight = new int[blockCount];
        blockGroup = new int[blockCount];
        blockDelay = new int[blockCount];
        blockRespawnTimer = new int[blockCount];
        blockTimer = new int[blockCount];
        blockVel = new int[blockCount];
        flyerPathLength = new int[flyerCount];
        flyerPathX = new int[flyerCount][];
        flyerPathY = new int[flyerCount][];
        flyerX = new int[flyerCount];
        flyerY = new int[flyerCount];
        flyerDir = new int[flyerCount];
        flyerHealth = new int[flyerCount];
        flyerPathPos = new int[flyerCount];
        flyerArea = new int[flyerCount * 4];
        jumperX = new int[jumperCount];
        jumperFineX = new int[jumperCount];
        jumperY = new int[jumperCount];
        jumperMinX = new int[jumperCount];
        jumperBaseY = new int[jumperCount];
        jumperRange = new int[jumperCount];
        jumperIcon = new int[jumperCount];
        jumperDir = new int[jumperCount];
        jumperWakeTimer = new int[jumperCount];
        jumperHealth = new int[jumperCount];
        jumperCooldown = new int[jumperCount];
        jumperHeight = new int[jumperCount];
        jumperJumpVel = new int[jumperCount];
        walkerPathLength = new int[walkerCount];
        walkerPathX = new int[walkerCount][];
        walkerPathY = new int[walkerCount][];
        walkerX = new int[walkerCount];
        walkerY = new int[walkerCount];
        walkerDir = new int[walkerCount];
        walkerPathPos = new int[walkerCount];
        walkerAnim = new int[walkerCount];
        walkerArea = new int[walkerCount * 4];
        cannonAreaX = new int[cannonCount];
        cannonAreaY = new int[cannonCount];
        cannonAreaWidth = new int[cannonCount];
        cannonAreaHeight = new int[cannonCount];
        cannonFacing = new int[cannonCount];
        cannonBombTimer = new int[cannonCount];
        cannonHealth = new int[cannonCount];
        cannonX = new int[cannonCount];
        cannonY = new int[cannonCount];
        cannonPathPos = new int[cannonCount];
        cannonPathX = new int[cannonCount][];
        cannonPathY = new int[cannonCount][];
        shooterHealth = new int[shooterCount];
        shooterX = new int[shooterCount];
        shooterY = new int[shooterCount];
        shooterCooldown = new int[shooterCount];
        shooterActive = new boolean[shooterCount];
        trackPositions = new int[trackCount * 2];
        trackLinkId = new int[trackCount];
        trackPathLength = new int[trackCount];
        trackPathX = new int[trackCount][];
        trackPathY = new int[trackCount][];
        trackPathPos = new int[trackCount];
        trackRespawnDelay = new int[trackCount];
        trackRespawnTimer = new int[trackCount];
        bossAreaX = new int[bossCount];
        bossAreaY = new int[bossCount];
        bossAreaW = new int[bossCount];
        bossAreaH = new int[bossCount];
        bossFirstGroup = new int[bossCount];
        bossSecondGroup = new int[bossCount];
        bossHealth = new int[bossCount];
        bossState = new int[bossCount];
        bossStateTimer = new int[bossCount];
        bossX = new int[bossCount];
        bossY = new int[bossCount];
        bossFineX = new int[bossCount];
        bossFineY = new int[bossCount];
        bossVelocity = new int[bossCount];
    }


    
    // ===================== (Level loading) =====================
    public void loadLevel(DataInputStream dataInputStream, int levelNumber) {
        // Layout: a version byte, a table of 4-byte offsets, then per level its map width and
        // height (shorts), the map bytes row by row, 20 count bytes and the objects, each a short
        // length, a type byte and its fields. Any read error or unknown type stops loading
        // silently, leaving a partly built level.
        try {
            this.formatVersion = dataInputStream.readByte();
            // Skips the entries of earlier levels; the entry read next gives the distance from its
            // end to this level's data.
            dataInputStream.readFully(new byte[levelNumber * 4]);
            int offset = dataInputStream.readInt();
            dataInputStream.readFully(new byte[offset]);

            this.mapWidth = dataInputStream.readShort();
            this.mapHeight = dataInputStream.readShort();

            this.mapData = null;
            this.mapData = new byte[(this.mapWidth * this.mapHeight)];



            for (int margin = 0; margin < (this.mapWidth * this.mapHeight); margin++) {
                this.mapData[margin] = dataInputStream.readByte();
            }
            this.startCount = dataInputStream.readByte();
            this.exitCount = dataInputStream.readByte();
            this.signCount = dataInputStream.readByte();
            this.ropeCount = dataInputStream.readByte();
            this.platformCount = dataInputStream.readByte();
            this.crumbleCount = dataInputStream.readByte();
            this.bobberCount = dataInputStream.readByte();
            this.wallCount = dataInputStream.readByte();
            this.zipLineCount = dataInputStream.readByte();
            this.switchCount = dataInputStream.readByte();
            this.triggerCount = dataInputStream.readByte();
            this.blockCount = dataInputStream.readByte();
            this.flyerCount = dataInputStream.readByte();
            this.jumperCount = dataInputStream.readByte();
            this.walkerCount = dataInputStream.readByte();
            this.cannonCount = dataInputStream.readByte();
            // Types 16 and 17 are both cannons, counted separately and stored together.
            this.cannonCount += dataInputStream.readByte();
            this.shooterCount = dataInputStream.readByte();
            this.trackCount = dataInputStream.readByte();
            this.bossCount = dataInputStream.readByte();
            int startIdx = 0;
            int exitIdx = 0;
            int signIdx = 0;
            int ropeIdx = 0;
            int platformIdx = 0;
            int floorIdx = 0;
            int bobberIdx = 0;
            int wallIdx = 0;
            int zipIdx = 0;
            int switchIdx = 0;
            int triggerIdx = 0;
            int blockIdx = 0;
            int flyerIdx = 0;
            int jumperIdx = 0;
            int walkerIdx = 0;
            int cannonIdx = 0;
            int shooterIdx = 0;
            int trackIdx = 0;
            int x = 0;
            releaseArrays();
            allocateArrays();

            // allocateArrays must run after every count is read and before objects fill the
            // arrays.
            final short n = dataInputStream.readShort(); // object count
            int[][] arr = new int[n][];
            for(int j = 0; j < n; j++){

                arr[j] = new int[dataInputStream.readShort()]; // creating subarrays

                int k = 0;
                int objectType = dataInputStream.readByte(); // object type flag

                arr[j][k++] = objectType;
                switch(objectType) {
                    // Type 0 carries level-wide timings; bobbers and blocks read bobPeriod and
                    // blockShakeTime as they load, so it must come before them in the file.
                    case 0:
                        this.platformSpeed = dataInputStream.readShort();
                        this.bobPeriod = dataInputStream.readShort();
                        this.crumbleTime = dataInputStream.readShort();
                        this.blockRespawnDelay = dataInputStream.readShort();
                        this.blockShakeTime = dataInputStream.readShort();
                        dataInputStream.readByte();
                        this.shooterReloadTime = dataInputStream.readShort();
                        break;
                    case 1:
                        // Most positions are stored in tiles and turned into pixels here, × 12.
                        startPosX[startIdx] = dataInputStream.readByte() * 12;
                        startPosY[startIdx] = dataInputStream.readByte() * 12;
                        startIdx++;
                        break;

                    case 2:
                        exitX[exitIdx] = dataInputStream.readByte() * 12;
                        exitY[exitIdx] = dataInputStream.readByte() * 12;
                        exitW[exitIdx] = dataInputStream.readByte() * 12;
                        exitH[exitIdx] = dataInputStream.readByte() * 12;
                        exitLevel[exitIdx] = dataInputStream.readByte();
                        exitIdx++;
                        break;
                    case 3:
                        signX[signIdx] = dataInputStream.readByte() * 12;
                        signY[signIdx] = dataInputStream.readByte() * 12;
                        signText[signIdx] = dataInputStream.readShort();
                        signIdx++;
                        break;
                    case 4:
                        int margin =2;
                        // A rope 3 tiles wide at column 4 gets a swing of 3 × 12 - 4 = 32 and x 48
                        // + 2 + 16 = 66, the middle of its span.
                        ropeX[ropeIdx] = dataInputStream.readByte() * 12 + margin;
                        ropeY[ropeIdx] = dataInputStream.readByte() * 12;
                        ropeSwing[ropeIdx] = dataInputStream.readByte() * 12 - margin*2;
                        ropeX[ropeIdx] += ropeSwing[ropeIdx]/2; // center
                        ropeSegments[ropeIdx] = dataInputStream.readByte();
                        ropeLength[ropeIdx] = ropeSegments[ropeIdx] * 12;
                        ropeFlip[ropeIdx] = dataInputStream.readByte()%2;
                        ropeIdx++;
                        break;
                    case 5:
                        platformWidth[platformIdx] = 12 * dataInputStream.readByte();
                        platformHeight[platformIdx] = 12;
                        // A flag of 0 means the platform starts moving; it starts at its first
                        // path point.
                        platformStartsMoving[platformIdx] = (dataInputStream.readByte() == 0);
                        platformMoving[platformIdx] = platformStartsMoving[platformIdx];
                        platformPathLength[platformIdx] = dataInputStream.readByte();

                        platformPathX[platformIdx] = new int[platformPathLength[platformIdx]];
                        platformPathY[platformIdx] = new int[platformPathLength[platformIdx]];

                        int m = 0;
                        for(int l = 0; l < platformPathLength[platformIdx]; l++){
                            platformPathX[platformIdx][l] = 12 * dataInputStream.readByte();
                            platformPathY[platformIdx][l] = 12 * dataInputStream.readByte();
                        }

                        platformX[platformIdx] = platformPathX[platformIdx][m];
                        platformY[platformIdx] = platformPathY[platformIdx][m];
                        platformPrevY[platformIdx] = platformY[platformIdx];

                        platformLinkId[platformIdx] = dataInputStream.readShort();
                        platformTime[platformIdx] = 0;
                        platformIdx++;
                        break;
                    case 6:
                        crumbleTileX[floorIdx] = dataInputStream.readByte();
                        crumbleTileY[floorIdx] = dataInputStream.readByte();
                        final byte length = dataInputStream.readByte();
                        crumbleWidth[floorIdx] = length;
                        crumbleHeight[floorIdx] = dataInputStream.readByte();
                        // Only the top row gets crumble timers; crumbleTiles is filled later by
                        // initCrumblingFloors.
                        crumbleTimer[floorIdx] = new int[length];
                        floorIdx++;
                        break;
                    case 7:
                        bobberX[bobberIdx] = dataInputStream.readByte()* 12;
                        bobberY[bobberIdx] = dataInputStream.readByte()* 12;
                        bobberWidth[bobberIdx] = dataInputStream.readByte()* 12;
                        bobberHeight[bobberIdx] = dataInputStream.readByte()* 12;
                        bobberBaseY[bobberIdx] = bobberY[bobberIdx];
                        x = dataInputStream.readByte();
                        // A flag of 1 starts the cycle at 0 (at rest height), 0 starts half a
                        // period in (fully sunk); the updateBobber call then sets y.
                        bobberTime[bobberIdx] = bobPeriod * (1 - x) / 2;
                        updateBobber(bobberIdx);
                        bobberIdx++;
                        break;
                    case 8:
                        wallTileX[wallIdx] = dataInputStream.readByte();
                        wallTileY[wallIdx] = dataInputStream.readByte();
                        wallWidth[wallIdx] = dataInputStream.readByte();
                        wallHeight[wallIdx] = dataInputStream.readByte();
                        // A flag of 0 means the wall starts closed.
                        wallStartsClosed[wallIdx] = (dataInputStream.readByte() == 0);
                        wallClosed[wallIdx] = wallStartsClosed[wallIdx];
                        wallLinkId[wallIdx] = dataInputStream.readShort();
                        wallTiles[wallIdx] = new int[wallWidth[wallIdx]*wallHeight[wallIdx]];
                        wallIdx++;
                        break;
                    case 9:
                        // Zip ends sit 6 pixels into the tile across and 2 down. One point per 12
                        // pixels of horizontal span, so a span of 60 gives 5 points.
                        zipStartX[zipIdx] = dataInputStream.readByte() * 12 + 6;
                        zipStartY[zipIdx] = dataInputStream.readByte() * 12 + 2;
                        zipEndX[zipIdx] = dataInputStream.readByte() * 12 + 6;
                        zipEndY[zipIdx] = dataInputStream.readByte() * 12 + 2;
                        zipWidth[zipIdx] = abs(zipStartX[zipIdx] - zipEndX[zipIdx]);
                        zipSteps[zipIdx] = zipWidth[zipIdx]/12;
                        zipIdx++;
                        break;
                    case 10:
                        switchX[switchIdx] = dataInputStream.readByte()* 12;
                        switchY[switchIdx] = dataInputStream.readByte()* 12;
                        switchLinkId[switchIdx] = dataInputStream.readShort();
                        switchMode[switchIdx] = dataInputStream.readByte();
                        switchIdx++;
                        break;
                    case 11:
                        triggerX[triggerIdx] = dataInputStream.readByte()* 12;
                        triggerY[triggerIdx] = dataInputStream.readByte()* 12;
                        triggerW[triggerIdx] = dataInputStream.readByte()* 12;
                        triggerH[triggerIdx] = dataInputStream.readByte()* 12;
                        triggerLinkId[triggerIdx] = dataInputStream.readShort();
                        triggerMode[triggerIdx] = dataInputStream.readByte();
                        triggerIdx++;
                        break;
                    case 12:
                        blockX[blockIdx] = dataInputStream.readByte()* 12;
                        blockStartY[blockIdx] = dataInputStream.readByte()* 12;
                        blockFineY[blockIdx] = blockStartY[blockIdx] << 7;
                        blockHeight[blockIdx] = dataInputStream.readByte();
                        // Height code b becomes (b + 2) × 19 / 3 pixels: 0 gives 12 and 1 gives
                        // 19.
                        blockHeight[blockIdx] = ((blockHeight[blockIdx] + 2) * 19) / 3;
                        blockGroup[blockIdx] = dataInputStream.readShort();
                        blockDelay[blockIdx] = dataInputStream.readShort();
                        blockRespawnTimer[blockIdx] = 0;
                        // Blocks start idle at shake time plus their own delay.
                        blockTimer[blockIdx] = blockShakeTime + blockDelay[blockIdx];
                        blockVel[blockIdx] = 0;
                        blockIdx++;
                        break;
                    case 13:
                        flyerPathLength[flyerIdx] = dataInputStream.readByte();
                        flyerPathX[flyerIdx] = new int[flyerPathLength[flyerIdx]];
                        flyerPathY[flyerIdx] = new int[flyerPathLength[flyerIdx]];
                        int flyerPoint = 0;
                        while(flyerPoint < flyerPathLength[flyerIdx]){
                            flyerPathX[flyerIdx][flyerPoint] = 12 * dataInputStream.readByte();
                            flyerPathY[flyerIdx][flyerPoint] = 12 * dataInputStream.readByte();
                            flyerPoint++;
                        }

                        flyerX[flyerIdx] = flyerPathX[flyerIdx][0];
                        flyerY[flyerIdx] = flyerPathY[flyerIdx][0];
                        flyerDir[flyerIdx] = 1;
                        flyerHealth[flyerIdx] = 1;
                        flyerPathPos[flyerIdx] = 0;
                        flyerIdx++;
                        break;
                    case 14:

                        // Jumper ranges are read as a point list; only the smallest and largest x
                        // and the last point's y are kept.
                        int minX = 100000;
                        int maxX = -100000;
                        int minY = 0;
                        int maxY = 0;
                        int width = 0;

                        int pointY = 0;

                        width = dataInputStream.readByte();
                        arr[j][k++] = width;

                        while(width > 0) {
                            int pointX = dataInputStream.readByte() * 12;
                            pointY = dataInputStream.readByte() * 12;
                            if (pointX < minX) {
                                minX = pointX;
                            }
                            if (pointX > maxX) {
                                maxX = pointX;
                            }
                            width--;
                        }
                        maxX += 12;

                        // The smallest x goes to jumperMinX, the last y to jumperBaseY, and the
                        // range is the x span plus one tile.
                        minY = minX;
                        maxY = pointY;
                        width = maxX - minX;

                        jumperX[jumperIdx] = dataInputStream.readByte() * 12;
                        jumperFineX[jumperIdx] = jumperX[jumperIdx] << 7;
                        jumperY[jumperIdx] = dataInputStream.readByte() * 12;

                        jumperMinX[jumperIdx] = minY;
                        jumperBaseY[jumperIdx] = maxY;
                        jumperRange[jumperIdx] = width;
                        jumperIcon[jumperIdx] = 18;

                         x = dataInputStream.readByte();
                        jumperDir[jumperIdx] = 1;
                        // A flag of 0 makes the jumper sleep (wake timer 1000) until the player
                        // comes near; otherwise it starts awake.
                        if (x == 0) {
                            jumperWakeTimer[jumperIdx] = 1000;
                        } else {
                            jumperWakeTimer[jumperIdx] = -1;
                        }
                        jumperHealth[jumperIdx] = 2;

                        jumperIdx++;
                        break;
                    case 15:
                        walkerPathLength[walkerIdx] = dataInputStream.readByte();
                        walkerPathX[walkerIdx] = new int[walkerPathLength[walkerIdx]];
                        walkerPathY[walkerIdx] = new int[walkerPathLength[walkerIdx]];

                        int point = 0;

                        while(point < walkerPathLength[walkerIdx]){
                            walkerPathX[walkerIdx][point] = 12 * dataInputStream.readByte();
                            walkerPathY[walkerIdx][point] = 12 * dataInputStream.readByte();
                            point++;
                        }

                        walkerX[walkerIdx] = walkerPathX[walkerIdx][0];
                        walkerY[walkerIdx] = walkerPathY[walkerIdx][0];
                        walkerDir[walkerIdx] = 1;
                        // The start byte is a path point index, turned into 1/1024-segment units.
                        walkerPathPos[walkerIdx] = dataInputStream.readByte();
                        walkerPathPos[walkerIdx] = walkerPathPos[walkerIdx] << 10;
                        walkerIdx++;
                        break;
                    case 16:
                        cannonAreaX[cannonIdx] = 12 * dataInputStream.readByte();
                        cannonAreaY[cannonIdx] = 12 * dataInputStream.readByte();
                        cannonAreaWidth[cannonIdx] = 12 * dataInputStream.readByte();
                        cannonAreaHeight[cannonIdx] = 12 * dataInputStream.readByte();
                        cannonFacing[cannonIdx] = 1;
                        // Type 16 cannons never drop bombs (timer -1); type 17 cannons start ready
                        // (0).
                        cannonBombTimer[cannonIdx] = -1;
                        cannonHealth[cannonIdx] = 2;
                        cannonIdx++;
                        break;
                    case 17:
                        cannonAreaX[cannonIdx] = 12 * dataInputStream.readByte();
                        cannonAreaY[cannonIdx] = 12 * dataInputStream.readByte();
                        cannonAreaWidth[cannonIdx] = 12 * dataInputStream.readByte();
                        cannonAreaHeight[cannonIdx] = 12 * dataInputStream.readByte();
                        cannonFacing[cannonIdx] = 1;
                        cannonBombTimer[cannonIdx] = 0;
                        cannonHealth[cannonIdx] = 2;
                        cannonIdx++;
                        break;


                    case 18:
                        shooterHealth[shooterIdx] = 1;
                        shooterX[shooterIdx] = dataInputStream.readByte() * 12 + 6 - 7;
                        shooterY[shooterIdx] = dataInputStream.readByte() * 12 + 2;
                        shooterCooldown[shooterIdx] = 0;
                        shooterActive[shooterIdx] = true;
                        shooterIdx++;
                        break;
                    case 19:
                        trackPathLength[trackIdx] = dataInputStream.readByte();
                        trackPathX[trackIdx] = new int[trackPathLength[trackIdx]];
                        trackPathY[trackIdx] = new int[trackPathLength[trackIdx]];
                        point = 0;
                        while(point < trackPathLength[trackIdx]){
                            trackPathX[trackIdx][point] = 12*dataInputStream.readByte();
                            trackPathY[trackIdx][point] = 12*dataInputStream.readByte();
                            point++;
                        }
                        trackPositions[trackIdx<<1] = trackPathX[trackIdx][0];
                        trackPositions[(trackIdx<<1)+1] = trackPathY[trackIdx][0];
                        trackLinkId[trackIdx] = dataInputStream.readShort();
                        trackPathPos[trackIdx] = -1;
                        trackRespawnDelay[trackIdx] = dataInputStream.readShort();
                        trackRespawnTimer[trackIdx] = 0;
                        trackIdx++;
                        break;
                    case 20:
                        bossAreaX[0] = dataInputStream.readByte()* 12 + 6;
                        bossAreaY[0] = dataInputStream.readByte()* 12;
                        bossAreaW[0] = dataInputStream.readByte()* 12 - 12;
                        bossAreaH[0] = dataInputStream.readByte()* 12;

                        bossAreaW[0] -= 24;
                        bossAreaY[0] -= 18;
                        bossAreaH[0] -= 12;
                        bossFirstGroup[0] = dataInputStream.readShort();
                        bossSecondGroup[0] = dataInputStream.readShort();

                        bossHealth[0] = bossMaxHealth = dataInputStream.readShort();

                        bossState[0] = 1;
                        bossStateTimer[0] = -1;
                        bossX[0] = bossAreaX[0] + bossAreaW[0];
                        bossFineX[0] = bossX[0] << 7;
                        bossY[0] = bossAreaY[0] + bossAreaH[0];
                        bossFineY[0] = bossY[0] << 7;
                        break;
                    default: 
                        throw new IllegalArgumentException(
                                new StringBuffer().append("objectType == ").append(objectType).append(" not supported").toString());
                }
            }
        } catch (Exception e3) {
            return;
        }
    }

    public boolean isRunning() {
        return this.running;
    }

    public boolean isFinished() {
        return this.gameEnded;
    }

    public void saveProgress(String storeName) throws Exception {
        RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
        byte[] recordData = encodeProgress();
        recordStore.setRecord(1, recordData, 0, recordData.length);
        recordStore.closeRecordStore();
    }

    private byte[] encodeProgress() throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;

        byte[] encoded;
        try{
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(savedLevel);
            dataOutputStream.writeInt(score);
            dataOutputStream.writeInt(worldsReached);
            encoded = byteArrayOutputStream.toByteArray();
        }
        catch(Exception ex){
            throw ex;
        }
        finally{
            if (byteArrayOutputStream != null)
                byteArrayOutputStream.close();
            byteArrayOutputStream = null;
        }
        return encoded;
    }

    public void loadProgress(String storeName) throws Exception {
        RecordStore recordStore = null;
        DataInputStream dataInputStream = null;
        byte[] recordData = null;
        boolean error = false;
        try{
            recordStore = RecordStore.openRecordStore(storeName, true);
        }
        catch(Exception e){
            RecordStore.deleteRecordStore(storeName);
            recordStore = RecordStore.openRecordStore(storeName, true);
            error = true;
        }
        if(recordStore.getNumRecords() != 0){
            recordData = recordStore.getRecord(1);

            try{
                dataInputStream = new DataInputStream(new ByteArrayInputStream(recordData));
                savedLevel = dataInputStream.readInt();
                score = dataInputStream.readInt();
                worldsReached = dataInputStream.readInt();

                if(savedLevel >= 0 && worldsReached >= 1){
                    dataInputStream.close();
                    dataInputStream = null;
                }
                else{
                    dataInputStream.close();
                    dataInputStream = null;
                    recordStore.closeRecordStore();
                    RecordStore.deleteRecordStore(storeName);
                    recordStore = RecordStore.openRecordStore(storeName, true);
                    error = true;
                }
            }
            catch(Exception exception){
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore(storeName);
                recordStore = RecordStore.openRecordStore(storeName, true);
                error = true;
            }
            finally{
                if(dataInputStream != null){
                    dataInputStream.close();
                }
                dataInputStream = null;
            }
        }
        if(recordStore.getNumRecords() == 0 || error){
            hasSave = false;
            worldsReached = 1;
            savedLevel = 0;
            score = 0;
            byte[] data = encodeProgress();
            recordStore.addRecord(data, 0, data.length);
        }
        else{
            hasSave = true;
        }
        recordStore.closeRecordStore();
    }

    public void clearMenu() {
        if (this.menu != null) {
            while (this.menu.size() > 0) {
                this.menu.delete(0);
            }
        }
        this.menu = null;
    }

    public void createMenu() {
        this.menu = new List(GameMIDlet.getText(29), List.IMPLICIT);
        int i = 0;
        try {
            while (i < 6) {
                if (this.worldsReached > i) {
                    this.menu.append(GameMIDlet.getText(20 + i), null);
                }
                i++;
            }
            this.menu.addCommand(this.backCommand);
        } catch (Exception e) {
        }
    }

    public void showScreen() {
        Display.getDisplay(this.gameMidlet).setCurrent(this);
    }

    public void showMenu() {
        Display.getDisplay(this.gameMidlet).setCurrent(this.menu);
        this.menu.setCommandListener(this);
    }

    public synchronized void commandAction(
            Command command,
            Displayable displayable){
        if(this.state == 3){
            List list = (List) Display.getDisplay(this.gameMidlet).getCurrent();
            if(command == this.backCommand){
                gameEnded = true;
                running = false;
            }
            else {
                startWorld(list.getSelectedIndex());
            }
        }
        super.commandAction(command, displayable);
    }

    public void releaseMapBuffer() {
        bufferGraphics = null;
        mapBuffer = null;
    }

    public void ensureFrameBuffer() {
        invalidateMap();
        int width = 12 * 12;
        int height = 12 * 12;

        if(this.mapBuffer == null || this.mapBuffer[0].getWidth() != width || this.mapBuffer[0].getHeight() != height) {
            this.mapBuffer = new Image[1];
            this.mapBuffer[0] = Image.createImage(width, height);
            this.bufferGraphics = this.mapBuffer[0].getGraphics();
        }
    }

    public void invalidateMap() {  //Last tiles
        this.lastTileX = -1;
        this.lastTileY = -1;
    }
    
    public void drawTile(int tileX, int tileY, byte tile) {
        // Only draw if in the current view.
        if (tileX >= this.lastTileX 
            && tileX < (this.lastTileX+12) 
            && tileY >= this.lastTileY  
            && tileY < (this.lastTileY+12)) {
            
            Graphics buffer_g = this.bufferGraphics;
            if (tile != 100 && tile != 101 && tile != 102) {
                
                int scratchX = tileX % 12 * 12;
                int scratchY = tileY % 12 * 12;
                
                // Got a regular tile to draw.
                buffer_g.setClip(
                    scratchX, 
                    scratchY, 
                    12,
                    12);

                // Figure out the tile's offset
                int tOffset = tile * 12;

                // Get the tile position in the "tiles" image that has all
                // the tiles on a big grid.
                int sX = (scratchX) - (tOffset % this.tilesImage.getWidth());
                int sY =  (scratchY) - (tOffset / this.tilesImage.getWidth() * 12);

                buffer_g.drawImage(this.tilesImage, sX, sY,  (Graphics.TOP|Graphics.LEFT));
            } else {
                                
                int scratchX = tileX % 12 * 12;
                int scratchY = tileY % 12 * 12;
                
                // Got a special tile (100-102) to draw.
                buffer_g.setClip(
                    scratchX, 
                    scratchY, 
                    12,
                    12);
                int offset = 192 + ((tile - 100 + 1) * 12);
                buffer_g.drawImage(this.playerImage, scratchX - offset, scratchY,  (Graphics.TOP|Graphics.LEFT));
            }
        }
    }
    
    /**
     * This will draw the tile map at the given location and size, filling
     * in with the backdrop if there not enough tiles to fill the area.
     *
     * @param graphics  Graphics object to draw the map on.
     * @param x         Left of the area to fill with the map
     * @param y         Top of the area to fill with the map
     * @param w         Width of the area to fill with the map.
     * @param h         Height of the area to fill with the map.
     * @param mapX      Horizontal pixel position in the map.
     * @param mapY      Vertical pixel position in the map.
     */
    public void drawMap(Graphics graphics, int x, int y, int w, int h, int mapX, int mapY) {
        
        if (this.clampX) {
            // Make sure we are inside the bounds, otherwise set to left/right
            // boundary.
            if (mapX < 0) {
                mapX = 0;
            } else if (mapX >= (this.mapWidth * 12) - w) {
                mapX = (this.mapWidth * 12) - w;
            }
        } else {
            if (mapX < 0) {
                mapX = (mapX % (this.mapWidth * 12)) + (this.mapWidth * 12);
            }
        }
        
        if (this.clampY) {
            // Make sure we are inside the bounds, otherwise set to top/bottom
            // boundary.
            
            if (mapY < 0) {
                mapY = 0;
            } else if (mapY >= (this.mapHeight * 12) - h) {
                mapY = (this.mapHeight * 12) - h;
            }
        } else {
            if (mapY < 0) {
                
                mapY = (mapY % (this.mapHeight * 12)) + (this.mapHeight * 12);
            }
        }
        
        // First find out the top left positions.
        // Get the position that in the tile map.
        int tileX = mapX / 12;
        int tileY = mapY / 12;
        int offX = mapX % 12;
        int offY = mapY % 12;
        // Figure out if we have scrolled to the left/right or up/down
        int xDiff = tileX - this.lastTileX;
        int yDiff = tileY - this.lastTileY;
        
        if ((this.lastTileX == -1 && this.clampX) || xDiff > 1 || xDiff < -1 || yDiff > 1 || yDiff < -1) {
            // Have travelled more than one tile move, so redraw the whole
            // thing.
            
            Graphics buffer_g = this.bufferGraphics;
            int tmpX = mapX - offX;
            int tmpY = mapY - offY;
            
            // Now calculate the offset from hidden area
            tmpX = tmpX % this.mapBuffer[0].getWidth();
            tmpY = tmpY % this.mapBuffer[0].getHeight();
            int width = tileX % 12;
            int height = tileY % 12;
            
            int scrWidth = 12 - width;
            int scrHeight = 12 - height;
            // Top left
            this.drawTileRegion(buffer_g, tmpX, tmpY, 
                tileX, tileY, scrWidth, scrHeight);
            
            // Bottom left
            this.drawTileRegion(buffer_g, tmpX, tmpY - (height * 12), 
                tileX, tileY + scrHeight, scrWidth, height);
            
            // Top right.
            this.drawTileRegion(buffer_g, tmpX - (width * 12), tmpY, 
                tileX + scrWidth, tileY, width, scrHeight);

            // And bottom right corner.
            this.drawTileRegion(buffer_g, tmpX - (width * 12), tmpY - (height * 12), 
                tileX + scrWidth, tileY + scrHeight, width, height);

        } else if (xDiff > 0 || xDiff < 0 || yDiff > 0 || yDiff < 0) {
            // Haven't moved far enough to redraw the whole thing, so just
            // draw the part that scrolled into view.
            Graphics buffer_g = this.bufferGraphics;
            
            int xInd = 0;
            int yInd = 0;
            
            int mapYDraw = -1;
            int mapXDraw = -1;
            
            if (tileX < this.lastTileX) {
                xInd = 12;

                // Scrolled left, so only need to draw left hand edge.
                mapXDraw = 0;
            } else if (tileX > this.lastTileX) {
                xInd = -12;

                // Scrolled right, only draw right hand edge.
                mapXDraw = 11;
            }
            
            if (tileY < this.lastTileY) {
                yInd = 12;

                // Scrolled up, so only need to draw top hand edge.
                mapYDraw = 0;
            } else if (tileY > this.lastTileY) {
                yInd = -12;

                // Scrolled down, only draw bottom edge.
                mapYDraw = 11;
            }

            if (mapXDraw != -1) {
                
                // Move horizontally
                // Reuse the variables to do the drawing.
                int tmpTileX = (tileX + mapXDraw) % this.mapWidth;
                
                // Draw the column on the edge of the map, one tile wide
                // and 12 tiles high.
                int tmpX = (mapX - offX) + (mapXDraw * 12);
                int tmpY = mapY - offY;

                // Now calculate the offset from hidden area
                tmpX = tmpX % this.mapBuffer[0].getWidth();
                tmpY = tmpY % this.mapBuffer[0].getHeight();
                
                int yLoc = (tileY * this.mapWidth) + tmpTileX;
                int height = 12;
                int scrHeight = 0;
                if (tileY + height > this.mapHeight) {
                    height = this.mapHeight - tileY;
                    scrHeight = 12 - height;
                }
                for (int yLoop=0; yLoop<12; yLoop++) {
                    
                    // Check for wrapping Y position
                    if (!this.clampY) {
                        yLoc = yLoc % this.mapData.length;
                    }
                    
                    byte tile = this.mapData[yLoc];

                    buffer_g.setClip(tmpX, tmpY, 12, 12);

                    if (tile != 100 && tile != 101 && tile != 102) {
                        // Figure out the tile's offset
                        int tOffset = tile * 12;

                        // Get the tile position in the "tiles" image that has all
                        // the tiles on a big grid.
                        int sX = (tmpX) - (tOffset % this.tilesImage.getWidth());
                        int sY = (tmpY) - (tOffset / this.tilesImage.getWidth() * 12);

                        buffer_g.drawImage(this.tilesImage, sX, sY, 
                            (Graphics.TOP|Graphics.LEFT));
                    } else {
                        int offset = 192 + ((tile - 100 + 1) * 12);
                        buffer_g.drawImage(this.playerImage, tmpX - offset, tmpY, 
                            (Graphics.TOP|Graphics.LEFT));
                    }
                    yLoc = yLoc + this.mapWidth;
                    
                    tmpY = tmpY + 12;
                    if (tmpY >= this.mapBuffer[0].getHeight()) {
                        tmpY = 0;
                    }
                    
                    if (yLoop == height - 1) {
                        // Bring back to top, as have hit below bottom
                        // of map.
                        yLoc = yLoc % this.mapWidth;
                    }
                }
            }
            if (mapYDraw != -1) {

                // Moving vertically
                // Reuse the variables to do the drawing.
                int tmpTileY = (tileY + mapYDraw) % this.mapHeight;
                
                // Draw the row on the edge of the map, one tile high
                // and 12 tiles wide.
                int tmpX = mapX - offX;
                int tmpY = (mapY - offY) + (mapYDraw * 12);

                // Now calculate the offset from hidden area
                tmpX = tmpX % this.mapBuffer[0].getWidth();
                tmpY = tmpY % this.mapBuffer[0].getHeight();

                int xLoc = tileX + (tmpTileY * this.mapWidth);
                int width = 12;
                int scrWidth = 0;
                if (tileX + width > this.mapWidth) {
                    width = this.mapWidth - tileX;
                    scrWidth = 12 - width;
                }
                for (int xLoop=0; xLoop<12; xLoop++) {
                    
                    // Check for wrapping
                    if (!this.clampX) {
                        xLoc = xLoc % this.mapData.length;
                    }
                    
                    byte tile = this.mapData[xLoc];

                    
                    if (tile != 100 && tile != 101 && tile != 102) {
                        // Figure out the tile's offset
                        int tOffset = tile * 12;

                        buffer_g.setClip(tmpX, tmpY, 12, 12);

                        // Get the tile position in the "tiles" image that has all
                        // the tiles on a big grid.
                        int sX = (tmpX) - (tOffset % this.tilesImage.getWidth());
                        int sY =  (tmpY) - (tOffset / this.tilesImage.getWidth() * 12);

                        buffer_g.drawImage(this.tilesImage, sX, sY,  
                            (Graphics.TOP|Graphics.LEFT));
                    } else {
                        int offset = 192 + ((tile - 100 + 1) * 12);

                        buffer_g.setClip(tmpX, tmpY, 12, 12);

                        buffer_g.drawImage(this.playerImage, tmpX - offset, tmpY, 
                            (Graphics.TOP|Graphics.LEFT));                        
                    }
                    xLoc++;
                    
                    tmpX = tmpX + 12;
                    
                    if (tmpX >= this.mapBuffer[0].getWidth()) {
                        tmpX = 0;
                    }
                    
                    if (xLoop == width - 1) {
                        // Bring back to left edge, as have hit past
                        // right edge of map.
                        xLoc = xLoc - this.mapWidth;
                    }
                }
            }

        }
        
        this.lastTileX = tileX;
        this.lastTileY = tileY;
        
        // Draw the map from buffer to the screen.
        // An offset off the top left of the map where to overlay the map.
        int tmpX = mapX - offX;
        int tmpY = mapY - offY;
        
        // Now calculate the offset from hidden area
        tmpX = tmpX % this.mapBuffer[0].getWidth();
        tmpY = tmpY % this.mapBuffer[0].getHeight();
        
        // Now, draw the hidden image to the main view.
        graphics.drawImage(this.mapBuffer[0], 
            (x - offX) - tmpX, 
            (y - offY) - tmpY,  
            (Graphics.TOP|Graphics.LEFT));
        graphics.drawImage(this.mapBuffer[0], 
            (x - offX) - tmpX, 
            (y - offY) - tmpY + this.mapBuffer[0].getHeight(),  
            (Graphics.TOP|Graphics.LEFT));
        graphics.drawImage(this.mapBuffer[0], 
            (x - offX) - tmpX + this.mapBuffer[0].getWidth(), 
            (y - offY) - tmpY,  
            (Graphics.TOP|Graphics.LEFT));
        graphics.drawImage(this.mapBuffer[0], 
            (x - offX) - tmpX + this.mapBuffer[0].getWidth(), 
            (y - offY) - tmpY + this.mapBuffer[0].getHeight(),  
            (Graphics.TOP|Graphics.LEFT));
    }

    
    /**
     * This will draw a rectangular region of map tiles at the given
     * position.
     *
     * @param graphics  Graphics object to draw the tiles on.
     * @param x         Left of the area to draw the tiles at.
     * @param y         Top of the area to draw the tiles at.
     * @param tileX     First tile column in the map.
     * @param tileY     First tile row in the map.
     * @param w         Number of tile columns to draw.
     * @param h         Number of tile rows to draw.
     */
    private void drawTileRegion(Graphics graphics, int x, int y, int tileX, int tileY, int w, int h) {
        
        if (tileX + w > this.mapWidth) {
            w--;
        }
        if (tileY + h > this.mapHeight) {
            h--;
        }
        // Now draw the map section.
        int locX = x;
        int locY = y;
        
        int mapLoc = tileX + (tileY * this.mapWidth);
        
        // For each row in the display area.
        for (int rowLoop=0; rowLoop<h; rowLoop++) {
            int tmpLocX = locX;
            int mapLocX = mapLoc;
            
            // For each column in the display area.
            for (int xLoop=0; xLoop<w; xLoop++) {
                
                byte tile = this.mapData[mapLocX];
                
                if (tile != 100 && tile != 101 && tile != 102) {
                    // Figure out the tile's offset
                    int tOffset = tile * 12;

                    // Get the tile position in the "tiles" image that has all
                    // the tiles on a big grid.
                    
                    graphics.setClip(tmpLocX, locY, 12, 12);

                    int sX = (tmpLocX) - (tOffset % this.tilesImage.getWidth());
                    int sY =  (locY) - (tOffset / this.tilesImage.getWidth() * 12);

                    graphics.drawImage(this.tilesImage, sX, sY,  
                        (Graphics.TOP|Graphics.LEFT));
                } else {
                    
                    int offset = 192 + ((tile - 100 + 1) * 12);
                    
                    graphics.setClip(tmpLocX, locY, 12, 12);
                    
                    graphics.drawImage(this.playerImage, tmpLocX - offset, locY,  
                        (Graphics.TOP|Graphics.LEFT));
                }
                
                tmpLocX = tmpLocX + 12;
                
                mapLocX++;
            }
            
            locY = locY + 12;
            
            mapLoc = mapLoc + this.mapWidth;
        }
        
    }

    public void hideNotify() {
        if (state == 2 && !isPaused()) {
            
            // Pause the game when the canvas is hidden.
            stopGame();
            pauseGame();
        }
    }

    public boolean touchesHazard(int px, int py, int w, int h) {
        int belowY = bottomEdge(py, h) + 1;
        if (isSpikeAt(playerX + 5, belowY)) return true;
        if (touchesEnemy(playerX, playerY, w, h)) return true;
        return false;
    }

    public boolean touchesEnemy(int px, int py, int w, int h) {
        int PV_H = 7;
        if (bossCount > 0 && bossHealth[0] > 0) {
            int bw = (bossState[0] == 0 || bossState[0] == 3) ? 13 : 26;
            if (rectsOverlap(
                    bossX[0] + ((24 - bw) / 2), bossY[0] + (34 - bw),
                    bw, bw, px, py, w, h)) return true;
        }
        // shrink the hit box: px+1, py+1, w-2, h-2
        px++; py++; w -= 2; h -= 2;
        if (cannonCount > 0) {
            int cx = 5; int cw = 11; int cy = 3; int ch = 7;
            for (int i = 0; i < cannonCount; i++) {
                if (cannonHealth[i] > 0 && rectsOverlap(
                        cannonX[i] + cx, cannonY[i] + cy, cw, ch, px, py, w, h)) return true;
            }
        }
        // shrink it by 2 px more
        px += 2; py += 2; w -= 4; h -= 4;
        for (int i = 0; i < shooterCount; i++) {
            if (shooterHealth[i] > 0 && rectsOverlap(
                    shooterX[i], shooterY[i],
                    14, 15, px, py, w, h)) return true;
        }
        for (int i = 0; i < jumperCount; i++) {
            if (jumperHealth[i] > 0 && jumperWakeTimer[i] <= 0 && rectsOverlap(
                    jumperX[i], jumperY[i],
                    15, 17, px, py, w, h)) return true;
        }
        for (int i = 0; i < flyerCount; i++) {
            if (flyerHealth[i] > 0 && rectsOverlap(
                    flyerX[i], flyerY[i],
                    11, PV_H, px, py, w, h)) return true;
        }
        for (int i = 0; i < walkerCount; i++) {
            if (rectsOverlap(walkerX[i], walkerY[i],
                    12, 13, px, py, w, h)) return true;
        }
        for (int i = 0; i < trackCount; i++) {
            if (trackRespawnTimer[i] != 0) continue;
            if (trackPathPos[i] == -1) continue;
            if (rectsOverlap(trackPositions[i<<1] - 9, trackPositions[(i<<1)+1] - 9,
                             18, 18, px, py, w, h)) {
                onTrackArrived(trackPositions[i<<1], trackPositions[(i<<1)+1]);
                trackPositions[i<<1] = trackPathX[i][0];
                trackPositions[(i<<1)+1] = trackPathY[i][0];
                trackPathPos[i] = -1;
                if (trackRespawnDelay[i] == 0) {
                    trackRespawnTimer[i] = -1;
                } else {
                    trackRespawnTimer[i] = trackRespawnDelay[i];
                    if (trackRespawnTimer[i] < 3000) trackRespawnTimer[i] = 3000;
                }
                return true;
            }
        }
        for (int i = 0; i < blockCount; i++) {
            if (blockRespawnTimer[i] == 0 && blockTimer[i] >= 0) {
                int yTop = blockFineY[i] >> 7;
                if (rectsOverlap(blockX[i] + 3, yTop, 3,
                                 blockHeight[i] - 6, px, py, w, h)) return true;
            }
        }
        return false;
    }

    private int pickAnimFrame() {
        if (punchTimer > 0) return 5;
        if (playerState == STATE_ZIP_LINE) return 0;
        if ((onGround(playerX, playerY, 11, 18, velocityX, velocityY)
                && (playerState == 0 || playerState == 2
                    || playerState == 6
                    || playerState == 12 || playerState == 8))
                || playerState == 9) {
            if (keysHeld[3] || keysHeld[5] || keysHeld[6] ||
                keysHeld[1] || keysHeld[8] || keysHeld[7]) return getFrame();
            return 2;
        }
        if (playerState == STATE_ZIP_LINE) return 3;
        if (playerState == 5) {
            if (keysHeld[0] || keysHeld[2]) return 3 + getFrame();
            return 4;
        }
        if (playerState == 3) {
            if (keysHeld[0] || keysHeld[5] || keysHeld[6] ||
                keysHeld[2] || keysHeld[7] || keysHeld[8]) return 3 + getFrame();
            return 4;
        }
        if (playerState == 7) return 3;
        return 0;
    }

    private int moveHorizontally(int fineX, int fineY, int dx) {
        int moved = 0;
        int y = fineY >> 7;
        while (moved != dx && !hitsWall(fineX + moved >> 7, y,
                                             11, 18, dx, 0)) {
            if (moved < dx) {
                if (dx - moved < 128) moved += (dx - moved);
                else moved += 128;
            } else {
                if (moved - dx < 128) moved -= (moved - dx);
                else moved -= 128;
            }
        }
        return fineX + moved;
    }

    private int moveVertically(int fineX, int fineY, int dy) {
        int moved = 0;
        int startDy = dy;
        int playerY = this.playerY;
        int x = fineX >> 7;
        boolean blockedUp = hitsCeiling(x, fineY >> 7, 11,
                                                       18, 0, dy);
        boolean blockedDown = onGround(x, fineY >> 7,
                                                           11, 18, 0, dy);
        speedScale = (1 << 10);
        boolean carried = playerState != 9 && playerState != 5
                  && playerState != 7 && playerState != STATE_ZIP_LINE
                    && onPlatform(playerX, fineY + dy >> 7, 11,
                        18, velocityY, playerY);
        if (carried) {
            if (platformIndex < platformCount)
                dy = platformY[platformIndex]
                   - (bottomEdge(this.playerY, 18) + 1) << 7;
            else
                dy = bobberY[platformIndex - platformCount]
                   - (bottomEdge(this.playerY, 18) + 1) << 7;
        }
        while (moved != dy && !blockedDown && !blockedUp) {
            if (moved < dy) {
                if (dy - moved < 128) moved += (dy - moved);
                else moved += 128;
            } else {
                if (moved - dy < 128) moved -= (moved - dy);
                else moved -= 128;
            }
            if (onGround(x, fineY + moved >> 7,
                                             11, 18, 0, dy)) {
                blockedDown = true;
                velocityY = 0;
            } else if (hitsCeiling(x, fineY + moved >> 7,
                                                     11, 18, 0, dy)) {
                blockedUp = true;
                velocityY = 0;
            }
        }
        if (carried && dy == moved) {
            setPlayerState(9);
            velocityY = 0;
            if (startDy > 0 && moved != startDy) {
                velocityX = 0;
                targetVelocityX = 0;
                speedScale = abs((((1 << 10)) * moved) / startDy);
            }
        }
        if (blockedDown) {
            if (dy > 0 && (playerState == 1
                    || playerState == 8
                    || playerState == 6
                    || playerState == 12)
                    && !onSlipperyTile(x, fineY + moved >> 7,
                    11, 18, 0, dy)) {
                velocityX = 0;
                targetVelocityX = 0;
                speedScale = abs(((1 << 10) * moved) / dy);
            }
            if (playerState != 2 && playerState != 5
                    && playerState != STATE_ZIP_LINE && playerState != 7
                    && playerState != 3) {
                setPlayerState(0);
                velocityY = 0;
            }
        } else {
            if (playerState == 0) setPlayerState(1);
        }
        return fineY + moved;
    }

    private void clampToMap() {
        if (playerX + 11 >= 12 * mapWidth - 1)
            setPlayerFineX (12 * mapWidth - 2 - 11 << 7);
        if (playerX < 1) setPlayerFineX (128);
        if (playerY + 18 >= 12 * mapHeight - 1)
            setPlayerFineY (12 * mapHeight - 2 - 18 << 7);
        if (playerY < 1) setPlayerFineY (128);
    }

    private void updatePlayer() {
        int playerY = this.playerY;
        levelTime += 70;
        popupTimer = approachZero (popupTimer, 70);
        punchTimer = approachZero (punchTimer, 70);
        if (charging) {
            chargePower += 70;
            if (chargePower > 1400) chargePower = 1400;
        }
        delay = approachZero (delay, 70);
        handleInput();
        int dx = (12 * velocityX) / 12;
        int dy = (12 * velocityY) / 12;
        boolean slippery = onSlipperyTile(this.playerX, this.playerY,
                11, 18, 0, dy);
        if (velocityX < targetVelocityX) {
            if (slippery) {
                velocityX += 28;
                if (velocityX > targetVelocityX)
                    velocityX = targetVelocityX;
            } else {
                velocityX = targetVelocityX;
            }
        } else if (velocityX > targetVelocityX) {
            if (slippery) {
                velocityX -= 28;
                if (velocityX < targetVelocityX)
                    velocityX = targetVelocityX;
            } else {
                velocityX = targetVelocityX;
            }
        }
        if (playerState == 1
                || playerState == 2
                || playerState == 6 || playerState == 12
                || playerState == 8) {
            velocityY += 200;
            if (velocityY > 600) {
                velocityY = 600;
                if (targetVelocityX > 0) {
                    targetVelocityX -= 16;
                    if (targetVelocityX < 0) targetVelocityX = 0;
                } else {
                    targetVelocityX += 16;
                    if (targetVelocityX > 0) targetVelocityX = 0;
                }
            }
        }
        safeTimer = approachZero (safeTimer, 70);
        if (safeTimer == 0 && touchesHazard (this.playerX, this.playerY,
                11, 18)) hurtPlayer();
        if (playerState == 3) {
            velocityX = 0;
            targetVelocityX = 0;
            dx = 0;
        } else if (playerState == 7) {
            velocityX = 0;
            targetVelocityX = 0;
            velocityY = 0;
            dx = 0;
            dy = 0;
        } else if (playerState == STATE_ZIP_LINE) {
            ropePos += zipSpeed;
            zipSpeed += 8;
            if (zipSpeed > 48) zipSpeed = 48;
            if (ropePos > zipSteps[ropeIndex] - 1 << 7) {
                targetVelocityX = 0;
                velocityY = 0;
                setPlayerState (12);
            }
            setPlayerFineX (sampleZipX (ropeIndex, ropePos)
                                   - 5 << 7);
            setPlayerFineY (sampleZipY (ropeIndex, ropePos)
                                   - 4 << 7);
        } else if (playerState == 5) {
            setPlayerFineX (sampleRopeX (ropeIndex, ropePos)
                                   - 5 << 7);
            setPlayerFineY (sampleRopeY (ropeIndex, ropePos)
                                   - 9 << 7);
        } else if (playerState == 9) {
            dx += platformDeltaX;
            if (platformIndex < platformCount)
                dy = platformY[platformIndex]
                   - (bottomEdge(this.playerY, 18) + 1) << 7;
            else
                dy = bobberY[platformIndex - platformCount]
                   - (bottomEdge(this.playerY, 18) + 1) << 7;
        }
        if (playerState != STATE_ZIP_LINE && playerState != 5) {
            setPlayerFineY (moveVertically (playerFineX, playerFineY, dy));
            dx = (speedScale * dx) / (1 << 10);
            setPlayerFineX (moveHorizontally (playerFineX, playerFineY, dx));
            clampToMap();
        }
        if (climbableLeft (this.playerX, this.playerY,
                11, 18, dx, 0)) {
            if (playerState == 1 || playerState == 6
                    || playerState == 12
                    || playerState == 8) setPlayerState (3);
        } else if (climbableRight (this.playerX, this.playerY,
                11, 18, dx, 0)) {
            if (playerState == 1 || playerState == 6
                    || playerState == 12
                    || playerState == 8) setPlayerState (3);
        } else if (ledgeLeft(this.playerX, this.playerY,
                11, 18, dx, 0)) {
            if ((playerState != 8
                  || lastLedgeX != ledgeTileX
                  || lastLedgeY != ledgeTileY)
                    && (playerState == 1
                    || playerState == 6
                    || playerState == 12
                    || playerState == 8)) {
                setPlayerState (7);
                clearKeyStates();
                setPlayerFineX (ledgeTileX * 12 - 4 << 7);
                setPlayerFineY (ledgeTileY * 12 + 3 << 7);
                lastLedgeX = ledgeTileX;
                lastLedgeY = ledgeTileY;
                setPlayerFineX (playerFineX + 768);
                setPlayerFineY (playerFineY - 256);
            }
        } else if (ledgeRight (this.playerX, this.playerY,
                11, 18, dx, 0)) {
            if ((playerState != 8
                  || lastLedgeX != ledgeTileX
                  || lastLedgeY != ledgeTileY)
                    && (playerState == 1
                    || playerState == 6
                    || playerState == 12
                    || playerState == 8)) {
                setPlayerState (7);
                clearKeyStates();
                setPlayerFineX (ledgeTileX * 12 + 4 << 7);
                setPlayerFineY (ledgeTileY * 12 + 3 << 7);
                lastLedgeX = ledgeTileX;
                lastLedgeY = ledgeTileY;
                setPlayerFineX (playerFineX - 768);
                setPlayerFineY (playerFineY - 256);
            }
        }
        stepOnCrumblingFloor(this.playerX, this.playerY, 11, 18, velocityX, velocityY);
        if (playerState == 6
            || playerState == 1 || playerState == 2
                || playerState == 12 || playerState == 8) {
            int[] rope = findRope (this.playerX, this.playerY);
            if (rope[0] != -1) {
                if (playerState != 6
                        || rope[0] != ropeIndex) {
                    if (playerState == 6) clearKeyStates();
                    targetVelocityX = 0;
                    velocityX = 0;
                    velocityY = 0;
                    setPlayerState (5);
                    ropeIndex = rope[0];
                    ropePos = rope[1];
                    setPlayerFineX (
                        sampleRopeX (ropeIndex, ropePos)
                                     - 5 << 7);
                    setPlayerFineY (sampleRopeY (ropeIndex, ropePos)
                                     - 9 << 7);
                }
            } else {
                int[] zipLine = findZipLine (this.playerX, this.playerY);
                if (zipLine[0] != -1
                        && (playerState != 12
                            || zipLine[0] != ropeIndex)) {
                    if (playerState == 12) clearKeyStates();
                    targetVelocityX = 0;
                    velocityX = 0;
                    velocityY = 0;
                    zipSpeed = 0;
                    setPlayerState (STATE_ZIP_LINE);
                    ropeIndex = zipLine[0];
                    ropePos = zipLine[1];
                    if (zipStartX[ropeIndex]
                            > zipEndX[ropeIndex])
                        this.facing = 1;
                    else this.facing = 0;
                    setPlayerFineX (
                        sampleZipX (ropeIndex, ropePos)
                                     - 5 << 7);
                    setPlayerFineY (
                        sampleZipY (ropeIndex, ropePos)
                                     - 4 << 7);
                }
            }
        }
        if (playerState == 3) {
            if (velocityY > 0) velocityY = 0;
            else if (velocityY < 0) velocityY = 0;
        } else if (playerState == 0 || playerState == 9
                || onGround(this.playerX, this.playerY, 11, 18,
                                   velocityX, velocityY))
            targetVelocityX = 0;
        if (playerState == 9
                && !onPlatform(this.playerX, this.playerY, 11, 18,
                    velocityY, playerY)) setPlayerState (1);
        collectItems (this.playerX, this.playerY, 11, 18);
        checkExits (this.playerX, this.playerY, 11, 18);
        activateTriggers (this.playerX, this.playerY, 11, 18);
        attackRange = 48;
        targetType = -1;
        if (playerState != 7 && playerState != 3) {
            int px = this.playerX + 5;
            int py = this.playerY + 9;
            int dir = this.facing;
            findTarget (px, py, shooterHealth, shooterX, shooterY,
                              14, 15,
                              dir, attackRange, 18);
            findTarget (px, py, flyerHealth, flyerX, flyerY,
                              11, 15, dir,
                              attackRange, 13);
            findTarget (px, py, cannonHealth, cannonX, cannonY,
                              22, 15, dir,
                              attackRange, 16);
            findTarget (px, py, jumperHealth, jumperX, jumperY,
                              15, 17,
                              dir, attackRange, 14);
            if (bossCount > 0
                && (bossStateTimer[0] > 0
                    || bossState[0] != 0 && bossState[0] != 3))
                findTarget (px, py, bossHealth, bossX, bossY,
                              24, 34,
                              dir, attackRange, 20);
            if (targetType == -1) {
                findTarget (px, py, null, switchX, switchY,
                                  12, 12, dir,
                                  attackRange, 10);
                if (targetType == -1) {
                    findTarget (px, py, null, signX, signY,
                                      12, 12, dir,
                                      attackRange, 3);
                }
            }
        }
        if (playerState != 3
            && inWater (this.playerX, this.playerY, 11, 18,
                                 dx, dy)) {
            if (playerState == 9
                && platformIndex >= platformCount) {
                if (11 - (bobberY[platformIndex - platformCount]
                                        - bobberBaseY[platformIndex - platformCount])
                        < 0) hurtPlayer();
            } else hurtPlayer();
        }
    }

    public boolean hitsSwitch(int px, int py, int w, int h) {
        for (int k = 0; k < switchCount; k++) {
            if (rectsOverlap(px, py, w, h,
                    switchX[k], switchY[k], 12, 12)) {
                pressSwitch(k);
                return true;
            }
        }
        return false;
    }

    public boolean hitsPlayer(int px, int py, int w, int h) {
        boolean hit = false;
        if (rectsOverlap(px, py, w, h, playerX, playerY, 11, 18)) {
            hurtPlayer();
            hit = true;
        }
        return hit;
    }

    public void hurtPlayer() {
        if (lives > 0 && safeTimer == 0) {
            lives--;
            safeTimer = 1500;
            livesBlinkTimer = 3000;
        }
        if (lives <= 0) showResult (1, 100);
    }

    public void showSign(int sign) {
        configure(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
              2, 0x15, 124, 84, true);
        addWrappedText(GameMIDlet.getText(signText[sign]), 1);
        clearKeyStates();
        clearFireKey();
    }

    public void setWallClosed(int wall, boolean closed) {
        if (closed != wallClosed[wall]) {
            int x1 = wallTileX[wall] * 12;
            int y1 = wallTileY[wall] * 12;
            int w1 = wallWidth[wall] * 12;
            int h1 = wallHeight[wall] * 12;
            wallClosed[wall] = closed;
            addParticle(x1, y1, w1, h1);
        }
    }

    public void setPlatformMoving(int platform, boolean moving) {
        if (moving != platformMoving[platform]) {
            int x1 = platformX[platform];
            int y1 = platformY[platform];
            int w1 = platformWidth[platform];
            int h1 = platformHeight[platform];
            platformMoving[platform] = moving;
            addParticle(x1, y1, w1, h1);
        }
    }

    public void switchLink(int linkId, int mode) {
        for (int k = 0; k < platformCount; k++) {
            if (platformLinkId[k] == linkId) {
                if (mode == 2) setPlatformMoving (k, !platformMoving[k]);
                else setPlatformMoving (k, mode == 0);
            }
        }
        for (int k =0; k < wallCount; k++) {
            if (wallLinkId[k] == linkId) {
                boolean wasClosed = wallClosed[k];
                if (mode == 2) setWallClosed (k, !wallClosed[k]);
                else setWallClosed (k, mode == 0);
                if (wallClosed[k] != wasClosed) updateWallTiles(k);
            }
        }
        for (int k = 0; k < blockCount; k++) {
            if (blockGroup[k] == linkId
                && blockRespawnTimer[k] == 0
                && blockTimer[k] == blockShakeTime + blockDelay[k]
                && mode == 0) blockTimer[k] = blockShakeTime + blockDelay[k] - 1;
        }
        for (int k= 0; k < trackCount; k++) {
            if (trackLinkId[k] == linkId && trackPathPos[k] == -1 && mode == 0)
                trackPathPos[k] = 0;
        }
    }

    public void pressSwitch(int index) {
        int x1 = switchX[index];
        int y1 = switchY[index];
        addEffect(ICON_STAR, x1 + 6, y1 + 6);
        for (int k = 0; k < switchCount; k++) {
            if (switchX[k] == x1 && switchY[k] == y1)
                switchLink (switchLinkId[k], switchMode[k]);
        }
    }

    public void updateEffects() {
        for (int k = 0; k < 5; k++) {
            if (effectTimer[k] > 0) {
                effectTimer[k] -= 70;
                if (effectKind[k] <= 0) effectKind[k] = 0;
                // with 400 ms or less left, 13 turns into 14
                if (effectKind[k] == ICON_STAR
                    && effectTimer[k] <= 400) effectKind[k] = 14;
            }
        }
    }

    public void addEffect(int kind, int x, int y) {
        effectKind[effectSlot] = kind;
        effectX[effectSlot] = x;
        effectY[effectSlot] = y;
        if (kind == 12) effectTimer[effectSlot] = 500;
        else if (kind == 14) effectTimer[effectSlot] = 400;
        else effectTimer[effectSlot] = 800;
        effectSlot = (effectSlot + 1) % 5;
    }
}
