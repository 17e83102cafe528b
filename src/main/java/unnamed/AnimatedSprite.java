package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 动画精灵: a sprite whose animations, frames and boxes come from a .sprite text file.
 * <p>
 * The sprite has one anchor point (x, y). For a fighter it is the feet, the bottom centre of the
 * body. Every frame names a region of the image and where the region's top-left corner goes
 * relative to the anchor; every box of a frame is given relative to the anchor too. With transform
 * 2 (facing left) the image is drawn mirrored about the anchor's x; the boxes are always returned
 * unmirrored (callers mirror them themselves, see GameScreen.overlaps).
 * <p>
 * The .sprite format is plain ASCII text, read token by token. Tokens are separated by spaces,
 * tabs or line breaks; '#' starts a comment that runs to the end of the line. Numbers are decimal
 * and may be negative.
 * <pre>
 * anim                          starts the next animation (the first is 0, then 1, 2 ...)
 * frame  ix iy w h  ox oy       adds one frame to the current animation: the image region
 *                               (ix, iy, w, h) is drawn with its top-left at (x + ox, y + oy)
 * frames n  ix iy w h  ox oy    the same, n identical frames in a row
 * box    ox oy w h              adds a box (x + ox, y + oy, w, h) to the frame(s) of the last
 *                               frame or frames line
 * </pre>
 * Example, an animation of two standing frames and one punch:
 * <pre>
 * anim
 * frames 2  0 0 32 64  -16 -64
 * box -12 -60 24 60
 * frame    0 0 56 64  -16 -64
 * box -12 -60 24 60
 * box  10 -52 30 24
 * </pre>
 */
public class AnimatedSprite {
	/** Ints per frame in frames: ix, iy, w, h, ox, oy, first box, box count */
	private static final int FRAME_SIZE = 8;
	/** Ints per box in boxes: ox, oy, w, h */
	private static final int BOX_SIZE = 4;

	/** 是否可见; starts true, the callers test it before drawing and stepping */
	public boolean visible = true;

	/** 图像 */
	private Image image;
	/** 锚点X坐标 */
	private int x;
	/** 锚点Y坐标 */
	private int y;
	/** 当前动画 */
	private byte animation;
	/** 当前帧(动画内的序号) */
	private byte frame;
	/** 变换: 0 normal, 2 mirrored (Sprite.TRANS_MIRROR) */
	private byte transform;

	/** Number of animations */
	private int animCount;
	/** Index of each animation's first frame in frames */
	private int[] animFirst = new int[8];
	/** Number of frames of each animation */
	private int[] animLength = new int[8];
	/** Number of frames */
	private int frameCount;
	/** FRAME_SIZE ints per frame */
	private int[] frames = new int[16 * FRAME_SIZE];
	/** Number of boxes */
	private int boxCount;
	/** BOX_SIZE ints per box */
	private int[] boxes = new int[16 * BOX_SIZE];

	/** Text being parsed */
	private byte[] text;
	/** Read position in text */
	private int pos;
	/** Line of the read position, for error messages */
	private int line;

	/**
	 * 构造函数, loading the image from a resource
	 * @param spritePath .sprite resource
	 * @param imagePath image resource
	 */
	public AnimatedSprite(String spritePath, String imagePath) {
		// When the image fails to load, the error is printed and image stays null. Parsing still
		// runs, so boxes work while draw shows nothing.
		try {
			image = Image.createImage(imagePath);
		} catch(IOException ex) {
			ex.printStackTrace();
		}
		load(spritePath);
	}

	/**
	 * 构造函数, with an image already loaded
	 * @param spritePath .sprite resource
	 * @param image image the frame regions are taken from
	 */
	public AnimatedSprite(String spritePath, Image image) {
		this.image = image;
		load(spritePath);
	}

	/**
	 * Reads the animations of a .sprite resource. Errors are printed; the animations read up to
	 * the error are kept.
	 * @param path .sprite resource
	 */
	private void load(String path) {
		InputStream in = null;
		try {
			in = getClass().getResourceAsStream(path);
			if(in == null) {
				// A missing resource comes back as null rather than an exception. Throwing here
				// reports it in the same "path line n: message" form as a parse error.
				throw new IOException("missing resource");
			}
			text = readAll(in);
			pos = 0;
			line = 1;
			parse();
		} catch(IOException ex) {
			report(path, ex.getMessage());
		} catch(NumberFormatException ex) {
			// Integer.parseInt rejects a token that is not a decimal int. The line printed is the
			// one the token sits on.
			report(path, "bad number");
		} finally {
			// Only the tables are kept after loading; the text buffer is dropped, even on error.
			text = null;
			if(in != null) {
				try {
					in.close();
				} catch(IOException ex) {
					// nothing left to do
				}
			}
		}
	}

	/**
	 * 打印数据错误
	 * @param path .sprite resource
	 * @param message what is wrong
	 */
	private void report(String path, String message) {
		System.out.println(new StringBuffer().append(path).append(" line ").append(line)
				.append(": ").append(message).toString());
	}

	/**
	 * 读取全部数据
	 * @param in stream
	 * @return every byte of the stream
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		byte[] data = new byte[1024];
		int length = 0;
		int n;
		// The buffer is doubled as soon as it fills, so read is never asked for 0 bytes. A 0-byte
		// read would return 0 and end the loop early.
		while((n = in.read(data, length, data.length - length)) > 0) {
			length += n;
			if(length == data.length) {
				// The buffer goes 1024, 2048, 4096 ... bytes, and the result is trimmed to the
				// bytes actually read.
				data = grow(data, length * 2);
			}
		}
		byte[] result = new byte[length];
		System.arraycopy(data, 0, result, 0, length);
		return result;
	}

	/**
	 * Parses text into the animation, frame and box tables.
	 */
	private void parse() throws IOException {
		// Frames of the last frame/frames line, the ones a box line adds to
		int groupStart = 0;
		int groupEnd = 0;
		String word;
		while((word = nextToken()) != null) {
			if(word.equals("anim")) {
				// Both tables grow together, 8 to 16 to 32, so an animation's first frame and
				// length stay at the same index.
				if(animCount == animFirst.length) {
					animFirst = grow(animFirst, animCount * 2);
					animLength = grow(animLength, animCount * 2);
				}
				animFirst[animCount] = frameCount;
				animLength[animCount] = 0;
				animCount++;
				// An empty group means a box line right after "anim" is rejected rather than added
				// to the previous animation's frames.
				groupStart = groupEnd = frameCount;
			} else if(word.equals("frame") || word.equals("frames")) {
				if(animCount == 0) {
					throw new IOException("frame before the first anim");
				}
				// The count comes first on a "frames" line. With a count of 0 no frame is added
				// and the group stays empty, so a following box line fails.
				int n = word.equals("frames") ? nextInt() : 1;
				int ix = nextInt();
				int iy = nextInt();
				int w = nextInt();
				int h = nextInt();
				int ox = nextInt();
				int oy = nextInt();
				groupStart = frameCount;
				for(int i = 0; i < n; i++) {
					if((frameCount + 1) * FRAME_SIZE > frames.length) {
						frames = grow(frames, frames.length * 2);
					}
					int p = frameCount * FRAME_SIZE;
					frames[p] = ix;
					frames[p + 1] = iy;
					frames[p + 2] = w;
					frames[p + 3] = h;
					frames[p + 4] = ox;
					frames[p + 5] = oy;
					// Each frame records the index the next box will get. Box lines after a frame
					// line are stored one after another, so they sit right after this index.
					frames[p + 6] = boxCount;
					frames[p + 7] = 0;
					frameCount++;
				}
				groupEnd = frameCount;
				animLength[animCount - 1] += n;
			} else if(word.equals("box")) {
				// This also catches a box after a "frames 0" line.
				if(groupEnd == groupStart) {
					throw new IOException("box before the first frame of its anim");
				}
				if((boxCount + 1) * BOX_SIZE > boxes.length) {
					boxes = grow(boxes, boxes.length * 2);
				}
				int p = boxCount * BOX_SIZE;
				boxes[p] = nextInt();
				boxes[p + 1] = nextInt();
				boxes[p + 2] = nextInt();
				boxes[p + 3] = nextInt();
				boxCount++;
				// The frames of one group share their boxes, which lie right after the group's
				// first box, so each of them just counts one more.
				for(int f = groupStart; f < groupEnd; f++) {
					frames[f * FRAME_SIZE + 7]++;
				}
			} else {
				// Parsing stops at the first unknown token. The animations, frames and boxes read
				// before it are kept.
				throw new IOException("unknown word");
			}
		}
	}

	/**
	 * 读取下一个词
	 * @return the next token, or null at the end of the text
	 */
	private String nextToken() {
		while(pos < text.length) {
			int c = text[pos];
			if(c == '#') {
				// The newline is left for the whitespace branch, so it still counts a line.
				while(pos < text.length && text[pos] != '\n') {
					pos++;
				}
			} else if(c == ' ' || c == '\t' || c == '\r' || c == '\n') {
				if(c == '\n') {
					line++;
				}
				pos++;
			} else {
				int start = pos;
				// Any other byte up to ' ', or one above 127 (negative as a Java byte), ends a
				// token at once. Met at the start, it gives an empty token that parse rejects as
				// an unknown word.
				while(pos < text.length && text[pos] > ' ' && text[pos] != '#') {
					pos++;
				}
				return new String(text, start, pos - start);
			}
		}
		return null;
	}

	/**
	 * 读取下一个整数
	 * @return the next token as a number
	 */
	private int nextInt() throws IOException {
		String word = nextToken();
		if(word == null) {
			throw new IOException("number missing at the end");
		}
		return Integer.parseInt(word);
	}

	/**
	 * 扩大数组
	 * @param a array
	 * @param size new size
	 * @return a copy of a with the new size
	 */
	private static int[] grow(int[] a, int size) {
		int[] b = new int[size];
		// This copies a.length ints, so size must be at least a.length.
		System.arraycopy(a, 0, b, 0, a.length);
		return b;
	}

	/**
	 * 扩大数组
	 * @param a array
	 * @param size new size
	 * @return a copy of a with the new size
	 */
	private static byte[] grow(byte[] a, int size) {
		byte[] b = new byte[size];
		System.arraycopy(a, 0, b, 0, a.length);
		return b;
	}

	/**
	 * 当前帧在帧表中的位置
	 * @return index into frames of the current frame, or -1 when there is none
	 */
	private int current() {
		// setAnimation takes any byte, even a negative one. An animation the data lacks gives -1,
		// so nothing is drawn and there are no boxes.
		if(animation < 0 || animation >= animCount || frame >= animLength[animation]) {
			return -1;
		}
		// Example: animFirst 2, frame 1 gives (2 + 1) * 8 = index 24.
		return (animFirst[animation] + frame) * FRAME_SIZE;
	}

	/**
	 * 当前帧的第i个碰撞框在框表中的位置
	 * @param i box number in the current frame
	 * @return index into boxes
	 */
	private int box(int i) {
		int p = current();
		if(p < 0 || i < 0 || i >= frames[p + 7]) {
			// This covers a box number the current frame lacks and the case of no current frame.
			throw new ArrayIndexOutOfBoundsException(i);
		}
		return (frames[p + 6] + i) * BOX_SIZE;
	}

	/**
	 * 设置动画, restarting it at frame 0 (also when it is the current one)
	 * @param animation animation number
	 */
	public void setAnimation(byte animation) {
		this.animation = animation;
		this.frame = 0;
	}

	/**
	 * @return 当前动画
	 */
	public byte getAnimation() {
		return animation;
	}

	/**
	 * @return 当前帧, counted from 0 within the animation
	 */
	public byte getFrame() {
		return frame;
	}

	/**
	 * @return 当前动画的帧数, 0 for an animation the data does not have
	 */
	public int getFrameCount() {
		if(animation < 0 || animation >= animCount) {
			return 0;
		}
		return animLength[animation];
	}

	/**
	 * 设置当前帧; a frame the current animation does not have is ignored
	 * @param frame frame number within the animation
	 */
	public void setFrame(byte frame) {
		if(frame >= 0 && frame < getFrameCount()) {
			this.frame = frame;
		}
	}

	/**
	 * 下一帧: one frame on, back to frame 0 after the last
	 */
	public void nextFrame() {
		int count = getFrameCount();
		if(count > 0) {
			// Example with 3 frames: 0, 1, 2, 0 ...
			frame = (byte)((frame + 1) % count);
		}
	}

	/**
	 * 移动锚点
	 * @param dx x step
	 * @param dy y step (positive is down)
	 */
	public void move(int dx, int dy) {
		x += dx;
		y += dy;
	}

	/**
	 * 设置锚点位置
	 * @param x x
	 * @param y y
	 */
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * 设置锚点Y坐标
	 * @param y y
	 */
	public void setY(int y) {
		this.y = y;
	}

	/**
	 * @return 锚点X坐标
	 */
	public int getX() {
		return x;
	}

	/**
	 * @return 锚点Y坐标
	 */
	public int getY() {
		return y;
	}

	/**
	 * 设置变换
	 * @param transform 0 normal, 2 mirrored (facing left)
	 */
	public void setTransform(byte transform) {
		this.transform = transform;
	}

	/**
	 * @return 变换, 0 or 2
	 */
	public byte getTransform() {
		return transform;
	}

	/**
	 * @return 当前帧的碰撞框数
	 */
	public int getBoxCount() {
		int p = current();
		return p < 0 ? 0 : frames[p + 7];
	}

	/**
	 * @param i box number in the current frame
	 * @return left edge in screen coordinates, never mirrored
	 */
	public int getBoxX(int i) {
		// Example: ox 10, w 30, x 100 gives 110..140. Mirrored about x it would be 60..90 (x - ox
		// - w .. x - ox), which the caller works out itself.
		return x + boxes[box(i)];
	}

	/**
	 * @param i box number in the current frame
	 * @return top edge in screen coordinates
	 */
	public int getBoxY(int i) {
		return y + boxes[box(i) + 1];
	}

	/**
	 * @param i box number in the current frame
	 * @return box width
	 */
	public int getBoxWidth(int i) {
		return boxes[box(i) + 2];
	}

	/**
	 * @param i box number in the current frame
	 * @return box height
	 */
	public int getBoxHeight(int i) {
		return boxes[box(i) + 3];
	}

	/**
	 * 绘制当前帧 at the anchor, mirrored about the anchor's x when the transform is 2. It steps no
	 * frame, does not look at visible and leaves the clip alone.
	 * @param g graphics
	 */
	public void draw(Graphics g) {
		int p = current();
		if(p < 0 || image == null) {
			return;
		}
		int w = frames[p + 2];
		// Mirroring puts the region's right edge at x - ox. Example: w 56, ox -16, x 100 draws
		// 84..140 normally and 60..116 mirrored.
		if(transform == 2) {
			g.drawRegion(image, frames[p], frames[p + 1], w, frames[p + 3], Sprite.TRANS_MIRROR,
					x - frames[p + 4] - w, y + frames[p + 5], Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawRegion(image, frames[p], frames[p + 1], w, frames[p + 3], Sprite.TRANS_NONE,
					x + frames[p + 4], y + frames[p + 5], Graphics.LEFT | Graphics.TOP);
		}
	}
}
