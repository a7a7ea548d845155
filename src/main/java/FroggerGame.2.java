import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class FroggerGame extends BaseCanvas {

    private boolean paused = false;
    
    private boolean dirty = false; 
    
    private int credits = 0; 
 
    private int maxLevelReached = 1; 
    
    private List menu = null;
    private Command backCommand;

    private int cellWidth, bestScore, state, nextPhase, fillLevel;
    private boolean finished = false;
    private int phase;
    private int resultType;
    private int hideTimer;
    private int resultScoreAccum;

    private int lives;
    private Image playerImage = null, enemyImage2 = null, bossImage = null, cannonImage = null, backdropImage = null, arrowImage = null; 
    private boolean needsRedraw;
    private int mapWidth, mapHeight;
    private int cameraX, cameraY, cameraPixelX, cameraPixelY, cameraVelX, cameraVelY, cameraAccelY, cameraAccelX;
    private int scrollX, frogTargetY, playerX, playerY, jumpVelocity, jumpVelocityX, playerState, animTimer;
    private boolean frameFlip;
    private int facing, currentMapIndex, mapPosition, bonusCount, coinCount, boostCount;

    private boolean hasPower;
    private int animFrame2;
    private int slotWrite = 0;
    private int[] slotPixelX, slotPixelY, itemKinds, slotSpeedX, colorBuffer;
    private int[] effectKind = new int[5]; 

    private int combo = 0;

    private boolean gameOver = false;

    private int blinkTimer = 0;
    private int globalTimer = 0;
    
    private boolean[] flagsA, flagsB;
    private boolean diagonalMove;
    private int frameAccum;

    private boolean finished2 = false;
    private int storedScore = 0;

    private boolean inputLocked = false;

    private boolean cancelled;
    private int levelIndex2 = 0;
    private int levelIndex;
    private int[] objTile, bladeY;

    private boolean[] frameLooped;
    private int[] enemyRange, sideRows;
    private boolean[] edgeVisited, blockedCodesB;
    private int[] blockedCodesC, boxLinkParam, boxLinkId;
    private int[] partnerFlags, boxToggle, boxStates;
    private int[][] arcPoints;
    private int[] patrolBox, pegDir, patrolFace;
    private int[] pegCount;
    private int[][] gridX, gridY;

    // Level number n starts at levelIndex levelScoreThresholds[n - 1]
    private int[] levelScoreThresholds = {0, 3, 6, 9, 11, 14};

    public int blockedCountA, blockedCountB;
    public int difficulty;
    private byte[] mapData;

    public void updatePegs() {
        for (int peg = 0; peg < this.difficulty; peg++) {
            int safeLeft = 1;
            int safeRight = 1;

            for (int j = 0; j < pegCount[peg]; j++) {
                gridY[peg][j] = gridY[peg][j] - 0xD; 
                gridY[peg][j] = gridY[peg][j] + 0x10; 

                if (tileTypes[tileIndex(gridX[peg][j] - 0xC, gridY[peg][j])] != 3) safeLeft = 0;
                if (tileTypes[tileIndex(gridX[peg][j] + 0xC, gridY[peg][j])] != 3) safeRight = 0;
            }

            if (safeLeft == 0) {
                pegDir[peg] = 1;
                for (int j = 0; j < pegCount[peg]; j++) {
                    gridX[peg][j] = gridX[peg][j] + 0; 
                }
            } else {
                pegDir[peg] = 0;
            }

            updateWanderer(peg);

            int[] bounds = boundsOf(gridX[peg], gridY[peg], 0xC, 0xD);
            patrolBox[peg << 2] = bounds[0];
            patrolBox[(peg << 2) + 1] = bounds[1];
            patrolBox[(peg << 2) + 2] = bounds[2];
            patrolBox[(peg << 2) + 3] = bounds[3];
        }
    }

    public void clearItems() {
        for (int slot = 0; slot < 8; slot++) itemKinds[slot] = 0;
    }

    public void updateItems() {
        for (int slot = 0; slot < 8; slot++) {
            if (itemKinds[slot] == 1) {
                slotPixelX[slot] += 0x618 * slotSpeedX[slot] / 100 / 0xC;
                slotPixelY[slot] += 0x618 * colorBuffer[slot] / 100 / 0xC;
                int tileX = slotPixelX[slot] >> 7;
                int tileY = slotPixelY[slot] >> 7;

                if (tileY > 0xC * mapHeight) {
                    itemKinds[slot] = 0;
                } else {
                    int onGoal = tileTypes[tileIndex(tileX, tileY)] == 3 ? 1 : 0;
                    boolean hitBox = checkBoxHit(tileX - 1, tileY - 1, 3, 3);
                    boolean hitEnemy = hitEnemies(tileX - 1, tileY - 1, 3, 3);

                    if (!hitEnemy && !hitBox && onGoal != 0) addEffect(0xC, slotPixelX[slot] >> 7, slotPixelY[slot] >> 7);
                    if (hitEnemy || hitBox || onGoal != 0) itemKinds[slot] = 0;

                    colorBuffer[slot] += 66;
                    if (colorBuffer[slot] > 600) colorBuffer[slot] = 600;
                }
            } else if (itemKinds[slot] != 0) {
                slotPixelX[slot] += 0x618 * slotSpeedX[slot] / 2 / 100 / 0xC;
                slotPixelY[slot] += 0x618 * colorBuffer[slot] / 2 / 100 / 0xC;
                int tileX = slotPixelX[slot] >> 7;
                int tileY = slotPixelY[slot] >> 7;

                if (tileY > 0xC * mapHeight) {
                    itemKinds[slot] = 0;
                } else {
                    int onGoal = tileTypes[tileIndex(tileX, tileY)] == 3 ? 1 : 0;

                    if (itemKinds[slot] == 0x14) {
                        if (canFall(tileX - 4, tileY - 4, 9, 9) || onGoal != 0) {
                            itemKinds[slot] = 0;
                            onTrackArrived(tileX, tileY);
                        }
                    } else {
                        if (canFall(tileX - 1, tileY - 1, 3, 3) || onGoal != 0) itemKinds[slot] = 0;
                    }

                    if (itemKinds[slot] == 11) {
                        colorBuffer[slot] += 20;
                        if (colorBuffer[slot] > 600) colorBuffer[slot] = 600;
                    } else {
                        colorBuffer[slot] += 25;
                        if (colorBuffer[slot] > 800) colorBuffer[slot] = 800;
                    }
                }
            }
        }
    }

    public void startLevel(int index) {
        levelIndex = levelScoreThresholds[index];
        bonusCount = 3;
        boostCount = 0;
        bestScore = 0;
        finished2 = false;
        storedScore = 0;
        frameAccum = 0;
        cancelled = true;
        paused = false;
        beginStage(2);
    }

    public void resetShots() {
        needsRedraw = true;
      
        finished2 = false;
        
        if (maxLevelReached <= 1) {
            startLevel(0);
        } else {
            beginStage(3);
        }
        super.resetShots();
    }

    public void clearShots() {
        SoundManager.stopAll();
        cancelled = true;
        super.clearShots();
    }

    public void onEnter() {
        finished2 = false;
        clearKeyStates();
        clearCenterKey();
        needsRedraw = true;
        if (paused) {
            levelIndex = credits;
            beginStage(2);
            finished2 = false;
            paused = false;
            storedScore = 0;
            frameAccum = 0;
            cancelled = true;
            bonusCount = 3;
            boostCount = 0;
            coinCount = 0;
        } else if (state == 2) {
            int level = 1;
            for (int t = 5; t >= 0; t--) {
                if (levelIndex >= levelScoreThresholds[t]) {
                    level = t + 1;
                    t = -1;
                }
            }
            SoundManager.playMusic(0x64 + level - 1, 50);
        }
        super.onEnter();
    }

    public void onExit() {
        SoundManager.stopAll();
        super.onExit();
        setPhase(2);
        setPhase(3);
    }

    public void onLoad() {
    }

    public int bottomEdge(int a, int b) { return a + b - 4; }
    public int rightEdge(int a, int b) { return a + b - 0xC - 4 + 2; }
    public int shiftRight(int a, int b) { return a + 4; }
    public int shiftUp(int a, int b) { return a + b - 1 - 4; }

    public synchronized void spawnEffect(int delta, int other) {
        globalTimer = (globalTimer + delta) % 1600;
        switch (state) {
            case 1:
                if (fillLevel < 5) {
                    if (finished) {
                        handleCommand(nextPhase, fillLevel);
                        fillLevel++;
                    }
                    break;
                }
                
                if (nextPhase == 3) {
                    showMenu(); 
                }
                
                if (nextPhase == 2) {
                    int level = 1;
                    for (int t = 5; t >= 0; t--) {
                        if (levelIndex >= levelScoreThresholds[t]) {
                            level = t + 1;
                            t = -1;
                        }
                    }
                    SoundManager.playMusic(0x64 + level - 1, 50);
                }
                
                state = nextPhase;
                break;

            case 2:
                if (resultScoreAccum < 50000) resultScoreAccum += delta;
                
                if (gameOver) {
                    handleScroll();                
                    break;
                }
                
                if (hideTimer > 0) {
                    hideTimer -= delta;
                    if (hideTimer <= 0) {
                        int points = 0;
                        int extra = 0;
                        
                        if (resultType == 2 || resultType == 3) {
                            int[] levelBonuses = {120, 240, 240, 200, 260, 280, 230, 290, 420, 280, 280, 350, 350, 420, 180};
                            points = levelBonuses[levelIndex2] - cellWidth / 1000;
                            if (points < 0) points = 0;
                            
                            int multiplier = coinCount + 1;
                            bestScore += multiplier * points;

                            try {
                                int prevMax = this.maxLevelReached;
                                for (int t = 5; t >= 0; t--) {
                                    if (levelIndex >= levelScoreThresholds[t]) {
                                        this.maxLevelReached = t + 1;
                                        t = -1;
                                    }
                                }
                                if (prevMax >= 1 && prevMax <= 6 && prevMax > this.maxLevelReached) {
                                     this.maxLevelReached = prevMax;
                                }
                                credits = levelIndex; 
                                saveProgress("save");
                            } catch (Exception e) {}
                        }

                        if (resultType == 2) {
                            SoundManager.playSound(4);
                            configure(Font.getFont(64, 1, 0), 2, 21, 124, 84, true);
                            addWrappedText(new StringBuffer().append(gameMidlet.getText(15)).append("\n\n").toString(), 3);
                            addWrappedText(new StringBuffer().append(gameMidlet.getText(19)).append(" ").append(points).toString(), 1);
                            if (levelIndex2 != 0 && levelIndex2 != 14) {
                                addWrappedText(new StringBuffer().append(gameMidlet.getText(26)).append(" ").append(coinCount).toString(), 1);
                            }
                            addWrappedText(new StringBuffer().append(gameMidlet.getText(27)).append(" ").append((coinCount + 1) * points).toString(), 1);
                            addWrappedText(new StringBuffer().append(gameMidlet.getText(28)).append(" ").append(bestScore).toString(), 3);

                        } else if (resultType == 3) {
                            SoundManager.playSound(8);
                            configure(Font.getFont(64, 1, 0), 2, 21, 124, 84, true);
                            addWrappedText(new StringBuffer().append(gameMidlet.getText(30)).append("\n").toString(), 3);
                            addWrappedText(new StringBuffer().append(gameMidlet.getText(19)).append(" ").append(points).toString(), 1);
                            if (levelIndex2 != 0 && levelIndex2 != 14) {
                                addWrappedText(new StringBuffer().append(gameMidlet.getText(26)).append(" ").append(coinCount).toString(), 1);
                            }
                            addWrappedText(new StringBuffer().append(gameMidlet.getText(27)).append(" ").append((coinCount + 1) * points).toString(), 1);
                            addWrappedText(new StringBuffer().append(gameMidlet.getText(28)).append(" ").append(bestScore).toString(), 3);

                        } else if (resultType == 1) {
                            configure(Font.getFont(64, 1, 0), 2, 21, 124, 84, true);
                            addWrappedText(gameMidlet.getText(16), 3);
                            addWrappedText(gameMidlet.getText(17), 1);
                            storedScore = bestScore;
                            inputLocked = true;
                            try {
                                bestScore = 0;
                                saveProgress("save");
                            } catch (Exception e) {}
                            SoundManager.playSound(6);
                        }
                        resultScoreAccum = 0;
                        hideTimer = 0;
                        phase = resultType;
                    }
                }
                blinkTimer = (blinkTimer + delta) % 1000;
                updateTimers(delta);
        }
    }

    private void setScrollX(int x) {
        scrollX = x;
        playerX = scrollX >> 7;
    }

    private void setScrollY(int y) {
        frogTargetY = y;
        playerY = frogTargetY >> 7;
    }

    // Eases the camera toward the player and clamps it to the map bounds
    private void updateCamera() {
        int tileX = playerX + 5;
        int tileY = playerY + 9;
        int targetPixelX = (scrollX << 2) + 0xB00 - 32768;
        int targetPixelY = (frogTargetY << 2) + 0x1200 - 32512;
        int oldPixelX = cameraPixelX;
        int oldPixelY = cameraPixelY;
        int unusedA = 0;
        int unusedB = 0;

        cameraPixelX = targetPixelX;
        cameraPixelY = targetPixelY;
        cameraVelY -= cameraPixelY - oldPixelY;
        cameraVelX -= cameraPixelX - oldPixelX;

        int targetVelX;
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

        if (cameraVelX > 0x1800) cameraVelX = 0x1800;
        else if (cameraVelX < -0x1800) cameraVelX = -0x1800;

        if (cameraVelY > 0x1800) cameraVelY = 0x1800;
        else if (cameraVelY < -0x1800) cameraVelY = -0x1800;

        cameraX = cameraPixelX + cameraVelX >> 9;
        cameraY = cameraPixelY + cameraVelY >> 9;

        if (cameraX < 0) cameraX = 0;
        if (cameraY < 0) cameraY = 0;
        if (cameraX + 128 >= mapWidth * 12) cameraX = mapWidth * 12 - 128 - 1;
        if (cameraY + 127 >= mapHeight * 12) cameraY = mapHeight * 12 - 127 - 1;
    }

    private int approachZero(int value, int step) {
        if (value <= 0) return value;
        if (value - step > 0) return value - step;
        return 0;
    }

    private void updateDirections() {
        diagonalMove = false;
        flagsB[0] = flagsA[0] || flagsA[6] || flagsA[5] || flagsB[0] || flagsB[6] || flagsB[5];
        flagsB[2] = flagsA[2] || flagsA[8] || flagsA[7] || flagsB[2] || flagsB[8] || flagsB[7];
        flagsB[1] = flagsA[1] || flagsA[5] || flagsA[7] || flagsB[1] || flagsB[5] || flagsB[7];
        flagsB[3] = flagsA[3] || flagsA[6] || flagsA[8] || flagsB[3] || flagsB[6] || flagsB[8];
        flagsB[5] = false;
        flagsB[7] = false;
        flagsB[6] = false;
        flagsB[8] = false;

        if (flagsB[0] == flagsB[2]) {
            flagsB[0] = false;
            flagsB[2] = false;
        }

        if (flagsB[1] == flagsB[3]) {
            flagsB[1] = false;
            flagsB[3] = false;
        }

        diagonalMove = (flagsB[1] || flagsB[3]) && (flagsB[0] || flagsB[2]);
        flagsB[4] = flagsA[4];
    }

    private void handleVerticalInput() {
        int offset = 92;
        if (flagsB[0]) {
            if (mapPosition > 128) {
                mapPosition -= 15;
                if (mapPosition <= 128) {
                    clearKeyStates();
                    mapPosition = 128;
                }
            } else {
                removeWall(6);
                jumpVelocity = -1080;
                jumpVelocityX = 0;
            }
        } else if (flagsB[2]) {
            if (mapPosition < (objTile[currentMapIndex] - 1 << 7) - 10) {
                mapPosition += 15;
                if (mapPosition >= (objTile[currentMapIndex] - 1 << 7) - 10) {
                    clearKeyStates();
                    mapPosition = (objTile[currentMapIndex] - 1 << 7) - 10;
                }
            } else {
                removeWall(6);
                jumpVelocity = 0;
                jumpVelocityX = 0;
            }
        }

        if (flagsB[1]) {
            if (facing != 1 && playerState != 6) {
                clearKeyStates();
                facing = 1;
            } else {
                if (!flagsB[2]) jumpVelocity = -1080;
                jumpVelocityX = 370 + offset;
                removeWall(6);
            }
            facing = 1;
        } else if (flagsB[3]) {
            if (facing != 0 && playerState != 6) {
                clearKeyStates();
            } else {
                if (!flagsB[2]) jumpVelocity = -1080;
                jumpVelocityX = -(370 + offset);
                removeWall(6);
            }
            facing = 0;
        }
    }

    private void handleHorizontalInput() {
        if (flagsB[0]) {
            jumpVelocity = -1080;
            jumpVelocityX = 0;
            removeWall(12);
        } else if (flagsB[2]) {
            removeWall(12);
            jumpVelocity = 0;
            jumpVelocityX = 0;
        }

        if (flagsB[1]) {
            if (diagonalMove) {
                jumpVelocityX = 370;
                removeWall(12);
            }
        } else if (flagsB[3]) {
            if (diagonalMove) {
                jumpVelocityX = -370;
                removeWall(12);
            }
        }
    }

    private void addSlotItem(int kind, int speed, int value, int tileX, int tileY) {
        slotPixelX[slotWrite] = tileX << 7;
        slotPixelY[slotWrite] = tileY << 7;
        slotSpeedX[slotWrite] = speed;
        colorBuffer[slotWrite] = value;
        itemKinds[slotWrite] = kind;
        slotWrite = (slotWrite + 1) % 8;
    }

    private int combinedDistance(int a, int b) {
        int absA = abs(a);
        int absB = abs(b);
        if (absA > absB) return absA + (absB << 2) / 10;
        return absB + (absA << 2) / 10;
    }

    // Steps along the offset in 12-pixel increments; fails on a solid tile (type 3)
    private boolean canMove(int dx, int dy, int baseX, int baseY, boolean skipCode) {
        boolean ok = true;
        int doorCode = 19; 

        if (dx == 0 && dy == 0) dx = 1;

        int stepX = dx;
        int stepY = dy;

        if (abs(dx) > abs(dy)) {
            if (tileTypes[tileIndex(baseX + stepX, baseY + stepY)] == 3 && (!skipCode || tileIndex(baseX + stepX, baseY + stepY) != doorCode)) ok = false;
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
                if (tileTypes[tileIndex(baseX + stepX, baseY + stepY)] == 3 && (!skipCode || tileIndex(baseX + stepX, baseY + stepY) != doorCode)) ok = false;
            }
        } else {
            if (tileTypes[tileIndex(baseX + stepX, baseY + stepY)] == 3 && (!skipCode || tileIndex(baseX + stepX, baseY + stepY) != doorCode)) ok = false;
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
                if (tileTypes[tileIndex(baseX + stepX, baseY + stepY)] == 3 && (!skipCode || tileIndex(baseX + stepX, baseY + stepY) != doorCode)) ok = false;
            }
        }
        return ok;
    }

    private boolean isFarApart(int a, int b) {
        return abs(b) > 9 || abs(a) > 18;
    }

    private boolean isBlocked(int i) {
        if (boxLinkParam[i] == 2) return true;
        boolean wantOn = boxLinkParam[i] == 0;
        int linkId = boxLinkId[i];

        for (int j = 0; j < blockedCountA; j++) {
            if (linkId == enemyRange[j] && wantOn != frameLooped[j]) return true;
        }
        for (int j = 0; j < blockedCountB; j++) {
            if (linkId == blockedCodesC[j] && wantOn != blockedCodesB[j]) return true;
        }
        return false;
    }

}
