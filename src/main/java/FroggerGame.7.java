import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class FroggerGame extends BaseCanvas {
    private boolean started = false;
    private List menuList = null;
    private int phase;
    private int scoreDelta;
    private Image playerImage = null;
    private Image arrowsImage = null;
    private Image backgroundImage = null;
    private int tickCount;
    private int bonusCount;
    private int coinCount;
    private int boostCount;
    private int stageIndex;
    private int[] valueTable;
    private int[] slotValues = new int[5];
    private int textAreaWidth;
    private boolean bordered;
    private Font font;
    private int[] lineColors = new int[100];
    private int areaWidth;
    private int areaHeight;
    private int areaX;
    private int areaY;
    private int lineCount = 0;
    private String[] lines = new String[100];
    private int visibleLines;
    private int topLine;
    private int textY;
    private boolean gameOver = false;
    private Font currentFont;
    private boolean[] flagsA;
    private boolean[] flagsB;
    private boolean finishRequested = false;
    private boolean cancelled;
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
    private int[] triggerValue;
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
    private int[] platformOffset;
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
    private int[] pickupKind;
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
    private int[] shotTimer;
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
    private int[] patrolState;
    private int[] patrolTimer;
    private int[] patrolFrame;
    private int[] patrolKind;
    private int[] patrolPos;
    private int[] patrolOffset;
    private int[] patrolSize;
    private int[] patrolSpeed;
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
    private int blockCount;
    private int[] blockKind;
    private int[] blockPos;
    private int[] blockOffset;
    private int[] blockSize;
    private int[] blockValue;
    private int[] blockState;
    private int[] blockTimer;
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
    public int trackCount;
    public int actorCount;
    public int routeCount;
    public int triggerCount;
    public int platformCount;
    public int hazardCount;
    public int beaconCount;
    public int pickupCount;
    public int chainCount;
    public int shooterCount;
    public int pathCount;
    public int toggleCount;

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

    public void clearCenterKey() {
        flagsA[4] = false;
        flagsB[4] = false;
    }

    public void clearKeyStates() {
        for (int i = 0; i < 9; i++) {
            if (i == 4) {
                continue;
            }
            flagsA[i] = false;
            flagsB[i] = false;
        }
    }

    public void configure(Font f, int x, int y, int w, int h, boolean border) {
        bordered = border;
        gameOver = false;
        font = f;
        areaWidth = w;
        textAreaWidth = w - 8;
        areaHeight = h;
        areaX = x;
        areaY = y;
        visibleLines = (areaHeight - 20 - 2) / font.getHeight();
        lineCount = 0;
        textY = 0;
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
                if (wordEnd == wordStart && wordStart == lineStart) {
                    wordStart++;
                    lineStart++;
                    wordEnd = para.indexOf(32, wordStart);
                }
                if (wordEnd < 0) {
                    wordEnd = para.length();
                }
                int wordPixelLen = font.stringWidth(para.substring(lineStart, wordEnd));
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
                    lastBreak = wordEnd;
                    wordStart = wordEnd + 1;
                }
            }
            paraStart = paraEnd + nl.length();
        }
        for (int i = lineCount; i < lines.length; i++) {
            lines[i] = null;
        }
        gameOver = true;
    }

    public void addLine(String txt, int color) {
        lineColors[lineCount] = color;
        lines[lineCount] = txt;
        lineCount++;
    }

    public void paintList(Graphics g) {
        int startX = areaX;
        int startY = areaY;
        int itemH = font.getHeight();
        boolean gameplay = phase == 2 || phase == 1 || phase == 3;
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
                g.drawImage(arrowsImage, iconX, iconY, 20);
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
                g.drawImage(arrowsImage, iconX, iconY - iconFrame * iconH, 20);
            } else {
                int iconH = 10;
                int iconFrame = 2;
                int iconY = areaY + areaHeight - iconH;
                g.setClip(areaX, areaY, areaWidth, areaHeight);
                g.setClip(iconX, iconY, iconW, iconH);
                g.drawImage(arrowsImage, iconX, iconY - iconFrame * 6, 20);
            }
        }
        g.setClip(areaX, areaY, areaWidth, areaHeight);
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

    public void handleScroll() {
        if (bordered) {
            if (textY > 0) {
                textY = 0;
                if (hasMoreBelow()) {
                    topLine += visibleLines;
                } else if (phase == 3) {
                    if (scoreDelta > 1000) {
                        gameOver = false;
                        beginStage(2);
                    }
                } else if (phase == 1) {
                    if (scoreDelta > 1000) {
                        scoreDelta = 0;
                        boostCount = 0;
                        bonusCount = 3;
                        coinCount = 0;
                        gameOver = false;
                        beginStage(2);
                    }
                } else if (phase == 2) {
                    if (scoreDelta > 3000) {
                        finishRequested = true;
                        cancelled = false;
                        gameOver = false;
                    }
                } else {
                    clearKeyStates();
                    clearCenterKey();
                    gameOver = false;
                }
            } else if (textY < 0) {
                textY = 0;
                if (hasMoreAbove()) {
                    topLine -= visibleLines;
                }
                if (topLine < 0) {
                    topLine = 0;
                }
            }
        }
    }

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
        g.drawString(txt, x, y, 20);
    }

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
        platformOffset = null;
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
        pickupKind = null;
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
        triggerValue = null;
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
        patrolPos = null;
        patrolOffset = null;
        patrolSize = null;
        patrolPoints = null;
        patrolSegments = null;
        patrolValue = null;
        patrolState = null;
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
        shotTimer = null;
        shotFrame = null;
        shotSpeed = null;
        shotDir = null;
        shotStep = null;
        shotLimit = null;
        shotLevel = null;
        shotIndex = null;
    }

    public void allocateArrays() {
        markerKind = new int[markerCount];
        markerPos = new int[markerCount];
        laneKind = new int[laneCount];
        lanePos = new int[laneCount];
        laneOffset = new int[laneCount];
        laneSize = new int[laneCount];
        laneValue = new int[laneCount];
        spawnKind = new int[spawnCount];
        spawnPos = new int[spawnCount];
        spawnOffset = new int[spawnCount];
        trackKind = new int[trackCount];
        trackPos = new int[trackCount];
        trackOffset = new int[trackCount];
        trackSize = new int[trackCount];
        trackValue = new int[trackCount];
        trackState = new int[trackCount];
        actorKind = new int[actorCount];
        actorPos = new int[actorCount];
        actorOffset = new int[actorCount];
        actorSize = new int[actorCount];
        actorValue = new int[actorCount];
        actorActive = new boolean[actorCount];
        actorDone = new boolean[actorCount];
        actorPoints = new int[actorCount][];
        actorSegments = new int[actorCount][];
        actorState = new int[actorCount];
        actorTimer = new int[actorCount];
        actorFrame = new int[actorCount];
        routeKind = new int[routeCount];
        routePos = new int[routeCount];
        routeOffset = new int[routeCount];
        routeSize = new int[routeCount];
        routePoints = new int[routeCount][];
        routeSegments = new int[routeCount][];
        triggerKind = new int[triggerCount];
        triggerPos = new int[triggerCount];
        triggerOffset = new int[triggerCount];
        triggerSize = new int[triggerCount];
        triggerValue = new int[triggerCount];
        triggerState = new int[triggerCount];
        triggerTimer = new int[triggerCount];
        platformKind = new int[platformCount];
        platformPos = new int[platformCount];
        platformOffset = new int[platformCount];
        platformSize = new int[platformCount];
        platformActive = new boolean[platformCount];
        platformDone = new boolean[platformCount];
        platformState = new int[platformCount];
        platformPoints = new int[platformCount][];
        pickupKind = new int[pickupCount];
        pickupPos = new int[pickupCount];
        pickupOffset = new int[pickupCount];
        pickupSize = new int[pickupCount];
        pickupValue = new int[pickupCount];
        pickupState = new int[pickupCount];
        beaconKind = new int[beaconCount];
        beaconPos = new int[beaconCount];
        beaconOffset = new int[beaconCount];
        beaconSize = new int[beaconCount];
        hazardKind = new int[hazardCount];
        hazardPos = new int[hazardCount];
        hazardOffset = new int[hazardCount];
        hazardSize = new int[hazardCount];
        hazardValue = new int[hazardCount];
        hazardState = new int[hazardCount];
        moverPairs = new int[moverCount * 2];
        moverKind = new int[moverCount];
        moverPos = new int[moverCount];
        moverPoints = new int[moverCount][];
        moverSegments = new int[moverCount][];
        moverOffset = new int[moverCount];
        moverSize = new int[moverCount];
        moverValue = new int[moverCount];
        blockKind = new int[blockCount];
        blockPos = new int[blockCount];
        blockOffset = new int[blockCount];
        blockSize = new int[blockCount];
        blockValue = new int[blockCount];
        blockState = new int[blockCount];
        blockTimer = new int[blockCount];
        blockFrame = new int[blockCount];
        blockSpeed = new int[blockCount];
        blockOffset = new int[blockCount];
        pathKind = new int[pathCount];
        pathPos = new int[pathCount];
        pathOffset = new int[pathCount];
        pathPoints = new int[pathCount][];
        pathSegments = new int[pathCount][];
        pathSize = new int[pathCount];
        pathValue = new int[pathCount];
        pathState = new int[pathCount];
        pathBounds = new int[pathCount * 4];
        chainKind = new int[chainCount];
        chainPos = new int[chainCount];
        chainOffset = new int[chainCount];
        chainPoints = new int[chainCount][];
        chainSegments = new int[chainCount][];
        chainSize = new int[chainCount];
        chainValue = new int[chainCount];
        chainState = new int[chainCount];
        chainBounds = new int[chainCount * 4];
        toggleKind = new int[toggleCount];
        togglePos = new int[toggleCount];
        toggleOffset = new int[toggleCount];
        toggleActive = new boolean[toggleCount];
        toggleState = new int[toggleCount];
        patrolKind = new int[patrolCount];
        patrolPos = new int[patrolCount];
        patrolOffset = new int[patrolCount];
        patrolSize = new int[patrolCount];
        patrolPoints = new int[patrolCount][];
        patrolSegments = new int[patrolCount][];
        patrolValue = new int[patrolCount];
        patrolState = new int[patrolCount];
        patrolTimer = new int[patrolCount];
        patrolFrame = new int[patrolCount];
        patrolSpeed = new int[patrolCount];
        patrolDir = new int[patrolCount];
        shooterKind = new int[shooterCount];
        shooterPos = new int[shooterCount];
        shooterOffset = new int[shooterCount];
        shooterSize = new int[shooterCount];
        shooterValue = new int[shooterCount];
        shooterState = new int[shooterCount];
        shooterTimer = new int[shooterCount];
        shooterFrame = new int[shooterCount];
        shooterSpeed = new int[shooterCount];
        shooterDir = new int[shooterCount];
        shooterStep = new int[shooterCount];
        shooterLimit = new int[shooterCount];
        shooterLevel = new int[shooterCount];
        shotKind = new int[shotCount];
        shotPos = new int[shotCount];
        shotOffset = new int[shotCount];
        shotSize = new int[shotCount];
        shotValue = new int[shotCount];
        shotState = new int[shotCount];
        shotTimer = new int[shotCount];
        shotFrame = new int[shotCount];
        shotSpeed = new int[shotCount];
        shotDir = new int[shotCount];
        shotStep = new int[shotCount];
        shotLimit = new int[shotCount];
        shotLevel = new int[shotCount];
        shotIndex = new int[shotCount];
    }
}
