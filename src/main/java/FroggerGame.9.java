import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class FroggerGame extends BaseCanvas {
    
    // A menu object to hold the current menu
    private List menu=null;
    
    // The current state of the game.
    private int state;
    private Image playerImage2=null;
    private Image playerImage=null;
    private Image backdropImage=null;
    private Image arrowImage=null;
    private int mapWidth;
    private int mapHeight;
    private Image[] backgrounds;
    private int lastTileX;
    private int lastTileY;
    private Graphics bufferGraphics;
    private byte[] mapData;
    private boolean wrapX=true;
    private boolean wrapY=true;
    
    public void drawTile(int tile_X, int tile_Y, byte mapData) {
        // Only draw if in the current view.
        if (tile_X >= this.lastTileX 
            && tile_X < (this.lastTileX+12) 
            && tile_Y >= this.lastTileY  
            && tile_Y < (this.lastTileY+12)) {
            
            Graphics buffer_g = this.bufferGraphics;
            if (mapData != 100 && mapData != 101 && mapData != 102) {
                
                int scratchX = tile_X % 12 * 12;
                int scratchY = tile_Y % 12 * 12;
                
                // Got a regular tile to draw.
                buffer_g.setClip(
                    scratchX, 
                    scratchY, 
                    12,
                    12);

                // Figure out the tile's offset
                int tOffset = mapData * 12;

                // Get the tile position in the "tiles" image that has all
                // the tiles on a big grid.
                int sX = (scratchX) - (tOffset % this.playerImage2.getWidth());
                int sY =  (scratchY) - (tOffset / this.playerImage2.getWidth() * 12);

                buffer_g.drawImage(this.playerImage2, sX, sY,  (Graphics.TOP|Graphics.LEFT));
            } else {
                                
                int scratchX = tile_X % 12 * 12;
                int scratchY = tile_Y % 12 * 12;
                
                // Got a special tile (100-102) to draw.
                buffer_g.setClip(
                    scratchX, 
                    scratchY, 
                    12,
                    12);
                int offset = 192 + ((mapData - 100 + 1) * 12);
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
        
        if (this.wrapX) {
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
        
        if (this.wrapY) {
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
        
        if ((this.lastTileX == -1 && this.wrapX) || xDiff > 1 || xDiff < -1 || yDiff > 1 || yDiff < -1) {
            // Have travelled more than one tile move, so redraw the whole
            // thing.
            
            Graphics buffer_g = this.bufferGraphics;
            int tmpX = mapX - offX;
            int tmpY = mapY - offY;
            
            // Now calculate the offset from hidden area
            tmpX = tmpX % this.backgrounds[0].getWidth();
            tmpY = tmpY % this.backgrounds[0].getHeight();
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
                tmpX = tmpX % this.backgrounds[0].getWidth();
                tmpY = tmpY % this.backgrounds[0].getHeight();
                
                int yLoc = (tileY * this.mapWidth) + tmpTileX;
                int height = 12;
                int scrHeight = 0;
                if (tileY + height > this.mapHeight) {
                    height = this.mapHeight - tileY;
                    scrHeight = 12 - height;
                }
                for (int yLoop=0; yLoop<12; yLoop++) {
                    
                    // Check for wrapping Y position
                    if (!this.wrapY) {
                        yLoc = yLoc % this.mapData.length;
                    }
                    
                    byte mapData = this.mapData[yLoc];

                    buffer_g.setClip(tmpX, tmpY, 12, 12);

                    if (mapData != 100 && mapData != 101 && mapData != 102) {
                        // Figure out the tile's offset
                        int tOffset = mapData * 12;

                        // Get the tile position in the "tiles" image that has all
                        // the tiles on a big grid.
                        int sX = (tmpX) - (tOffset % this.playerImage2.getWidth());
                        int sY = (tmpY) - (tOffset / this.playerImage2.getWidth() * 12);

                        buffer_g.drawImage(this.playerImage2, sX, sY, 
                            (Graphics.TOP|Graphics.LEFT));
                    } else {
                        int offset = 192 + ((mapData - 100 + 1) * 12);
                        buffer_g.drawImage(this.playerImage, tmpX - offset, tmpY, 
                            (Graphics.TOP|Graphics.LEFT));
                    }
                    yLoc = yLoc + this.mapWidth;
                    
                    tmpY = tmpY + 12;
                    if (tmpY >= this.backgrounds[0].getHeight()) {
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
                tmpX = tmpX % this.backgrounds[0].getWidth();
                tmpY = tmpY % this.backgrounds[0].getHeight();

                int xLoc = tileX + (tmpTileY * this.mapWidth);
                int width = 12;
                int scrWidth = 0;
                if (tileX + width > this.mapWidth) {
                    width = this.mapWidth - tileX;
                    scrWidth = 12 - width;
                }
                for (int xLoop=0; xLoop<12; xLoop++) {
                    
                    // Check for wrapping
                    if (!this.wrapX) {
                        xLoc = xLoc % this.mapData.length;
                    }
                    
                    byte mapData = this.mapData[xLoc];

                    
                    if (mapData != 100 && mapData != 101 && mapData != 102) {
                        // Figure out the tile's offset
                        int tOffset = mapData * 12;

                        buffer_g.setClip(tmpX, tmpY, 12, 12);

                        // Get the tile position in the "tiles" image that has all
                        // the tiles on a big grid.
                        int sX = (tmpX) - (tOffset % this.playerImage2.getWidth());
                        int sY =  (tmpY) - (tOffset / this.playerImage2.getWidth() * 12);

                        buffer_g.drawImage(this.playerImage2, sX, sY,  
                            (Graphics.TOP|Graphics.LEFT));
                    } else {
                        int offset = 192 + ((mapData - 100 + 1) * 12);

                        buffer_g.setClip(tmpX, tmpY, 12, 12);

                        buffer_g.drawImage(this.playerImage, tmpX - offset, tmpY, 
                            (Graphics.TOP|Graphics.LEFT));                        
                    }
                    xLoc++;
                    
                    tmpX = tmpX + 12;
                    
                    if (tmpX >= this.backgrounds[0].getWidth()) {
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
        tmpX = tmpX % this.backgrounds[0].getWidth();
        tmpY = tmpY % this.backgrounds[0].getHeight();
        
        // Now, draw the hidden image to the main view.
        graphics.drawImage(this.backgrounds[0], 
            (x - offX) - tmpX, 
            (y - offY) - tmpY,  
            (Graphics.TOP|Graphics.LEFT));
        graphics.drawImage(this.backgrounds[0], 
            (x - offX) - tmpX, 
            (y - offY) - tmpY + this.backgrounds[0].getHeight(),  
            (Graphics.TOP|Graphics.LEFT));
        graphics.drawImage(this.backgrounds[0], 
            (x - offX) - tmpX + this.backgrounds[0].getWidth(), 
            (y - offY) - tmpY,  
            (Graphics.TOP|Graphics.LEFT));
        graphics.drawImage(this.backgrounds[0], 
            (x - offX) - tmpX + this.backgrounds[0].getWidth(), 
            (y - offY) - tmpY + this.backgrounds[0].getHeight(),  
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
                
                byte mapData = this.mapData[mapLocX];
                
                if (mapData != 100 && mapData != 101 && mapData != 102) {
                    // Figure out the tile's offset
                    int tOffset = mapData * 12;

                    // Get the tile position in the "tiles" image that has all
                    // the tiles on a big grid.
                    
                    graphics.setClip(tmpLocX, locY, 12, 12);

                    int sX = (tmpLocX) - (tOffset % this.playerImage2.getWidth());
                    int sY =  (locY) - (tOffset / this.playerImage2.getWidth() * 12);

                    graphics.drawImage(this.playerImage2, sX, sY,  
                        (Graphics.TOP|Graphics.LEFT));
                } else {
                    
                    int offset = 192 + ((mapData - 100 + 1) * 12);
                    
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
            clearShots();
            pauseGame();
        }
    }

}
