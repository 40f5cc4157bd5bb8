/*
 * Loads one map section from a packed resource and draws it to a 400x240 screen. loadMap reads the
 * cell layers, selects two tile sets that map cell values to sprite/frame pairs, and loads or
 * releases the shared FrameSet sprites by comparing bitmasks. Drawing goes through a static
 * ring-buffer image one cell larger than the screen on each side: updateViewport paints newly
 * exposed cells into it with drawRegion, and render copies it to the screen in up to four clipped
 * pieces before applying overlays. loadMap must run before either of them, and a forced
 * updateViewport fills the cache. The cache, the sprites and the visible cell bounds are static,
 * so all instances share them.
 */
package org.garsario.game;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lt.resource.GRAS;

public final class TileMap {
    /**
     * Cell range last painted into the cache; updateViewport compares it with the new range to
     * decide which strips to repaint.
     */
    private static int firstCellX;
    private static int firstCellY;
    private static int lastCellX;
    private static int lastCellY;
    private static boolean scaled;
    private static boolean drawTiles;
    private static byte LAYER_TILE;
    private static byte LAYER_SPRITE;
    /**
     * Bit i is set while sprites[i] holds a FrameSet loaded for the current map; one long covers
     * 64 sprites.
     */
    public static long[] loadedMask;
    public static FrameSet[] sprites;
    private static byte viewCellsX;
    private static int cacheWidth;
    private static byte viewCellsY;
    private static int cacheHeight;
    public int totalWidth;
    private short widthPixels;
    private byte[] layer0Tiles;
    private short[] tileIds1;
    /**
     * Per tile-set entry: the sprite indices it needs (tileIds1) and the lists of shorts read
     * after them.
     */
    private short[][] tileGroups1;
    public int totalHeight;
    private short heightPixels;
    private byte[] layer1Tiles;
    private short[] tileIds2;
    private short[][] tileGroups2;
    private byte[] layer2Tiles;
    private byte[] layer3Tiles;
    private static int viewWidth;
    private static int viewHeight;
    private byte cellWidth;
    private byte cellHeight;
    private int columns;
    private int rows;
    private byte groupCount1;
    private byte groupCount2;
    private byte[] spriteRefs1;
    private byte[] spriteAttrs1;
    private byte[] spriteRefs2;
    private byte[] spriteAttrs2;
    private static Image cacheImage;
    private static Graphics cacheGraphics;

    /**
     * Layer numbers other than 0 to 3 are silently ignored. Writes only change the arrays; the
     * cache shows them once drawRegion repaints that cell.
     */
    private void setLayerCell(byte layer, byte value, int index) {
        switch (layer) {
        case 0:
            this.layer0Tiles[index] = value;
            break;
        case 1:
            this.layer1Tiles[index] = value;
            break;
        case 2:
            this.layer2Tiles[index] = value;
            break;
        case 3:
            this.layer3Tiles[index] = value;
        }

    }

    /**
     * Cell bounds are inclusive and clamped to the map. Cached pixel positions are the cell
     * position modulo the cache size, so a cell always lands at the same place in the ring buffer
     * regardless of scroll.
     */
    private void drawRegion(int minX, int minY, int maxX, int maxY) {
        int ref = 0;
        int ref1 = 0;
        if(minX < 0) {
            minX = 0;
        }

        if(minY < 0) {
            minY = 0;
        }

        if(maxX >= this.columns) {
            maxX = this.columns - 1;
        }

        if(maxY >= this.rows) {
            maxY = this.rows - 1;
        }

        // Example: cellHeight 16, minY 20, cacheHeight 272 gives 320 % 272 = 48.
        int py = this.cellHeight * minY % cacheHeight;

        while(minY <= maxY) {
            int px = this.cellWidth * minX % cacheWidth;

            for(int cellX = minX; cellX <= maxX; ++cellX) {
                for(int layer = 0; layer < 3; ++layer) {
                    int index = this.columns * minY + cellX;
                    if(layer == 0) {
                        ref = this.layer0Tiles[index];
                        // Bytes -128 to -2 become 128 to 254, so a cell can name 255 tile entries
                        // while -1 stays the empty marker.
                        if(ref < -1) {
                            ref &= 255;
                        }
                    } else if(layer == LAYER_SPRITE) {
                        ref = this.layer1Tiles[index];
                        if(ref < -1) {
                            ref &= 255;
                        }
                    }

                    if(ref >= 0) {
                        if(layer == 0) {
                            try {
                                // A cell value r selects the pair spriteAttrs1[2r], [2r+1]. The
                                // first byte, unsigned, picks the pair spriteRefs1[2e] (sprite
                                // index) and [2e+1] (frame). The second byte is passed to draw.
                                // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                                ref1 = this.spriteAttrs1[ref << 1] & 255;
                                byte sprType1 = this.spriteAttrs1[(ref << 1) + 1];
                                ref1 <<= 1;
                                byte sprite1 = this.spriteRefs1[ref1++];
                                int frame1 = this.spriteRefs1[ref1] & 255;
                                sprites[sprite1].draw(cacheGraphics, frame1, px, py, 20, sprType1);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if(layer == 1 && !scaled) {
                            ref1 = this.spriteAttrs2[ref << 1] & 255;
                            byte sprType2 = this.spriteAttrs2[(ref << 1) + 1];
                            ref1 <<= 1;
                            byte sprite2 = this.spriteRefs2[ref1++];
                            int frame2 = this.spriteRefs2[ref1] & 255;
                            sprites[sprite2].draw(cacheGraphics, frame2, px, py, 20, sprType2);
                        }
                    }
                }

                px += this.cellWidth;
                // Steps wrap at the cache edge rather than using modulo, which works because each
                // step adds one cell and the cache is a whole number of cells wide.
                if(px >= cacheWidth) {
                    px -= cacheWidth;
                }
            }

            py += this.cellHeight;
            if(py >= cacheHeight) {
                py -= cacheHeight;
            }

            ++minY;
        }

    }

    /**
     * Clips to the destination rectangle and offsets the cache image so that cache pixel (srcX,
     * srcY) lands at screen (clipX, clipY); afterwards the clip is reset to the full screen.
     */
    private static void drawClipped(Graphics graphics, int srcX, int srcY, int width, int height, int clipX, int clipY) {
        graphics.setClip(clipX, clipY, width, height);
        graphics.drawImage(cacheImage, clipX - srcX, clipY - srcY,20);
        graphics.setClip(0, 0, 400, 240);
    }

    public static boolean hasFlag(byte flag) {
        return (CGame.modeFlags & flag) != 0;
    }

    /**
     * Flags 2 or 4 in CGame.modeFlags turn on scaled mode and set the view size to the screen size
     * of 400x240.
     */
    public static void updateScaleMode() {
        if(!hasFlag((byte)2) && !hasFlag((byte)4)) {
            scaled = false;
        } else {
            scaled = true;
            viewWidth = 400;
            viewHeight = 240;
        }

    }

    /**
     * Fills the whole cache with black; cacheImage must already exist, which loadMap ensures
     * before calling this.
     */
    public static void clearCache() {
        cacheGraphics = cacheImage.getGraphics();
        cacheGraphics.setColor(0);
        cacheGraphics.fillRect(0, 0, cacheWidth, cacheHeight);
    }

    public final int getWidthPixels() {
        return this.widthPixels;
    }

    /**
     * Converts pixels to a cell index with no bounds check, so callers must stay inside the map.
     * Layer 0 is returned unsigned, 0 to 255. Layers 1 to 3 are signed, so empty reads as -1, and
     * any other layer gives -1.
     */
    public final int getTileAtPixel(byte layer, int x, int y) {
        int index = y / this.cellHeight * this.columns + x / this.cellWidth;
        switch (layer) {
        case 0:
            return this.layer0Tiles[index] & 255;
        case 1:
            return this.layer1Tiles[index];
        case 2:
            return this.layer2Tiles[index];
        case 3:
            return this.layer3Tiles[index];
        default:
            return -1;
        }
    }

    /**
     * Returns the cell index that was written, narrowed to a short.
     */
    public final short setTileAtPixel(byte layer, int x, int y, byte value) {
        int index = y / this.cellHeight * this.columns + x / this.cellWidth;
        this.setLayerCell(layer, value, index);
        return (short)index;
    }

    /**
     * Drops only this instance's arrays; the shared cache, sprites and loadedMask are kept for the
     * next map.
     */
    public final void release() {
        this.layer0Tiles = null;
        this.layer1Tiles = null;
        this.layer2Tiles = null;
        this.layer3Tiles = null;
        this.tileIds1 = null;
        this.tileGroups1 = null;
        this.spriteRefs1 = null;
        this.spriteAttrs1 = null;
        this.tileIds2 = null;
        this.tileGroups2 = null;
        this.spriteRefs2 = null;
        this.spriteAttrs2 = null;
    }

    /**
     * Works out the visible cell range, then repaints only the strips that differ from the last
     * range. Example: cellWidth 16 and x going from 0 to 20 moves columns 0..25 to 1..26, so only
     * column 26 is drawn.
     */
    public final void updateViewport(int x, int y, boolean force) {
        if(scaled) {
            // Maps the world position proportionally onto 0..viewWidth-400; with viewWidth 400, as
            // set by updateScaleMode, this gives 0.
            x = (viewWidth - 400) * x / (this.totalWidth + 1 - 400);
            y = (viewHeight - 240) * y / (this.totalHeight + 1 - 240);
        }

        int firstCol = x / this.cellWidth;
        // (cellWidth + 399) / cellWidth is ceil(400 / cellWidth), which covers a partly visible
        // cell on the right; for cellWidth 16 that is 25.
        int lastCol = (this.cellWidth + 400 - 1) / this.cellWidth + firstCol;
        int firstRow = y / this.cellHeight;
        int lastRow = 240 / this.cellHeight + firstRow + 1;
        // A forced call paints the whole range and records it, so both comparisons below find no
        // change and draw nothing more.
        if(force) {
            drawRegion(firstCol, firstRow, lastCol, lastRow);
            firstCellX = firstCol;
            firstCellY = firstRow;
            lastCellX = lastCol;
            lastCellY = lastRow;
        }

        // Only redraw the columns and rows that scrolled into view.
        if(firstCellX == firstCol && lastCellX == lastCol) {
            firstCellX = firstCol;
            lastCellX = lastCol;
        } else {
            int newFirst;
            int newLast;
            // Scrolling right paints from just past the old last column to the new last; scrolling
            // left paints from the new first column up to the old first minus one.
            if(firstCellX < firstCol) {
                newFirst = lastCellX + 1;
                newLast = lastCol;
            } else {
                newLast = firstCellX - 1;
                newFirst = firstCol;
            }

            drawRegion(newFirst, firstRow, newLast, lastRow);
            firstCellX = firstCol;
            lastCellX = lastCol;
        }

        if(firstCellY == firstRow && lastCellY == lastRow) {
            firstCellY = firstRow;
            lastCellY = lastRow;
        } else {
            int newFirst;
            int newLast;
            if(firstCellY < firstRow) {
                newFirst = lastCellY + 1;
                newLast = lastRow;
            } else {
                newLast = firstCellY - 1;
                newFirst = firstRow;
            }

            // The vertical strip uses the already updated column range, so it covers the new rows
            // across every visible column.
            drawRegion(firstCol, newFirst, lastCol, newLast);
            firstCellY = firstRow;
            lastCellY = lastRow;
        }

    }

    /**
     * Stream layout: table A, table B of map sections, table C and table D of tile sets, then a
     * sprite offset table and the sprite data. Each table is a count byte followed by count+1 int
     * offsets. Reading works forward only, skipping from a chosen section to the end of its table.
     * Exceptions are printed and may leave the map partly loaded.
     */
    public final void loadMap(int sectionIndex, String path) {
        try{
            byte countB = 0;
            int[] offsetsA;
            int[] offsetsB;
            if(loadedMask == null) {
                loadedMask = new long[CGame.spriteCount / 64 + 1];
            }

            long[] tileBits = new long[loadedMask.length];
            long[] toUnload = new long[loadedMask.length];
            long[] toLoad = new long[loadedMask.length];
            InputStream resource = GRAS.getResourceAsStream("/bin/" + path);
            DataInputStream stream = new DataInputStream(resource);
            // Table A's offsets are read only to move the stream past them.
            offsetsA = new int[stream.readByte() + 1];

            for(int n = 0; n < offsetsA.length; ++n) {
                offsetsA[n] = stream.readInt();
            }

            countB = stream.readByte();
            offsetsB = new int[countB + 1];

            for(int n = 0; n < offsetsB.length; ++n) {
                offsetsB[n] = stream.readInt();
            }

            // Offsets are relative to the end of the table, so skipping offsetsB[sectionIndex]
            // lands at the start of that section.
            stream.skip(offsetsB[sectionIndex]);
            // Map dimensions are stored as shorts but only the low byte is kept, so columns and
            // rows range from 0 to 255.
            this.columns = stream.readShort() & 255;
            this.rows = stream.readShort() & 255;
            this.cellWidth = stream.readByte();
            this.cellHeight = stream.readByte();
            this.widthPixels = (short)(this.columns * this.cellWidth);
            this.heightPixels = (short)(this.rows * this.cellHeight);
            this.totalWidth = (short)(this.columns * this.cellWidth);
            this.totalHeight = (short)(this.rows * this.cellHeight);
            // These bytes pick the tile set in table C and table D for this map.
            int sectionC = stream.readByte();
            int sectionD = stream.readByte();
            this.layer0Tiles = new byte[this.columns * this.rows];
            stream.readFully(this.layer0Tiles);
            this.layer1Tiles = new byte[this.columns * this.rows];
            stream.readFully(this.layer1Tiles);
            this.layer2Tiles = new byte[this.columns * this.rows];
            stream.readFully(this.layer2Tiles);
            // Layer 3 is not stored in the file and starts all zero, at the same size as layer 2.
            this.layer3Tiles = new byte[this.layer2Tiles.length];
            // Assumes the section was read exactly to its end, so the remaining distance is the
            // total length minus the next section's start.
            stream.skip((long)(offsetsB[countB] - offsetsB[sectionIndex + 1]));
            int countC = stream.readByte() & 255;
            int[] offsetsC = new int[countC + 1];

            for(int n = 0; n < offsetsC.length; ++n) {
                offsetsC[n] = stream.readInt();
            }

            stream.skip(offsetsC[sectionC]);
            this.groupCount1 = stream.readByte();
            this.tileIds1 = new short[this.groupCount1];
            this.tileGroups1 = new short[this.groupCount1][];

            int groupLen;
            int idx;
            for(groupLen = 0; groupLen < this.groupCount1; ++groupLen) {
                this.tileIds1[groupLen] = stream.readShort();
                // Marks each sprite this tile set uses; tileBits is later compared with
                // loadedMask.
                tileBits[this.tileIds1[groupLen] / 64] |= 1L << this.tileIds1[groupLen] % 64;
            }

            for(groupLen = 0; groupLen < this.groupCount1; ++groupLen) {
                short n1 = stream.readShort();
                this.tileGroups1[groupLen] = new short[n1];

                for(idx = 0; idx < n1; ++idx) {
                    this.tileGroups1[groupLen][idx] = stream.readShort();
                }
            }

            // The count byte counts pairs, so the array is twice as long.
            this.spriteRefs1 = new byte[(stream.readByte() & 255) << 1];
            stream.readFully(this.spriteRefs1);
            this.spriteAttrs1 = new byte[(stream.readByte() & 255) << 1];
            stream.readFully(this.spriteAttrs1);
            idx = offsetsC[countC];
            sectionC = sectionC + 1;
            stream.skip((long)(idx - offsetsC[sectionC]));
            int countD = stream.readByte() & 255;
            int[] offsetsD = new int[countD + 1];

            for(idx = 0; idx < offsetsD.length; ++idx) {
                offsetsD[idx] = stream.readInt();
            }

            stream.skip(offsetsD[sectionD]);
            this.groupCount2 = stream.readByte();
            this.tileIds2 = new short[this.groupCount2];
            this.tileGroups2 = new short[this.groupCount2][];

            for(idx = 0; idx < this.groupCount2; ++idx) {
                this.tileIds2[idx] = stream.readShort();
                tileBits[this.tileIds2[idx] / 64] |= 1L << this.tileIds2[idx] % 64;
            }

            for(idx = 0; idx < this.groupCount2; ++idx) {
                short g2Len = stream.readShort();
                this.tileGroups2[idx] = new short[g2Len];

                for(int half = 0; half < g2Len; ++half) {
                    this.tileGroups2[idx][half] = stream.readShort();
                }
            }

            this.spriteRefs2 = new byte[(stream.readByte() & 255) << 1];
            stream.readFully(this.spriteRefs2);
            this.spriteAttrs2 = new byte[(stream.readByte() & 255) << 1];
            stream.readFully(this.spriteAttrs2);
            stream.skip((long)(offsetsD[countD] - offsetsD[sectionD + 1]));
            int[] spriteOffsets = new int[CGame.spriteCount + 1];

            for(idx = 0; idx < spriteOffsets.length; ++idx) {
                spriteOffsets[idx] = stream.readInt();
            }

            // Compare the sprite sets this map needs with those already loaded.
            for(idx = 0; idx < loadedMask.length; ++idx) {
                // toUnload is loaded but unneeded, and toLoad is needed but not loaded. Example:
                // loaded 0110 and needed 0011 give xor 0101, unload 0100 (sprite 2) and load 0001
                // (sprite 0), leaving loadedMask at 0011. Sprites needed by both maps are neither
                // released nor read again.
                toUnload[idx] = (loadedMask[idx] ^ tileBits[idx]) & loadedMask[idx];
                toLoad[idx] = (loadedMask[idx] ^ tileBits[idx]) & tileBits[idx];
                loadedMask[idx] |= toLoad[idx];
                loadedMask[idx] &= ~toUnload[idx];
            }

            // Release happens before loading; sprites must already have spriteCount slots.
            for(idx = 0; idx < CGame.spriteCount; ++idx) {
                if((toUnload[idx / 64] & 1L << idx % 64) != 0L) {
                    sprites[idx].release();
                }
            }

            // Sprite data must be read or skipped in index order; skipping uses the size
            // difference between neighbouring offsets.
            for(idx = 0; idx < CGame.spriteCount; ++idx) {
                if((toLoad[idx / 64] & 1L << idx % 64) != 0L) {
                    sprites[idx] = FrameSet.read(stream);
                } else {
                    stream.skip((long)(spriteOffsets[idx + 1] - spriteOffsets[idx]));
                }
            }
            stream.close();

            viewCellsX = (byte)(400 / this.cellWidth);
            viewCellsY = (byte)(240 / this.cellHeight);
            if(400 % this.cellWidth != 0) {
                ++viewCellsX;
            }

            if(240 % this.cellHeight != 0) {
                ++viewCellsY;
            }

            // One extra cell each way, in addition to rounding up a partly visible cell.
            ++viewCellsX;
            ++viewCellsY;
            int paddedWidth;
            // The cache holds the screen plus a spare cell so cells on both edges never overlap in
            // the ring. Example: cellWidth 16 gives 416, and cellWidth 24 gives (16 + 2) * 24 =
            // 432.
            if(400 % this.cellWidth == 0) {
                paddedWidth = this.cellWidth + 400;
            } else {
                paddedWidth = (400 / this.cellWidth + 2) * this.cellWidth;
            }

            int paddedHeight;
            // Example: cellHeight 16 gives 272 (two spare rows), and cellHeight 32 gives (7 + 2) *
            // 32 = 288.
            if(240 % this.cellHeight == 0) {
                paddedHeight = this.cellHeight * 2 + 240;
            } else {
                paddedHeight = (240 / this.cellHeight + 2) * this.cellHeight;
            }

            // The cache image is recreated when either dimension changes; otherwise the old
            // buffer and size stay.
            if(paddedWidth != cacheWidth || paddedHeight != cacheHeight) {
                cacheWidth = paddedWidth;
                cacheHeight = paddedHeight;
                cacheImage = Image.createImage(cacheWidth, cacheHeight);
                clearCache();
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns the camera position into ring-buffer coordinates, copies the cache, draws layer 1
     * directly in scaled mode, and then applies full-screen overlays.
     */
    public final void render(Graphics graphics, int x, int y) {
        int cacheY0;
        int cacheY1;
        int cacheX0;
        int cacheX1;
        if(scaled) {
            int scaledX = (viewWidth - 400) * x / (this.totalWidth + 1 - 400);
            cacheY0 = (viewHeight - 240) * y / (this.totalHeight + 1 - 240);
            cacheX0 = scaledX % cacheWidth;
            cacheX1 = (scaledX + 400) % cacheWidth;
        } else {
            // An end coordinate at or below the start means the 400-pixel span crosses the cache
            // edge. Example: cacheWidth 416 and x 100 give x0 100 and x1 84, so the copy is 316
            // pixels from cache x 100 plus 84 pixels from cache x 0 at screen x 316.
            cacheX0 = x % cacheWidth;
            cacheX1 = (x + 400) % cacheWidth;
            cacheY0 = y;
        }

        if(scaled) {
            // At the bottom limit cacheY1 is set to 0, so the vertical split below yields one
            // full-height piece and one of zero height.
            if(cacheY0 >= viewHeight - 240) {
                cacheY0 = viewHeight - 240;
                cacheY1 = 0;
            } else {
                cacheY1 = (cacheY0 + 240) % cacheHeight;
            }
        } else {
            int wrappedY = cacheY0 % cacheHeight;
            cacheY0 += 240;
            cacheY1 = cacheY0 % cacheHeight;
            cacheY0 = wrappedY;
        }

        // The cache wraps around, so it is drawn in up to four pieces.
        if(drawTiles) {
            if(cacheX1 > cacheX0) {
                if(cacheY1 > cacheY0) {
                    drawClipped(graphics, cacheX0, cacheY0, 400, 240, 0, 0);
                } else {
                    drawClipped(graphics, cacheX0, cacheY0, 400, 240 - cacheY1, 0, 0);
                    drawClipped(graphics, cacheX0, 0, 400, cacheY1, 0, 240 - cacheY1);
                }
            } else if(cacheY1 > cacheY0) {
                drawClipped(graphics, cacheX0, cacheY0, 400 - cacheX1, 240, 0, 0);
                drawClipped(graphics, 0, cacheY0, cacheX1, 240, 400 - cacheX1, 0);
            } else {
                drawClipped(graphics, cacheX0, cacheY0, 400 - cacheX1, 240 - cacheY1, 0, 0);
                drawClipped(graphics, cacheX0, 0, 400 - cacheX1, cacheY1, 0, 240 - cacheY1);
                drawClipped(graphics, 0, cacheY0, cacheX1, 240 - cacheY1, 400 - cacheX1, 0);
                drawClipped(graphics, 0, 0, cacheX1, cacheY1, 400 - cacheX1, 240 - cacheY1);
            }
        }

        // Draws layer 1 on top of the copied cache each frame, shifted by the camera's offset
        // within a cell.
        if(scaled && drawTiles) {
            short startRow = (short)(y / this.cellHeight);
            short startCol = (short)(x / this.cellWidth);
            byte offsetY = (byte)(y % this.cellHeight);
            byte offsetX = (byte)(x % this.cellWidth);
            // This is ceil(240 / cellHeight) rows after startRow; the inclusive loop adds one more
            // row for partial offsets. With cellHeight 16 that gives rows startRow to startRow +
            // 15.
            int endRow = startRow + (240 % this.cellHeight == 0?240:(240 / this.cellHeight + 1) * this.cellHeight) / this.cellHeight;
            int endCol = startCol + (400 % this.cellWidth == 0?400:(400 / this.cellWidth + 1) * this.cellWidth) / this.cellWidth;

            for(int row = startRow; row <= endRow; ++row) {
                if(row >= 0) {
                    if(row >= this.rows) {
                        break;
                    }

                    for(int col = startCol; col <= endCol; ++col) {
                        if(col >= 0) {
                            if(col >= this.columns) {
                                break;
                            }

                            int px = (col - startCol) * this.cellWidth - offsetX;
                            int py = (row - startRow) * this.cellHeight - offsetY;
                            int ref1 = this.layer0Tiles[this.columns * row + col];
                            // Any value except -1 is read as unsigned, 0 to 255, the same as in
                            // drawRegion.
                            if(ref1 != -1) {
                                ref1 &= 255;
                            }

                            int ref2;
                            byte sprite1;
                            if(!scaled && ref1 >= 0) {
                                byte attr1 = this.spriteAttrs1[ref1 << 1];
                                byte sprType1 = this.spriteAttrs1[(ref1 << 1) + 1];
                                ref2 = attr1 << 1;
                                sprite1 = this.spriteRefs1[ref2++];
                                byte frame1 = this.spriteRefs1[ref2];
                                sprites[sprite1].draw(graphics, frame1, px, py, 20, sprType1);
                            }

                            ref1 = this.layer1Tiles[this.columns * row + col];
                            if(ref1 != -1) {
                                ref1 &= 255;
                            }

                            if(ref1 >= 0) {
                                int attr2 = this.spriteAttrs2[ref1 << 1] & 255;
                                byte sprType2 = this.spriteAttrs2[(ref1 << 1) + 1];
                                ref2 = attr2 << 1;
                                sprite1 = this.spriteRefs2[ref2++];
                                int frame2 = this.spriteRefs2[ref2] & 255;
                                sprites[sprite1].draw(graphics, frame2, px, py, 20, sprType2);
                            }
                        }
                    }
                }
            }
        }

        // These overlays cover the whole screen after the map is drawn; the red and white ones
        // appear only on even frames, so they flash.
        if(Actor.showBoxes) {
            graphics.setColor(0);
            graphics.setClip(0, 0, 400, 240);
            graphics.fillRect(0, 0, 400, 240);
        }

        if(Actor.skipAnim && CGame.frameCount % 2 == 0) {
            graphics.setColor(16711680);
            graphics.setClip(0, 0, 400, 240);
            graphics.fillRect(0, 0, 400, 240);
        }

        if(Actor.fastForward && CGame.frameCount % 2 == 0) {
            graphics.setColor(16777215);
            graphics.setClip(0, 0, 400, 240);
            graphics.fillRect(0, 0, 400, 240);
        }

    }

    public final boolean isBlocked(int x, int y) {
        int index = y / this.cellHeight * this.columns + x / this.cellWidth;
        // Positions outside the map count as blocked; inside, only layer 2 value 1 is blocked.
        return index >= 0 && index < this.layer0Tiles.length?this.layer2Tiles[index] == 1:true;
    }

    public final int getHeightPixels() {
        return this.heightPixels;
    }

    /**
     * Same as setTileAtPixel but takes cell coordinates; there is no bounds check.
     */
    public final short setTileAtCell(byte layer, int col, int row, byte value) {
        int index = this.columns * row + col;
        this.setLayerCell(layer, value, index);
        return (short)index;
    }

    public final int getCellWidth() {
        return this.cellWidth;
    }

    public final int getCellHeight() {
        return this.cellHeight;
    }

    /**
     * Leaves everything empty; loadMap fills the instance.
     */
    public TileMap() {
    }

    static {
        // Scaled mode and tile drawing start on; updateScaleMode can later clear scaled.
        scaled = true;
        drawTiles = true;
        LAYER_TILE = 0;
        LAYER_SPRITE = 1;
    }
}
