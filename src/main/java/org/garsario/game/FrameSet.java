/*
 * Loads a sprite strip from a binary stream and draws single frames out of it. The strip is either
 * one plain image or a PNG whose palette bytes can be swapped to give recoloured copies. read
 * parses the frame sizes and offsets, then either decodes the image directly or keeps the PNG
 * bytes and palette rows and calls setPalette(0). setPalette patches the palette into the shared
 * PNG buffer through applyPalette, decodes it and caches one Image per palette. draw cuts a
 * frame's rectangle out of the current image, and shareFrames lets a set without its own frame
 * tables borrow another set's.
 */
package org.garsario.game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameSet
{
	private byte paletteCount;
	private byte[] paletteMap;
	private byte[] pngData;
	private boolean hasOffsets;
	private boolean lazyLoad;
	private Image[] paletteImages;
	private Image currentImage;
	private int paletteIndex;

	private short frameCount;
	private short[] frameSizes;
	private short[] frameOffsets;
	private Image[] frameImages;

	private short paletteRowLength;

	private static int[] crcTable;

	public static FrameSet read(DataInputStream stream)
	{
		try
		{
			FrameSet frameSet = new FrameSet();
			// A leading byte of 0 means frame sizes and offsets follow. Any other value means the
			// set has none of its own and relies on shareFrames.
			frameSet.hasOffsets = stream.readByte() == 0;
			frameSet.frameCount = stream.readShort();

			if (frameSet.hasOffsets)
			{
				// Sizes and offsets are interleaved pairs: frame i uses entries 2i and 2i+1
				// (width/height or x/y), so frame 3 reads entries 6 and 7.
				frameSet.frameSizes = new short[frameSet.frameCount << 1];
				for (int i = 0; i < frameSet.frameCount; i++)
				{
					frameSet.frameSizes[i << 1] = stream.readShort();
					frameSet.frameSizes[(i << 1) + 1] = stream.readShort();
				}

				frameSet.frameOffsets = new short[frameSet.frameCount << 1];
				for (int i = 0; i < frameSet.frameCount; i++)
				{
					frameSet.frameOffsets[i << 1] = stream.readShort();
					frameSet.frameOffsets[(i << 1) + 1] = stream.readShort();
				}
			}

			frameSet.paletteCount = stream.readByte();
			frameSet.paletteImages = new Image[frameSet.paletteCount];
			frameSet.paletteRowLength = stream.readShort();

			// A positive row length selects the palette path: paletteCount rows of that many
			// bytes, then the PNG they are patched into. Zero or less means a plain image with no
			// palette switching.
			if (frameSet.paletteRowLength > 0)
			{
				frameSet.paletteMap = new byte[frameSet.paletteCount * frameSet.paletteRowLength];
				stream.readFully(frameSet.paletteMap);

				frameSet.pngData = new byte[stream.readInt()];
				stream.readFully(frameSet.pngData);

				frameSet.frameImages = new Image[frameSet.frameCount * frameSet.paletteCount];
				// -1 matches no real palette, so setPalette(0) is not skipped as already selected.
				frameSet.paletteIndex = -1;
				frameSet.setPalette(0);
			}
			else
			{
				byte[] imgData = new byte[stream.readInt()];
				stream.readFully(imgData);
				frameSet.currentImage = Image.createImage(imgData, 0, imgData.length);
			}

			return frameSet;
		}
		catch (Throwable e)
		{
			// rethrow lets checked exceptions such as IOException escape unchanged although read
			// declares none. Writing throw in front keeps the compiler from asking for a return
			// value.
			throw rethrow(e);
		}
	}

	private void setPalette(int index)
	{
		if (this.paletteRowLength > 0 && index != this.paletteIndex)
		{
			if (index < 0 || index >= this.paletteCount)
			{
				throw new IllegalArgumentException("ContractionMLG->" + "setPallette():" + "Pallette index is illegal!");
			}
			if (index != this.paletteIndex)
			{
				this.paletteIndex = index;
				this.currentImage = null;
				// The PNG buffer is patched in place, so each decode must finish before the next
				// palette is applied. Once every palette has its Image, the source bytes are
				// dropped and later palette changes only reuse cached images.
				if (!this.lazyLoad)
				{
					if (this.paletteImages[this.paletteIndex] == null)
					{
						applyPalette(this.pngData, this.paletteMap, this.paletteIndex, this.paletteRowLength);
						this.currentImage = this.paletteImages[this.paletteIndex] = Image.createImage(this.pngData, 0, this.pngData.length);
						for (int i = 0; i < this.paletteCount; i++)
						{
							if (this.paletteImages[i] == null)
							{
								return;
							}
						}
						this.paletteMap = null;
						this.pngData = null;
					}
					else
					{
						this.currentImage = this.paletteImages[this.paletteIndex];
					}
				}
			}
		}
	}

	private static void applyPalette(byte[] pngData, byte[] paletteMap, int index, int rowLength)
	{
		// The walk starts after the 8-byte PNG signature. Each chunk is a 4-byte big-endian
		// length, 4 type bytes, the data and a 4-byte CRC. If no chunk matches the tested type
		// bytes, the walk runs past the array and throws.
		int i = 8;
		do
		{
			int length = ((pngData[i] & 0xFF) << 24) + ((pngData[(i + 1)] & 0xFF) << 16) + ((pngData[(i + 2)] & 0xFF) << 8) + (pngData[(i + 3)] & 0xFF);
			if ((pngData[(i + 4)] != 80) || (pngData[(i + 5)] != 76) || (pngData[(i + 6)] != 84) || (pngData[(i + 7)] != 69))
			{
				// Skips the length field, type, data and CRC in one step.
				i += 8 + length + 4;
			}
			else
			{
				// The palette row for index replaces the chunk data, so the row must hold at least
				// length bytes. For example, a chunk at 33 with length 48 has its data at 41 to
				// 88, and its new CRC goes to 89 to 92.
				System.arraycopy(paletteMap, index * rowLength, pngData, i + 4 + 4, length);
				i += 4;
				length += 4;
				int end = length + i;
				int crc;
				// The CRC-32 lookup table is built once and kept in the static field for all sets.
				if (crcTable == null)
				{
					crcTable = new int[256];
					for (int n = 0; n < 256; n++)
					{
						crc = n;
						for (int k = 0; k < 8; k++)
							if ((crc & 0x1) == 1)
							{
								crc = -306674912 ^ crc >>> 1;
							}
							else
								crc >>>= 1;
						crcTable[n] = crc;
					}
				}

				// The CRC covers the type bytes and the data, from i (now at the type) up to end,
				// as PNG requires. It is stored big-endian right after the data.
				crc = -1;
				// 计算CRC域
				for (; i < end; i++)
				{
					int tabidx = (crc ^ pngData[i]) & 0xFF;
					crc = crc >>> 8 ^ crcTable[tabidx];
				}

				crc = -1 ^ crc;//异或方式
				//设置CRC域
				pngData[end] = (byte) ((crc & 0xFF000000) >> 24);
				pngData[(end + 1)] = (byte) ((crc & 0xFF0000) >> 16);
				pngData[(end + 2)] = (byte) ((crc & 0xFF00) >> 8);
				pngData[(end + 3)] = (byte) (crc & 0xFF);

				return;
			}
		}
		while (true);
	}

	public final int getWidth(int frameIndex)
	{
		// frameSizes must have been read or shared; a set read without offsets has none until
		// shareFrames runs.
		return this.frameSizes[(frameIndex << 1)];
	}

	public final void release()
	{
		this.frameSizes = null;
		this.frameOffsets = null;
		this.paletteMap = null;
		this.pngData = null;
		this.paletteImages = null;
		this.frameImages = null;
		this.paletteMap = null;
		this.pngData = null;
		this.currentImage = null;
		this.frameImages = null;
	}

	public final void draw(Graphics g, int frameIndex, int xPos, int yPos, int anchor, int transform)
	{
		int frameWidth  = frameSizes[(frameIndex << 1)];
		int frameHeight = frameSizes[(frameIndex << 1) + 1];
		
		if (this.currentImage == null)
		{
			// Per-frame images are stored palette by palette, so with 10 frames, palette 2 frame 3
			// is slot 23. This path runs when no palette image is current, and both paths draw
			// with anchor 20 (TOP|LEFT).
			int paletteOffset = this.frameCount * this.paletteIndex + frameIndex;
			CGame.drawRegion(g, this.frameImages[paletteOffset], 0, 0, frameWidth, frameHeight, xPos, yPos, 20, transform);
		}
		else
		{
			int offsetX = this.frameOffsets[(frameIndex << 1)];
			int offsetY = this.frameOffsets[(frameIndex << 1) + 1];
			CGame.drawRegion(g, this.currentImage, offsetX, offsetY, frameWidth, frameHeight, xPos, yPos, 20, transform);
		}
	}

	public final void shareFrames(FrameSet other, int paletteIndex)
	{
		// Only a set without its own tables borrows. The arrays are shared by reference, so
		// release on one set clears only that set's fields.
		if (!(this.hasOffsets))
		{
			this.frameSizes = other.frameSizes;
			this.frameOffsets = other.frameOffsets;
			this.setPalette(paletteIndex);
		}
	}

	public final int getHeight(int frameIndex)
	{
		return this.frameSizes[(frameIndex << 1) + 1];
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to the type parameter is erased, so the original Throwable is thrown as it is,
		// checked or not.
		throw (T) thrown;
	}
}
