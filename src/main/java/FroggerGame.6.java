import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

// Drawing code for the level's ropes, walls, floors, crates, blobs, doors, turrets, coins,
// shots, bosses, particles, items, cursor, HUD and the level intro screen.
public class FroggerGame extends BaseCanvas {

    private List menu = null;
    private Command backCommand;
    private int state;
    private int nextState;
    private int gear;
    private boolean finished = false;
    private int levelState;
    private int hideTimer;
    private int lives;
    private int offsetX;
    private int offsetY;
    private Image playerImage = null;
    private Image enemyImage = null;
    private Image enemyImage2 = null;
    private Image bossImage = null;
    private Image cannonImage = null;
    private Image backdropImage = null;
    private Image coinImage = null;
    private Image arrowImage = null;
    private int cameraX;
    private int cameraY;
    private int scrollSpeed;
    private int playerX;
    private int playerY;
    private int counterB;
    private int counterA;
    private int lastItem;
    private int hitTimer;
    private boolean flashOn;
    private int hitX;
    private int hitY;
    private int hitState;
    private int hitPartSize;
    private int hitResult;
    private int slotPixelX[];
    private int slotPixelY[];
    private int itemKinds[];
    private int explosionX[] = new int[5];
    private int explosionY[] = new int[5];
    private int explosionKind[] = new int[5];
    private int explosionTimer[] = new int[5];
    private Font font;
    private boolean gameOver = false;
    private int blinkTimer = 0;
    private int levelIndex;
    private int currentParticle = 0;
    private boolean particleUsed[];
    private int particleX[];
    private int particleY[];
    private int particleWidth[];
    private int particleHeight[];
    private int slotValues[];
    private int doorX[];
    private int doorA[];
    private int doorW[];
    private int doorH[];
    private int doorB[];
    private int wallX[];
    private int wallY[];
    private int wallWidth[];
    private int wallHeight[];
    private int ropePointCount[];
    private boolean enemyInJail[];
    private int enemyX[];
    private int enemyY[];
    private int enemyJailTicks[];
    private int enemyPower[];
    private int bossCount;
    private int bossX2[];
    private int bossY2[];
    private int bossDir[];
    private int bossType[];
    private int bossState[];
    private int bossHealth[];
    private int bossMaxHealth;
    private int maxBlobs;
    private int crateFacing[];
    private int crateX[];
    private int crateY[];
    private int crateAlive[];
    private int blobAlive[];
    private int turretX[];
    private int turretFacing[];
    private int turretY[];
    private int turretAlive[];
    private int coinY2[];
    private int coinX2[];
    private int coinFrame2[];
    private int doorBreakTimer[];
    private int doorHealth[];
    private int doorTimer[];
    private int coinA[];
    private int patrolState[];
    private int pegDir[];
    private int patrolFace[];
    private int patrolGoal[];
    private int maxCannons;
    private int blobX[];
    private int blobY[];
    private int blobHeight[];
    private int blobHidden[];
    private int blobTimer[];
    private int blobShakeTime;
    private int maxArrows;
    private int shotPositions[];
    private int valueTable[][];
    private int shotTimer[];
    private int shotHidden[];
    private int levelScoreThresholds[] = { 0, 3, 6, 9, 11, 14 };
    public int maxCoins;
    public int wallCount;
    public int floorCount;
    public int maxRopes;
    public int turretCount;
    public int doorCount;
    public int coinCount;
    public int walkerCount;

    public void drawRopeLine(Graphics graphics, int index, int scrollX, int scrollY) {
			if (isCoinTaken(index)) {
				int x1 = pointX(index, 0) - scrollX;
				int y1 = pointY(index, 0) - scrollY;
				int x2 = pointX(index, ropePointCount[index] - 1) - scrollX;
				int y2 = pointY(index, ropePointCount[index] - 1) - scrollY;
				graphics.setClip(0, 0, 128, 127);
				graphics.setColor(64, 32, 8);
				graphics.drawLine(x1, y1, x2, y2);
				graphics.drawLine(x1+1, y1, x2+1, y2);
			}
    }

    public void drawWall(Graphics graphics, int index, int scrollX, int scrollY) {
			int x = wallX[index] - scrollX;
			int y = wallY[index] - scrollY;
			int width = wallWidth[index];
			int height = wallHeight[index];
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

    public void drawFloor(Graphics graphics, int index, int scrollX, int scrollY) {
			int x = doorX[index] - scrollX;
			int y = doorA[index] - scrollY;
			int width = doorW[index];
			int height = doorH[index];
			int clipHeight = 11 - (doorA[index] - doorB[index]);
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

    public void drawCrate(Graphics graphics, int index, int scrollX, int scrollY) {
			if (crateAlive[index] > 0) {
				int x = crateX[index] - scrollX;
				int y = crateY[index] - scrollY;
				if (canSee(x, y, 22, 15)) {
					int direction;
					if (crateFacing[index] == 1) {
						direction = (0);
					} else {
						direction = (1);
					}
					graphics.setClip(x, y, 22, 15);
					graphics.drawImage(cannonImage, x - direction * 22,
								   y, Graphics.TOP | Graphics.LEFT);
					if ((hitTimer == 16) && (lastItem == index)) {
						if (flashOn) {
							drawIcon(graphics, 7, x + 11, y + 7, true);
						} else {
							drawIcon(graphics, 6, x + 11, y + 7, true);
						}
					}
				}

				// icon 20 below the crate while its blob value is in [0, 1000)
				int markX = x + 11;
				int markY = y + 15;
				if ((blobAlive[index] >= 0) && (blobAlive[index] < 1000)
						&& canSee(x, y, 18, 18)) {
					if (crateFacing[index] == 1) {
						markX += 4;
					} else {
						markX -= 4;
					}
					drawIcon(graphics, 20, markX, markY, true);
				}
			}
    }

    public void drawBlob(Graphics graphics, int index, int scrollX, int scrollY) {
			int x = blobX[index] - scrollX + offsetX;
			int y = (blobY[index] >> 7) - scrollY + offsetY;
			int width = 9;
			int height = blobHeight[index];
			if (canSee(x + 1, y, width - 1, height) && (blobHidden[index] == 0)) {
				if ((blobTimer[index] > 0) && (blobTimer[index] < blobShakeTime)) {
					 x += getFrame();
				} else if (blobTimer[index] < 0) {
					height >>= 1;
				} else {
					int wallI = distanceTo(blobX[index] + (width >> 1),
							(blobY[index] >> 7) + height - 4);
					if (tileTypes[wallI] == 3) {
						height -= (((blobY[index] >> 7) + height - 4) % 12);
					}
				}
				graphics.setClip(x, y, width, height);
				graphics.drawImage(enemyImage, x - 60, y - (19 - blobHeight[index]), Graphics.TOP | Graphics.LEFT);
			}
    }

    public void drawShot(Graphics graphics, int index, int scrollX, int scrollY) {
			if ((shotTimer[index] >= 0) && (shotHidden[index] == 0)) {
				drawIcon(graphics, 8, shotPositions[index << 1] - scrollX, 
					shotPositions[(index << 1) + 1] - scrollY, true);
			}
    }

    public void drawBossBar(Graphics graphics, int scrollX, int scrollY) {
			if (bossHealth[0] > 0) {
				int h = 0;
				int x = bossX2[0] - scrollX + offsetX;
				int y = bossY2[0] - scrollY + offsetY;
				int frame = 0;
				int direction = 0;
				if (canSee(x, y, 24, 34)) {
					if (bossState[0] != 0) {
						y += 14;
						graphics.setClip(x, y, 25, 20);
						graphics.drawImage(bossImage, x - 24, y,
								Graphics.TOP | Graphics.LEFT);
						y--;
						x += 6;
						if ((bossType[0] == 1) || (bossType[0] == 2)
								|| (bossType[0] == 4) || (bossType[0] == 5)) {
							y += fontHeight();
							direction = (1);
						}
						if (canSee(x, y, 13, 15)) {
							graphics.setClip(x, y, 13, 15);
							graphics.drawImage(bossImage, x - 24
									- 13 * direction, y - 20, Graphics.TOP | Graphics.LEFT);
						}
					} else if ((bossType[0] == 0) || (bossType[0] == 3)) {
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
						if (bossDir[0] < 0) {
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
					x = bossX2[0] - scrollX + offsetX;
					y = bossY2[0] - scrollY + offsetY;
					if (bossState[0] >= 0) {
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

    public void drawWalker(Graphics graphics, int index, int scrollX, int scrollY) {
			if (enemyPower[index] > 0) {
				int x = enemyX[index] - scrollX;
				int y = enemyY[index] - scrollY;
				int width = 14;
				int height = 15;
				int frame = (index + blinkTimer / 500) % 2;
				int shadowWidth = 6;
				int shadowHeight = 6;
				int shadowY = y - (shadowHeight / 2);
				int shadowX = x + (shadowWidth / 3);
				if (canSee(x, y, width, height)) {
					enemyInJail[index] = true;

					if (canSee(shadowX, shadowY, shadowWidth, shadowHeight)) {
						int sourceX = 42;
						int sourceY = shadowHeight * frame;
						graphics.setClip(shadowX, shadowY, shadowWidth, shadowHeight);
						graphics.drawImage(enemyImage2, shadowX - sourceX, shadowY - sourceY,
								Graphics.TOP | Graphics.LEFT);
					}

					if (frame == 0) {
						x += shadowWidth / 3;
					}

					int column = 2;
					if (enemyJailTicks[index] < 0) {
						column = (1);
					} else if (enemyJailTicks[index] <= 1000) {
						column = (0);
					}
					int sourceX = column * width;
					graphics.setClip(x, y, width, height);
					graphics.drawImage(enemyImage2, x - sourceX, y,
							Graphics.TOP | Graphics.LEFT);
				} else {
					enemyInJail[index] = false;
				}
			}
    }

    public void drawCoin(Graphics graphics, int index, int scrollX, int scrollY) {
			int x = patrolState[index] - scrollX;
			int y = patrolGoal[index] - scrollY;
			if (canSee(x, y, 12, 13)) {
				int direction;
				if (pegDir[index] == 1) {
					direction = 0;
				} else {
					direction = 1;
				}
				graphics.setClip(x, y, 12, 13);
				graphics.drawImage(arrowImage, x - direction * 12,
						y, Graphics.TOP | Graphics.LEFT);
				if (pegDir[index] == 1) {
					x += 8;
				}
				direction *= 2;
				if (patrolFace[index] == 2) {
					y -= 1 + fontHeight();
				} else {
					y += 9 - fontHeight();
					direction += 1;
				}
				if (canSee(x, y, 4, 6)) {
					graphics.setClip(x, y, 4, 6);
					graphics.drawImage(arrowImage, x - 24 - direction / 2 * 4,
							y - direction % 2 * 6, Graphics.TOP | Graphics.LEFT);
				}
			}
    }

    public void drawDoor(Graphics graphics, int index, int scrollX, int scrollY) {
			if (doorHealth[index] > 0) {
				int width = 18;
				int height = 4;
				if (doorBreakTimer[index] > 0) {
					int x = coinY2[index] + (15 - width) / 2 - scrollX;
					int y = coinX2[index] + 17 - height - scrollY;
					if (canSee(x, y, width, height)) {
						if (doorBreakTimer[index] < 1000) {
							x += getFrame();
						}
						graphics.setClip(x, y, width, height);
						graphics.drawImage(enemyImage, x - 24, y,
								Graphics.TOP | Graphics.LEFT);
					}
				} else {
					int frame = coinFrame2[index];
					int x = coinY2[index] - scrollX;
					int y = coinX2[index] - scrollY;
					if (canSee(x, y, 15, 17)) {
						if (coinA[index] != 0) {
							frame += 4;
						} else {
							frame = frame * 2 + 1;
							if (doorTimer[index] <= 0) {
								frame -= getFrame();
							}
						}
						graphics.setClip(x, y, 15, 17);
						graphics.drawImage(coinImage, x - frame * 15,
								y, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
    }

    public void drawTurret(Graphics graphics, int index, int scrollX, int scrollY) {
			if (turretAlive[index] > 0) {
				int x = turretX[index] - scrollX;
				int y = turretY[index] - scrollY;
				if (canSee(x, y, 11, 15)) {
					int frame;
					if (turretFacing[index] == 1) {
						frame = 2;
					} else {
						frame = 0;
					}
					frame += getFrame();
					graphics.setClip(x, y, 11, 15);
					graphics.drawImage(backdropImage, x - frame * 11,
							   y, Graphics.TOP | Graphics.LEFT);
				}
			}
    }

    public void addParticle(int x, int y, int width, int height) {
			particleUsed[currentParticle] = true;
			particleX[currentParticle] = x;
			particleY[currentParticle] = y;
			particleWidth[currentParticle] = width;
			particleHeight[currentParticle] = height;
			currentParticle = (currentParticle + 1) % 5;
    }

    public void drawParticles(Graphics graphics, int scrollX, int scrollY) {
			for (int i = 0; i < 5; i++) {
				if (particleUsed[i]) {
					int x = particleX[i] - scrollX;
					int y = particleY[i] - scrollY;
					int width = particleWidth[i];
					int height = particleHeight[i];
					if (canSee(x, y, width, height)) {
						graphics.setClip(0, 0, 128, 127);
						graphics.setColor(255, 255, 255);
						graphics.fillRect(x, y, width, height);
					}
					particleUsed[i] = false;
				}
			}
    }

    public void drawSprites(Graphics graphics, int scrollX, int scrollY) {
			for (int i = 0; i < wallCount; i++) {
				drawWall(graphics, i, scrollX, scrollY);
			}
			for (int i = 0; i < floorCount; i++) {
				drawFloor(graphics, i, scrollX, scrollY);
			}
			drawParticles(graphics, scrollX, scrollY);
			if (bossCount > 0) {
				drawBossBar(graphics, scrollX, scrollY);
			}
			for (int i = 0; i < turretCount; i++) {
				drawTurret(graphics, i, scrollX, scrollY);
			}
			for (int i = 0; i < doorCount; i++) {
				drawDoor(graphics, i, scrollX, scrollY);
			}
			for (int i = 0; i < coinCount; i++) {
				drawCoin(graphics, i, scrollX, scrollY);
			}
			for (int i = 0; i < walkerCount; i++) {
				drawWalker(graphics, i, scrollX, scrollY);
			}
			for (int i = 0; i < maxBlobs; i++) {
				drawCrate(graphics, i, scrollX, scrollY);
			}
			for (int i = 0; i < maxCoins; i++) {
				drawPath(graphics, i, scrollX, scrollY);
			}
			for (int i = 0; i < maxRopes; i++) {
				drawRopeLine(graphics, i, scrollX, scrollY);
			}
			for (int i = 0; i < maxArrows; i++) {
				drawShot(graphics, i, scrollX, scrollY);
			}
			for (int i = 0; i < maxCannons; i++) {
				drawBlob(graphics, i, scrollX, scrollY);
			}
			drawItems(graphics, scrollX, scrollY);
    }

    public void drawItems(Graphics graphics, int scrollX, int scrollY) {
			for (int i = 0; i < 8; i++) {
				int j = i * 5;
				if (itemKinds[i] != 0) {
					int x = (slotPixelX[i] >> 7) - scrollX;
					int y = (slotPixelY[i] >> 7) - scrollY;
					drawIcon(graphics, itemKinds[i], x, y, true);
				}
			}
    }

    public void drawCursor(Graphics graphics, int scrollX, int scrollY) {
			if (hitTimer != -1) {
				if (flashOn) {
					drawIcon(graphics, 7, hitX - scrollX, hitY - scrollY, true);
				} else {
					drawIcon(graphics, 6, hitX - scrollX, hitY - scrollY, true);
				}
			}
    }

    public void drawExplosions(Graphics graphics, int scrollX, int scrollY) {
			for (int i = 0; i < 5; i++) {
				if ((explosionKind[i] != -1) && (explosionTimer[i] > 0)) {
					drawIcon(graphics, explosionKind[i], explosionX[i] - scrollX,
					  explosionY[i] - scrollY, true);
				}
			}
    }

    public void drawMessage(Graphics graphics, int scrollX, int scrollY) {
			if (hitPartSize > 0) {
				int y = 5 - 5 * hitPartSize / 800;
				int x = playerX + 5 - scrollX;
				y = playerY - 1 - scrollY - y;
				drawIcon(graphics, hitResult, x, y, true);
			}
    }

    public void paint2(Graphics graphics) {
			if (lives > 0) {
				offsetX = (randomInt(3) - 1);
				offsetY = (randomInt(3) - 1);
			} else {
				offsetX = 0;
				offsetY = 0;
			}
			graphics.setClip(0, 0, 128, 127);
			drawMap(graphics, offsetX, offsetY, 128, 127, cameraX, cameraY);
			drawSprites(graphics, cameraX, cameraY);
			drawExplosions(graphics, cameraX, cameraY);
			if (((levelState != 1) || (hideTimer > 0))
					&& ((counterB <= 0) || (getFrame() == 0))) {
				drawPlayer(graphics, cameraX, cameraY, playerX, playerY);
			}
			drawMessage(graphics, cameraX, cameraY);
			drawCursor(graphics, cameraX, cameraY);
			drawHud(graphics);
			if (gameOver && ((state != 2) || (hideTimer == 0))) {
				paintList(graphics);
			}
    }

    public void drawHud(Graphics graphics) {
			int x = 4;
			int y = 3;
			if (((levelState != 0) && (hideTimer == 0)) || (counterA == 0)
					|| (getFrame() == 1)) {
				drawCounter(graphics, 2, x, y);
			}
			x = 64;
			drawCounter(graphics, 3, x, y);
			x = 124;
			drawCounter(graphics, 4, x, y);
    }


    public void drawProgressBar(Graphics graphics, int y) {
			int width = 64;
			int height = width / 12;
			int gap = 10;
			int w = (width * gear / 5);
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


    public void drawLevelInfo(Graphics graphics, int usedTime) {
			String text;
			graphics.setClip(0, 0, 128, 127);
			setColorScheme(graphics, 2);
			graphics.fillRect(0, 0, 128, 127);
			setFont(graphics, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			drawProgressBar(graphics, 61);
			if ((nextState == 2) && (levelIndex >= 0)
					&& (levelIndex <= levelScoreThresholds[5])) {
				int level;
				int medal;
				int levelCount;
				if (levelIndex >= levelScoreThresholds[5]) {
					level = levelIndex + 1 - levelScoreThresholds[5];
					medal = 25;
					levelCount = 1;
				} else if (levelIndex >= levelScoreThresholds[4]) {
					level = levelIndex + 1 - levelScoreThresholds[4];
					medal = 24;
					levelCount = levelScoreThresholds[5] - levelScoreThresholds[4];
				} else if (levelIndex >= levelScoreThresholds[3]) {
					level = levelIndex + 1 - levelScoreThresholds[3];
					medal = 23;
					levelCount = levelScoreThresholds[4] - levelScoreThresholds[3];
				} else if (levelIndex >= levelScoreThresholds[2]) {
					level = levelIndex + 1 - levelScoreThresholds[2];
					medal = 22;
					levelCount = levelScoreThresholds[3] - levelScoreThresholds[2];
				} else if (levelIndex >= levelScoreThresholds[1]) {
					level = levelIndex + 1 - levelScoreThresholds[1];
					medal = 21;
					levelCount = levelScoreThresholds[2] - levelScoreThresholds[1];
				} else {
					level = levelIndex + 1;
					medal = 20;
					levelCount = levelScoreThresholds[1] - levelScoreThresholds[0];
				}
				setColorScheme(graphics, 0);
				text = GameMIDlet.getString(medal);
				graphics.drawString(text, (128 - measureText(text)) / 2, 63, Graphics.TOP | Graphics.LEFT);
				if (levelCount > 1) {
					text = new StringBuffer().append("").append(level)
							.append(" / ").append(levelCount).toString();
				} else {
					text = new StringBuffer().append("").append(GameMIDlet.getString(31))
							.toString();
				}
				graphics.drawString(text, (128 - measureText(text)) / 2, 65 + getFontHeight(),
						Graphics.TOP | Graphics.LEFT);
			}
			finished = true;
    }
}
