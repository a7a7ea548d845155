import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

// Game canvas: per-frame updates for the moving objects and the drawing
// helpers for the player, icons, counters and paths.
public class FroggerGame extends BaseCanvas
{
  private static final int ANIM_EDGE_GRAB = 10;

  private static final int ICON_BOLT = 10;
  private static final int ICON_STAR = 13;
  private static final int ICON_ARROW_UP = 19;

  private boolean finished = false;
  private boolean dashing = false;
  private List menuList = null;
  private Command backCommand;
  private int state;
  private int level;
  private boolean initialized = false;
  private int hideTimer;
  private int fillLevel;
  private int offsetX;
  private int offsetY;
  private Image playerImage2 = null;
  private Image playerImage = null;
  private Image enemyImage = null;
  private Image player2Image = null;
  private Image bossImage = null;
  private Image cannonImage = null;
  private Image backdropImage = null;
  private Image digitImage = null;
  private int frameTimer = 0;
  private boolean needsRedraw;
  private int cameraX;
  private int cameraY;
  private int playerX;
  private int playerY;
  private int platformOffset;
  private int jumpVelocity;
  private int playerState;
  private boolean frameFlip;
  private int facing;
  private int mapPosition;
  private int bonusCount;
  private int lives;
  private int coinCount;
  private int boostCount;
  private boolean hasPower;
  private int delay;
  private int animFrame2;
  private int[] effectY = new int[5];
  private int focusIndex;
  private int camTweenX;
  private int camTweenY;
  private boolean gameOver = false;
  private int blinkTimer = 0;
  private boolean[] flagsA;
  private boolean[] flagsB;
  private boolean inputLocked = false;
  private int[] objX;
  private int[] objY;
  private int[] objPixelY;
  private int[] objHeight;
  private int[] objFlip;
  private int[] objTile;
  private int[] currentFrame;
  private int[] previousFrame;
  private int[] baseFrame;
  private int[] doorOffset;
  private int[] platformX;
  private int[] platformY;
  private int[] platformPrevY;
  private boolean[] platformMoving;
  private int[][] platformPathX;
  private int[][] platformPathY;
  private int platformSpeed;
  private int[] platformTime;
  private boolean[] depletingTracks;
  private int[] lineStartX;
  private int[] lineStartY;
  private int[] lineEndX;
  private int[] lineEndY;
  private int[] lineSteps;
  private int bossCount;
  private int[] bossData;
  private int blobCount;
  private int[] crateFacing;
  private int[][] routePathX;
  private int[][] routePathY;
  private int[] crateX;
  private int[] crateY;
  private int[] routeTime;
  private int[] routeAreaX;
  private int[] routeAreaY;
  private int[] routeAreaWidth;
  private int[] routeAreaHeight;
  private int[] crateAlive;
  private int[] blobAlive;
  private int cannonGroups;
  private int arrowCount;
  // x and y of each track object, stored as pairs
  private int[] trackPositions;
  private int[] phaseTracks;
  private int[][] trackPathX;
  private int[][] trackPathY;
  private int[] trackStatusA;
  private int[] trackOffset1;
  private int[] trackStatusB;
  public int blockedA;
  public int totalCount;
  public int drummers;
  public int arcs;
  public int floorItems;
  public int wanderers;
  public int shooters;
  public int baseSpeed;
  private int tickCounter = 0;
  private byte[] levelData;

  public void advanceTrack(int index)
  {
    try
      {
	int baseX, baseY;
	int x, y, xd, yd;
	int speed;
	int st, et;
	int dt;
	int percent, t2;
	if (trackStatusB[index] >= 0)
	  {
	    if (trackStatusB[index] > 0)
	      {
		trackStatusA[index] = -1;
		trackPositions[index << 1] = trackPathX[index][0];
		trackPositions[(index << 1) + 1] = trackPathY[index][0];
		trackStatusB[index] = approachZero (trackStatusB[index], 70);
	      } else
		{
		  if (trackStatusA[index] != -1)
		    {
		      speed = 2000;
		      baseX = trackPositions[index << 1];
		      baseY = trackPositions[(index << 1) + 1];
		      st = (trackStatusA[index] >> 10);
		      et = (st + 1) % phaseTracks[index];
		      t2 = trackStatusA[index] - (st << 10);
		      percent = 1024 - t2;
		      int prevTm = trackStatusA[index];
		      x = trackPathX[index][st];
		      y = trackPathY[index][st];
		      xd = trackPathX[index][et] - x;
		      yd = trackPathY[index][et] - y;
		      if (yd != 0)
			{
			  speed = 2 * speed;
			}
		      dt = stepSize (speed, xd, yd);
		      if (dt >= percent)
			{
			  dt = percent;
			}
		      trackStatusA[index] = trackStatusA[index] + dt;
		      if (trackStatusA[index] > (phaseTracks[index] - 1)
			  * (1 << 10))
			{
			  trackPositions[index << 1] = trackPathX[index][0];
			  trackPositions[(index << 1) + 1] = trackPathY[index][0];
			  trackStatusA[index] = -1;
			  if (trackOffset1[index] == 0)
			    {
			      trackStatusB[index] = -1;
			    } else
			      {
				trackStatusB[index] = trackOffset1[index];
			      }
			  onTrackArrived (baseX, baseY);
			}
		      trackPositions[index << 1] = x + (((t2) * (xd)) >> 10);
		      trackPositions[(index << 1) + 1] = y + (((t2) * (yd)) >> 10);
		    }
		}
	    }
      } catch (Exception ex)
      {
      }
  }

  public void onTrackArrived(int baseX, int baseY)
  {
  }

  // ****************************************************
  // Moves a crate along its route and checks whether the
  // player lands on it
  // ****************************************************

  public void updateRoute(int index)
  {
    try
      {
	int deltaX, deltaY;
	int speed;
	int[] result;
	if (canSee (routeAreaX[index] - cameraX, routeAreaY[index] - cameraY,
		    routeAreaWidth[index], routeAreaHeight[index])
	    && crateAlive[index] > 0)
	  {
	    speed = routeTime[index];
	    if (speed > 6656)
	      {
		speed -= 6656;
	      }
	    //  Speed depends on the position along the route
	    speed = 130 * (25 - 15 * abs (speed - 3328) / 3328);
	    if (blobAlive[index] >= 0)
	      {
		speed = (2 * speed) / 3;
	      }
	    result = interpolatePath (speed, routeTime[index], routePathX[index],
				      routePathY[index]);
	    routeTime[index] = result[0];
	    crateX[index] = result[1];
	    crateY[index] = result[2];
	    crateFacing[index] = result[3];
	    deltaX = crateX[index] - cameraX;
	    deltaY = crateY[index] - cameraY;
	    if (blobAlive[index] >= 0 && canSee (deltaX, deltaY, 22, 15))
	      {
		//  Count down the timer
		if (blobAlive[index] > 0)
		  {
		    if (blobAlive[index] < 1000
			|| blobAlive[index] - 70 >= 1000
			|| routeTime[index] == 0
			|| 7168 == routeTime[index])
		      {
			blobAlive[index] = approachZero (blobAlive[index], 70);
		      }
		  } else
		    {
		      //  Check if the player has landed on the crate
		      deltaX = playerX + 5 - (crateX[index] + 11);
		      deltaY = playerY + 9 - (crateY[index] + 15);
		      if (abs (deltaX) < 12 && deltaY > 0 && deltaY < 60)
			{
			  speed = 100;
			  if (crateFacing[index] == 0)
			    {
			      speed = -speed;
			    }
			  blobAlive[index] = 3000;
			  drawWormCell (20, speed, 200, crateX[index] + 11,
					crateY[index] + 15);
			}
		    }
	      }
	  }
      } catch (Exception ex)
      {
      }
  }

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

	public void updateFrame(int index)
	{
    int localIndex = index;
    previousFrame[localIndex] = currentFrame[localIndex];
    doorOffset[localIndex] = (doorOffset[localIndex] + 70) % baseSpeed;
    int localSpeed = doorOffset[localIndex];
  	if (localSpeed > (baseSpeed >> 1))
  	{
  		localSpeed = baseSpeed - localSpeed;
    }
  	currentFrame[localIndex] = baseFrame[localIndex]
        	+ ((localSpeed << 4) / (baseSpeed >> 1));
  	if ((focusIndex - blockedA) == localIndex)
  	{
  		camTweenX = 0;
  		camTweenY = (currentFrame[localIndex] - previousFrame[localIndex])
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
  	int[] iArray = new int[4];
  	int count = pathX.length;
  	int st = currentTime >> 10;
    int et = (st + 1) % count;
  	int t2 = currentTime - (st << 10);
    int percent = (1 << 10) - t2;
  	int x = pathX[st];
  	int y = pathY[st];
  	int xd = pathX[et] - x;
  	int yd = pathY[et] - y;
  	int dt = stepSize(velocity, xd, yd);
  	if (dt >= percent)
  	{
  		dt = percent;
    }
  	iArray[0] = (currentTime + dt) % (count << 10);
  	iArray[1] = x + ((t2 * xd) >> 10);
  	iArray[2] = y + ((t2 * yd) >> 10);
  	if (xd > 0)
  	{
  		iArray[3] = 1;
  	} else
  	{
  		iArray[3] = 0;
    }

  	return iArray;
	}

	public void advanceTrackPosition(int index)
	{
     int localIndex = index;
  	 if (platformMoving[localIndex])
     {
          int force = 130 * platformSpeed * 10 / 100;
          int xp = platformX[localIndex];
          int yp = platformY[localIndex];
          int[] nextPos = interpolatePath(force,
               platformTime[localIndex], platformPathX[localIndex],
               platformPathY[localIndex]);
          platformTime[localIndex] = nextPos[0];
          platformX[localIndex] = nextPos[1];
          platformY[localIndex] = nextPos[2];
          platformPrevY[localIndex] = yp;
          if (focusIndex == localIndex)
          {
        	   camTweenX = (platformX[localIndex] - xp) << 7;
      	     camTweenY = (platformY[localIndex] - yp) << 7;
     	    }
  	} else if (focusIndex == localIndex)
     {
      camTweenX = 0;
      camTweenY = 0;
  	}
	}

	// ****************************************************
	// Updates all moving objects once per frame
	// ****************************************************

	public void updateAll()
  {
    int index;

    for (index = 0; index < blockedA; index++)
      {
	advanceTrackPosition (index);
      }
    for (index = 0; index < drummers; index++)
      {
	updateFrame (index);
      }
    for (index = 0; index < totalCount; index++)
      {
	removeCrate (index);
      }
    for (index = 0; index < arcs; index++)
      {
	updateTurret (index);
      }
    for (index = 0; index < floorItems; index++)
      {
	setShake (index);
      }
    for (index = 0; index < wanderers; index++)
      {
	updateWanderer (index);
      }
    for (index = 0; index < shooters; index++)
      {
	updateShooter (index);
      }
    if (bossCount > 0)
      {
	updateBoss ();
      }
    for (index = 0; index < arrowCount; index++)
      {
	advanceTrack (index);
      }
    for (index = 0; index < cannonGroups; index++)
      {
	updateFalling (index);
      }
    for (index = 0; index < blobCount; index++)
      {
	updateRoute (index);
      }
  }

  // ****************************************************
  // Screen repaint
  // ****************************************************
  public synchronized void drawScreen(Graphics g)
  {
    switch (state)
      {
      case 1:
	drawLevelInfo (g, level);
	break;
      case 2:
	if ((needsRedraw &&
	     (frameTimer >= 166)) ||
	    ((gameOver == true && hideTimer == 0)))
	  {
	    //  Full redraw
	    paint2 (g);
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
    frameFlip = true;
  }

  //  Check if object can be seen on screen
  public boolean canSee (int x, int y, int w, int h)
  {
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
	g.drawImage (digitImage, ((x) - ((w * i))), (y), 20);
	x -= w + 1;
	minDigits--;
      }
  }

  public int digitWidth(int number)
  {
    int i = 1;
    while (0 != (number = number / 10))
      {
	i++;
      }
    return (i * 7 + 1);
  }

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
	v = (24 + (18 * ((blinkTimer % 500) / 250)));
	break;
      case 9:
	h = 9;
	w = 18;
	v = 110;
	x -= ((2 * w) / 9);
	break;
      case ICON_BOLT:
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
      case ICON_ARROW_UP:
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
	w = (500 - animFrame2) / 12;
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
	if (type == 10)
	  {
	    w = (500 - animFrame2) / 12;
	    if (w < 1)
	      {
		w = 1;
	      }
	    if (w > 18)
	      {
		w = 18;
	      }
	  }
    //  Icons 6 and 7 come from the player sheet, 8 and 20 from the enemy sheet
    if (type != 7 && type != 6)
      {
	if (type != 8 && type != 20)
	  {
	    //  Check if icon can be seen on screen
	    if (canSee (x, y, w, h))
	      {
		g.setClip (x, y, w, h);
		g.drawImage (digitImage, ((x) - (((v)))), ((y) - (((icon)))),
			     20);
	      }
	  } else
	    {
	      if (canSee (x, y, 18, 18))
		{
		  g.setClip (x, y, 18, 18);
		  g.drawImage (enemyImage, ((x) - (((v)))), y, 20);
		}
	    }
      } else
	{
	  g.setClip (x, y, w, h);
	  g.drawImage (playerImage, ((x) - (((v)))), y, 20);
	}
  }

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
	x -= w + digitWidth (boostCount);
	break;
      default:
	break;
      }
    g.setClip (x, y, w, h);
    g.drawImage (digitImage, ((x) - (((v)))), ((y) - (((icon)))), 20);
    x += w + 1;
    if (type == 2)
      {
	drawNumber (g, bonusCount, x, y, 1);
      } else
	if (type == 3)
	  {
	    drawNumber (g, coinCount, x, y, 1);
	  } else
	    if (type == 4)
	      {
		drawNumber (g, boostCount, x, y, 1);
	      }
  }

  // ****************************************************
  // Draws the player on screen
  // ****************************************************

  public void drawPlayer(Graphics g, int xl, int yl, int xh, int yh)
  {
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

    if (playerState == ANIM_EDGE_GRAB)
      {
	i = facing + pickAnimFrame ();
	x += 0;
	if (facing == 0)
	  {
	    x += 3;
	  } else
	    {
	      x -= 3;
	    }
	y += 3;
	g.setClip (x, y, 12, 19);
	g.drawImage (enemyImage, (x - (i * 12)), y, 20);
      } else
	if (hasLedgeAhead (playerX, playerY, 11, 18, platformOffset, jumpVelocity))
	  {
	    i = facing * 6 + pickAnimFrame ();
	    size = distanceToNextRow ();
	    if (playerState != 9 && playerState != 3
		&& canLeapDown (playerX, playerY, 11, 18, platformOffset, jumpVelocity))
	      {
		//  Bob the sprite up and down with the blink timer
		yFrag = blinkTimer;
		if (yFrag > 500)
		  {
		    yFrag = 1000 - yFrag;
		  }
		yFrag = 3 * yFrag / 500 - 1;
		size += yFrag;
		y -= yFrag;
	      }
	    g.setClip (x, y, 11, size);
	    g.drawImage (playerImage, (x - (i * 11)), y, 20);
	    drawPlayerBadge (g, x, y);
	  } else
	    {
	      i = facing * 6 + pickAnimFrame ();
	      g.setClip (x, y, 11, 18);
	      g.drawImage (playerImage, (x - (i * 11)), y, 20);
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
	    if (flagsA[0] ||
		flagsA[5] ||
		flagsA[6] ||
		flagsA[2] ||
		flagsA[7] ||
		flagsA[8])
	      {
		i = i - getFrame ();
	      }
	  }

	xh = x + xl;
	yh = y + yl;
	g.setClip (xh, yh, 11, 18);
	g.drawImage (player2Image, 240 + xh - 192 - 48 - (i * 11), (yh),
		     20);
      }
  }

	public void drawPlayerBadge(Graphics g, int x, int y)
	{
   	int n;
    int w = 0;
    int h = 0;
  	//  Effect for powerup bonuses
  	if ((delay > 0)
        	|| hasPower)
  	{
  		x -= 2;
  		y += 2;
    	n = getFrame();
  		w = 14;
        	h = 14;
  		g.setClip(x, y, w, h);
  		g.drawImage(playerImage, (x - (w * n) - 164), y, 20);
    }
    	if (animFrame2 > 0)
    	{
    		x += 5;
    		y += 9;
    		if (facing == 0)
      	{
      		drawIcon(g, 9, x, y, true);
      	} else
      	{
      		drawIcon(g, ICON_BOLT, x, y, true);
        }
    	}
    }

	public int clampX(int index, int pos)
	{
  	int st = pos >> 7;
  	int et = st + 1;
  	int t2 = pos - (st << 7);
  	int percent = (et << 7) - pos;
  	int sum = percent + t2;
  	if (sum < 1)
  	{
  		sum = 1;
    }

  	return (percent * pathX(index, st) + t2 * pathX(index, et)) / sum;
	}

	public int samplePathY(int index, int pos)
	{
  	int st = pos >> 7;
  	int et = st + 1;
  	int t2 = pos - (st << 7);
  	int percent = (et << 7) - pos;
  	int sum = percent + t2;
  	if (sum < 1)
  	{
  		sum = 1;
    }

  	return (percent * pathY(index, st) + t2 * pathY(index, et)) / sum;
	}

	public int samplePointX(int index, int pos)
	{
  	int st = pos >> 7;
  	int et = st + 1;
  	int t2 = pos - (st << 7);
  	int percent = (et << 7) - pos;
  	int sum = percent + t2;
  	if (sum < 1)
  	{
  		sum = 1;
    }

  	return (percent * pointX(index, st) + t2 * pointX(index, et)) / sum;
	}

	public int samplePointY(int index, int pos)
	{
  	int st = pos >> 7;
  	int et = st + 1;
  	int t2 = pos - (st << 7);
  	int percent = (et << 7) - pos;
  	int sum = percent + t2;
  	if (sum < 1)
  	{
  		sum = 1;
    }

  	return (percent * pointY(index, st) + t2 * pointY(index, et)) / sum;
	}

	// ****************************************************
	// Point of a swinging path at the given step
	// ****************************************************
	public int pathX(int index, int step)
	{
  	int yp = objX[index];
  	int t2 = tickCounter;
  	int speed = ((3000) / 2);
  	if (t2 > speed)
  	{
  		t2 = ((3000) / 2) + ((3000)
            	/ 2) - t2;
    }
  	if (objFlip[index] == 0)
  	{
  		t2 = speed - t2;
    }
  	t2 -= ((3000) / 2) / 2;
  	t2 = objHeight[index] * t2 / ((3000) / 2);

  	return yp + ((step + 2) * (step + 2) * (t2))
          	/ ((objTile[index] + 1) * (objTile[index] + 1));
	}

	public int pathY(int index, int step)
	{
  	int yp = objY[index];
  	int t2 = tickCounter;
  	int speed = ((3000) / 2);
  	if (t2 > speed)
  	{
  		t2 = ((3000) / 2) + ((3000)
            	/ 2) - t2;
    }
  	if (objFlip[index] == 0)
  	{
  		t2 = speed - t2;
    }
  	t2 -= ((3000) / 2) / 2;
  	t2 = objHeight[index] * t2 / ((3000) / 2);
  	t2 = step * step * ((abs(t2)) / 2)
          	/ ((objTile[index] - 1) * (objTile[index] - 1));

  	return yp + (((step * objPixelY[index])
       		/ (objTile[index] - 1)) - t2);
	}

	public void drawPath(Graphics g, int index, int offx, int offy)
	{
   	int x1, y1, x2, y2;
  	int i;

  	//  Only show if the enemy is alive
  	if (isDudeAlive(index) == false)
  	{
  		return;
    }
  	//  Set starting point of path
  	x1 = pathX(index, 0 ) - offx;
  	y1 = pathY(index, 0 ) - offy;
  	g.setClip(0, 0, 128, 127);
  	//  Draw several steps
  	for (i = 0; i < objTile[index] - 1; i++)
  	{
  		//  Set end point of path
  		x2 = pathX(index, i + 1 ) - offx;
  		y2 = pathY(index, i + 1) - offy;
  		//  Draw line
  		g.setColor(0, 70, 100 );
  		g.drawLine(x1, y1, x2, y2);
      g.drawLine(x1 + 1, y1, x2 + 1, y2);
  		//  Set start point of next path
  		x1 = x2;
  		y1 = y2;
  	}
  }

  public int pointX(int index, int step)
  {
    int dx;

    dx = lineEndX[index] - lineStartX[index];

    dx = (lineStartX[index] + ((step * dx) / (lineSteps[index] - 1)));
    return dx;
  }

  public int pointY(int index, int step)
  {
    int dy;

    dy = lineEndY[index] - lineStartY[index];

    dy = (lineStartY[index] + ((step * dy) / (lineSteps[index] - 1)));
    return dy;
  }
}
