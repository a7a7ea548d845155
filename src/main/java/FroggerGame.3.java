import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class FroggerGame extends BaseCanvas {

   private boolean paused = false;
   private List menuList = null;
   private Command menuCommand;
   private boolean finished = false;
   private int menuIndex;

   private Image bossImage = null;
   private Image tilesImage = null;
   private Image playerImage = null;
   private Image enemyImage = null;
   private Image itemsImage = null;
   private Image effectsImage = null;
   private Image hudImage = null;

   private int mapHeight;
   private int cameraX;
   private int cameraY;
   private int mapWidth;
   private int frogTargetY;
   private int playerX;
   private int playerY;
   private int platformOffset;
   private int jumpVelocity;
   private int jumpVelocityX;
   private int playerState;
   private int previousState;
   private int facing;
   private int currentMapIndex;
   private int spawnIndex;
   private int bonusCount;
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

   private int[] effectX = new int[5];
   private int[] effectY = new int[5];

   private int ridingRow;
   private int ridingCol;

   private int focusIndex;
   private int camTweenX;
   private int camTweenY;

   private boolean[] flagsA;
   private boolean[] flagsB;
   private boolean turnLocked;

   private int[] objTile;
   private int[] doorX;
   private int[] currentFrame;
   private int[] previousFrame;
   private int[] doorW;
   private int[] bladeX2;
   private int[] bladeY;
   private int[] enemyStartY;
   private int[] bladeW;

   private int[] logRowStarts;  // first tile column of each log
   private int[] logRowIds;     // tile row of each log
   private int[] logRowLengths; // length of each log in tiles
   private int[][] logMarks;

   private int[] bladeX;
   private int[] bladeAngle;
   private int[] bladeLength;
   private int itemCount;
   private int[] itemX;
   private int[] itemY;
   private int[] itemType;
   private int[] coinTimer;

   public int maxSpeed;
   public int blockedCountA;
   public int animalCount;
   public int drumCount;
   public int bladeCapacity;
   public int bossHp;

   private byte[] levelData;

   // picks the nearest reachable target among the given objects
   private void fillBlock(int originX, int originY, int[] alive, int[] lbx, int[] lby, int lbW, int lbH, int ldirection, int lbBrError, int targetType)
   {
      int lblocksH = lbx.length;

      int _lbWh  = lbW  >> 1;
      int _lbHh  = lbH >> 1;

      for( int i=0; i < lblocksH; i++)
      {
         if( ( alive == null ||  alive[i] > 0 ) 
               && ( targetType != 14 || coinTimer[i] <= 0 ))
         {
            
            int lBrX = ( lbx[i] + _lbWh ) - originX;
            int lBrY  = ( lby[i] + _lbHh) - originY;

            
            int walkError = combinedDistance(lBrX,lBrY);
            
            if( walkError < lbBrError )
            {
              
               boolean breakable = targetType == 10;
                     
               int attack = targetType == 3 ? 1 : 0;

               if ( ( lBrX <= 0 && ldirection == 0 ||  lBrX >= 0 && ldirection == 1 ) || attack != 0)
               {
                  if(isTargetReachable(lBrX,lBrY,originX,originY, breakable)) 
                  {

                     flashOn = isFarApart(lBrX, lBrY);
                     if( !flashOn|| boostCount > 0 && attack == 0)
                     {
                        if( breakable ){

                           if(isBlocked(i))
                           {
                              lbBrError = walkError;
                              bestIndex = i;
                              this.hitResult = targetType;
                              cursorX = lbx[i] + _lbWh;
                              cursorY = lby[i] + _lbHh;
                           }

                        } else
                        {
                           lbBrError = walkError;
                           bestIndex = i;
                           this.hitResult = targetType;
                           cursorX = lbx[i] + ( _lbWh );
                           cursorY = lby[i] + ( _lbHh );
                        }
                     }
                  }
               }
            }
         }
      }

      this.attackRange = lbBrError;

   }

   //--------------------------------------------------------------
   private void drawBlock( int type, int dis,  int x, int y, int w, int h, int d )
   {

      int this_error_x = dis;
      int this_error_y = dis;

      int useSmallMode = 0;
      int pix_error_x = 0;
      int pix_error_y = 0;

      int marrayI = cursorX;
      int marrayJ = cursorY;

      if( hitResult != -1 )
      {
         pix_error_x = x + w/2;
         pix_error_y = y + (h/5);
         
         pix_error_x = marrayI - pix_error_x;
         pix_error_y = marrayJ - pix_error_y;
      }
      else
      {
         // no target: shoot forward and slightly upwards
         useSmallMode = 1;
         this_error_x = (d==0) ? -dis : dis;
         this_error_y = -dis / 4;
      }

      if(useSmallMode == 0)
      {
         if( pix_error_y < 24 ) {
            // aim a little higher
            pix_error_y -=  4 ;
         }      
 
         if(abs(pix_error_x) >abs(pix_error_y)  ){
            this_error_x = (pix_error_x*dis)/abs(pix_error_x);
            this_error_y = (pix_error_y*dis)/abs(pix_error_x);
         }
         else {
            this_error_x = (pix_error_x*dis)/abs(pix_error_y);
            this_error_y = (pix_error_y*dis)/abs(pix_error_y);
         }
      }
      
      {
         boostCount--;
         fireProjectile(type,this_error_x,this_error_y, x + w/2, y + h/4);

      }
      

   }


   private void updateState() {
      updateDirections();
      if (pendingTurn && hitResult == 3 && bestIndex == 0) {
         pendingTurn = false;
         showLevelIntro(bestIndex);
      }
      if (flagsB[4]) {
         if (playerState != 3 && playerState != 7 && playerState != 10 && !hasPower && delay == 0 && animFrame2 == 0) {
            if (hitResult != -1 && flashOn && boostCount > 0) {
               energyBar = 1100;
               hasPower = true;
               delay = 500;
            }
            else {
               if (hitResult != 3) {
                  animFrame2 = 500;
                  moveQueued = false;
               }
               else {
                  showLevelIntro(bestIndex);
               }
               flagsA[4] = false;
            }
         }
      }
      else if (hasPower) {
         drawBlock(1, energyBar * 550 / 1000, playerX, playerY, 11, 18, facing);
         hasPower = false;
      }
      if (animFrame2 > 0 && !moveQueued && !flashOn) {
         if (hitResult == 10) {
            breakBox(bestIndex);
            moveQueued = true;
         }
         else if (hitResult != 3 && hitResult != -1) {
            animateEnemy(hitResult, bestIndex);
            moveQueued = true;
         }
      }
      if (playerState == 5) {
         handleVerticalInput();
      }
      else if (playerState == 10) {
         handleHorizontalInput();
      }
      else {
         if (playerState == 2 && !flagsB[2]) {
            removeWall(1);
         }
         if (flagsB[0]) {
            if (
            (playerState == 12 || playerState == 8 || playerState == 1 || playerState == 6 || playerState == 3)
                  && canMoveVertically(playerX, playerY, 11, 18, platformOffset, jumpVelocity)
                  && canMoveVertically(playerX, frogTargetY - 370 >> 7, 11, 18, platformOffset, jumpVelocity))
            {
               if (playerState == 3) {
                  jumpVelocity = -370;
                  if (!canMoveVertically(playerX, frogTargetY - 740 >> 7, 11, 18, platformOffset, jumpVelocity)) {
                     flagsA[0] = false;
                     flagsA[6] = false;
                     flagsA[5] = false;
                  }
               }
               else {
                  removeWall(3);
               }
            }
            else if (playerState == 7) {
               jumpVelocity = -864;
               removeWall(8);
            }
            else if (playerState == 3) {
               if (!turnLocked) {
                  if (facing == 0) {
                     jumpVelocityX = -92;
                  }
                  else {
                     jumpVelocityX = 92;
                  }
               }
               jumpVelocity = -1080;
               removeWall(1);
            }
            else if (playerState == 0 || playerState == 9) {
               jumpVelocity = -1080;
               removeWall(1);
            }
         }
         if (flagsB[2]) {
            if (
            (playerState == 3 || playerState == 8 || playerState == 1 || playerState == 6 || playerState == 12 || playerState == 2)
                  && canMoveVertically(playerX, playerY, 11, 18, platformOffset, jumpVelocity)
                  && canMoveVertically(playerX, frogTargetY + 370 >> 7, 11, 18, platformOffset, jumpVelocity))
            {
               if (playerState == 3) {
                  jumpVelocity = 370;
                  if (!canMoveVertically(playerX, frogTargetY + 740 >> 7, 11, 18, platformOffset, jumpVelocity)) {
                     flagsA[2] = false;
                     flagsA[8] = false;
                     flagsA[7] = false;
                  }
               }
               else {
                  removeWall(3);
               }
            }
            else if (playerState == 7) {
               removeWall(8);
            }
            else if (playerState != 6 && playerState != 8 && playerState != 12) {
               removeWall(2);
            }
         }
         if (flagsB[1]) {
            jumpVelocityX = 370;
            facing = 1;
            if (playerState == 3 && !canMoveVertically(playerX, playerY, 11, 18, platformOffset, jumpVelocity)) {
               if (flagsB[0]) {
                  jumpVelocity = -1080;
               }
               removeWall(1);
            }
            if (playerState == 7 && !canClimb(playerX, playerY, 11, 18, platformOffset, jumpVelocity)) {
               removeWall(8);
            }
         }
         if (flagsB[3]) {
            jumpVelocityX = -370;
            facing = 0;
            if (playerState == 3 && !canMoveVertically(playerX, playerY, 11, 18, platformOffset, jumpVelocity)) {
               if (flagsB[0]) {
                  jumpVelocity = -1080;
               }
               removeWall(1);
            }
            if (playerState == 7 && !canClimb(playerX, playerY, 11, 18, platformOffset, jumpVelocity)) {
               removeWall(8);
            }
         }
      }
      for (int idx = 0; idx < 9; idx++) {
         flagsB[idx] = false;
      }
   }

   public boolean canLeapUp(int px, int py, int pw, int ph, int pvx, int pvy)
   {
      if(pvy >= 0) return false;

      int _y = adjustLeft(py, ph) - 1;
      int rightX = shiftUp(px, pw);
      int leftX = shiftRight(px, pw);

      if( _y % 12 != 11) return false;

      int tileType = tileTypes[distanceTo( rightX, _y)] ;
      if( tileType == 3) return true;

      tileType = tileTypes[distanceTo( leftX, _y)];
      if( tileType == 3) return true;
      return false;
   }

   public boolean canLeapDown(int px, int py, int pw, int ph, int pvx, int pvy)
   {
      if(pvy < 0) return false;
      int tileType = 0;
      int _top = samplePointY(py, ph) + 1;

      int rightX = shiftUp(px, pw);
      int leftX = shiftRight(px, pw);

      if(( py + ph)+1 >= mapHeight * 12 -1 ) return true;

      if(hitsLeftWall(px, py, pw, ph, pvx, pvy)){
         return true;
      }

      int _y = _top;

      if( _y %  ( 12 ) != 0 )
         return false;

      // type 2 tiles do not hold in state 2
      tileType = tileTypes[distanceTo( rightX, _y)] ;
      if( tileType == 3) return true;
      if( tileType == 2 && playerState != 2) return true;             

      tileType = tileTypes[distanceTo( leftX, _y)];
      if( tileType == 3) return true;
      if( tileType == 2 && playerState != 2) return true;             

      return false;    
   } 

   public void clearLogMarks(int px, int py, int pw, int ph, int pvx, int pvy)
   {

      int wpxRow = -1 ;
      int wpxCol = -1 ;

      int wpxRowRight = -1 ;
      int wpxColRight = -1 ;

      int _top = samplePointY(py, ph) +1;

      int _y = _top;

      if(pvy < 0) return;
      if( _y %  ( 12 ) == 0){

         int rightX = shiftUp(px, pw);
         int leftX = shiftRight(px, pw);

         int track = rawTileAtPixel( leftX, _y);
         if(track == 100 || track == 101){
            wpxRow = leftX / 12;
            wpxCol = _y / 12;
         }

         track = rawTileAtPixel( rightX, _y);
         if(track == 100 || track == 101){
            wpxRowRight = rightX / 12;
            wpxColRight = _y / 12;
         }         

      }

      if(wpxRow != -1){
         for(int apalIdx =0; apalIdx < animalCount ; apalIdx++){
            int wl_id0 = logRowStarts[apalIdx];
            int idY = wpxRow - wl_id0;
            if(logRowIds[apalIdx] != wpxCol) continue;
            if(idY >= 0 && idY < logRowLengths[apalIdx] ){
               if(logMarks[apalIdx][idY] == bossHp){
                  logMarks[apalIdx][idY] = bossHp-1;
               }
            }
         }

      }

      if(wpxRowRight != -1){
         for(int apalIdx =0; apalIdx < animalCount ; apalIdx++){
            int wl_id0 = logRowStarts[apalIdx];
            int idY = wpxRowRight - wl_id0;
            if(logRowIds[apalIdx] != wpxColRight) continue;
            if(idY >= 0 && idY < logRowLengths[apalIdx] ){
               if(logMarks[apalIdx][idY] == bossHp){
                  logMarks[apalIdx][idY] = bossHp-1;
               }
            }

         }

      }

   }

   public boolean hasBlockerBelow(int px, int py, int pw, int ph, int pvx, int pvy)
   {
      if(pvy < 0) return false;
      int _top = samplePointY(py, ph) + 1;
      int _y = _top;
      int rightX = shiftUp(px, pw);
      int tileType = distanceTo( shiftRight(px, pw), _y);
      if( tileType == 3) return true;
      if( tileType == 7) return true;
      tileType = distanceTo( rightX, _y);
      if( tileType == 3) return true;
      if( tileType == 7) return true;
      return false;
   }

   public boolean hitDude(int px, int py,int pw,int ph, int pvx, int pvy) {
      int ystart = samplePointY(py, ph) + 1;

      int _fooX = shiftUp(px, pw);
      int _barX = shiftRight(px, pw);
      int xLeft =  _fooX+1;
      int xRight = _barX-1;

      int ywH = samplePointY(pvy, ph) + 1;
      
      int high = Math.max(ywH, ystart);
      int low  = Math.min(ywH, ystart);

      focusIndex = -1;
      camTweenX = 0;
      camTweenY = 0;

      if ( playerState != 2 ) {
         for ( int idx = 0; idx < blockedCountA; idx++ ) {
            if ( pvx >= 0 && ( low <= bladeY[idx] && high >= enemyStartY[idx] || low <= enemyStartY[idx] && high >= bladeY[idx] ) ) {
               focusIndex = idx;
               if ( xLeft > bladeX2[idx] && xRight < bladeX2[idx] + bladeW[idx] ) {
                  return true;
               }
            }
         }
      }
      for ( int idx = 0; idx < drumCount; idx++ ) {
         if ( pvx >= 0 && ( low <= currentFrame[idx] && high >= previousFrame[idx] || low <= previousFrame[idx] && high >= currentFrame[idx] ) ) {
            focusIndex = idx + blockedCountA;
            if ( xLeft > doorX[idx] && xRight < doorX[idx] + doorW[idx] ) {
               return true;
            }
         }
      }
      return false;
   }


   public void setFlag(int i) {
      hurtTimer = 800;
      animFrame = i;
   }

   public boolean isWallAt(int px, int py) {
      return distanceTo(px, py) == 2;
   }

   public void collectItems(int px, int py, int pw, int ph)
   {
      px = px + (pw>>1);
      for(int idx=0; idx < 2;idx++){
         py = py +  (ph / 2);
         int remainderA = distanceTo(px, py);
         boolean flagA = remainderA == 21 || remainderA == 32;
         boolean flagB = remainderA == 20;
         boolean flagC = remainderA == 1;

         if( flagA) {
            coinCount++;
            setFlag(19);
            setLaserSpeed(px,py,23);
         }
         else if( flagB && bonusCount < 6 ) {
            bonusCount++;
            setFlag(17);
            setLaserSpeed(px,py,0);
         }
         else if( flagC && boostCount < 10) {
            boostCount += 5;
            if( boostCount > 10 ) {boostCount = 10;}
            setFlag(18);
            setLaserSpeed(px,py,0);
         }

      }
   }


   public boolean hitsLeftWall(int px, int py, int pw, int ph, int pvx, int pvy){
      int _fooX = ( px+ (pw>>1));
      int _fooY = samplePointY(py, ph);
      if(distanceTo( _fooX, _fooY  ) == 14){
         if(( distanceTo(_fooX, py + ph + 1) == 14)) return false;
         return true;
      }
      return false;
   }
   public boolean hasLedgeAhead(int px, int py, int pw, int ph, int pvx, int pvy){
      int _fooX = ( px + (pw>>1));
      int _fooY = py + ph ;
      if(distanceTo( _fooX, _fooY  ) == 14){
         if(( distanceTo(_fooX,_fooY + (12)) != 14) ||
            ( _fooY+(12)  >= (12 * mapHeight)) ) return true;
      }
      return false;
   } 
 
  //------------------------------------------------------------------------------
   public boolean isPathBlocked(int idx)
   {
      int bx0 = pathX(idx,0);
      int by0 = pathY(idx,0);

      int bx1 = pathX(idx,objTile[idx]-1);
      int by1 = pathY(idx,objTile[idx]-1);
      
      int bdx;
      int rx;
      if( bx0 < bx1 ) {
         bdx = bx0;
         rx = bx1 - bx0;
      }
      else {
         bdx = bx1;
         rx = bx0 - bx1;
      }
      
      return rectsOverlap( bdx, by0,rx,by1 - by0,
                           playerX,playerY,11,18);
   }

   //------------------------------------------------------------------------------
   public boolean isPathBlockedHorizontally(int idx)
   {

      int bx0 = pointX(idx,0);
      int by0 = pointY(idx,0);

      int bx1 = pointX(idx,bladeLength[idx]-1) ;
      int by1 = pointY(idx,bladeLength[idx]-1) ;
      
      int bdx;
      int rx;
      if( bx0 < bx1 ) {
         bdx = bx0;
         rx = bx1 - bx0;
      }
      else {
         bdx = bx1;
         rx = bx0 - bx1;
      }
      
      return rectsOverlap( 
         bdx, by0,rx,by1 - by0,
         playerX,playerY,11,18);
   }

   //------------------------------------------------------------------------------  
   public boolean isDudeAlive(int idx)
   {
      int bx0 = (pathX(idx,0) - cameraX);
      int by0 = (pathY(idx,0) - cameraY);

      int bx1 = (pathX(idx,objTile[idx]-1) - cameraX);
      int by1 = (pathY(idx,objTile[idx]-1) - cameraY);

      int bdx;
      int rx;
      if( bx0 < bx1 ) {
         bdx = bx0;
         rx = bx1 - bx0;
      }
      else {
         bdx = bx1;
         rx = bx0 - bx1;
      }

      return canSee(bdx, by0,rx,by1 -by0);

   }
   public boolean isCoinTaken(int idx)
   {

      int bx0 = (pointX(idx,0) - cameraX);
      int by0 = (pointY(idx,0) - cameraY);

      int bx1 = (pointX(idx,bladeLength[idx] -1) - cameraX);
      int by1 = (pointY(idx,bladeLength[idx] -1) - cameraY);
      
      int bdx;
      int rx;
      if( bx0 < bx1 ) {
         bdx = bx0;
         rx = bx1 - bx0;
      }
      else {
         bdx = bx1;
         rx = bx0 - bx1;
      }

      // screen rect hit test
      return canSee(bdx, by0,rx,by1 -by0);

   }

   //------------------------------------------------------------------------------
   public int distanceToNextRow(){
      int bottom =  ( playerY + (18));
      return 18 - bottom % 12;
   }
    
  //------------------------------------------------------------------------------  
   public int[] findBlockingVehicle(int bx0,int vx)
   {
      int idx = 0;
      int[] marray = {-1,-1};
      
      bx0 += 5;
      vx += 9;
      
      for( ; idx < maxSpeed && marray[0] == -1 ; idx++)
      {
         int nx0 = 0;
         if(currentMapIndex == idx && playerState == 6){
            continue;
         }
         if(!isPathBlocked(idx)){
            continue;
         }
         nx0 = 1;
         for( ; nx0 < objTile[idx] && marray[0] == -1 ; nx0++)
         {
            
            int nx = pathX(idx,nx0);
            int ny = pathY(idx,nx0);
            
            int case_x = nx - bx0;
            int case_y = ny - vx;
            
            if( abs(case_x) < 5 && abs(case_y) < 9 )
            {
               abs(pathY(idx,nx0 + 1) - vx );
               
               int diagLen = ( 128 * case_y / (12) ) ;
               int diff = (( nx0 * 128 ) - diagLen);
               
               marray[1] = diff;
               
               if( marray[1] < 128 )
               {
                  marray[1] = 128;
               }
               else if( marray[1] >  (objTile[idx]-1)*128)
               {
                  marray[1] =  (objTile[idx]-1)*128;
               }
               marray[0] = idx;
               
            }

         }
      }
         
      return marray;
      
   }
   
   //------------------------------------------------------------------------------  
   public int[] findNearestVehicle(int bx0,int vx)
   {
      
      int idx = 0;
      int[] marray = {-1,-1};
      int nx0 = 0;
      int i0=0;
      
      bx0 += 5;
      vx += 9;
      
      for( ; idx<bladeCapacity && marray[0] == -1 ; idx++,nx0=0)
      {
         if(currentMapIndex == idx && playerState == 12){
             continue;
         }
         if(!isPathBlockedHorizontally(idx)){
            continue;
         }
         nx0 = 0;
         i0 = idx;
         for( ; nx0 < bladeLength[i0]-1 && marray[0] == -1 ; nx0++)
         {
            // the last points only count in state 12
            if(nx0 >= bladeLength[i0]-4 && playerState != 12) continue;
            int nx = pointX(i0,nx0);
            int ny = pointY(i0,nx0);
            
            int case_x = nx - bx0;
            int case_y = ny - vx;
            
            int range_x = 8;
            int range_y = 8;
            
            if( abs(case_x) < range_x && abs(case_y) < range_y )
            {
               abs(pointY(i0,nx0 + 1) - vx );
               
               int diff = 0;
               int xlen = 0;
               
               if( bladeAngle[i0] < bladeX[i0]){
                  xlen = ( 128 * case_x / (12) ) ;
                  diff = (( nx0 * 128 ) + xlen);
               }
               else{
                  xlen = ( 128 * case_x / (12) ) ;
                  diff = (( nx0 * 128 ) - xlen);
               }
                  
               marray[1] = diff;
               
               if( marray[1] < 0 )
               {
                  marray[1] = 0;
               }
               else if( marray[1] >  (bladeLength[i0]-1)*128)
               {
                  marray[1] =  (bladeLength[i0]-1)*128;
               }
               marray[0] = i0;
            }

         }
      }
         
      return marray;
   
   }
  
   public boolean isGoalType( int track) {
      return track == 11;
   }


   public boolean canDropDown( int px, int py, int pw, int ph, int pvx, int pvy) {
      int track;
      int tile_x;
      int tile_y;
      if ( facing != 1 && pvx <= 0 ) {
         tile_x = shiftRight( px, pw ) - 1;
         tile_y = adjustLeft( py, ph );
         track = distanceTo( tile_x, tile_y);
         return isGoalType(track);
      }
      else {
         return false;
      }
   }


   public boolean canRiseUp( int px, int py, int pw, int ph, int pvx, int pvy) {
      int track;
      int tile_x;
      int tile_y;
      if( facing != 0 && pvx >= 0){
         tile_x = shiftUp( px, pw ) + 1;
         tile_y = adjustLeft(py, ph);
         track = distanceTo( tile_x, tile_y);
         return isGoalType( track);
      }
      else {
         return false;
      }
   }

   public boolean canMoveVertically
         (
         int px, int py, int pw, int ph,
         int pvx, int pvy
         )

   {

      return canDropDown( px, py, pw, ph, pvx, pvy)
         || canRiseUp( px, py, pw, ph, pvx, pvy);
   }

   
   public boolean isFinalTile( int track) {
      return (  (facing == 1 && track == 5 && jumpVelocity >= 0)
                 || ( facing == 0 && track == 4 && jumpVelocity >= 0));
   }

   public boolean canClimbDown( int px, int py, int pw, int ph, int pvx, int pvy) {
      // hit box adjusted
      py += 3;

      int tile_x;
      int tile_y;

      if( (facing != 1 && pvx <= 0)
            ){
         tile_x = shiftRight( px , pw )  ; 
         tile_y = py ;
         if(py % (12) < (12)/2 && isFinalTile( distanceTo( tile_x, tile_y) )  ) {
            ridingRow = tile_x / (12);
            ridingCol = tile_y / (12);
            return true;
         }
         return false;
      }
      else {
         return false;
      }

   }


   public boolean canClimbUp( int px, int py, int pw, int ph, int pvx, int pvy) {
      // hit box adjusted
      py += 3;

      int tile_x;
      int tile_y;
      if( (  facing != 0 && pvx >= 0) ){
         tile_x = shiftUp( px ,pw)  ; 
         tile_y = py ;
         if( py%(12) < (12)/2 && isFinalTile( distanceTo( tile_x, tile_y)) ){
            ridingRow = tile_x / (12);
            ridingCol = tile_y / (12);
            return true;
         }
         return false;
      }
      else {
         return false;
      }
   }

   public boolean canClimb
         (
         int px, int py, int pw, int ph,
         int pvx, int pvy
         )
   {
      return canClimbDown( px, py, pw, ph, pvx, pvy)
         || canClimbUp( px, py, pw, ph, pvx, pvy);
   }


   public boolean canDescendOntoPlatform( int px, int py, int pw, int ph, int pvx, int pvy) {

      if(pvx >= 0) return false;

      int ystart = adjustLeft( py, ph);
      int yend = samplePointY( py, ph);

      int xend = shiftRight( px, pw);
      xend -= 1;
      
      if(xend%(12) != (12)-1) return false;

      int tileType = tileTypes[distanceTo( xend,yend )];     
      if(tileType == 3) return true;

      tileType = tileTypes[distanceTo( xend, ystart)];
      if( tileType ==3  ) return true;

      return false;
   }

   public boolean canAscendOntoPlatform( int px, int py, int pw, int ph, int pvx, int pvy) {

      if(pvx <= 0 ) return false;

      int ystart = adjustLeft( py, ph);
      int yend = samplePointY( py, ph);

      int xend = shiftUp( px, pw);
      xend += 1;
      
      if(xend%(12) != 0) return false;

      int tileType = tileTypes[distanceTo( xend,yend)];
      if( tileType == 3) return true;

      tileType = tileTypes[distanceTo( xend, ystart)];
      if( tileType ==3 ) return true;
      return false;
   }  

   public boolean canReachPlatform
         (
         int px, int py, int pw, int ph,
         int pvx, int pvy)

   {  
      return  canAscendOntoPlatform( px, py, pw, ph, pvx, pvy) || canDescendOntoPlatform( px, py, pw, ph, pvx, pvy) ;
   }

}
