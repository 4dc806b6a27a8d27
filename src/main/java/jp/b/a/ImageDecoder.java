/*
 * Decodes a GIF stream into a list of full-screen ARGB bitmaps, each with its delay. read resets
 * state and wraps the stream, then readHeader parses the signature, logical screen and global
 * color table, and readContents walks the blocks: a graphic control extension sets disposal,
 * transparency and delay for the next image, and each image descriptor runs decodeLzw into
 * mainPixels, then setPixels composites those indices onto a new bitmap. resetFrame carries the
 * disposal method, dirty rectangle, previous bitmap and background over to the next image, so each
 * frame depends on the ones read before it. Any step can set status to an error, which ends the
 * block loop, and read returns that status.
 */
package jp.b.a;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;

class ImageDecoder {
	
	
	private boolean debug = false;

	/**
	 * One decoded frame: the composed bitmap and its delay in milliseconds, the file's hundredths
	 * of a second times ten.
	 */
	static class FrameEntry {
		public final Bitmap bitmap;
		public final int delay;
		
		public FrameEntry(Bitmap bitmap, int delay) {
			this.bitmap = bitmap;
			this.delay = delay;
		}
	}
	
	
	protected int width;
	protected int height;
	protected boolean hasGlobalColorTable;
	protected int globalColorTableSize;
	protected int[] globalColorTable;
	protected int[] localColorTable;
	/**
	 * Points at the local table when the current image has one, else at the global table;
	 * readImageDescriptor zeroes its transparent entry while composing.
	 */
	protected int[] activeColorTable;
	protected int backgroundIndex;
	protected int backgroundColor;
	protected int previousBackgroundColor;
	protected int pixelAspectRatio;
	
	protected boolean hasLocalColorTable;
	protected boolean interlace;
	protected int localColorTableSize;
	protected int frameX;
	protected int frameY;
	protected int frameWidth;
	protected int frameHeight;
	
	/**
	 * Allocated on the first frame from that bitmap's byte size and cleared for reuse after that;
	 * every frame bitmap has the logical screen size, so the size stays right.
	 */
	protected IntBuffer pixelBuffer;
	protected Bitmap previousImage;
	protected Bitmap currentImage;
	
	protected int loopCount = 1;
	/**
	 * Holds one data sub-block; its length is a single byte of at most 255, so 256 bytes are
	 * enough.
	 */
	protected byte[] block = new byte[256];
	protected int blockSize = 0;
	protected int disposalMethod = 0;
	protected int lastDisposalMethod = 0;
	protected boolean hasTransparency = false;
	protected int delay = 0;
	protected int transparentIndex;
	/**
	 * Screen area of the last frame, set by resetFrame; setPixels fills it with background when
	 * that frame's disposal was 2.
	 */
	protected Rect dirtyRect;

	/**
	 * One of the STATUS_ constants; readers set it on bad input, and the block loops stop once it
	 * is not STATUS_OK.
	 */
	protected int status;
	protected BufferedInputStream inStream;

	protected ArrayList<FrameEntry> frames;
	protected int frameCount;
	
	
	
	/**
	 * LZW work buffers, allocated on first use and kept across frames; mainPixels is replaced only
	 * when a larger frame needs more room.
	 */
	protected byte[] mainPixels;
	protected short[] prefix;
	protected byte[] suffix;
	protected byte[] pixelStack;
	
	/**
	 * Returns -1 for an index outside 0 to frameCount-1; the call also overwrites the delay field.
	 */
	public int getDelay(int n) {
		delay = -1;
		if ((n >= 0) && (n < frameCount)) {
			delay = frames.get(n).delay;
		}
		return delay;
	}
	
	public int getFrameCount() {
		return frameCount;
	}
	
	/**
	 * Starts from the bitmap's background fill; if the previous frame set a disposal method, the
	 * previous frame's pixels replace it, and for disposal 2 that frame's area is filled with the
	 * background, or with 0 when the current frame has transparency. The frame's indices are then
	 * mapped through activeColorTable onto their screen position, skipping colors of 0 so
	 * transparent pixels keep what lies beneath.
	 */
	protected void setPixels() {
		int[] dest = pixelBuffer.array();
		if (debug) {
			System.out.println("dest.length:" + dest.length);
		}
		
		currentImage.copyPixelsToBuffer(pixelBuffer);
		
		if (lastDisposalMethod > 0) {
			if (lastDisposalMethod == 3) {
                // frameCount already includes the current frame, so at the fourth frame n is 2 and
                // frame 1 is taken; at the second frame n is 0 and nothing is restored.
                int n = frameCount - 2;
                if (n > 0) {
                	previousImage = getFrame(n - 1);
                } else {
                    previousImage = null;
                }
            }


			if (previousImage != null) {
				// Rewinds because the earlier copy of the current bitmap advanced the buffer
				// position.
				pixelBuffer.position(0);
				previousImage.copyPixelsToBuffer(pixelBuffer);

                if (lastDisposalMethod == 2) {
                    int c = 0;
                	if (!hasTransparency) {
                		c = previousBackgroundColor;
                	}
                	if (debug) {
                		System.out.printf("fill frame with bg: %x\n", c);
                	}
                	// the buffer is what becomes the frame: restore the previous frame's area there,
                	// with red and blue swapped as below
                	c = (c & 0xff00ff00) | (c >> 16 & 0xff) | (c & 0xff) << 16;
                	// intersect clips the rectangle to the screen and returns false when nothing
                	// overlaps, so no row is filled off screen.
                	if (dirtyRect.intersect(0, 0, width, height)) {
                		for (int y = dirtyRect.top; y < dirtyRect.bottom; y++) {
                			Arrays.fill(dest, y * width + dirtyRect.left, y * width + dirtyRect.right, c);
                		}
                	}
                }
			}
		}

		if (debug) {
			System.out.println("ih:" + frameHeight + ", iw:" + frameWidth + ", width:" + width + ", height:" + height);
		}
		
		try {
			int pass = 1;
			int inc = 8;
			int iline = 0;
			for (int i = 0; i < frameHeight; i++) {
				int line = i;
				if (interlace) {
					if (iline >= frameHeight) {
						pass++;
						switch (pass) {
						case 2:
							iline = 4;
							break;
						case 3:
							iline = 2;
							inc = 4;
							break;
						case 4:
							iline = 1;
							inc = 2;
						default:
							break;
						}
					}
					line = iline;
					iline += inc;
				}
				line += frameY;
				// Rows that fall below the screen are dropped.
				if (line < height) {
					int k = line * width;
					int dx = k + frameX; 
					int dlim = dx + frameWidth;
					// Clips the row at the right edge of the screen, e.g. frameX 90 and frameWidth
					// 20 on a width of 100 writes only 10 pixels; sx starts at the full source
					// row, so the clipped tail is simply not read.
					if ((k + width) < dlim) {
						dlim = k + width; 
					}
					int sx = i * frameWidth;

					while (dx < dlim) {
						int index = (mainPixels[sx++] & 0xff);
						int c = activeColorTable[index];
						// A color of 0 is the zeroed transparent entry or an unset table slot, so
						// the destination pixel keeps its value.
						if (c != 0) {
							// Stops before writing past the end of the buffer and gives up the
							// rest of this row.
							if (dest.length <= dx) {
								if (debug) {
									System.err.println("Invalid position:" + dx + ", max:" + dest.length);
								}
								break;
							}
							// swap red and blue channels for the bitmap buffer layout
							dest[dx] = (0xff000000 | (c >> 16 & 0xff) | (c & 0xff) << 16 | (c & 0xff00)); 
						}
						dx++;
					}
				}
			}
			
			// flip rewinds the buffer, with its limit set at the position left by the last copy
			// into it, before the bitmap is refilled from it.
			pixelBuffer.flip();
			currentImage.copyPixelsFromBuffer(pixelBuffer);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Bitmap getFrame(int n) {
		Bitmap im = null;
		if ((n >= 0) && (n < frameCount)) {
			im = frames.get(n).bitmap;
		}
		return im;
	}
	
	/**
	 * Returns STATUS_OPEN_ERROR for a null stream, STATUS_FORMAT_ERROR for a bad header or block,
	 * otherwise STATUS_OK; a non-null stream is always closed, and a failure to close it is
	 * ignored.
	 */
	public int read(InputStream is) {
		this.reset();
		if (is != null) {
			if (!(is instanceof BufferedInputStream)) {
				is = new BufferedInputStream(is);
			}
			this.inStream = (BufferedInputStream) is;
			readHeader();
			// read DesctriptorBlock.
			if (!hasError()) {
				readContents();
				if (frameCount < 0) {
					status = STATUS_FORMAT_ERROR;
				}
			}
		} else {
			status = STATUS_OPEN_ERROR;
		}
		
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException ie) {}
		
		return status;
	}
	
	/**
	 * GIF's variable-length LZW: codes are read from the low bits upward across sub-blocks, a
	 * clear code resets the table, and each code's string is pushed onto pixelStack backwards
	 * through prefix and suffix, then popped one pixel per loop turn into mainPixels.
	 */
	protected void decodeLzw() {
		// Multiplies in long so a frame of e.g. 65535 by 65535 is rejected with a format error
		// instead of overflowing int.
		long total = (long) frameWidth * frameHeight;
		if ((total < 0) || (total > Integer.MAX_VALUE)) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		int npix = (int) total;
		// allocate buffer if pixels for image not instantiated
		if ((this.mainPixels == null) || (this.mainPixels.length < npix)) { 
			this.mainPixels = new byte[npix];
		}
		// allocate buffers if not instantiated
		if (prefix == null) {
			prefix = new short[MaxStackSize];
		}
		if (suffix == null) {
			suffix = new byte[MaxStackSize];
		}
		if (pixelStack == null) {
			pixelStack = new byte[MaxStackSize + 1];
		}
        // Initialize GIF data stream decoder.
		int data_size = readByte();
		// Keeps the clear code and the first free code inside the 4096-entry tables; e.g. a size
		// of 8 gives clear 256, end 257, first free code 258 and 9-bit codes.
		if (data_size > 11) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		int clear = 1 << data_size;
		int end_of_information = clear + 1;
		int available = clear + 2;
		int old_code = NullCode;
		int code_size = data_size + 1;
		int code_mask = (1 << code_size) - 1;
		for (int code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}
		
		// Decode GIF PixelStream.
		int datum = 0, bits = 0; 
		int	count = 0, first = 0, top = 0, pi = 0, bi = 0;
		int i = 0;
		while (i < npix) {
			if (top == 0) {
				if (bits < code_size) {
					// Load bytes until there are enough bits for a code.
					if (count == 0) {
						// Read a new data block.
						count = readBlock();
						if (count <= 0) {
							break;
						}
						bi = 0;
					}
					// Each new byte goes above the bits still held, so codes are taken from the
					// low end first.
					datum += (block[bi] & 0xff) << bits;
					bits += 8;
					bi ++;
					count--;
					continue;
				}
				// Get the next code.
				int code = datum & code_mask;
				datum >>= code_size;
				bits -= code_size;
				// Interpret the code
				if ((code > available) || (code == end_of_information)) {
					break;
				}
				if (code == clear) {
					// Reset decoder.
					code_size = data_size + 1;
					code_mask = (1 << code_size) - 1;
					available = clear + 2;
					old_code = NullCode;
					continue;
				}
				// The first code after a clear is a plain color that only seeds old_code and
				// first.
				if (old_code == NullCode) {
					pixelStack[top++] = suffix[code];
					old_code = code;
					first = code;
					continue;
				}
				int in_code = code;
				// A code not yet in the table (the KwKwK case) decodes as the previous string
				// followed by its own first pixel.
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = old_code;
				}
				while (code > clear) {
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				// Add new code to the dictionary
				if (available >= MaxStackSize) {
					break;
				}
				pixelStack[top++] = (byte) first;
				prefix[available] = (short) old_code;
				suffix[available] = (byte) first;
				available++;
				// Widens codes when the next free code reaches a power of two, e.g. available 512
				// with mask 511 gives 0, so the size becomes 10 bits and the mask 1023; codes
				// never grow past 12 bits.
				if (((available & code_mask) == 0) && (available < MaxStackSize)) {
					code_size++;
					code_mask += available;
				}
				old_code = in_code;
			}
			// Pop a pixel off the pixel stack 
			top--;
			mainPixels[pi++] = pixelStack[top];
			i++;
		}

		// Pixels left undecoded by an early end or a short stream become index 0.
		for (i = pi; i < npix; i++) {
			mainPixels[i] = 0; // clear missing pixels;
		}
		
	}
	protected boolean hasError() {
		return (status != STATUS_OK);
	}
	protected void reset() {
		this.status = STATUS_OK;
		this.frameCount = 0;
		this.frames = new ArrayList<FrameEntry>();
		this.globalColorTable = null;
		this.localColorTable = null; 
	}
	/**
	 * Returns the next byte as 0 to 255, -1 at end of stream, or 0 with a format error if the read
	 * throws.
	 */
	protected int readByte() {
		int curByte = 0;
		try {
			curByte = inStream.read();
		} catch (IOException ie) {
			status = STATUS_FORMAT_ERROR;
		}
		return curByte;
	}
	/**
	 * Reads a length byte, then that many bytes into block, and returns the count read; a length
	 * of 0, the terminator, or -1 at end of stream returns 0, and a stream that ends inside the
	 * block sets a format error.
	 */
	protected int readBlock() {
		blockSize = readByte();
		int n = 0;
		if (blockSize > 0) {
			try {
				int count;
				while (n < blockSize) {
					count = inStream.read(block, n, blockSize - n);
					if ( count == -1) {
						break;
					}
					n += count;
				}
			} catch (IOException ie) {}
			if (n < blockSize) {
				status = STATUS_FORMAT_ERROR;
			}
		}
		return n;
	}
	/**
	 * Turns ncolors RGB triples into opaque ARGB ints; if one read returns fewer than 3 times
	 * ncolors bytes, it sets a format error and returns null.
	 */
	protected int[] readColorTable(int ncolors) {
		int nbytes = 3 * ncolors;
		int[] tab = null;
		byte[] c = new byte[nbytes];
		int n = 0;
		try {
			n = inStream.read(c);
		} catch (IOException ie) {}
		if (n < nbytes) {
			status = STATUS_FORMAT_ERROR;
		} else {
			tab = new int[256]; // max size to avoid bounds checks
			int i = 0;
			int j = 0;
			while (i < ncolors) {
                int r = (c[j++] & 0xff);
                int g = (c[j++] & 0xff);
                int b = (c[j++] & 0xff);
				tab[i++] = (r << 16) | (0xff000000) | (g << 8) | b;  
			}
		}
		return tab;
	}
	/**
	 * Dispatches on each introducer byte until the trailer 0x3B or an error; end of stream reads
	 * as -1, takes the default branch and sets a format error, which ends the loop.
	 */
	protected void readContents() {

		boolean done = false;
		while (!done && !hasError()) {
			int code = readByte();
			switch (code) {
			case 0x2C: // image separator
				readImageDescriptor();
				break;
			case 0x21: // extension
				code = readByte();
				switch (code) {
				case 0xf9: // graphics control extension
					readGraphicControl();
					break;
				case 0xff: // application extension
					readBlock();
					// The first sub-block of an application extension holds an 11-character
					// identifier; only the NETSCAPE2.0 looping extension is parsed.
					String app = "";
					for (int i = 0; i < 11; i++) {
						app += (char) block[i];
					}
					if (app.equals("NETSCAPE2.0")) {
						readNetscapeExtension();
					} else {
						skip(); // don't care
					}
					break;
				default: // uninteresting extension
					skip();
				}
				break;
			case 0x3b: // terminator
				done = true;
				break;
			case 0x00: // bad byte, but keep going and see what happens
				break;
			default:
				this.status = STATUS_FORMAT_ERROR;
			}
		}
	}
	/**
	 * These settings apply to the next image only, and resetFrame clears them after it; a delay
	 * field of 5 hundredths is stored as 50 ms.
	 */
	protected void readGraphicControl() {
		readByte(); // block size
		int packed = readByte(); // packed fields
		// Bits 2 to 4 of the packed byte, e.g. 0x09 gives 0x08 shifted right by 2, which is 2
		// (restore to background), while bit 0 is the transparency flag.
		this.disposalMethod = (packed & 0x1c) >> 2; // disposal method
		if (disposalMethod == 0) {
			disposalMethod = 1; // elect to keep old image if discretionary
		}
		this.hasTransparency = ((packed & 1) != 0);
		this.delay = readShort() * 10;
		this.transparentIndex = readByte(); // transparent color index
		readByte(); // block terminator
	
		if (debug) {
			System.out.println("transparency: " + this.hasTransparency);
		}
		if (debug) {
			System.out.println("transIndex: " + this.transparentIndex);
		}
	}
	
	/**
	 * Only the first three of the six signature bytes are checked; the background color is taken
	 * only when the index falls inside the table read.
	 */
	protected void readHeader() {
		String id = "";
		for (int i = 0; i < 6; i++) {
			id += (char) readByte();
		}
		if (!id.startsWith("GIF")) {
			this.status = STATUS_FORMAT_ERROR;
			return;
		}
		readLogicalScreen();
		if (hasGlobalColorTable && !hasError()) {
			globalColorTable = readColorTable(globalColorTableSize);
			if ((globalColorTable != null) && (backgroundIndex >= 0) && (backgroundIndex < globalColorTable.length)) {
				backgroundColor = globalColorTable[backgroundIndex];
			}
			if (debug) {
				System.out.printf("bgColor: %x\n", backgroundColor);
			}
		}
	}
	/**
	 * Reads one image's position, size and flags, chooses the color table, decodes the pixels,
	 * then composes a full-screen bitmap and appends it as a frame; the transparent entry is
	 * zeroed only while composing, so setPixels skips it, and is restored afterwards.
	 */
	protected void readImageDescriptor() {
		frameX = readShort(); // (sub)image position & size
		frameY = readShort();
		frameWidth = readShort();
		frameHeight = readShort();
		int packed = readByte();
		hasLocalColorTable = (packed & 0x80) != 0;
		interlace = (packed & 0x40) != 0;
		// 3 - sort flag
		// 4-5 - reserved
		localColorTableSize = 2 << (packed & 7); // 6-8 - local color table size
		if (hasLocalColorTable) {
			localColorTable = readColorTable(localColorTableSize);
			activeColorTable = localColorTable;
		} else {
			activeColorTable = globalColorTable;
		}
		
		if (activeColorTable == null) {
			status = STATUS_FORMAT_ERROR;
		}
		if ((width <= 0) || (height <= 0) || (frameX < 0) || (frameY < 0) || (frameWidth < 0) || (frameHeight < 0)) {
			status = STATUS_FORMAT_ERROR;
		}
		if (hasError()) {
			return;
		}
		int save = 0;
		boolean replaceTransparent = hasTransparency && (transparentIndex >= 0) && (transparentIndex < activeColorTable.length);
		if (replaceTransparent) {
			save = activeColorTable[transparentIndex];
			activeColorTable [transparentIndex] = 0;
		}
		decodeLzw();
		skip();
		if (hasError()) {
			return;
		}
		// Counted before setPixels, which relies on frameCount including this frame when it looks
		// back for disposal 3.
		frameCount++;
		
		currentImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (debug) {
			System.out.printf("fill image with bgColor: %x\n", backgroundColor);
		}
		// The new bitmap starts as the background color; setPixels either keeps that or overwrites
		// it with the previous frame.
		currentImage.eraseColor(backgroundColor);
		if (pixelBuffer == null) {
			int rowbytes = currentImage.getRowBytes() * currentImage.getHeight();
			pixelBuffer = IntBuffer.wrap(new int[rowbytes >> 2]);
		} else {
			pixelBuffer.clear();
		}
		
		setPixels();
		
		frames.add(new FrameEntry(currentImage, this.delay));

		if (debug) {
			System.out.println("frame added. size: " + frames.size());
		}
		
		if (replaceTransparent) {
			activeColorTable[transparentIndex] = save;
		}
		// Runs after the frame is stored because it makes this frame the previous one for the next
		// image.
		resetFrame();
	
	}
	protected void readLogicalScreen() {

		width = readShort();
		height = readShort();
		
		int packed = readByte();
		hasGlobalColorTable = (packed & 0x80) != 0;		// 0 : global color table flag
		// Same encoding as the local table size, e.g. bits 7 give 256 entries.
		globalColorTableSize = 2 << (packed & 7);		// 1 - 3 : global color table size
		
		backgroundIndex = readByte();
		pixelAspectRatio = readByte();
	}
	/**
	 * A sub-block whose first byte is 1 holds a little-endian loop count, e.g. bytes 1, 3, 0 give
	 * 3; sub-blocks are read until the terminator or an error.
	 */
	protected void readNetscapeExtension() {
		do {
			readBlock();
			if (block[0] == 1) {
				int b1 = block[1] & 0xff;
				int b2 = block[2] & 0xff;
				loopCount = (b2 << 8) | b1;
			}
		} while ((blockSize > 0) && !hasError());
	}
	/**
	 * Little-endian 16-bit value, low byte first, e.g. 0x40 then 0x01 gives 320.
	 */
	protected int readShort() {
		return readByte() | readByte() << 8;
	}
	protected void resetFrame() {
		lastDisposalMethod = disposalMethod;
		dirtyRect = new Rect(frameX, frameY, frameX + frameWidth, frameY + frameHeight);
		previousImage = currentImage;
		previousBackgroundColor = backgroundColor;
		disposalMethod = 0;
		hasTransparency = false;
		delay = 0;
		localColorTable = null;
	}
	/**
	 * Discards sub-blocks up to and including the zero-length terminator, or until an error.
	 */
	protected void skip() {
		do {
			readBlock();
		} while ((blockSize > 0) && !hasError());
	}
	

    protected static final int STATUS_OK = 0;
	protected static final int STATUS_FORMAT_ERROR = 1;
	protected static final int STATUS_OPEN_ERROR = 2;
	
	/**
	 * Size of the LZW dictionary: 12-bit codes allow at most 4096 entries.
	 */
	protected static final int MaxStackSize = 4096;
	/**
	 * Marks that no code has been read since the last clear.
	 */
	protected static final int NullCode = -1;

}
