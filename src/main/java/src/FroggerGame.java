import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class FroggerGame extends BaseCanvas {
    private boolean paused = false;
    private boolean dirty = false;
    private List menu = null;
    private Command backCommand;

    private boolean finished = false;

    private int cellWidth;
    private Image playerImage = null;
    private Image enemyImage2 = null;
    private Image bossImage = null;
    private Image cannonImage = null;
    private Image backdropImage = null;
    private Image coinImage = null;
    private Image arrowImage = null;
    private int mapWidth;
    private int mapHeight;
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
    private int facing;
    private int currentMapIndex;
    private int throwPower;
    private int mapPosition;
    private int bonusCount;
    private int counterB;
    private int hintCount;
    private int attackRange;
    private int hitResult;
    private boolean locked;
    private boolean charging;
    private int energyBar;
    private int delay;
    private int animFrame2;
    private int hurtTimer;
    private int[] colorBuffer;
    private int[] effectX = new int[5];
    private int[] effectY = new int[5];
    private int[] effectKind = new int[5];
    private int[] effectTimer = new int[5];
    private int combo = 0;
    private int ridingRow;
    private int ridingCol;
    private int focusIndex;
    private int camTweenX;
    private int lastTargetX;
    private int lastTargetY;
    private boolean[] flagsA;
    private int[] tileData;
    private int[] currentFrame;
    private int[] baseFrame;
    private int[] bladeStartX;
    private int[] bladeY;
    private int[] bladeW;
    private int[] bladeH;
    private boolean[] frameLooped;
    private int[] enemyRange;
    private int[] spanW;
    private int[] edgeWeight;
    private int[] spanExtent;
    private boolean[] edgeFlags;
    private int[] edgeTo;
    private boolean[] blockedCodesB;
    private int[] blockedCodesC;
    private int[] boxX;
    private int[] boxY;
    private int[] boxLinkParam;
    private int[] boxLinkId;
    private int[] bladeX2;
    private int[] bladeX;
    private int[] bladeLength;
    private int[] enemyX;
    private int[] enemyY;
    private int[] enemyAlive;
    private int bossCount;
    private int[] bossDrawX;
    private int[] bossDrawY;
    private int[] bossData;
    private int[] bossState;
    private int[] bossPhaseTimer;
    private int[] bossAlive;
    private int blobCount;
    private int[] crateX;
    private int[] crateY;
    private int[] crateAlive;
    private int[] arcStart;
    private int[] arcEnd;
    private int[][] gridData;
    private int[] arcAngle;
    private int[] coinX;
    private int[] coinY;
    private int[] coinTimer;
    private int[] coinCount2;
    private int[] patrolState;
    private int[] patrolGoal;
    private int cannonCount;
    private int[] blockX;
    private int[] blockFineY;
    private int[] blockType;
    private int[] coinSlot;
    private int[] spriteFlag;
    private int[] coinTimerValue;
    private int coinTimerBase;
    private int[] coinOffset;
    private int arrowCount;
    private int[] boxPos;
    private int[] boxSlot;
    private int[][] boxStartX;
    private int[][] boxStartY;
    private int[] boxState;
    private int[] boxRespawn;
    private int[] boxCooldown;
    private int[] cellA;
    private int[] cellB;
    private int[] cellC;
    public int bladeCount;
    public int platformCount;
    public int boxTotal;
    public int arcCapacity;
    public int hazardCount;
    public int difficulty;
    public int enemyCount;
    private byte[] levelData;

    public boolean canMove(int px, int py, int w, int h) {
        int lo = adjustLeft(py, h) + 1;
        if (isWallAt(playerX + 5, lo)) return true;
        if (canJump(playerX, playerY, w, h)) return true;
        return false;
    }

    public boolean canJump(int px, int py, int w, int h) {
        int PV_H = 7;
        if (bossCount > 0 && bossAlive[0] > 0) {
            int bw = (bossState[0] == 0 || bossState[0] == 3) ? 13 : 26;
            if (rectsOverlap(
                    bossDrawX[0] + ((24 - bw) / 2), bossDrawY[0] + (34 - bw),
                    bw, bw, px, py, w, h)) return true;
        }
        // 缩小碰撞框：px+1, py+1, w-2, h-2
        px++; py++; w -= 2; h -= 2;
        if (blobCount > 0) {
            int cx = 5; int cw = 11; int cy = 3; int ch = 7;
            for (int i = 0; i < blobCount; i++) {
                if (crateAlive[i] > 0 && rectsOverlap(
                        crateX[i] + cx, crateY[i] + cy, cw, ch, px, py, w, h)) return true;
            }
        }
        // 再缩小 2px
        px += 2; py += 2; w -= 4; h -= 4;
        for (int i = 0; i < enemyCount; i++) {
            if (enemyAlive[i] > 0 && rectsOverlap(
                    enemyX[i], enemyY[i],
                    14, 15, px, py, w, h)) return true;
        }
        for (int i = 0; i < hazardCount; i++) {
            if (coinCount2[i] > 0 && coinTimer[i] <= 0 && rectsOverlap(
                    coinX[i], coinY[i],
                    15, 17, px, py, w, h)) return true;
        }
        for (int i = 0; i < arcCapacity; i++) {
            if (arcAngle[i] > 0 && rectsOverlap(
                    arcStart[i], arcEnd[i],
                    11, PV_H, px, py, w, h)) return true;
        }
        for (int i = 0; i < difficulty; i++) {
            if (rectsOverlap(patrolState[i], patrolGoal[i],
                    12, 13, px, py, w, h)) return true;
        }
        for (int i = 0; i < arrowCount; i++) {
            if (boxCooldown[i] != 0) continue;
            if (boxState[i] == -1) continue;
            if (rectsOverlap(boxPos[i<<1] - 9, boxPos[(i<<1)+1] - 9,
                             18, 18, px, py, w, h)) {
                onTrackArrived(boxPos[i<<1], boxPos[(i<<1)+1]);
                boxPos[i<<1] = boxStartX[i][0];
                boxPos[(i<<1)+1] = boxStartY[i][0];
                boxState[i] = -1;
                if (boxRespawn[i] == 0) {
                    boxCooldown[i] = -1;
                } else {
                    boxCooldown[i] = boxRespawn[i];
                    if (boxCooldown[i] < 3000) boxCooldown[i] = 3000;
                }
                return true;
            }
        }
        for (int i = 0; i < cannonCount; i++) {
            if (spriteFlag[i] == 0 && coinTimerValue[i] >= 0) {
                int yTop = blockFineY[i] >> 7;
                if (rectsOverlap(blockX[i] + 3, yTop, 3,
                                 blockType[i] - 6, px, py, w, h)) return true;
            }
        }
        return false;
    }

    private int pickAnimFrame() {
        if (animFrame2 > 0) return 5;
        if (playerState == 10) return 0;
        if ((canLeapDown(playerX, playerY, 11, 18, platformOffset, jumpVelocity)
                && (playerState == 0 || playerState == 2
                    || playerState == 6
                    || playerState == 12 || playerState == 8))
                || playerState == 9) {
            if (flagsA[3] || flagsA[5] || flagsA[6] ||
                flagsA[1] || flagsA[8] || flagsA[7]) return getFrame();
            return 2;
        }
        if (playerState == 10) return 3;
        if (playerState == 5) {
            if (flagsA[0] || flagsA[2]) return 3 + getFrame();
            return 4;
        }
        if (playerState == 3) {
            if (flagsA[0] || flagsA[5] || flagsA[6] ||
                flagsA[2] || flagsA[7] || flagsA[8]) return 3 + getFrame();
            return 4;
        }
        if (playerState == 7) return 3;
        return 0;
    }

    private int groundY(int px, int py, int dy) {
        int moved = 0;
        int tileY = py >> 7;
        while (moved != dy && !canReachPlatform(px + moved >> 7, tileY,
                                             11, 18, dy, 0)) {
            if (moved < dy) {
                if (dy - moved < 128) moved += (dy - moved);
                else moved += 128;
            } else {
                if (moved - dy < 128) moved -= (moved - dy);
                else moved -= 128;
            }
        }
        return px + moved;
    }

    private int slideY(int px, int py, int dy) {
        int moved = 0;
        int startDy = dy;
        int playerY = this.playerY;
        int tileX = px >> 7;
        boolean blockedUp = canLeapUp(tileX, py >> 7, 11,
                                                       18, 0, dy);
        boolean blockedDown = canLeapDown(tileX, py >> 7,
                                                           11, 18, 0, dy);
        speedScale = (1 << 10);
        boolean onSlider = playerState != 9 && playerState != 5
                  && playerState != 7 && playerState != 10
                    && hitDude(playerX, py + dy >> 7, 11,
                        18, jumpVelocity, playerY);
        if (onSlider) {
            if (focusIndex < bladeCount)
                dy = bladeY[focusIndex]
                   - (adjustLeft(this.playerY, 18) + 1) << 7;
            else
                dy = currentFrame[focusIndex - bladeCount]
                   - (adjustLeft(this.playerY, 18) + 1) << 7;
        }
        while (moved != dy && !blockedDown && !blockedUp) {
            if (moved < dy) {
                if (dy - moved < 128) moved += (dy - moved);
                else moved += 128;
            } else {
                if (moved - dy < 128) moved -= (moved - dy);
                else moved -= 128;
            }
            if (canLeapDown(tileX, py + moved >> 7,
                                             11, 18, 0, dy)) {
                blockedDown = true;
                jumpVelocity = 0;
            } else if (canLeapUp(tileX, py + moved >> 7,
                                                     11, 18, 0, dy)) {
                blockedUp = true;
                jumpVelocity = 0;
            }
        }
        if (onSlider && dy == moved) {
            removeWall(9);
            jumpVelocity = 0;
            if (startDy > 0 && moved != startDy) {
                platformOffset = 0;
                jumpVelocityX = 0;
                speedScale = abs((((1 << 10)) * moved) / startDy);
            }
        }
        if (blockedDown) {
            if (dy > 0 && (playerState == 1
                    || playerState == 8
                    || playerState == 6
                    || playerState == 12)
                    && !hasBlockerBelow(tileX, py + moved >> 7,
                    11, 18, 0, dy)) {
                platformOffset = 0;
                jumpVelocityX = 0;
                speedScale = abs(((1 << 10) * moved) / dy);
            }
            if (playerState != 2 && playerState != 5
                    && playerState != 10 && playerState != 7
                    && playerState != 3) {
                removeWall(0);
                jumpVelocity = 0;
            }
        } else {
            if (playerState == 0) removeWall(1);
        }
        return py + moved;
    }

    private void clampToMap() {
        if (playerX + 11 >= 12 * mapWidth - 1)
            setScrollX (12 * mapWidth - 2 - 11 << 7);
        if (playerX < 1) setScrollX (128);
        if (playerY + 18 >= 12 * mapHeight - 1)
            setScrollY (12 * mapHeight - 2 - 18 << 7);
        if (playerY < 1) setScrollY (128);
    }

    private void updateFrame() {
        int playerY = this.playerY;
        int playerX = this.playerX;
        cellWidth += 70;
        hurtTimer = approachZero (hurtTimer, 70);
        animFrame2 = approachZero (animFrame2, 70);
        if (charging) {
            energyBar += 70;
            if (energyBar > 1400) energyBar = 1400;
        }
        delay = approachZero (delay, 70);
        updateState();
        int i1 = (12 * platformOffset) / 12;
        int i2 = (12 * jumpVelocity) / 12;
        boolean d1 = hasBlockerBelow(this.playerX, this.playerY,
                11, 18, 0, i2);
        if (platformOffset < jumpVelocityX) {
            if (d1) {
                platformOffset += 28;
                if (platformOffset > jumpVelocityX)
                    platformOffset = jumpVelocityX;
            } else {
                platformOffset = jumpVelocityX;
            }
        } else if (platformOffset > jumpVelocityX) {
            if (d1) {
                platformOffset -= 28;
                if (platformOffset < jumpVelocityX)
                    platformOffset = jumpVelocityX;
            } else {
                platformOffset = jumpVelocityX;
            }
        }
        if (playerState == 1
                || playerState == 2
                || playerState == 6 || playerState == 12
                || playerState == 8) {
            jumpVelocity += 200;
            if (jumpVelocity > 600) {
                jumpVelocity = 600;
                if (jumpVelocityX > 0) {
                    jumpVelocityX -= 16;
                    if (jumpVelocityX < 0) jumpVelocityX = 0;
                } else {
                    jumpVelocityX += 16;
                    if (jumpVelocityX > 0) jumpVelocityX = 0;
                }
            }
        }
        counterB = approachZero (counterB, 70);
        if (counterB == 0 && canMove (this.playerX, this.playerY,
                11, 18)) applyDamage();
        if (playerState == 3) {
            platformOffset = 0;
            jumpVelocityX = 0;
            i1 = 0;
        } else if (playerState == 7) {
            platformOffset = 0;
            jumpVelocityX = 0;
            jumpVelocity = 0;
            i1 = 0;
            i2 = 0;
        } else if (playerState == 10) {
            mapPosition += throwPower;
            throwPower += 8;
            if (throwPower > 48) throwPower = 48;
            if (mapPosition > bladeLength[currentMapIndex] - 1 << 7) {
                jumpVelocityX = 0;
                jumpVelocity = 0;
                removeWall (12);
            }
            setScrollX (samplePointX (currentMapIndex, mapPosition)
                                   - 5 << 7);
            setScrollY (samplePointY (currentMapIndex, mapPosition)
                                   - 4 << 7);
        } else if (playerState == 5) {
            setScrollX (clampX (currentMapIndex, mapPosition)
                                   - 5 << 7);
            setScrollY (samplePathY (currentMapIndex, mapPosition)
                                   - 9 << 7);
        } else if (playerState == 9) {
            i1 += camTweenX;
            if (focusIndex < bladeCount)
                i2 = bladeY[focusIndex]
                   - (adjustLeft(this.playerY, 18) + 1) << 7;
            else
                i2 = currentFrame[focusIndex - bladeCount]
                   - (adjustLeft(this.playerY, 18) + 1) << 7;
        }
        if (playerState != 10 && playerState != 5) {
            setScrollY (slideY (scrollX, frogTargetY, i2));
            i1 = (speedScale * i1) / (1 << 10);
            setScrollX (groundY (scrollX, frogTargetY, i1));
            clampToMap();
        }
        if (canDropDown (this.playerX, this.playerY,
                11, 18, i1, 0)) {
            if (playerState == 1 || playerState == 6
                    || playerState == 12
                    || playerState == 8) removeWall (3);
        } else if (canRiseUp (this.playerX, this.playerY,
                11, 18, i1, 0)) {
            if (playerState == 1 || playerState == 6
                    || playerState == 12
                    || playerState == 8) removeWall (3);
        } else if (canClimbDown(this.playerX, this.playerY,
                11, 18, i1, 0)) {
            if ((playerState != 8
                  || lastTargetX != ridingRow
                  || lastTargetY != ridingCol)
                    && (playerState == 1
                    || playerState == 6
                    || playerState == 12
                    || playerState == 8)) {
                removeWall (7);
                clearKeyStates();
                setScrollX (ridingRow * 12 - 4 << 7);
                setScrollY (ridingCol * 12 + 3 << 7);
                lastTargetX = ridingRow;
                lastTargetY = ridingCol;
                setScrollX (scrollX + 768);
                setScrollY (frogTargetY - 256);
            }
        } else if (canClimbUp (this.playerX, this.playerY,
                11, 18, i1, 0)) {
            if ((playerState != 8
                  || lastTargetX != ridingRow
                  || lastTargetY != ridingCol)
                    && (playerState == 1
                    || playerState == 6
                    || playerState == 12
                    || playerState == 8)) {
                removeWall (7);
                clearKeyStates();
                setScrollX (ridingRow * 12 + 4 << 7);
                setScrollY (ridingCol * 12 + 3 << 7);
                lastTargetX = ridingRow;
                lastTargetY = ridingCol;
                setScrollX (scrollX - 768);
                setScrollY (frogTargetY - 256);
            }
        }
        checkTileContacts(this.playerX, this.playerY, 11, 18, platformOffset, jumpVelocity);
        if (playerState == 6
            || playerState == 1 || playerState == 2
                || playerState == 12 || playerState == 8) {
            int[] is = findBlockingVehicle (this.playerX, this.playerY);
            if (is[0] != -1) {
                if (playerState != 6
                        || is[0] != currentMapIndex) {
                    if (playerState == 6) clearKeyStates();
                    jumpVelocityX = 0;
                    platformOffset = 0;
                    jumpVelocity = 0;
                    removeWall (5);
                    currentMapIndex = is[0];
                    mapPosition = is[1];
                    setScrollX (
                        clampX (currentMapIndex, mapPosition)
                                     - 5 << 7);
                    setScrollY (samplePathY (currentMapIndex, mapPosition)
                                     - 9 << 7);
                }
            } else {
                int[] is_25_ = findNearestVehicle (this.playerX, this.playerY);
                if (is_25_[0] != -1
                        && (playerState != 12
                            || is_25_[0] != currentMapIndex)) {
                    if (playerState == 12) clearKeyStates();
                    jumpVelocityX = 0;
                    platformOffset = 0;
                    jumpVelocity = 0;
                    throwPower = 0;
                    removeWall (10);
                    currentMapIndex = is_25_[0];
                    mapPosition = is_25_[1];
                    if (bladeX[currentMapIndex]
                            > bladeX2[currentMapIndex])
                        this.facing = 1;
                    else this.facing = 0;
                    setScrollX (
                        samplePointX (currentMapIndex, mapPosition)
                                     - 5 << 7);
                    setScrollY (
                        samplePointY (currentMapIndex, mapPosition)
                                     - 4 << 7);
                }
            }
        }
        if (playerState == 3) {
            if (jumpVelocity > 0) jumpVelocity = 0;
            else if (jumpVelocity < 0) jumpVelocity = 0;
        } else if (playerState == 0 || playerState == 9
                || canLeapDown(this.playerX, this.playerY, 11, 18,
                                   platformOffset, jumpVelocity))
            jumpVelocityX = 0;
        if (playerState == 9
                && !hitDude(this.playerX, this.playerY, 11, 18,
                    jumpVelocity, playerY)) removeWall (1);
        collectItems (this.playerX, this.playerY, 11, 18);
        collectPickups (this.playerX, this.playerY, 11, 18);
        activateTriggers (this.playerX, this.playerY, 11, 18);
        attackRange = 48;
        hitResult = -1;
        if (playerState != 7 && playerState != 3) {
            int px = this.playerX + 5;
            int py = this.playerY + 9;
            int ph = 18;
            int pw = 11;
            int dir = this.facing;
            fillBlock (px, py, enemyAlive, enemyX, enemyY,
                              14, 15,
                              dir, attackRange, 18);
            fillBlock (px, py, arcAngle, arcStart, arcEnd,
                              11, 15, dir,
                              attackRange, 13);
            fillBlock (px, py, crateAlive, crateX, crateY,
                              22, 15, dir,
                              attackRange, 16);
            fillBlock (px, py, coinCount2, coinX, coinY,
                              15, 17,
                              dir, attackRange, 14);
            if (bossCount > 0
                && (bossPhaseTimer[0] > 0
                    || bossState[0] != 0 && bossState[0] != 3))
                fillBlock (px, py, bossAlive, bossDrawX, bossDrawY,
                              24, 34,
                              dir, attackRange, 20);
            if (hitResult == -1) {
                fillBlock (px, py, null, boxX, boxY,
                                  12, 12, dir,
                                  attackRange, 10);
                if (hitResult == -1) {
                    fillBlock (px, py, null, cellA, cellB,
                                      12, 12, dir,
                                      attackRange, 3);
                }
            }
        }
        if (playerState != 3
            && hasLedgeAhead (this.playerX, this.playerY, 11, 18,
                                 i1, i2)) {
            if (playerState == 9
                && focusIndex >= bladeCount) {
                if (11 - (currentFrame[focusIndex - bladeCount]
                                        - baseFrame[focusIndex - bladeCount])
                        < 0) applyDamage();
            } else applyDamage();
        }
    }

    public boolean checkBoxHit(int px, int py, int w, int h) {
        for (int k = 0; k < boxTotal; k++) {
            if (rectsOverlap(px, py, w, h,
                    boxX[k], boxY[k], 12, 12)) {
                breakBox(k);
                return true;
            }
        }
        return false;
    }

    public boolean canFall(int px, int py, int w, int h) {
        boolean hit = false;
        if (rectsOverlap(px, py, w, h, playerX, playerY, 11, 18)) {
            applyDamage();
            hit = true;
        }
        return hit;
    }

    public void applyDamage() {
        if (bonusCount > 0 && counterB == 0) {
            bonusCount--;
            counterB = 1500;
            hintCount = 3000;
        }
        if (bonusCount <= 0) setRopeState (1, 100);
    }

    public void showLevelIntro(int i1) {
        configure(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
              2, 0x15, 124, 84, true);
        setColorScheme(GameMIDlet.lookup(cellC[i1]), 1);
        clearKeyStates();
        clearCenterKey();
    }

    public void setPlatformActive(int i1, boolean b) {
        if (b != blockedCodesB[i1]) {
            int x1 = spanW[i1] * 12;
            int y1 = edgeWeight[i1] * 12;
            int w1 = spanExtent[i1] * 12;
            int h1 = edgeTo[i1] * 12;
            blockedCodesB[i1] = b;
            addParticle(x1, y1, w1, h1);
        }
    }

    public void setCrateOpen(int i1, boolean b) {
        if (b != frameLooped[i1]) {
            int x1 = bladeStartX[i1];
            int y1 = bladeY[i1];
            int w1 = bladeW[i1];
            int h1 = bladeH[i1];
            frameLooped[i1] = b;
            addParticle(x1, y1, w1, h1);
        }
    }

    public void setCoinPos(int i1, int i2) {
        for (int k = 0; k < bladeCount; k++) {
            if (enemyRange[k] == i1) {
                if (i2 == 2) setCrateOpen (k, !frameLooped[k]);
                else setCrateOpen (k, i2 == 0);
            }
        }
        for (int k =0; k < platformCount; k++) {
            if (blockedCodesC[k] == i1) {
                boolean b = blockedCodesB[k];
                if (i2 == 2) setPlatformActive (k, !blockedCodesB[k]);
                else setPlatformActive (k, i2 == 0);
                if (blockedCodesB[k] != b) fillTiles(k);
            }
        }
        for (int k = 0; k < cannonCount; k++) {
            if (coinSlot[k] == i1
                && spriteFlag[k] == 0
                && coinTimerValue[k] == coinTimerBase + coinOffset[k]
                && i2 == 0) coinTimerValue[k] = coinTimerBase + coinOffset[k] - 1;
        }
        for (int k= 0; k < arrowCount; k++) {
            if (boxSlot[k] == i1 && boxState[k] == -1 && i2 == 0)
                boxState[k] = 0;
        }
    }

    public void breakBox(int i1) {
        int x1 = boxX[i1];
        int y1 = boxY[i1];
        addEffect(13, x1 + 6, y1 + 6);
        for (int k = 0; k < boxTotal; k++) {
            if (boxX[k] == x1 && boxY[k] == y1)
                setCoinPos (boxLinkId[k], boxLinkParam[k]);
        }
    }

    public void resetLevelTimer() {
        for (int k = 0; k < 5; k++) {
            if (effectTimer[k] > 0) {
                effectTimer[k] -= 70;
                if (effectKind[k] <= 0) effectKind[k] = 0;
                // 剩余 ≤400ms 时 13 切换为 14
                if (effectKind[k] == 13
                    && effectTimer[k] <= 400) effectKind[k] = 14;
            }
        }
    }

    public void addEffect(int i1, int i2, int i3) {
        effectKind[combo] = i1;
        effectX[combo] = i2;
        effectY[combo] = i3;
        if (i1 == 12) effectTimer[combo] = 500;
        else if (i1 == 14) effectTimer[combo] = 400;
        else effectTimer[combo] = 800;
        combo = (combo + 1) % 5;
    }

}
