/*
 * Keeps the map tiles around the view in an offscreen image used as a ring buffer on both axes, so
 * scrolling repaints only the rows and columns that come into view. The constructor sizes the
 * image from the owner TileLayer and paints the view at 0,0. moveView shifts the ring's start cell
 * and paints the new strips. draw copies the buffer to the screen in up to four pieces so the
 * wrapped ring appears in order, shifted by the sub-tile remainder and any shake.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MapBuffer {

   private int viewCols, viewRows;
   /**
    * Buffer cell holding the tile at lastCol, lastRow, that is, the ring's start point.
    */
   private int offsetCol, offsetRow;
   private int lastCol, lastRow;

   private TileLayer owner;
   private SlotData[] tiles;
   private int tileCount;
   private SpriteSheet renderer;
   private int tileSize;

   // the offscreen buffer image and its graphics context.
   private Image bufferImage;
   private Graphics bufferGraphics;

   private int srcX, srcY, srcWidth, srcHeight;

   public MapBuffer(TileLayer owner) {
      // cache commonly used values
      this.owner = owner;
      tiles = owner.tiles;
      tileCount = owner.tiles.length;
      renderer = owner.tileSet;
      tileSize = owner.tileSize;

      // work out how many tiles wide the viewable window is
      // we need one more to cover partial overlaps on either side
      viewCols = (owner.bounds.width / tileSize) + 2;
      // For example, bounds 100 pixels high with 16-pixel tiles give 100/16 + 2 = 8 rows.
      viewRows = (owner.bounds.height / tileSize) + 2;

      offsetCol = 0;
      offsetRow = 0;
      lastCol = 0;
      lastRow = 0;

      // create and size a new offscreen buffer for map display
      bufferImage = Image.createImage(viewCols * tileSize, viewRows * tileSize);
      bufferGraphics = bufferImage.getGraphics();

      // draw to the buffer for the initial map view
      moveView(0, 0, true);
   }

   /**
    * Takes the view's top-left pixel position; redraw forces a full repaint, otherwise only the
    * strips entered since the last call are painted.
    */
   public final void moveView(int viewX, int viewY, boolean redraw) {
      // convert the pixel coordinates to tile coordinates
      int tileX = (viewX / tileSize);
      int tileY = (viewY / tileSize);

      // we need to redraw the whole buffer if we've made a big jump
	if(Math.abs(tileX - lastCol) >= viewCols || Math.abs(tileY - lastRow) >= viewRows)
		redraw = true;

      int destX, destY;
      // A full repaint resets the ring so that buffer cell 0,0 holds the tile at tileX, tileY.
      if(redraw) {
         offsetCol = 0;
         offsetRow = 0;
         lastCol = tileX;
         lastRow = tileY;
         int tileIndex;
         int row, col;
         for(row = offsetCol; row < viewRows; row += 1) {
            destY = (offsetRow + row) * tileSize;
            int rowOffset = (tileY + row) * owner.cols;
            for(col = offsetRow; col < viewCols; col += 1) {
               tileIndex = tileX + col + rowOffset;
               destX = (offsetCol + col) * tileSize;
               // draw a tile if it exists
               if(tileIndex < tileCount && tiles[tileIndex].value <= renderer.getFrameCount()) {
                  // Values up to and including the sheet's frame count are drawn; an index at or
                  // past the tile count, or a larger value, becomes a black tile.
                  renderer.drawFrame(bufferGraphics, destX, destY, tiles[tileIndex].value,
                                     Graphics.TOP | Graphics.LEFT);
               } else {
                  // otherwise blank it
                  bufferGraphics.setColor(0x000000);
                  bufferGraphics.fillRect(destX, destY, tileSize, tileSize);
               }
            }
         }
         return;
      }
	// Here each shift is smaller than the buffer on its axis, or the full repaint above would have
	// run.
	int diffX = tileX - lastCol;
 	int diffY = tileY - lastRow;
 	int newOffsetX, newOffsetY;

 	// Wraps the start column into 0..viewCols-1; e.g. offsetCol 1, diffX -3 and viewCols 8 give
 	// -2, then 6.
 	if ((newOffsetX = offsetCol + diffX) < 0)
   	newOffsetX = viewCols + newOffsetX;
 	if (newOffsetX >= viewCols)
   	newOffsetX -=viewCols;
 	if ((newOffsetY = offsetRow +diffY) < 0)
   	newOffsetY = viewRows + newOffsetY;
 	if (newOffsetY >= viewRows)
   	newOffsetY -=viewRows;

	// draw new rows
	if(diffY != 0) {
  	 	// Moving down paints rows from lastRow+viewRows into the cells that scrolled off, starting
  	 	// at the old offsetRow; moving up paints from the new top row into cells starting at
  	 	// newOffsetY.
  	 	int localCol = lastCol;
   	int localRow = lastRow+viewRows;
   	if (diffY < 0) {
      	localRow = lastRow + diffY;
   	}
   	int localOffsetX =offsetCol;
   	int localOffsetY =offsetRow;
   	if (diffY < 0) {
      	localOffsetY = newOffsetY;
   	}
   	int tileIndex;
   	int row, col;
   	for(row = 0; row < Math.abs(diffY); row += 1) {
      	destY = ((localOffsetY + row) % viewRows) * tileSize;
      	int rowOffset =(localRow + row) * owner.cols;
      	for(col = 0; col < viewCols; col += 1) {
         		tileIndex = localCol + col + rowOffset;
         		destX = ((localOffsetX + col) % viewCols) * tileSize;
         		// draw a tile if it exists
         		if(tileIndex < tileCount
            	&& tiles[tileIndex].value <= renderer.getFrameCount()) {
          	 		renderer.drawFrame(bufferGraphics, destX, destY, tiles[tileIndex].value,
              	                    		Graphics.TOP | Graphics.LEFT);
         		} else {
            		// otherwise blank it
               bufferGraphics.setColor(0x000000);
               bufferGraphics.fillRect(destX, destY, tileSize, tileSize);
         		}
      	}
   	}
	}

	// draw new cols
	if(diffX != 0) {

   	// Same scheme across: moving right uses columns from lastCol+viewCols at the old offsetCol,
   	// moving left uses the new left column at newOffsetX.
   	int localCol = lastCol + viewCols;
   	int localRow = lastRow;
   	if (diffX < 0) {
      localCol = lastCol + diffX;
   	}
   	int localOffsetX =offsetCol;
   	int localOffsetY =offsetRow;
   	if (diffX < 0) {
      localOffsetX = newOffsetX;
   	}
   	int tileIndex;
   	int row, col;
   	for(row = 0; row < viewRows; row += 1) {
      	destY = ((localOffsetY + row) % viewRows) * tileSize;
      	int rowOffset = (localRow + row)  * owner.cols;
      	for(col = 0; col < Math.abs(diffX); col += 1) {
         tileIndex = localCol + col + rowOffset;
         destX = ((localOffsetX + col) % viewCols) * tileSize;
         // draw a tile if it exists
         if(tileIndex < tileCount
            && tiles[tileIndex].value <= renderer.getFrameCount()) {
             renderer.drawFrame(bufferGraphics, destX, destY, tiles[tileIndex].value,
                                Graphics.TOP | Graphics.LEFT);
         } else {
            // otherwise blank it
            bufferGraphics.setColor(0x000000);
            bufferGraphics.fillRect(destX, destY, tileSize, tileSize);
         }
      	}
   	}
	}

	// draw both row and column in corner
   if(diffX != 0 && diffY != 0) {
   	// On a diagonal move the strips above use the old row and column ranges, so the block where
   	// the new rows meet the new columns is painted here.
   	int localCol = lastCol + viewCols;
   	int localRow = lastRow + viewRows;
   	if (diffX < 0) {
   		localCol = lastCol + diffX;
   	}
   	if (diffY < 0) {
   		localRow = lastRow + diffY;
   	}
   	int localOffsetX = offsetCol;
   	int localOffsetY = offsetRow;
   	if (diffX < 0) {
   		localOffsetX = newOffsetX;
   	}
   	if (diffY < 0) {
   		localOffsetY = newOffsetY;
   	}
   	int tileIndex;
   	int row, col;
   	for(row = 0; row < Math.abs(diffY); row += 1) {
   		destY = ((localOffsetY + row) % viewRows) * tileSize;
   		int rowOffset = (localRow + row) * owner.cols;
   		for(col = 0; col < Math.abs(diffX); col += 1) {
   			tileIndex = localCol + col + rowOffset;
   			destX = ((localOffsetX + col) % viewCols) * tileSize;
   			// draw a tile if it exists
				if(tileIndex < tileCount
       			&& tiles[tileIndex].value <= renderer.getFrameCount()) {
   				renderer.drawFrame(bufferGraphics, destX, destY, tiles[tileIndex].value,
                                          Graphics.TOP | Graphics.LEFT);
   			} else {
					// otherwise blank it
					bufferGraphics.setColor(0x000000);
					bufferGraphics.fillRect(destX, destY, tileSize, tileSize);
   			}
				}
   	}
   }

	// Stored only now because every pass above reads the old position and offsets.
	lastRow = tileY;
	offsetRow = newOffsetY;
	lastCol = tileX;
	offsetCol = newOffsetX;
   }

   final void draw(Graphics g, Rect viewport, int x, int y) {
      // work out the offset into the buffer to start at
      int pixelX = x % tileSize;
      // The remainder shifts the copy up and left by the part of a tile already scrolled past;
      // e.g. x 40 with 16-pixel tiles gives 8.
      int pixelY = y % tileSize;

      if(owner.isShaking()) {
         // whether the shake goes one way or the other
         int sign = 1 - 2 * ((owner.frame / owner.framePeriod) % 2);
         // sign is 1 while frame/framePeriod is even and -1 while it is odd, so the shake flips
         // every framePeriod frames; e.g. frame 5 and period 2 give 2 % 2 = 0, sign 1.
         pixelX -= sign * owner.shakeX;

         pixelY -= sign * owner.shakeY;
      }

      // work out the regions to copy to and from w.r.t. the view and buffer
      srcX = offsetCol * tileSize;
      srcY = offsetRow * tileSize;
      // The first copy runs from the ring's start cell to the buffer's right and bottom edges;
      // e.g. viewCols 8, offsetCol 3 and 16-pixel tiles give srcX 48 and srcWidth 80.
      srcWidth = (viewCols - offsetCol) * tileSize;
      srcHeight = (viewRows - offsetRow) * tileSize;

SpriteSheet.drawAnchored(g, bufferImage, viewport.x - pixelX, viewport.y - pixelY,
                         srcX, srcY, srcWidth, srcHeight, Graphics.TOP|Graphics.LEFT);
      // draw the parts of the buffer that wrapped around
      if(srcX > 0) {

         // The view's columns past srcWidth sit in the wrapped part of the buffer, so this piece,
         // viewCols*tileSize - srcWidth wide, is drawn srcWidth pixels further right; with the
         // numbers above it is 48 pixels.
         Rect srcA = new Rect();
         srcA.width = viewCols * tileSize - srcWidth;
         srcA.height = srcHeight;
         srcA.y = srcY;
         SpriteSheet.drawAnchored(g, bufferImage,
                               viewport.x + srcWidth - pixelX,
                               viewport.y - pixelY, srcA.x, srcA.y, srcA.width, srcA.height,
                               Graphics.TOP|Graphics.LEFT);
      }
      if(srcY > 0) {
         Rect srcA = new Rect();
         srcA.width = srcWidth;
         srcA.height = viewRows * tileSize - srcHeight;
         srcA.x = srcX;
         SpriteSheet.drawAnchored(g, bufferImage,
                               viewport.x - pixelX,
                               viewport.y + srcHeight - pixelY,
                               srcA.x, srcA.y, srcA.width, srcA.height , Graphics.TOP|Graphics.LEFT);
      }
      if(srcX > 0 && srcY > 0) {
       	// When both axes wrap, this block supplies the view's bottom-right corner.
       	Rect srcA = new Rect();
         srcA.width = viewCols * tileSize - srcWidth;
         srcA.height = viewRows * tileSize - srcHeight;
         SpriteSheet.drawAnchored(g, bufferImage,
               viewport.x + srcWidth - pixelX, viewport.y + srcHeight - pixelY,
               srcA.x, srcA.y, srcA.width, srcA.height, Graphics.TOP|Graphics.LEFT);
      }


   }

}
