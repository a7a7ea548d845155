import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public class FroggerGame
extends BaseCanvas{

    // state
    private boolean paused = false;
    private boolean dirty = false;
    private int credits = 0;
    private int maxLevelReached = 1;

    // menu
    private List menu = null;
    private Command backCommand;

    private int cellWidth;

    private int bestScore;
    private int state;

    // assets
    private Image playerImage = null;
    private Image enemyImage = null;
    private Image cannonImage = null;
    private Image backdropImage = null;

    // level
    private int mapWidth;
    private int mapHeight;

    private int jumpVelocity;
    private int counterB;
    private int frameCounter;
    private int combo = 0;

    private int camTweenY;
    private boolean finished2 = false;
    private boolean inputLocked = false;
    private boolean cancelled;

    private int formatVersion = 0;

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
    private int[] edgeRows;
    private int[][] edgePaths;
    private boolean[] edgeVisited;
    private int[] edgeTo;
    private boolean[] blockedCodesB;

    private int[] blockedCodesC;
    private int[] logRowStarts;
    private int[] logRowIds;
    private int[] logRowLengths;
    private int[] npcKind;
    private int[][] logMarks;

    private int[] fireX;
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
    private int[] bladeLength;
    private int[] bladeColor;

    private boolean[] aliveFlags;
    private int[] enemyX;
    private int[] enemyY;
    private int[] flameHeat;

    private int[] enemyAlive;
    private int bossCount;
    private int[] bossDrawX;
    private int[] bossDrawY;
    private int[] bossPosFineX;
    private int[] bossPosFine;
    private int[] bossAltSprite;
    private int[] bossSprite;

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
    private int[] rowIndex;
    private int[] rowStart;
    private int[] rowEnd;
    private int[] rowLength;
    private int[] crateAlive;
    private int[] blobAlive;

    private int[] arcStart;
    private int[] arcRadius;
    private int[] arcEnd;
    private int[] arcWidth;
    private int[][] arcPoints;
    private int[][] arcSegments;
    private int[] arcHeight;
    private int[] arcAngle;

    private int[] coinX;
    private int[] itemX;
    private int[] coinY;
    private int[] itemState;
    private int[] itemCount;
    private int[] itemHeight;
    private int[] itemIcon;
    private int[] coinFrame;
    private int[] coinTimer;
    private int[] coinCount2;

    private int[] patrolState;
    private int[] pegDir;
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
    private int[] coinTimerValue;
    private int bossRange;

    private int[] coinOffset;
    private int arrowCount;

    private int[] boxPos;
    private int[] boxSlot;
    private int[] pairWeights;
    private int[][] boxStartX;
    private int[][] boxStartY;
    private int[] boxState;
    private int[] boxRespawn;
    private int[] boxCooldown;
    private int bossStartX;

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

    private Image[] backgrounds;

    private int lastTileX;
    private int lastTileY;

    private Graphics bufferGraphics;
    private byte[] mapData;


    
    // ===================== (Level loading) =====================
    public void loadLevel(DataInputStream dataInputStream, int levelNumber) {
        try {
            this.formatVersion = (int) dataInputStream.readByte();
            dataInputStream.skip(levelNumber * 4);
            int offset = dataInputStream.readInt();
            dataInputStream.skip(offset);

            this.mapWidth = dataInputStream.readShort();
            this.mapHeight = dataInputStream.readShort();

            this.mapData = null;
            this.mapData = new byte[(this.mapWidth * this.mapHeight)];



            for (int i = 0; i < (this.mapWidth * this.mapHeight); i++) {
                this.mapData[i] = dataInputStream.readByte();
            }
            this.gravity = dataInputStream.readByte();
            this.friction = dataInputStream.readByte();
            this.cellCapacity = dataInputStream.readByte();
            this.maxSpeed = dataInputStream.readByte();
            this.blockedCountA = dataInputStream.readByte();
            this.animalCount = dataInputStream.readByte();
            this.drumCount = dataInputStream.readByte();
            this.blockedCountB = dataInputStream.readByte();
            this.bladeCapacity = dataInputStream.readByte();
            this.boxTotal = dataInputStream.readByte();
            this.bonusScore = dataInputStream.readByte();
            this.cannonCount = dataInputStream.readByte();
            this.arcCapacity = dataInputStream.readByte();
            this.hazardCount = dataInputStream.readByte();
            this.difficulty = dataInputStream.readByte();
            this.blobCount = dataInputStream.readByte();
            this.blobCount += dataInputStream.readByte();
            this.bladeCount = dataInputStream.readByte();
            this.arrowCount = dataInputStream.readByte();
            this.bossCount = dataInputStream.readByte();
            int pathIdx = 0;
            int pickupIdx = 0;
            int cellIdx = 0;
            int objIdx = 0;
            int frameIdx = 0;
            int logIdx = 0;
            int doorIdx = 0;
            int edgeIdx = 0;
            int bladeIdx = 0;
            int boxIdx = 0;
            int fireIdx = 0;
            int blockIdx = 0;
            int arcIdx = 0;
            int coinIdx = 0;
            int gridIdx = 0;
            int rowIdx = 0;
            int enemyIdx = 0;
            int slotIdx = 0;
            int x = 0;
            releaseArrays();
            allocateArrays();

            final short n = dataInputStream.readShort(); // object count
            int[][] arr = new int[n][];
            for(int j = 0; j < n; j++){

                arr[j] = new int[dataInputStream.readShort()]; // creating subarrays

                int k = 0;
                int objectType = (int) dataInputStream.readByte(); // object type flag

                arr[j][k++] = objectType;
                switch(objectType) {
                    case 0:
                        this.bossStartX = dataInputStream.readShort();
                        this.baseSpeed = dataInputStream.readShort();
                        this.bossHp = dataInputStream.readShort();
                        this.bossSpeed = dataInputStream.readShort();
                        this.bossRange = dataInputStream.readShort();
                        dataInputStream.readByte();
                        this.bossShots = dataInputStream.readShort();
                        break;
                    case 1:
                        pathX[pathIdx] = (int) dataInputStream.readByte() * 12;
                        pathY[pathIdx] = (int) dataInputStream.readByte() * 12;
                        pathIdx++;
                        break;

                    case 2:
                        pickupX[pickupIdx] = (int) dataInputStream.readByte() * 12;
                        pickupY[pickupIdx] = (int) dataInputStream.readByte() * 12;
                        bufferDummy[pickupIdx] = (int) dataInputStream.readByte() * 12;
                        pickupH[pickupIdx] = (int) dataInputStream.readByte() * 12;
                        pickupKind[pickupIdx] = (int) dataInputStream.readByte();
                        pickupIdx++;
                        break;
                    case 3:
                        cellA[cellIdx] = (int) dataInputStream.readByte() * 12;
                        cellB[cellIdx] = (int) dataInputStream.readByte() * 12;
                        cellC[cellIdx] = (int) dataInputStream.readShort();
                        cellIdx++;
                        break;
                    case 4:
                        int i =2;
                        objX[objIdx] = (int) (dataInputStream.readByte() * 12) + i;
                        objY[objIdx] = (int) dataInputStream.readByte() * 12;
                        objHeight[objIdx] = (int) (dataInputStream.readByte() * 12) - i*2;
                        objX[objIdx] += objHeight[objIdx]/2; // center
                        objTile[objIdx] = (int) dataInputStream.readByte();
                        objPixelY[objIdx] = objTile[objIdx] * 12;
                        objFlip[objIdx] = (int) dataInputStream.readByte()%2;
                        objIdx++;
                        break;
                    case 5:
                        bladeW[frameIdx] = 12 * (int) dataInputStream.readByte();
                        bladeH[frameIdx] = 12;
                        frameVisible[frameIdx] = ((int) dataInputStream.readByte() == 0);
                        frameLooped[frameIdx] = frameVisible[frameIdx];
                        frameOffsets[frameIdx] = (int) dataInputStream.readByte();

                        frameData[frameIdx] = new int[frameOffsets[frameIdx]];
                        frameTiles[frameIdx] = new int[frameOffsets[frameIdx]];

                        int m = 0;
                        for(int l = 0; l < frameOffsets[frameIdx]; l++){
                            frameData[frameIdx][l] = 12 * (int) dataInputStream.readByte();
                            frameTiles[frameIdx][l] = 12 * (int) dataInputStream.readByte();
                        }

                        bladeX2[frameIdx] = frameData[frameIdx][m];
                        bladeY[frameIdx] = frameTiles[frameIdx][m];
                        enemyStartY[frameIdx] = bladeY[frameIdx];

                        enemyRange[frameIdx] = dataInputStream.readShort();
                        enemyDir[frameIdx] = 0;
                        frameIdx++;
                        break;
                    case 6:
                        logRowStarts[logIdx] = (int) dataInputStream.readByte();
                        logRowIds[logIdx] = (int) dataInputStream.readByte();
                        final byte x2 = dataInputStream.readByte();
                        logRowLengths[logIdx] = (int) x2;
                        npcKind[logIdx] = (int) dataInputStream.readByte();
                        logMarks[logIdx] = new int[x2];
                        logIdx++;
                        break;
                    case 7:
                        doorX[doorIdx] = (int) dataInputStream.readByte()* 12;
                        currentFrame[doorIdx] = (int) dataInputStream.readByte()* 12;
                        doorW[doorIdx] = (int) dataInputStream.readByte()* 12;
                        doorH[doorIdx] = (int) dataInputStream.readByte()* 12;
                        baseFrame[doorIdx] = currentFrame[doorIdx];
                        x = (int) dataInputStream.readByte();
                        doorOffset[doorIdx] = baseSpeed * (1 - x) / 2;
                        updateFrame(doorIdx);
                        doorIdx++;
                        break;
                    case 8:
                        edgeCost[edgeIdx] = (int) dataInputStream.readByte();
                        edgeWeight[edgeIdx] = (int) dataInputStream.readByte();
                        edgeRows[edgeIdx] = (int) dataInputStream.readByte();
                        edgeTo[edgeIdx] = (int) dataInputStream.readByte();
                        edgeVisited[edgeIdx] = ((int) dataInputStream.readByte() == 0);
                        blockedCodesB[edgeIdx] = edgeVisited[edgeIdx];
                        blockedCodesC[edgeIdx] = (int) dataInputStream.readShort();
                        edgePaths[edgeIdx] = new int[edgeRows[edgeIdx]*edgeTo[edgeIdx]];
                        edgeIdx++;
                        break;
                    case 9:
                        bladeX[bladeIdx] = (int) dataInputStream.readByte() * 12 + 6;
                        bladeY2[bladeIdx] = (int) dataInputStream.readByte() * 12 + 2;
                        bladeAngle[bladeIdx] = (int) dataInputStream.readByte() * 12 + 6;
                        bladeSpeed[bladeIdx] = (int) dataInputStream.readByte() * 12 + 2;
                        bladeColor[bladeIdx] = abs(bladeX[bladeIdx] - bladeAngle[bladeIdx]);
                        bladeLength[bladeIdx] = bladeColor[bladeIdx]/12;
                        bladeIdx++;
                        break;
                    case 10:
                        boxX[boxIdx] = (int) dataInputStream.readByte()* 12;
                        boxY[boxIdx] = (int) dataInputStream.readByte()* 12;
                        boxLinkId[boxIdx] = (int) dataInputStream.readShort();
                        boxLinkParam[boxIdx] = dataInputStream.readByte();
                        boxIdx++;
                        break;
                    case 11:
                        fireX[fireIdx] = (int) dataInputStream.readByte()* 12;
                        fireY[fireIdx] = (int) dataInputStream.readByte()* 12;
                        fireW[fireIdx] = (int) dataInputStream.readByte()* 12;
                        fireH[fireIdx] = (int) dataInputStream.readByte()* 12;
                        fireDelay[fireIdx] = (int) dataInputStream.readShort();
                        fireStartPhase[fireIdx] = (int) dataInputStream.readByte();
                        fireIdx++;
                        break;
                    case 12:
                        blockX[blockIdx] = (int) dataInputStream.readByte()* 12;
                        blockStartY[blockIdx] = (int) dataInputStream.readByte()* 12;
                        blockFineY[blockIdx] = blockStartY[blockIdx] << 7;
                        blockType[blockIdx] = (int) dataInputStream.readByte();
                        blockType[blockIdx] = ((blockType[blockIdx] + 2) * 19) / 3;
                        coinSlot[blockIdx] = (int) dataInputStream.readShort();
                        coinOffset[blockIdx] = (int) dataInputStream.readShort();
                        spriteFlag[blockIdx] = 0;
                        coinTimerValue[blockIdx] = bossRange + coinOffset[blockIdx];
                        blockVel[blockIdx] = 0;
                        blockIdx++;
                        break;
                    case 13:
                        arcWidth[arcIdx] = (int) dataInputStream.readByte();
                        arcPoints[arcIdx] = new int[arcWidth[arcIdx]];
                        arcSegments[arcIdx] = new int[arcWidth[arcIdx]];
                        int dx = 0;
                        while(dx < arcWidth[arcIdx]){
                            arcPoints[arcIdx][dx] = 12 * (int) dataInputStream.readByte();
                            arcSegments[arcIdx][dx] = 12 * (int) dataInputStream.readByte();
                            dx++;
                        }

                        arcStart[arcIdx] = arcPoints[arcIdx][0];
                        arcEnd[arcIdx] = arcSegments[arcIdx][0];
                        arcRadius[arcIdx] = 1;
                        arcAngle[arcIdx] = 1;
                        arcHeight[arcIdx] = 0;
                        arcIdx++;
                        break;
                    case 14:

                        int minX = 100000;
                        int maxX = -100000;
                        int minY = 0;
                        int maxY = 0;
                        int width = 0;

                        int pointY = 0;

                        width = (int) dataInputStream.readByte();
                        arr[j][k++] = width;

                        while(width > 0) {
                            int pointX = (int) dataInputStream.readByte() * 12;
                            pointY = (int) dataInputStream.readByte() * 12;
                            if (pointX < minX) {
                                minX = pointX;
                            }
                            if (pointX > maxX) {
                                maxX = pointX;
                            }
                            width--;
                        }
                        maxX += 12;

                        minY = minX;
                        maxY = pointY;
                        width = maxX - minX;

                        coinX[coinIdx] = (int) dataInputStream.readByte() * 12;
                        itemX[coinIdx] = coinX[coinIdx] << 7;
                        coinY[coinIdx] = (int) dataInputStream.readByte() * 12;

                        itemState[coinIdx] = minY;
                        itemCount[coinIdx] = maxY;
                        itemHeight[coinIdx] = width;
                        itemIcon[coinIdx] = 18;

                         x = (int) dataInputStream.readByte();
                        coinFrame[coinIdx] = 1;
                        if (x == 0) {
                            coinTimer[coinIdx] = 1000;
                        } else {
                            coinTimer[coinIdx] = -1;
                        }
                        coinCount2[coinIdx] = 2;

                        coinIdx++;
                        break;
                    case 15:
                        pegCount[gridIdx] = (int) dataInputStream.readByte();
                        gridX[gridIdx] = new int[pegCount[gridIdx]];
                        gridY[gridIdx] = new int[pegCount[gridIdx]];

                        int dk = 0;

                        while(dk < pegCount[gridIdx]){
                            gridX[gridIdx][dk] = 12 * (int) dataInputStream.readByte();
                            gridY[gridIdx][dk] = 12 * (int) dataInputStream.readByte();
                            dk++;
                        }

                        patrolState[gridIdx] = gridX[gridIdx][0];
                        patrolGoal[gridIdx] = gridY[gridIdx][0];
                        pegDir[gridIdx] = 1;
                        patrolPos[gridIdx] = (int) dataInputStream.readByte();
                        patrolPos[gridIdx] = patrolPos[gridIdx] << 10;
                        gridIdx++;
                        break;
                    case 16:
                        rowIndex[rowIdx] = 12 * (int) dataInputStream.readByte();
                        rowStart[rowIdx] = 12 * (int) dataInputStream.readByte();
                        rowEnd[rowIdx] = 12 * (int) dataInputStream.readByte();
                        rowLength[rowIdx] = 12 * (int) dataInputStream.readByte();
                        crateFacing[rowIdx] = 1;
                        blobAlive[rowIdx] = -1;
                        crateAlive[rowIdx] = 2;
                        rowIdx++;
                        break;
                    case 17:
                        rowIndex[rowIdx] = 12 * (int) dataInputStream.readByte();
                        rowStart[rowIdx] = 12 * (int) dataInputStream.readByte();
                        rowEnd[rowIdx] = 12 * (int) dataInputStream.readByte();
                        rowLength[rowIdx] = 12 * (int) dataInputStream.readByte();
                        crateFacing[rowIdx] = 1;
                        blobAlive[rowIdx] = 0;
                        crateAlive[rowIdx] = 2;
                        rowIdx++;
                        break;


                    case 18:
                        enemyAlive[enemyIdx] = 1;
                        enemyX[enemyIdx] = (int) dataInputStream.readByte() * 12 + 6 - 7;
                        enemyY[enemyIdx] = (int) dataInputStream.readByte() * 12 + 2;
                        flameHeat[enemyIdx] = 0;
                        aliveFlags[enemyIdx] = true;
                        enemyIdx++;
                        break;
                    case 19:
                        pairWeights[slotIdx] = (int) dataInputStream.readByte();
                        boxStartX[slotIdx] = new int[pairWeights[slotIdx]];
                        boxStartY[slotIdx] = new int[pairWeights[slotIdx]];
                        dk = 0;
                        while(dk < pairWeights[slotIdx]){
                            boxStartX[slotIdx][dk] = 12*(int)dataInputStream.readByte();
                            boxStartY[slotIdx][dk] = 12*(int)dataInputStream.readByte();
                            dk++;
                        }
                        boxPos[slotIdx<<1] = boxStartX[slotIdx][0];
                        boxPos[(slotIdx<<1)+1] = boxStartY[slotIdx][0];
                        boxSlot[slotIdx] = (int)dataInputStream.readShort();
                        boxState[slotIdx] = -1;
                        boxRespawn[slotIdx] = (int)dataInputStream.readShort();
                        boxCooldown[slotIdx] = 0;
                        slotIdx++;
                        break;
                    case 20:
                        bossX[0] = (int) dataInputStream.readByte()* 12 + 6;
                        bossY[0] = (int) dataInputStream.readByte()* 12;
                        bossWidth[0] = (int) dataInputStream.readByte()* 12 - 12;
                        bossHeight[0] = (int) dataInputStream.readByte()* 12;

                        bossWidth[0] -= 24;
                        bossY[0] -= 18;
                        bossHeight[0] -= 12;
                        bossSprite[0] = dataInputStream.readShort();
                        bossAltSprite[0] = (int) dataInputStream.readShort();

                        bossAlive[0] = bossMaxHealth = dataInputStream.readShort();

                        bossState[0] = 1;
                        bossPhaseTimer[0] = -1;
                        bossDrawX[0] = bossX[0] + bossWidth[0];
                        bossPosFineX[0] = bossDrawX[0] << 7;
                        bossDrawY[0] = bossY[0] + bossHeight[0];
                        bossPosFine[0] = bossDrawY[0] << 7;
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
        return this.cancelled;
    }

    public boolean isFinished() {
        return this.finished2;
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
            dataOutputStream.writeInt(credits);
            dataOutputStream.writeInt(bestScore);
            dataOutputStream.writeInt(maxLevelReached);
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
                credits = dataInputStream.readInt();
                bestScore = dataInputStream.readInt();
                maxLevelReached = dataInputStream.readInt();

                if(credits >= 0 && maxLevelReached >= 1){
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
            dirty = false;
            maxLevelReached = 1;
            credits = 0;
            bestScore = 0;
            byte[] data = encodeProgress();
            recordStore.addRecord(data, 0, data.length);
        }
        else{
            dirty = true;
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
        this.menu = new List(GameMIDlet.getText(29), 3);
        int i = 0;
        try {
            while (i < 6) {
                if (this.maxLevelReached > i) {
                    List list = this.menu;
                    list.append(GameMIDlet.getText(20 + i), null);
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
                finished2 = true;
                cancelled = false;
            }
            else {
                removeBlob(list.getSelectedIndex());
            }
        }
        super.commandAction(command, displayable);
    }

    public void releaseImages() {
        bufferGraphics = null;
        backgrounds = null;
    }

    public void ensureFrameBuffer() {
        resetSelection();
        int width = 12 * 12;
        int height = 12 * 12;

        if(this.backgrounds == null || this.backgrounds[0].getWidth() != width || this.backgrounds[0].getHeight() != height) {
            this.backgrounds = new Image[1];
            this.backgrounds[0] = Image.createImage(width, height);
            this.bufferGraphics = this.backgrounds[0].getGraphics();
        }
    }

    public void resetSelection() {  //Last tiles
        this.lastTileX = -1;
        this.lastTileY = -1;
    }


}
