import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class FroggerGame extends BaseCanvas {

    private boolean paused = false;
    private boolean dirty = false;
    private int credits = 0;
    private int maxLevelReached = 1;
    // List screen
    private List menuList = null;
    private Command backCommand;

    private int cellWidth;
    private int bestScore;
    private int state;
    private int nextPhase;
    private int fillLevel;
    private boolean finished;
    private int phase;
    private int resultType;
    private int hideTimer;
    private int resultScoreAccum;
    private int lives;
    private int offsetX;
    private int offsetY;
    // Gfx
    private Image playerImage2;
    private Image playerImage;
    private Image enemyImage;
    private Image player2Image;
    private Image arrowsImage;
    private Image enemyImage2;
    private Image bossImage;
    private Image cannonImage;
    private Image backdropImage;
    private Image coinImage;
    private Image arrowImage;
    private Image digitImage;
    private int frameTimer;
    private boolean drawPending;
    private int mapWidth;
    private int mapHeight;
    private int cameraX;
    private int cameraY;
    private int startPixelX;
    private int startPixelY;
    private int cameraPixelY;
    private int cameraPixelX;
    private int cameraVelX;
    private int cameraVelY;
    private int cameraAccelY;
    private int cameraAccelX;
    private int scrollX;
    private int frogTargetY;
    private int playerX;
    private int playerY;
    private int platformOffset;
    private int jumpVelocity;
    private int speedScale;
    private int jumpVelocityX;
    private int playerState;
    private int animTimer;
    private int frameIndex;
    private boolean frameFlip;
    private int facing;
    private int currentMapIndex;
    private int throwPower;
    private int mapPosition;
    private int bonusCount;
    private int counterB;
    private int hintCount;
    private int coinCount;
    private int boostCount;
    private int attackRange;
    private int bestIndex;
    private int hitResult;
    private boolean flashOn;
    private int cursorX;
    private int cursorY;
    private boolean hasPower;
    private int energyBar;
    private int delay;
    private int animFrame2;
    private boolean moveQueued;
    private int hurtTimer;
    private int animFrame;
    private boolean pendingTurn;
    private int slotWrite = 0;
    private int[] slotPixelX;
    private int[] slotPixelY;
    private int[] itemKinds;
    private int[] slotSpeedX;
    private int[] colorBuffer;
    private int[] effectX = new int[5];
    private int[] effectY = new int[5];
    private int[] effectKind = new int[5];
    private int[] effectTimer = new int[5];
    private int effectIndex = 0;
    private int ridingRow;
    private int ridingCol;
    private int focusIndex;
    private int camTweenX;
    private int camTweenY;
    private int lastTargetX;
    private int lastTargetY;
    private static Random random;
    private int textAreaWidth;
    private boolean bordered;
    private Font font;
    private int[] lineColors = new int[100];
    private int areaWidth;
    private int areaHeight;
    private int areaX;
    private int areaY;
    private int lineCount;
    private String[] lines = new String[100];
    private int visibleLines;
    private int topLine;
    private int scrollDelta;
    private boolean gameOver;
    private Font currentFont;

    private int[] sinTable;
    private int blinkTimer;
    private int globalTimer;
    private int waitTimer;
    private boolean[] flagsA;
    private boolean[] flagsB;
    private boolean showHud;
    private int fadeLevel;
    private GameMidlet midlet;
    private boolean finished2;
    private int storedScore;
    private boolean inputLocked;
    private boolean cancelled;
    private int levelIndex;
    private int levelIndex2;
    private int introTimer;
    private int particleSlot;
    private boolean[] particleUsed;
    private int[] particleX;
    private int[] particleY;
    private int[] particleW;
    private int[] particleH;
    private int[] objX;
    private int[] objY;
    private int[] objPixelY;
    private int[] objHeight;
    private int[] objFlip;
    private int[] objTile;

    private int[] pathX;

    private int[] pathY;

    private int[] bufferDummy;

    private int[] pickupH;

    private int[] pickupX;

    private int[] pickupY;

    private int[] pickupKind;

    private int[] doorX;

    private int[] currentFrame;

    private int[] previousFrame;

    private int[] doorW;

    private int[] doorH;

    private int[] baseFrame;

    private int[] doorOffset;

    private int[] bladeX2;

    private int[] bladeY;

    private int[] enemyStartY;

    private int[] bladeW;

    private int[] bladeH;

    private boolean[] frameVisible;

    private boolean[] frameLooped;

    private int[] frameOffsets;

    private int[][] frameData;

    private int[][] frameTiles;

    private int bossShots;

    private int[] enemyRange;

    private int[] enemyDir;

    private int[] edgeCost;

    private int[] edgeWeight;

    private int[] routeLength;

    private int[][] edgePaths;

    private boolean[] edgeVisited;

    private int[] edgeTo;

    private boolean[] blockedCodesB;

    private int[] blockedCodesC;

    private int[] logRowStarts;

    private int[] logRowIds;

    private int[] logRowLengths;

    private int[] logRowHeights;

    private int[][] logMarks;

    private int[][] trackSegments;

    private int[] trackLengths;

    private int[] fireY;

    private int[] fireW;

    private int[] fireH;

    private int[] fireStartPhase;

    private int[] fireDelay;

    private int[] boxX;

    private int[] boxY;

    private int[] boxLinkParam;

    private int[] boxLinkId;

    private int[] bladeX;

    private int[] bladeY2;

    private int[] bladeAngle;
    private int[] bladeSpeed;
    private int[] bladeColor;
    private int[] hitTimers;

    private boolean[] enemyActive;

    private int[] enemyY;

    private int[] flameHeat;

    private int[] enemyTimer;

    private int[] enemyState;

    private int bossCount;
    private int[] bossDrawX;

    private int[] bossDrawY;

    private int[] bossPosFineX;

    private int[] bossPosFine;

    private int[] bossAltSprite;

    private int[] bossSprite;

    private int[] bossVel;

    private int[] bossX;

    private int[] bossY;

    private int[] bossWidth;

    private int[] bossHeight;

    private int[] bossState;

    private int[] bossPhaseTimer;

    private int[] bossAlive;

    private int bossMaxHealth;
    private int blobCount;
    private int[] crateFacing;

    private int[][] routeX;

    private int[][] routeY;

    private int[] crateX;

    private int[] crateY;

    private int[] routeTime;

    private int[] rowIndex;

    private int[] rowStart;

    private int[] rowEnd;

    private int[] rowLength;
    private int[] crateAlive;
    private int[] blobAlive;
    private int[] arcColors;

    private int[] arcStart;

    private int[] arcRadius;

    private int[] arcEnd;

    private int[] arcWidth;

    private int[][] arcPoints;

    private int[][] arcSegments;

    private int[] arcHeight;

    private int[] arcAngle;

    private int[] arcFrame;
    private int[] itemX;

    private int[] coinY;

    private int[] itemState;
    private int[] itemCount;

    private int[] itemTimer;

    private int[] itemIcon;

    private int[] coinFrame;

    private int[] coinTimer;

    private int[] coinCount2;

    private int[] itemFlag;

    private int[] coinTaken;

    private int[] itemLevel;

    private int[] patrolBox;
    private int[] patrolState;

    private int[] patrolSpeed;

    private int[] patrolFace;

    private int[] patrolGoal;

    private int[] pegCount;
    private int[][] gridX;
    private int[][] gridY;
    private int[] patrolPos;

    private int cannonCount;

    private int[] blockX;
    private int[] blockStartY;

    private int[] blockVel;

    private int[] blockFineY;

    private int[] blockType;

    private int[] coinSlot;

    private int[] spriteFlag;
    private int bossSpeed;
    private int[] coinIndex;

    private int bossRange;
    private int[] coinOffset;
    private int tileCount;
    private int[] offsetPairs;
    private int[] boxSlot;
    private int[] pairWeights;
    private int[][] boxStartX;
    private int[][] boxStartY;
    private int[] shakeOffsets;
    private int[] boxRespawn;
    private int[] boxCooldown;
    private int pegTotal;
    private int stepRate = 6;
    private int[] levelScoreThresholds = {0, 3, 6, 9, 11, 14};
    private int[] cellA;
    private int[] cellB;
    private int[] cellC;
    public int gravity;
    public int friction;
    public int cellCapacity;
    public int maxSpeed;
    public int blockedCountA;
    public int animalCount;
    public int drumCount;
    public int blockedCountB;
    public int bladeCapacity;
    public int boxTotal;
    public int bonusScore;
    public int arcCapacity;
    public int hazardCount;
    public int difficulty;
    public int bladeCount;
    public int bossHp;
    public int baseSpeed;
    private int tickCounter = 0;
    private Image[] backgrounds;
    private int bufferWidth;
    private int bufferHeight;
    private Graphics bufferGraphics;
    private byte[] mapData;
    private static final int[] tileWidths = {3, 3, 3, 3, 2, 2, 2, 2, 3, 3, 3, 3, 3,
                             3, 1, 3, 1, 1, 1, 3, 3, 1, 1, 1, 3, 3,
                             1, 1, 1, 1, 1, 3, 1, 1, 1, 1, 3, 3, 3,
                             1, 1, 1, 1, 1, 1, 1, 1, 1};
    private int soundTimer = 0;

    private boolean running = true;

    private boolean soundOn = true;

    public void init(Object obj) throws Exception {
        super.init(obj);
        midlet = (GameMidlet) obj;
        state = 0;

        random = new Random(System.currentTimeMillis());
        flagsA = new boolean[9];
        flagsB = new boolean[9];
        backCommand = new Command(gameMidlet.getString(5), Command.BACK, 2);
        int i7 = 0;
        int i8 = 1 << 15;
        int i = i8;
        int i9 = 2 * i8 * 31415 / 360 / 10000;

        int[] temp = new int[360];
        sinTable = temp;

        // fixed-point sine table, one entry per degree
        for (int i10 = 0; i10 < 360; i10++) {
            sinTable[i10] = i7 >> 7;
            i -= i7 * i9 >> 15;
            i7 += i * i9 >> 15;
        }

        particleUsed = new boolean[5];
        particleX = new int[5];
        particleY = new int[5];
        particleW = new int[5];
        particleH = new int[5];
        slotPixelX = new int[8];
        slotPixelY = new int[8];
        itemKinds = new int[8];
        slotSpeedX = new int[8];
        colorBuffer = new int[8];

        try {
            loadProgress("save");
        } catch (Exception e) {
        }
        if (dirty && credits > 0 && credits <= levelScoreThresholds[5]) {
            cancelled = true;
            paused = true;
        } else {
            cancelled = false;
            paused = false;
        }
        loadImage(4);
    }

    public void pressKey(int i) {
        flagsA[i] = true;
        flagsB[i] = true;
    }

    public synchronized void onKeyPressed(int keyCode, int gameAction) {
        if (keyCode == 50 || gameAction == 1) {
            pressKey(0);
            scrollDelta--;
        }

        if (keyCode == 56 || gameAction == 6) {
            pressKey(2);
            scrollDelta++;
        }

        if (keyCode == 52 || gameAction == 2) {
            pressKey(3);
        }

        if (keyCode == 54 || gameAction == 5) {
            pressKey(1);
        }

        if (keyCode == 49) {
            pressKey(6);
        }

        if (keyCode == 51) {
            pressKey(5);
        }

        if (keyCode == 55) {
            pressKey(8);
        }

        if (keyCode == 57) {
            pressKey(7);
        }

        if (keyCode == 53 || gameAction == 8) {
            pressKey(4);
            scrollDelta++;
        }
    }

    public synchronized void onKeyReleased(int keyCode, int gameAction) {

        if (keyCode == 56 || gameAction == 6) {
            flagsA[2] = false;
        }

        if (keyCode == 50 || gameAction == 1) {
            flagsA[0] = false;
        }

        if (keyCode == 52 || gameAction == 2) {
            flagsA[3] = false;
        }

        if (keyCode == 54 || gameAction == 5) {
            flagsA[1] = false;
        }

        if (keyCode == 49) {
            flagsA[6] = false;
        }

        if (keyCode == 51) {
            flagsA[5] = false;
        }

        if (keyCode == 55) {
            flagsA[8] = false;
        }

        if (keyCode == 57) {
            flagsA[7] = false;
        }

        if (keyCode == 53 || gameAction == 8) {
            flagsA[4] = false;
        }
    }

    public int randomInt(int i) {
        if (i <= 0) {
            return 0;
        }
        int i2;
        for (i2 = -1; i2 < 0; i2 = random.nextInt() % i) {

        }

        return i2;
    }

    public void removeWall(int i) {
        if (i != playerState) {
            playerState = i;

            if (playerState == 5
                    || playerState == 7
                    || playerState == 10) {
                for (int i2 = 0; i2 < 8; i2++) {
                    if (i2 != 4) {
                        flagsA[i2] = flagsB[i2] = false;
                    }
                }
            }
        }
    }

    public void setPhase(int i) {
        switch (i) {
        case 2:
            playerImage2 = null;
            digitImage = null;
            playerImage = null;
            enemyImage = null;
            enemyImage2 = null;
            bossImage = null;
            cannonImage = null;
            backdropImage = null;
            coinImage = null;
            arrowImage = null;
            releaseArrays();
            releaseImages();
            break;

        case 3:
            showScreen();
            clearMenu();
            break;
        }
    }

    private void computeLaser(int i) {
        releaseImages();
        loadLevel(new DataInputStream(this.getClass().getResourceAsStream("/level.bin")), i);

        ensureFrameBuffer();
    }

    public void loadImage(int i) {
        try {
            switch (i) {
            case 2:
                if (backdropImage == null && arcCapacity > 0) {
                    backdropImage = Image.createImage("/enemypenquin.png");
                }
                break;

            case 3:
                if (cannonImage == null && blobCount > 0) {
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
                if (enemyImage == null && (bladeCapacity > 0
                                           || tileCount > 0 || blobCount > 0 || cannonCount > 0)) {
                    enemyImage = Image.createImage("/player_slide.png");
                }
                break;

            case 0:
                if (bossImage == null && bossCount > 0) {
                    bossImage = Image.createImage("/enemygiantjeti.png");
                }
                break;

            case 8:
                if (playerImage2 == null) {
                    playerImage2 = Image.createImage("/tiles.png");
                }
                break;

            case 10:
                if (hazardCount > 0
                        && coinImage == null) {
                    coinImage = Image.createImage("/enemyjeti.png");
                }
                break;

            case 9:
                if (arrowImage == null && difficulty > 0) {
                    arrowImage = Image.createImage("/enemyicebeetle.png");
                }
                break;

            case 5:
                if (digitImage == null) {
                    digitImage = Image.createImage("/numbers.png");
                }
                break;

            case 1:
                if (enemyImage2 == null && bladeCount > 0) {
                    enemyImage2 = Image.createImage("/enemymonkey.png");
                }
                break;
            }
        } catch (Exception e) {
        }
    }

    public void beginStage(int phase) {
        int def = state;
        state = 1;
        finished = gameOver = false;

        fillLevel = 0;
        nextPhase = phase;

        if (def != 0) {
            setPhase(def);
        }
    }

    public void resetLevel(int radious) {
        cameraVelX = cameraVelY = 0;

        computeLaser(radious
                    );
    }

    public void initLevel() {
        facing = 1;
        animTimer = 0;
        frameIndex = 0;
        hurtTimer = 0;
        gameOver = false;
        boostCount = 0;

        for (int i = 0; i < 5; i++) {
            effectKind[i] = -1;
        }

        hasPower = false;
        delay = 0;

        animFrame2 = 0;
        setScrollX(pathX[0] << 7);
        setScrollY(pathY[0] + 12 - (18) << 7);

        updateCamera();

        startPixelX = cameraX;
        startPixelY = cameraY;
        platformOffset = 0;
        jumpVelocityX
                = jumpVelocity = 0;
        ridingRow = ridingCol = -1;

        coinCount = 0;

        lastTargetX = lastTargetY
                = -1;
        counterB = hintCount = 0;

        if (bonusCount < 3) {
            bonusCount
                    = 3;
        }

        clearKeyStates();
        clearCenterKey();
        removeWall(1);
    }

    public void setRopeState(int phase, int time) {
        if (hideTimer == 0) {
            if (phase != this.phase) {
                if (phase == 1) {
                    levelIndex
                            = levelIndex2;
                }

                hideTimer = time;
                this.resultType = phase;
            }
        }
    }

    public void handleCommand(int phase, int level) {
        if (phase == 3) {
            if (fillLevel == 1) {
                createMenu();
            }
        } else if (phase == 2) {
            switch (level) {
            case 1:
                pendingTurn = levelIndex == 0;
                loadImage(8);
                levelIndex2 = levelIndex;
                resetLevel(levelIndex2);
                resultScoreAccum = 0;
                hideTimer = 0;
                this.phase = cellWidth
                        = 0;
                loadImage(0);
                loadImage(6);
                loadImage(7);
                lives
                        = offsetX = offsetY = 0;
                break;

            case 2:
                loadImage(2);
                loadImage(10);
                focusIndex = -1;
                buildHitBoxes();
                decayTimers();
                setupStage();
                buildBlocks();
                break;

            case 3:
                loadImage(5);
                loadImage(1);
                loadImage(3);
                loadImage(9);
                scrollLayers();
                initLevel();
                buildTileMaps();
                buildSpriteArcs();
                startStage();
                break;
            }
        }
    }

    public void buildSpriteArcs() {

        for (int i = 0; i < blobCount; i++) {
            routeX[i] = new int[13];
            routeY[i] = new int[13];

            int i2 = rowEnd[i] - 22;
            int i3 = rowLength[i] - 15;
            int i4 = 7;

            // parabolic arc up, then the same path mirrored back
            for (int i5 = 0; i5 < i4; i5++) {
                int i6 = abs(i5 - (i4 / 2));
                routeY[i][i5] = rowStart[i] + i3 - ((i6 * i6) * i3 / (i4 / 2) / (i4 / 2));
                routeX[i][i5] = rowIndex[i] + (i5 * i2 / (i4 - 1));
            }

            for (int i5 = i4; i5 < 13; i5++) {
                int i6 = routeY[i][i4 - 1 - (i5 - i4)];
                routeY[i][i5] = i6;
                routeX[i][i5] = routeX[i][i4 - 1 - (i5 - i4)];
            }

            crateX[i] = routeX[i][0];
            crateY[i] = routeY[i][0];
            routeTime[i] = 0;
        }
    }

    public void buildTileMaps() {
        int i = 0;

        for (int i2 = 0; i2 < blockedCountB; i2++) {
            i = 0;
            edgePaths[i2] = new int[routeLength[i2] * edgeTo[i2]];

            for (int i3 = edgeWeight[i2]; i3 < edgeWeight[i2] + edgeTo[i2]; i3++) {
                for (int i4 = edgeCost[i2]; i4 < edgeCost[i2] + routeLength[i2]; i4++) {
                    edgePaths[i2][i] = getTileType(i4, i3);
                    i++;
                }
            }

            fillTiles(i2);
        }
    }

    public void fillTiles(int i) {
        boolean z2 = blockedCodesB[i];
        int i2 = 0;

        for (int i3 = 0; i3 < edgeTo[i]; i3++) {
            for (int i4 = 0; i4 < routeLength[i]; i4++) {
                if (z2) {
                    setTileType(edgeCost[i] + i4, edgeWeight[i]
                                + i3, 102);
                } else {
                    setTileType(edgeCost[i] + i4, edgeWeight[i]
                                + i3, edgePaths[i][i2]);
                    i2++;
                }
            }
        }
    }

    public void buildBlocks() {
        int i = 0;

        for (int i2 = 0; i2 < animalCount; i2++) {
            trackSegments[i2] = new int[logRowLengths[i2] * logRowHeights[i2]];
            i = 0;

            for (int i3 = logRowIds[i2]; i3 < logRowIds[i2] + logRowHeights[i2]; i3++) {
                for (int i4 = logRowStarts[i2]; i4 < logRowStarts[i2] + logRowLengths[i2]; i4++) {
                    trackSegments[i2][i] = getTileType(i4, i3);
                    i++;
                }
            }

            for (int i5 = 0; i5 < logRowLengths[i2]; i5++) {
                logMarks[i2][i5] = bossHp;
                setTileType(logRowStarts[i2]
                            + i5, logRowIds[i2], 100);
            }
        }
    }

    public void removeCrate(int i) {
        for (int i2 = 0; i2 < logRowLengths[i]; i2++) {
            if (logMarks[i][i2] < bossHp) {
                int i3 = 100;
                distanceTo((logRowStarts[i]
                            + i2) * 12, logRowIds[i] * 12);
                logMarks[i][i2] -= 70;

                if (logMarks[i][i2] < -2500) {
                    int i4 = (logRowStarts[i] + i2) * 12;
                    int i5 = logRowIds[i] * 12;
                    logMarks[i][i2] = bossHp;
                    addParticle(i4, i5, 12, 12);
                }

                if (logMarks[i][i2] <= 0) {
                    i3 = trackSegments[i][i2];
                } else if (logMarks[i][i2] <= 1000
                           && logMarks[i][i2] != bossHp) {
                    i3 = 101;
                } else {
                    i3 = 100;
                }

                setTileType(logRowStarts[i]
                            + i2, logRowIds[i], i3);
            }
        }
    }

    public void scrollLayers() {
        for (int i = 0; i < tileCount; i++) {
            for (int i2 = 0; i2 < pairWeights[i]; i2++) {
                boxStartY[i][i2] += 7;
                boxStartX[i][i2] += 6;
            }

            offsetPairs[i << 1]
                    = boxStartX[i][0];
            offsetPairs[(i << 1) + 1] = boxStartY[i][0];
        }
    }

    public int[] boundsOf(int[] ai, int[] ai2, int i, int i2) {
        int[] ai3 = new int[4];
        int i3 = ai.length;
        int i4 = 10000;
        int i5 = 10000;
        int i6 = -10000;
        int i7 = -10000;

        for (int i8 = 0; i8 < i3; i8++) {
            int i9 = ai[i8];
            int i10 = ai2[i8];

            if (i9 < i4) {
                i4 = i9;
            }

            if (i9 > i6) {
                i6 = i9;
            }

            if (i10 < i5) {
                i5 = i10;
            }

            if (i10 > i7) {
                i7 = i10;
            }
        }

        i6 += i;
        i7 += i2;
        ai3[0] = i4;
        ai3[1] = i5;
        ai3[2] = i6 - i4;
        ai3[3] = i7 - i5;
        return ai3;
    }

    public void decayTimers() {
        for (int i = 0; i < hazardCount; i++) {
            coinY[i]--;
            itemCount[i]--;
            itemTimer[i] -= 15;
            coinTaken[i] = 0;
            itemLevel[i] = 0;
            itemFlag[i] = 0;
        }
    }

    public void buildHitBoxes() {
        for (int i = 0; i < arcCapacity; i++) {
            for (int i2 = 0; i2 < arcWidth[i]; i2++) {
                arcSegments[i][i2] -= 15;
                arcSegments[i][i2] += 16;
            }

            arcStart[i]
                    = arcPoints[i][0];
            arcEnd[i] = arcSegments[i][0];

            int[] ai = boundsOf(arcPoints[i], arcSegments[i], 11, 15);
            arcColors[i << 2]
                    = ai[0];
            arcColors[(i << 2)
                      + 1] = ai[1];
            arcColors[(i << 2)
                      + 2] = ai[2];
            arcColors[(i << 2)
                      + 3] = ai[3];
        }
    }

}
