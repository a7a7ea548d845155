import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

// ----------------------------------------------------------------------------
// --- FroggerGame ------------------------------------------------------------
// ----------------------------------------------------------------------------
public class FroggerGame extends BaseCanvas {

	private boolean finished = false;
	// Resources
	private List    menu = null;
	private boolean waitingKey = false;
	private int     inputLockTimer;
	private int     deathTimer;
	private int     shakeTimer;
	private Image   tileImage = null;
	private Image   spriteImage = null;
	private Image   enemyImage = null;
	private Image   bossImage = null;
	private Image   backgroundImage = null;
	private int     elapsedTime = 0;
	private boolean needsRedraw;

	// Map
	private int     mapWidth;
	private int     mapHeight;
	private int     cameraX;
	private int     cameraY;

	// Body stuff
	private int     playerX;
	private int     playerY;
	private int     velocityX;
	private int     animCounterState;
	private int     frame;
	private boolean animationFlag;
	private int     hintTimer;
	private boolean faceRight;
	private int[]   levelStats = new int[5];
	private int     menuIndex = 0;
	private Font    font;
	private int     progressCounter = 0;
	private int     logicTimer;
	private boolean paused = false;
	private int     collectedCount = 0;
	private int     levelIndex;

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
	private int[]   triggerParam;
	private int[]   triggerValue;

	// Shooters
	private boolean[] shooterActive;
	private int[]   shooterX;
	private int[]   shooterY;
	private int[]   shooterCooldown;
	private int[]   shooterHealth;

	// Boss stuff vars:
	private int     bossCount;
	private int[]   bossX;
	private int[]   bossY;
	private int[]   bossFineX;
	private int[]   bossFineY;
	private int[]   bossFirstGroup;
	private int[]   bossSecondGroup;
	private int[]   bossVelocity;
	private int[]   bossAreaX;
	private int[]   bossAreaY;
	private int[]   bossAreaW;
	private int[]   bossAreaH;
	private int[]   bossState;
	private int[]   bossStateTimer;
	private int[]   bossHealth;

	// Cannon stuff vars:
	private int     cannonCount;
	private int[]   cannonFacing;
	private int[]   cannonX;
	private int[]   cannonY;
	private int[]   cannonHealth;
	private int[]   cannonKind;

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
	private int[]   jumperWakeTimer;
	private int[]   jumperHealth;
	private int[]   jumperCooldown;
	private int[]   jumperHeight;
	private int[]   jumperJumpVel;

	// Walkers
	private int[]   walkerArea;
	private int[]   walkerX;
	private int[]   walkerAnim;
	private int[]   walkerY;
	private int[][] walkerPathX;
	private int[][] walkerPathY;
	private int[]   walkerPathPos;

	// Falling blocks
	private int     blockCount;
	private int[]   blockX;
	private int[]   blockStartY;
	private int[]   blockVel;
	private int[]   blockFineY;
	private int[]   blockHeight;
	private int[]   blockGroup;
	private int[]   blockRespawnTimer;
	private int     blockRespawnDelay;
	private int[]   blockTimer;
	private int     blockShakeTime;
	private int[]   blockDelay;
	private int     shooterReloadTime;

	private int[]   levelScoreThresholds = {0, 3, 6, 9, 11, 14};
	public int      exitCount;
	public int      triggerCount;
	public int      flyerCount;
	public int      jumperCount;
	public int      shooterCount;
	private int     waveTime = 0;
	private byte[]  tileMap;

	public void animateEnemy(int type, int i)
	{
		int x1 = 0;
		int y = 0;
		int anim = -1;

		switch (type)
		{
			case 13:
				flyerHealth[i]--;
				x1 = flyerX[i] + 5;
				y = flyerY[i] + 7;
				if (flyerHealth[i] <= 0)
				{
					anim = 13;
					break;
				}
				anim = 14;
				break;
			case 14:
				{
					int ray_dx = playerX + 5 - jumperX[i] - 7;
					x1 = jumperX[i] + 7;
					y = jumperY[i] + 8;
					jumperHealth[i]--;
					if (jumperHealth[i] <= 0)
					{
						anim = 13;
						break;
					}
					anim = 14;
					// Turn towards the player when standing on the ground
					if (jumperHeight[i] == 0)
					{
						if (ray_dx < 0)
						{
							jumperDir[i] = 0;
							break;
						}
						if (ray_dx > 0)
						{
							jumperDir[i] = 1;
						}
					}
					break;
				}
			case 16:
				cannonHealth[i]--;
				x1 = cannonX[i] + 11;
				y = cannonY[i] + 7;
				if (cannonHealth[i] <= 0)
				{
					anim = 13;
					if (cannonKind[i] >= 0 && cannonKind[i] < 1000)
					{
						int l = 100;
						if (cannonFacing[i] == 0)
						{
							l = -l;
						}
						fireProjectile(20, l, 200, cannonX[i] + 11, cannonY[i] + 15);
					}
					break;
				}
				anim = 14;
				break;
			case 18:
				shooterHealth[i]--;
				x1 = shooterX[i] + 7;
				y = shooterY[i] + 7;
				if (shooterHealth[i] <= 0)
				{
					anim = 13;
					break;
				}
				anim = 14;
				break;
			case 20:
				bossHealth[0]--;
				if (bossHealth[0] <= 0)
				{
					// Boss destroyed: several explosions around its center
					x1 = bossX[0] + 12;
					y = bossY[0] + 17;
					addEffect(13, x1, y);
					addEffect(13, x1 + 8, y + 5);
					addEffect(13, x1 + 6, y - 11);
					addEffect(13, x1 - 4, y + 6);
					addEffect(13, x1 - 6, y + 4);
					break;
				}
				addEffect(14, bossX[0] + 12, bossY[0] + 17);
				break;
			default:
				break;
		}

		if (anim != -1)
		{
			addEffect(anim, x1, y);
		}
	}

	// Player rays hit testing
	public boolean hitEnemies(int x, int y, int width, int height)
	{
		boolean item_taken = false;

		for (int i = 0; i < flyerCount; i++)
		{
			if (flyerHealth[i] > 0 &&
				healthFrames(x, y, width, height, flyerX[i], flyerY[i], 11, 15))
			{
				animateEnemy(13, i);
				item_taken = true;
			}
		}

		for (int i = 0; i < jumperCount; i++)
		{
			if (jumperHealth[i] > 0 &&
				healthFrames(x, y, width, height, jumperX[i], jumperY[i], 15, 17))
			{
				animateEnemy(14, i);
				item_taken = true;
			}
		}

		for (int i = 0; i < shooterCount; i++)
		{
			if (shooterHealth[i] > 0 &&
				healthFrames(x, y, width, height, shooterX[i], shooterY[i], 14, 15))
			{
				animateEnemy(18, i);
				item_taken = true;
			}
		}

		if (bossCount > 0 && bossHealth[0] > 0 &&
			healthFrames(x, y, width, height, bossX[0], bossY[0], 24, 34))
		{
			animateEnemy(20, 0);
			item_taken = true;
		}

		for (int i = 0; i < cannonCount; i++)
		{
			if (cannonHealth[i] > 0 &&
				healthFrames(x, y, width, height, cannonX[i], cannonY[i], 22, 15))
			{
				animateEnemy(16, i);
				item_taken = true;
			}
		}

		return item_taken;
	}

	// Exits are only usable once the boss (if any) is dead
	public void collectPickups(int x, int y, int width, int height)
	{
		if (inputLockTimer == 0 && (bossCount == 0 || bossHealth[0] <= 0))
		{
			for (int i = 0; i < exitCount; i++)
			{
				if (healthFrames(x, y, width, height,
						exitX[i], exitY[i], exitW[i], exitH[i]) &&
					deathTimer == 0 &&
					inputLockTimer == 0)
				{
					levelIndex = exitLevel[i];

					if (collectedCount >= levelScoreThresholds[5])
					{
						setRopeState(2, 2000);
					}
					else
						setRopeState(3, 100);
				}
			}
		}
	}

	public void activateTriggers(int x, int y, int width, int height)
	{
		x += width >> 1;
		y += height >> 1;

		width = 1;
		height = 1;

		for (int i = 0; i < triggerCount; i++)
		{
			if (healthFrames(x, y, width, height,
					triggerX[i], triggerY[i], triggerW[i], triggerH[i]))
			{
				setCoinPos(triggerParam[i], triggerValue[i]);
			}
		}
	}

	public boolean healthFrames(int x1, int y1, int w1, int h1,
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
		if (tx < 0) tx = 0;
		if (ty < 0) ty = 0;
		if (tx >= mapWidth)  tx = mapWidth - 1;
		if (ty >= mapHeight) ty = mapHeight - 1;

		byte tileByte = tileMap[ty * mapWidth + tx];

		if (tileByte == 0x66) return 0;
		if (tileByte != 0x64 && tileByte != 0x65) return tileByte;
		return 6;
	}

	// Tile type at pixel coordinates
	public int getTileTypeAt(int x, int y)
	{
		return getTileType(x / 12, y / 12);
	}

	// Raw tile byte at pixel coordinates
	public int getRawTileAt(int x, int y)
	{
		int tx = x / 12;
		int ty = y / 12;
		if (tx < 0) tx = 0;
		if (ty < 0) ty = 0;
		if (tx >= mapWidth)  tx = mapWidth - 1;
		if (ty >= mapHeight) ty = mapHeight - 1;
		return tileMap[ty * mapWidth + tx];
	}

	public void setTile(int tx, int ty, int value)
	{
		byte tileByte = (byte) value;
		if (tx < 0) tx = 0;
		if (ty < 0) ty = 0;
		if (tx >= mapWidth)  tx = mapWidth - 1;
		if (ty >= mapHeight) ty = mapHeight - 1;
		onTileChanged(tx, ty, tileByte);
		tileMap[ty * mapWidth + tx] = tileByte;
	}

	public void setTileAt(int x, int y, int value)
	{
		setTile(x / 12, y / 12, value);
	}

	// Speed factor over a 3000-long cycle, peaking in the middle of each half
	public int scrollSpeed(int t)
	{
		int half = 1500;
		int base = 0;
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

	private void updateTimers(int frame_step)
	{
		hintTimer = approachZero(hintTimer, frame_step);
		shakeTimer = approachZero(shakeTimer, frame_step);

		animCounterState += frame_step;

		if (animationFlag && animCounterState > 200)
		{
			frame = (frame + 1) % 2;
			animCounterState -= 200;
			if (animCounterState > 200)
				animCounterState = 200;
			animationFlag = false;
		}

		logicTimer += frame_step;
		elapsedTime += frame_step;

		// Game logic runs in fixed steps of 70
		if (logicTimer < 70)
			return;

		resetLevelTimer();

		waveTime = (waveTime + 130 * scrollSpeed(waveTime) / 100) % 3000;

		updateAll();
		updateFrame();
		updateCamera();
		updateEnemies();

		logicTimer -= 70;
		if (logicTimer > 70)
			logicTimer = 70;

		needsRedraw = true;
	}

	public void updateShooter(int c3)
	{
		try
		{
			if (shooterHealth[c3] > 0 && shooterActive[c3])
			{
				int ray_dx = playerX + 5 - (shooterX[c3] + 7);
				int ray_dy = playerY + 9 - (shooterY[c3] + 7);

				if (shooterCooldown[c3] > 0)
				{
					shooterCooldown[c3] = approachZero(shooterCooldown[c3], 70);
				}
				else if (ray_dy > -12 && combinedDistance(ray_dx, ray_dy) < 60 || shooterCooldown[c3] < 0)
				{
					// Charging
					if (shooterCooldown[c3] > -800)
						shooterCooldown[c3] -= 70;

					if (shooterCooldown[c3] <= -800)
					{
						int vel = 440;
						int offsetX = 0;
						int offsetY = 0;

						if (ray_dy < 0)
							ray_dy += 2;
						else if (ray_dy > 0)
							ray_dy -= 4;

						int shotX;
						int shotY;
						if (abs(ray_dx) > abs(ray_dy))
						{
							shotX = ray_dx * vel / abs(ray_dx);
							shotY = ray_dy * vel / abs(ray_dx);
						}
						else
						{
							shotX = ray_dx * vel / abs(ray_dy);
							shotY = ray_dy * vel / abs(ray_dy);
						}

						fireProjectile(11, shotX, shotY, shooterX[c3] + 7, shooterY[c3] + 7);

						shooterCooldown[c3] = shooterReloadTime;
					}
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	public void updateBoss()
	{
		int vel = 280;
		int vel3 = 768;
		int vel4 = 1250;
		int len = 0;

		if (bossHealth[0] > 0)
		{
			if (bossStateTimer[0] > 0)
			{
				bossStateTimer[0] = approachZero(bossStateTimer[0], 70);
			}
			else if (bossStateTimer[0] < 0)
			{
				if (healthFrames(bossAreaX[0], bossAreaY[0], bossAreaW[0] + 24, bossAreaH[0] + 34, playerX, playerY, 11, 18))
				{
					bossVelocity[0] = -2 * vel3;
					bossStateTimer[0] = vel4;
				}
			}
			else if (bossState[0] == 0 || bossState[0] == 3)
			{
				// Horizontal movement
				int step = 12 * vel / 12;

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

					if (randomInt(4) == 0)
						bossState[0] = (bossState[0] + 3) % 6;
					else
						bossState[0]++;

					bossX[0] = bossFineX[0] >> 7;

					bossVelocity[0] = -2 * vel3;

					bossStateTimer[0] = vel4;
				}
				else
					bossX[0] = bossFineX[0] >> 7;
			}
			else if (bossState[0] == 1 || bossState[0] == 4)
			{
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

					bossStateTimer[0] = vel4;

					bossVelocity[0] = -vel3;
					shakeTimer = 1000;

					// Start shaking the blocks of the hit group
					for (int j = 0; j < blockCount; j++)
						if (blockGroup[j] == group && blockRespawnTimer[j] == 0 &&
							blockTimer[j] == blockShakeTime + blockDelay[j])
							blockTimer[j] = blockShakeTime + blockDelay[j] - 1;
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

					for (int j = 0; j < blockCount; j++)
						if (blockGroup[j] == group && blockRespawnTimer[j] == 0 &&
							blockTimer[j] == blockShakeTime + blockDelay[j])
							blockTimer[j] = blockShakeTime + blockDelay[j] - 1;

					shakeTimer = 1000;

					bossFineY[0] = (bossAreaY[0] + bossAreaH[0]) << 7;

					bossState[0] = (bossState[0] + 1) % 6;

					bossStateTimer[0] = vel4;
				}

				bossY[0] = bossFineY[0] >> 7;
			}
		}
	}

	public void updateWanderer(int i)
	{
		try
		{
			int base = i << 2;
			if (canSee(walkerArea[base] - cameraX,
					   walkerArea[base + 1] - cameraY,
					   walkerArea[base + 2],
					   walkerArea[base + 3]))
			{
				int t2 = walkerY[i];

				int[] BCache = patrol_Line_Routine(650, walkerPathPos[i], walkerPathX[i], walkerPathY[i]);

				walkerPathPos[i] = BCache[0];
				walkerX[i] = BCache[1];
				walkerY[i] = BCache[2];

				if (t2 < walkerY[i])
					walkerAnim[i] = 3;
				else if (t2 > walkerY[i])
					walkerAnim[i] = 2;
			}
		}
		catch (Exception e)
		{
		}
	}

	public void setShake(int i)
	{
		if (jumperHealth[i] > 0)
		{
			if (jumperCooldown[i] > 0)
			{
				if (jumperCooldown[i] > 0)
					jumperCooldown[i] = approachZero(jumperCooldown[i], 70);
			}
			else if (jumperWakeTimer[i] > 0)
			{
				int s2 = playerX + 5 - (jumperX[i] + 7);
				int s3 = playerY + 9 - (jumperY[i] + 8);

				if (jumperWakeTimer[i] == 1000)
				{
					if (abs(s2) < 36 && abs(s3) < 12)
					{
						jumperWakeTimer[i] = 999;
					}
				}
				else
				{
					jumperWakeTimer[i] -= 70;

					if (jumperWakeTimer[i] <= 0)
					{
						jumperWakeTimer[i] = 0;

						jumperJumpVel[i] = 1000;

						if (s2 > 0)
							jumperDir[i] = 1;
						else if (s2 < 0)
							jumperDir[i] = 0;

						onTrackArrived(jumperX[i] + 7, jumperBaseY[i]);
					}
				}
			}
			else
			{
				int s2 = playerX + 5 - (jumperX[i] + 7);
				int s3 = playerY + 9 - (jumperY[i] + 8);

				if (jumperJumpVel[i] <= 0 && jumperHeight[i] <= 0)
				{
					// Jump when the player is close ahead
					if (jumperCooldown[i] == 0 && abs(s2) < 36 && abs(s3) < 12 &&
						(s2 > 0 && jumperDir[i] == 1 && jumperX[i] < jumperMinX[i] + jumperRange[i] - 24 ||
						 s2 <= 0 && jumperDir[i] == 0 && jumperX[i] > jumperMinX[i] + 24))
					{
						jumperJumpVel[i] = 1000;
						jumperCooldown[i] = 500;
					}
				}
				else
				{
					jumperHeight[i] += 12 * jumperJumpVel[i] / 12;

					jumperJumpVel[i] -= 200;

					if (jumperJumpVel[i] < -600)
						jumperJumpVel[i] = -600;

					if (jumperHeight[i] <= 0)
					{
						jumperHeight[i] = 0;
						jumperJumpVel[i] = 0;
						jumperCooldown[i] = -2000;
					}

					jumperY[i] = jumperBaseY[i] - (jumperHeight[i] >> 7);
				}

				if (jumperCooldown[i] < 0)
				{
					jumperCooldown[i] += 70;

					if (jumperCooldown[i] > 0)
						jumperCooldown[i] = 0;
				}

				int vel = 128;

				if (jumperHeight[i] != 0)
					vel = 256;

				int step = 12 * vel / 12;

				if (jumperDir[i] == 1)
				{
					jumperFineX[i] += step;
					jumperX[i] = jumperFineX[i] >> 7;

					if (jumperHeight[i] == 0 && jumperJumpVel[i] == 0 &&
						jumperX[i] > jumperMinX[i] + jumperRange[i])
					{
						jumperDir[i] = 0;
					}
				}
				else
				{
					jumperFineX[i] -= step;
					jumperX[i] = jumperFineX[i] >> 7;

					if (jumperHeight[i] == 0 && jumperJumpVel[i] == 0 &&
						jumperX[i] < jumperMinX[i])
					{
						jumperDir[i] = 1;
					}
				}
			}
		}
	}

	public void updateTurret(int i)
	{
		try
		{
			int base = i << 2;
			if (canSee(flyerArea[base] - cameraX,
					   flyerArea[base + 1] - cameraY,
					   flyerArea[base + 2],
					   flyerArea[base + 3]) &&
				flyerHealth[i] > 0)
			{
				int[] BCache = patrol_Line_Routine(1300, flyerPathPos[i], flyerPathX[i], flyerPathY[i]);

				flyerPathPos[i] = BCache[0];
				flyerX[i] = BCache[1];
				flyerY[i] = BCache[2];
				flyerDir[i] = BCache[3];
			}
		}
		catch (Exception e)
		{
		}
	}

	public void updateFalling(int i)
	{
		if (blockTimer[i] < blockShakeTime + blockDelay[i])
		{
			if (blockRespawnTimer[i] > 0)
			{
				blockRespawnTimer[i] -= 70;

				// Respawn at the start position
				if (blockRespawnTimer[i] <= 0)
				{
					blockFineY[i] = blockStartY[i] << 7;
					blockVel[i] = 0;
					blockRespawnTimer[i] = 0;
					blockTimer[i] = blockShakeTime + blockDelay[i];
				}
			}
			else if (blockRespawnTimer[i] == 0)
			{
				if (blockTimer[i] < 0)
				{
					blockTimer[i] += 70;

					if (blockTimer[i] >= 0)
					{
						if (blockRespawnDelay == 0)
						{
							blockRespawnTimer[i] = -1;
						}
						else
						{
							blockRespawnTimer[i] = blockRespawnDelay;
						}

						blockTimer[i] = 0;
					}
				}
				else if (blockTimer[i] > 0)
				{
					blockTimer[i] = approachZero(blockTimer[i], 70);
				}
				else
				{
					blockFineY[i] += 12 * blockVel[i] >> 7;

					if (blockHeight[i] == 19)
					{
						blockVel[i] += 600;
						if (blockVel[i] > 6000)
							blockVel[i] = 6000;
					}
					else
					{
						blockVel[i] += 500;
						if (blockVel[i] > 5000)
							blockVel[i] = 5000;
					}

					int tx = blockX[i] + 4;
					int ty = (blockFineY[i] >> 7) + (blockHeight[i] >> 1) - 4;

					int tile = getTileTypeAt(tx, ty);

					// Stop on a landing tile and align to the tile grid
					if (tileFlags[tile] == 3)
					{
						blockTimer[i] = -400;

						blockFineY[i] -= (ty % 12) << 7;
					}
				}
			}
		}
	}
}
