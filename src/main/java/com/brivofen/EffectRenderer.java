/*
 * Turns a traced ring of outline points into a timed area effect held in one of 26 slots, then
 * draws it, hit-tests it and frees it as world.currentTick advances. addShape scans the kept
 * points line by line into horizontal runs, each flagged true or false, stacks equal flag-false
 * runs on consecutive lines into rectangles, and stores runs, rectangles and bounding box under a
 * free slot stamped with the current tick. render draws each slot for up to 85 ticks with a colour
 * ramp, and records a palette level per slot. hazardCode, hitTest and hitTestRect test points
 * against slots at most 65 ticks old, and expire frees older ones. drawClipped and
 * drawClippedLayer redraw an image or layer inside a slot's fill using the level stored by the
 * last render.
 */
package com.brivofen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.DrawUtil;
import unnamed.GameConfig;
import unnamed.ImageTools;
import unnamed.Layer;

// Builds, draws and hit-tests timed area effects traced from outline points.
public final class EffectRenderer {

	/**
	 * Per slot, one flag per stored run: render draws flag-true runs as edge strips and fills
	 * flag-false runs, and drawClipped redraws only flag-false runs.
	 */
	private boolean[][] segFilled;

	private boolean[] runFlags;

	/**
	 * Shared loop bound reused by render, slotCoversPoint and the clipped draws; each sets it just
	 * before its own loop.
	 */
	private int amount;

	private int colorIndex;

	private int viewY;

	private int viewX;

	private boolean tiled;

	private int clipPad;

	private Graphics graphics;

	private Image tileImage;

	/**
	 * Source of currentTick, posX, posY and effectIndex.
	 */
	private Hero world;

	private short[] scratchX;

	private short[] scratchY;

	private short[] pointCounts;

	/**
	 * Tick each slot was created; 0 marks a free slot. A slot takes part in hit tests while at
	 * most 65 ticks old and is drawn while at most 85 ticks old, after which expire frees it.
	 */
	private int[] startTimes;

	/**
	 * Per slot {minX, minY, maxX - minX, maxY - minY}.
	 */
	private short[][] bounds;

	/**
	 * Per slot, inclusive start x of each stored run; segY and segEndX share the index, and runs
	 * are stored in ascending line order.
	 */
	private short[][] segStartX;

	private short[][] segEndX;

	private short[] segCounts;

	/**
	 * Per slot, stacked fill rectangles as {x, top y, width, height}, in ascending order of top
	 * line.
	 */
	private short[][][] rectSegs;

	private short[] rectCounts;

	/**
	 * Palette level 0..9 of each slot from the last render; drawClipped redraws only at level 5
	 * and above.
	 */
	private short[] levels;

	/**
	 * Run buffers for one addShape call: start x here, line in runLine, end x in runEnd and flag
	 * in runFlags, up to 1024 runs.
	 */
	private short[] runStart;

	private short[] runLine;

	private short[] runEnd;

	/**
	 * Segments of the current line as {first point index, startX, y, last point index, endX}; up
	 * to 20 per line.
	 */
	private short[][] segTable;

	private int segTotal = 0;

	/**
	 * Type 0..3 of each segment of the current line from the comparison with the line above;
	 * prevType keeps the previous line's.
	 */
	private byte[] segType;

	private short[] bucketCount;

	/**
	 * Indices of kept points for each of the 20 lines of the current block, up to 512 per line,
	 * ordered by x.
	 */
	private short[][] bucketIdx;

	private short[] tmpIdx;

	/**
	 * Monotone runs of one large bucket as {0 ascending or 1 descending, first index, last index}.
	 */
	private short[][] ordRuns;

	private short[][] prevSegs;

	private byte[] prevType;

	private int prevTotal;

	/**
	 * Rectangles being built, as four rows: x, top line, width - 1, height - 1; up to 80 columns.
	 */
	private short[][] mergedRuns;

	private short tmpShort;

	private int coveringSlot;

	private int[][] paletteRgb;

	private Image[] effectFrames;

	private Image[] glowImages;

	/**
	 * Tick of the last startFlash call.
	 */
	private int flashStartTick;

	private short[][] segY;

	private static int gcCounter;

	private int clipW;

	private int clipH;

	private Image sourceImage;

	private int srcX;

	private int srcY;

	private int srcW;

	private int srcH;

	private Layer clipSource;

	/**
	 * Vertical extent used by drawClippedLayer where drawClipped uses the image height when
	 * choosing the clipped top.
	 */
	private int offsetY;

	/**
	 * Ten RGB steps from near (155, 178, 43) to (226, 124, 43), used by the fade ramps in render.
	 */
	private short[][] palette;

	/**
	 * Height in pixels of the edge strips in render's last pass.
	 */
	private int stepSize;

	/**
	 * Keeps world for its tick, position and selected-effect fields and allocates the fixed
	 * buffers.
	 */
	EffectRenderer(Hero world) {
		initBuffers(world);
	}

	/**
	 * Hides the flash, drops the loaded flash frames and frees every slot, keeping the buffers for
	 * reuse.
	 */
	final void reset() {
		flashStartTick = -120;
		if (effectFrames != null) {
			for (int i = 0; i < effectFrames.length; ++i) {
				effectFrames[i] = null;
			}

			effectFrames = null;
		}
		// Bounds, counts and levels keep their values; render, the hit tests and expire skip any
		// slot whose start time is zero.
		for (int i = 0; i < startTimes.length; ++i) {
			startTimes[i] = 0;
			segStartX[i] = null;
			segY[i] = null;
			segEndX[i] = null;
			segFilled[i] = null;
			rectSegs[i] = null;
		}
	}

	/**
	 * Allocates each fixed buffer only while it is still null: 26 entries per slot array, 20
	 * segment rows for the line scan, and the ten-step palette with its glow pixels.
	 */
	private void initBuffers(Hero world) {
		this.world = world;
		if (pointCounts == null) {
			pointCounts = new short[26];
		}

		if (segTable == null) {
			segTable = new short[20][5];
		}

		if (prevSegs == null) {
			prevSegs = new short[20][5];
		}

		if (segType == null) {
			segType = new byte[20];
		}

		if (bucketCount == null) {
			bucketCount = new short[20];
		}

		if (prevType == null) {
			prevType = new byte[20];
		}

		if (startTimes == null) {
			startTimes = new int[26];
		}

		if (bounds == null) {
			bounds = new short[26][4];
		}

		if (segStartX == null) {
			segStartX = new short[26][];
		}

		if (segY == null) {
			segY = new short[26][];
		}

		if (segEndX == null) {
			segEndX = new short[26][];
		}

		if (rectSegs == null) {
			rectSegs = new short[26][][];
		}

		if (segFilled == null) {
			segFilled = new boolean[26][];
		}

		if (segCounts == null) {
			segCounts = new short[26];
		}

		if (rectCounts == null) {
			rectCounts = new short[26];
		}

		if (levels == null) {
			levels = new short[26];
		}

		if (palette == null) {
			palette = new short[10][3];

			for (byte step = 1; step < 11; ++step) {
				// Step 1 gives (155 - (-71/10), 178 - 54/10, 43) = (162, 173, 43) with Java's
				// truncating division; step 10 reaches (226, 124, 43), the same orange render uses
				// while a slot is fully shown.
				palette[step - 1][0] = (short) (155 - step * -71 / 10);
				palette[step - 1][1] = (short) (178 - step * 54 / 10);
				palette[step - 1][2] = (short) (43 - step * 0 / 10);
			}
		}

		if (glowImages == null) {
			paletteRgb = new int[10][1];
			glowImages = new Image[10];

			for (int i = 0; i < glowImages.length; ++i) {
				// Alpha rises 64, 80, ... 208 across the ten levels.
				int alpha = (i << 4) + 64;
				// Solves the source-over blend so that this pixel, at this alpha, drawn over the
				// base colour (155, 178, 43) yields palette[i]: c = (target*255 - base*(255 -
				// alpha)) / alpha. For i = 9, alpha 208: red = (226*255 - 155*47)/208 = 242, green
				// = (124*255 - 178*47)/208 = 111, blue stays 43. Values outside 0..255 are clamped
				// below.
				int red = (palette[i][0] * 255 - 155 * (255 - alpha)) / alpha;
				int green = (palette[i][1] * 255 - 178 * (255 - alpha)) / alpha;
				int blue = (palette[i][2] * 255 - 43 * (255 - alpha)) / alpha;
				if (red > 255) {
					red = 255;
				}

				if (green > 255) {
					green = 255;
				}

				if (blue > 255) {
					blue = 255;
				}

				if (red < 0) {
					red = 0;
				}

				if (green < 0) {
					green = 0;
				}

				if (blue < 0) {
					blue = 0;
				}

				// one translucent ARGB pixel per palette level
				paletteRgb[i][0] = (((alpha << 8) + red << 8) + green << 8) + blue;
				// createRGBImage with processAlpha true keeps the alpha byte, so drawing this 1x1
				// image tints a single pixel.
				glowImages[i] = Image.createRGBImage(paletteRgb[i], 1, 1, true);
			}
		}
	}

	/**
	 * Frees the slots through reset, then drops every buffer and the palette; nothing in this
	 * class reallocates them except initBuffers, which only the constructor calls.
	 */
	final void release() {
		reset();
		int i;
		if (glowImages != null) {
			for (i = 0; i < glowImages.length; ++i) {
				glowImages[i] = null;
			}

			glowImages = null;
		}

		scratchX = null;
		scratchY = null;
		pointCounts = null;
		startTimes = null;
		bounds = null;
		if (segStartX != null) {
			for (i = 0; i < segStartX.length; ++i) {
				segStartX[i] = null;
			}

			segStartX = null;
		}

		if (segY != null) {
			for (i = 0; i < segY.length; ++i) {
				segY[i] = null;
			}

			segY = null;
		}

		if (segEndX != null) {
			for (i = 0; i < segEndX.length; ++i) {
				segEndX[i] = null;
			}

			segEndX = null;
		}

		for (i = 0; i < rectSegs.length; ++i) {
			rectSegs[i] = null;
		}

		rectSegs = null;
		segCounts = null;
		rectCounts = null;
		levels = null;
		if (segFilled != null) {
			for (i = 0; i < segFilled.length; ++i) {
				if (segFilled[i] != null) {
					segFilled[i] = null;
				}
			}

			segFilled = null;
		}

		runFlags = null;
		runStart = null;
		runLine = null;
		runEnd = null;
		mergedRuns = null;
		segTable = null;
		bucketIdx = null;
		tmpIdx = null;
		ordRuns = null;
		prevSegs = null;
		segType = null;
		bucketCount = null;
		prevType = null;
		paletteRgb = null;
		palette = null;
	}

	/**
	 * Walks the ring from start toward end, wrapping past the array end; with closed it also
	 * visits end and stops there, otherwise it stops before end. Only points not yet used are
	 * kept. Returns false, leaving used and marked untouched, when fewer than 12 kept points are
	 * unmarked, when the kept box spans under 3 in x or y, or when all slots are busy; otherwise
	 * it fills a slot and sets used and marked for every kept point.
	 */
	final boolean addShape(int start, int end, boolean closed, short[] xs, short[] ys,
						   boolean[] used, boolean[] marked) {
		short count = 0;
		short fresh = 0;
		short minY = 999;
		short maxY = 0;
		short minX = 999;
		short maxX = 0;
		int length = xs.length;

		// The scratch arrays are sized by the first call's xs length and reused afterwards.
		if (scratchX == null) {
			scratchX = new short[length];
		}

		if (scratchY == null) {
			scratchY = new short[length];
		}

		int idx = start;
		while (closed || idx != end) {
			if (!used[idx]) {
				scratchX[count] = xs[idx];
				scratchY[count] = ys[idx];
				if (scratchY[count] < minY) {
					minY = scratchY[count];
				}

				if (scratchY[count] > maxY) {
					maxY = scratchY[count];
				}

				if (scratchX[count] < minX) {
					minX = scratchX[count];
				}

				if (scratchX[count] > maxX) {
					maxX = scratchX[count];
				}

				++count;
				if (!marked[idx]) {
					++fresh;
				}
			}

			if (closed && idx == end) {
				break;
			}

			if (++idx >= length) {
				idx -= length;
			}
		}

		// Example: kept x from 10 to 12 gives |10 - 12| = 2 and is rejected; 10 to 13 passes.
		if (fresh < 12) {
			return false;
		} else if (Math.abs(minX - maxX) < 3) {
			return false;
		} else if (Math.abs(minY - maxY) < 3) {
			return false;
		} else {
			// Scan buffers are allocated on the first shape that passes: up to 1024 runs per
			// shape, 512 points per line bucket and 20 monotone runs per bucket.
			if (runFlags == null) {
				runFlags = new boolean[1024];
			}

			if (runStart == null) {
				runStart = new short[1024];
			}

			if (runLine == null) {
				runLine = new short[1024];
			}

			if (runEnd == null) {
				runEnd = new short[1024];
			}

			if (bucketIdx == null) {
				bucketIdx = new short[20][512];
			}

			if (tmpIdx == null) {
				tmpIdx = new short[512];
			}

			if (ordRuns == null) {
				ordRuns = new short[20][3];
			}

			short runCount = 0;
			short prevStartX = 0;
			short prevY = 0;
			short prevEndX = 0;
			short rowFirst = 0;

			// Each pass builds this line's segments from its bucket, classifies them against the
			// line above, and appends runs; rowFirst and prevRowFirst mark where this line's and
			// the previous line's runs begin in the run buffers.
			for (short y = minY; y <= maxY; ++y) {
				short prevRowFirst = rowFirst;
				rowFirst = runCount;
				segTotal = 0;
				int bucket;
				if ((bucket = (y - minY) % 20) == 0) {
					// sort the points of the next 20 lines into one bucket per line
					for (short b = 0; b < 20; ++b) {
						bucketCount[b] = 0;
					}

					for (short p = 0; p < count; ++p) {
						short pointY;
						// Points outside y..y+19 belong to another block; the nested comparisons
						// pick the bucket whose index is pointY - y.
						if ((pointY = scratchY[p]) >= y && pointY <= y + 20 - 1) {
							if (pointY < y + 10) {
								if (pointY < y + 5) {
									if (pointY == y) {
										bucketIdx[0][bucketCount[0]] = p;
										++bucketCount[0];
									} else if (pointY == y + 1) {
										bucketIdx[1][bucketCount[1]] = p;
										++bucketCount[1];
									} else if (pointY == y + 2) {
										bucketIdx[2][bucketCount[2]] = p;
										++bucketCount[2];
									} else if (pointY == y + 3) {
										bucketIdx[3][bucketCount[3]] = p;
										++bucketCount[3];
									} else if (pointY == y + 4) {
										bucketIdx[4][bucketCount[4]] = p;
										++bucketCount[4];
									}
								} else if (y + 5 <= maxY) {
									if (pointY == y + 5) {
										bucketIdx[5][bucketCount[5]] = p;
										++bucketCount[5];
									} else if (pointY == y + 6) {
										bucketIdx[6][bucketCount[6]] = p;
										++bucketCount[6];
									} else if (pointY == y + 7) {
										bucketIdx[7][bucketCount[7]] = p;
										++bucketCount[7];
									} else if (pointY == y + 8) {
										bucketIdx[8][bucketCount[8]] = p;
										++bucketCount[8];
									} else if (pointY == y + 9) {
										bucketIdx[9][bucketCount[9]] = p;
										++bucketCount[9];
									}
								}
							} else if (pointY < y + 15) {
								if (y + 10 <= maxY) {
									if (pointY == y + 10) {
										bucketIdx[10][bucketCount[10]] = p;
										++bucketCount[10];
									} else if (pointY == y + 11) {
										bucketIdx[11][bucketCount[11]] = p;
										++bucketCount[11];
									} else if (pointY == y + 12) {
										bucketIdx[12][bucketCount[12]] = p;
										++bucketCount[12];
									} else if (pointY == y + 13) {
										bucketIdx[13][bucketCount[13]] = p;
										++bucketCount[13];
									} else if (pointY == y + 14) {
										bucketIdx[14][bucketCount[14]] = p;
										++bucketCount[14];
									}
								}
							} else if (y + 15 <= maxY) {
								if (pointY == y + 15) {
									bucketIdx[15][bucketCount[15]] = p;
									++bucketCount[15];
								} else if (pointY == y + 16) {
									bucketIdx[16][bucketCount[16]] = p;
									++bucketCount[16];
								} else if (pointY == y + 17) {
									bucketIdx[17][bucketCount[17]] = p;
									++bucketCount[17];
								} else if (pointY == y + 18) {
									bucketIdx[18][bucketCount[18]] = p;
									++bucketCount[18];
								} else if (pointY == y + 19) {
									bucketIdx[19][bucketCount[19]] = p;
									++bucketCount[19];
								}
							}
						}
					}

					// order each bucket by x
					for (int b = 0; b < 20; ++b) {
						short n;
						// Short buckets get a bubble sort by x that stops after a pass with no
						// swap.
						if ((n = bucketCount[b]) < 10) {
							int last = n - 1;

							for (short pass = 0; pass < last; ++pass) {
								int limit = last - pass;
								boolean swapped = false;

								for (short k = 0; k < limit; ++k) {
									if (scratchX[bucketIdx[b][k]] > scratchX[bucketIdx[b][k + 1]]) {
										tmpShort = bucketIdx[b][k];
										bucketIdx[b][k] = bucketIdx[b][k + 1];
										bucketIdx[b][k + 1] = tmpShort;
										swapped = true;
									}
								}

								if (!swapped) {
									break;
								}
							}
						} else {
							// split into monotonic runs, sort the runs, then read them back in order
							short runIdx = 0;

							for (short r = 0; r < ordRuns.length; ++r) {
								for (short f = 0; f < ordRuns[r].length; ++f) {
									ordRuns[r][f] = 0;
								}
							}

							boolean ascending = true;

							// Each ordRuns row is {0 ascending or 1 descending, first index, last
							// index} into tmpIdx; an equal x extends the current run and a change
							// of direction opens a new one. Example x sequence 3, 5, 9, 4, 2: run
							// 0 ascending over indices 0..2, run 1 descending over 3..4.
							for (short k = 0; k < n; ++k) {
								tmpIdx[k] = bucketIdx[b][k];
								if (k == 0) {
									if (scratchX[bucketIdx[b][0]] > scratchX[bucketIdx[b][1]]) {
										ascending = false;
									}

									ordRuns[runIdx][0] = (short) (ascending ? 0 : 1);
								} else if (scratchX[bucketIdx[b][k]]
										   > scratchX[bucketIdx[b][k - 1]]) {
									if (!ascending) {
										ascending = true;
										++runIdx;
										ordRuns[runIdx][0] = 0;
										ordRuns[runIdx][1] = k;
										ordRuns[runIdx][2] = k;
									} else {
										++ordRuns[runIdx][2];
									}
								} else if (scratchX[bucketIdx[b][k]]
										   < scratchX[bucketIdx[b][k - 1]]) {
									if (ascending) {
										++runIdx;
										ascending = false;
										ordRuns[runIdx][0] = 1;
										ordRuns[runIdx][1] = k;
										ordRuns[runIdx][2] = k;
									} else {
										++ordRuns[runIdx][2];
									}
								} else {
									++ordRuns[runIdx][2];
								}
							}

							short runs = (short) (runIdx + 1);

							// Runs are bubble-sorted by their smallest x: the first element of an
							// ascending run, the last of a descending one.
							for (short pass = 0; pass < runs - 1; ++pass) {
								int limit = runs - 1 - pass;
								boolean swapped = false;

								for (short k = 0; k < limit; ++k) {
									if (scratchX[bucketIdx[b][ordRuns[k][ordRuns[k][0] == 0 ? 1 : 2]]]
										> scratchX[bucketIdx[b][ordRuns[k + 1][ordRuns[k + 1][0] == 0 ? 1 : 2]]]) {
										swapped = true;

										for (int f = 0; f < ordRuns[k].length; ++f) {
											tmpShort = ordRuns[k][f];
											ordRuns[k][f] = ordRuns[k + 1][f];
											ordRuns[k + 1][f] = tmpShort;
										}
									}
								}

								if (!swapped) {
									break;
								}
							}

							// Copies each run back into the bucket in ascending x, reading a
							// descending run from its last index down to its first.
							int out = 0;
							short r = 0;

							while (r < runs) {
								short pos;
								if (ordRuns[r][0] == 0) {
									pos = ordRuns[r][1];
								} else {
									pos = ordRuns[r][2];
								}

								while (true) {
									bucketIdx[b][out] = tmpIdx[pos];
									++out;
									if (ordRuns[r][0] == 0 && pos == ordRuns[r][2]
										|| ordRuns[r][0] == 1 && pos == ordRuns[r][1]) {
										++r;
										break;
									}

									if (ordRuns[r][0] == 0) {
										++pos;
									} else {
										--pos;
									}
								}
							}
						}
					}
				}

				// join points of this line whose x differ by at most 1 into segments
				short segLast;
				// Consecutive sorted points whose x grows by 0 or 1 join one segment. Example: x
				// 4, 5, 5, 6, 9 gives segments 4..6 and 9..9.
				for (short k = 0; k < bucketCount[bucket]; k = (short) (segLast + 1)) {
					segTable[segTotal][0] = bucketIdx[bucket][k];
					segTable[segTotal][1] = scratchX[bucketIdx[bucket][k]];
					segTable[segTotal][2] = scratchY[bucketIdx[bucket][k]];

					short next;
					for (next = (short) (k + 1); next < bucketCount[bucket]
										&& (0 == scratchX[bucketIdx[bucket][next]]
											- scratchX[bucketIdx[bucket][next - 1]]
											|| 1 == scratchX[bucketIdx[bucket][next]]
												  - scratchX[bucketIdx[bucket][next - 1]]); ++next) {
						;
					}

					segLast = (short) (next - 1);
					segTable[segTotal][3] = bucketIdx[bucket][segLast];
					segTable[segTotal][4] = scratchX[bucketIdx[bucket][segLast]];
					++segTotal;
				}

				// Counts segments of this line whose type is not 2; with s it sets the parity that
				// decides which gaps are filled.
				int toggles = 0;

				for (int s = 0; s < segTotal; ++s) {
					if (s > 0) {
						prevStartX = segTable[s - 1][1];
						prevY = segTable[s - 1][2];
						prevEndX = segTable[s - 1][4];
					}

					short startX = segTable[s][1];
					short lineY = segTable[s][2];
					short endX = segTable[s][4];
					boolean gap = false;
					int type;
					// The tests look at the previous segment of this line (s - 1), not segment s:
					// leftHit and rightHit ask whether the column just left of its start or just
					// right of its end lies in a segment of the line above, spanHit whether a
					// segment above overlaps it, and the row last matched is kept for each. The
					// top line and the first segment of every line get type 2.
					if (y != minY && s > 0) {
						// compare the previous segment with the segments of the line above
						boolean leftHit = false;
						boolean rightHit = false;
						boolean spanHit = false;
						byte spanRow = -1;
						byte leftRow = -1;
						byte rightRow = -1;

						for (byte pr = 0; pr < prevTotal; ++pr) {
							short aboveEnd = prevSegs[pr][4];
							short aboveStart = prevSegs[pr][1];
							if (prevStartX - 1 <= aboveEnd && prevStartX - 1 >= aboveStart) {
								leftHit = true;
								leftRow = pr;
							}

							if (prevEndX + 1 <= aboveEnd && prevEndX + 1 >= aboveStart) {
								rightHit = true;
								rightRow = pr;
							}

							if (prevStartX <= aboveEnd && prevEndX >= aboveStart) {
								spanRow = pr;
								spanHit = true;
							}
						}

						// With overlap above: type 1 when a side column falls in a different
						// segment above than the spanning one, or when the segment after the
						// spanning one above had type 1; with no side hit, type 3 if that next
						// segment above had type 0, else 2.
						if (spanHit) {
							if (leftHit && leftRow != spanRow) {
								type = 1;
							} else if (rightHit && rightRow != spanRow) {
								type = 1;
							} else if (leftHit && leftRow == spanRow && spanRow + 1 < prevTotal
									   && prevType[spanRow + 1] == 1) {
								type = 1;
							} else if (rightHit && rightRow == spanRow && spanRow + 1 < prevTotal
									   && prevType[spanRow + 1] == 1) {
								type = 1;
							} else if (!leftHit && !rightHit) {
								if (spanRow + 1 < prevTotal && prevType[spanRow + 1] == 0) {
									type = 3;
								} else {
									type = 2;
								}
							} else {
								type = 2;
							}
						} else if (leftHit) {
							if (rightHit) {
								type = 1;
							} else {
								type = 2;
							}
						} else if (!rightHit) {
							type = 0;
						} else {
							type = 2;
						}
					} else {
						type = 2;
					}

					segType[s] = (byte) type;
					// Even-odd rule: with (s + toggles) odd a type 2 segment closes a filled gap,
					// with it even any other type does. Example: a line with two type 2 segments
					// has s = 1 and toggles = 0 at the second, so the space between them becomes a
					// fill run.
					if ((s + toggles) % 2 == 1) {
						if (type == 2) {
							gap = true;
						}
					} else if (type != 2) {
						gap = true;
					}

					if (gap && s > 0 && y != minY) {
						// The gap run spans the columns strictly between the previous segment's
						// end and this one's start, on this line, with flag false so render fills
						// it.
						runStart[runCount] = (short) (prevEndX + 1);
						runLine[runCount] = prevY;
						runEnd[runCount] = (short) (startX - 1);
						runFlags[runCount] = false;
						++runCount;
					}

					if (type != 2) {
						++toggles;
					}

					// The top line's segments are stored whole with flag true.
					if (lineY == minY) {
						runStart[runCount] = startX;
						runLine[runCount] = lineY;
						runEnd[runCount] = endX;
						runFlags[runCount] = true;
						++runCount;
					} else if (startX == endX) {
						int p;
						for (p = prevRowFirst; p < rowFirst && (endX < runStart[p] || startX > runEnd[p]); ++p) {
							;
						}

						if (p == rowFirst) {
							runFlags[runCount] = true;
						} else {
							runFlags[runCount] = false;
						}

						runStart[runCount] = startX;
						runLine[runCount] = lineY;
						runEnd[runCount] = endX;
						++runCount;
					} else {
						// split the segment into parts covered and not covered by the line above
						short from = startX;
						short to = endX;

						// Walks the previous line's runs in stored order, emitting flag true for
						// the uncovered part before each overlap and flag false for the overlap.
						// Example: segment 10..20 under a run 12..15 gives 10..11 true, 12..15
						// false, and 16..20 true after the loop.
						for (int p = prevRowFirst; p < rowFirst && from <= to; ++p) {
							if (to >= runStart[p] && from <= runEnd[p]) {
								short lo = from >= runStart[p] ? from : runStart[p];
								short hi = to <= runEnd[p] ? to : runEnd[p];
								if (from < lo) {
									runStart[runCount] = from;
									runLine[runCount] = lineY;
									runEnd[runCount] = (short) (lo - 1);
									runFlags[runCount] = true;
									++runCount;
								}

								runStart[runCount] = lo;
								runLine[runCount] = lineY;
								runEnd[runCount] = hi;
								runFlags[runCount] = false;
								++runCount;
								from = (short) (hi + 1);
							}
						}

						if (from <= to) {
							runStart[runCount] = from;
							runLine[runCount] = lineY;
							runEnd[runCount] = to;
							runFlags[runCount] = true;
							++runCount;
						}
					}
				}

				// The current line's segments and types become the line above for the next pass.
				for (int s = 0; s < segTotal; ++s) {
					for (short f = 0; f < 5; ++f) {
						prevSegs[s][f] = segTable[s][f];
					}

					prevType[s] = segType[s];
				}

				prevTotal = segTotal;
			}

			// merge touching runs of the same line and kind
			short total = runCount;
			int merged = 0;

			int last;
			// Runs are compacted in place; merged never passes first, so no unread run is
			// overwritten. Example: 3..5 and 6..9 on the same line with the same flag become 3..9.
			for (int first = 0; first < total; first = last + 1) {
				for (last = first + 1; last != total && runLine[first] == runLine[last]
										  && runFlags[first] == runFlags[last]
										  && runEnd[last - 1] + 1 == runStart[last]; ++last) {
					;
				}

				--last;
				runStart[merged] = runStart[first];
				runLine[merged] = runLine[first];
				runEnd[merged] = runEnd[last];
				runFlags[merged] = runFlags[first];
				++merged;
			}

			// stack equal unflagged runs of consecutive lines into rectangles
			int kept = 0;
			int rectCount = 0;
			if (mergedRuns == null) {
				mergedRuns = new short[4][80];
			}

			// A flag-false run that continues an open rectangle, with the same start and end on
			// the line just below its bottom, grows that rectangle and is dropped from the run
			// list.
			nextRun:
			for (int r = 0; r < merged; ++r) {
				int m = 0;
				if (!runFlags[r]) {
					for (; m < rectCount; ++m) {
						if (mergedRuns[0][m] == runStart[r]
							&& mergedRuns[0][m] + mergedRuns[2][m] == runEnd[r]
							&& mergedRuns[1][m] + mergedRuns[3][m] + 1 == runLine[r]) {
							++mergedRuns[3][m];
							break;
						}
					}

					if (m != rectCount) {
						continue;
					}
				}

				// Otherwise the search skips runs of the same line and looks on the next line for
				// a flag-false run with equal start and end; finding one opens a rectangle one
				// line tall at this run, which that later run then extends. A run with no such
				// partner is kept as a plain run.
				if (!runFlags[r]) {
					boolean started = false;
					int n = r + 1;

					while (true) {
						if (n != merged) {
							if (runLine[r] == runLine[n]) {
								++n;
								continue;
							}

							if (runLine[r] + 1 >= runLine[n]) {
								if (runFlags[n] || runStart[r] != runStart[n] || runEnd[r] != runEnd[n]) {
									++n;
									continue;
								}

								mergedRuns[0][rectCount] = runStart[r];
								mergedRuns[1][rectCount] = runLine[r];
								mergedRuns[2][rectCount] = (short) (runEnd[r] - runStart[r]);
								mergedRuns[3][rectCount] = 0;
								++rectCount;
								started = true;
							}
						}

						if (!started) {
							break;
						}

						continue nextRun;
					}
				}

				runStart[kept] = runStart[r];
				runLine[kept] = runLine[r];
				runEnd[kept] = runEnd[r];
				runFlags[kept] = runFlags[r];
				++kept;
			}

			// The first slot with a zero start time is taken.
			int slot = 0;

			while (slot < startTimes.length && startTimes[slot] != 0) {
				++slot;
			}

			// With all slots busy the scan work is dropped and the points stay unused.
			if (slot == startTimes.length) {
				return false;
			} else {
				segStartX[slot] = null;
				segY[slot] = null;
				segEndX[slot] = null;
				segFilled[slot] = null;
				rectSegs[slot] = null;
				// Fresh arrays sized to the kept runs and rectangles replace any left in the slot.
				segStartX[slot] = new short[kept];
				segY[slot] = new short[kept];
				segEndX[slot] = new short[kept];
				segFilled[slot] = new boolean[kept];
				rectSegs[slot] = new short[rectCount][4];
				segCounts[slot] = (short) kept;

				for (short s = 0; s < kept; ++s) {
					segStartX[slot][s] = runStart[s];
					segY[slot][s] = runLine[s];
					segEndX[slot][s] = runEnd[s];
					segFilled[slot][s] = runFlags[s];
				}

				for (short s = 0; s < rectCount; ++s) {
					rectSegs[slot][s][0] = mergedRuns[0][s];
					rectSegs[slot][s][1] = mergedRuns[1][s];
					// Stored rectangles hold real width and height: three stacked runs of 5..9
					// become {5, top, 5, 3}.
					rectSegs[slot][s][2] = (short) (mergedRuns[2][s] + 1);
					rectSegs[slot][s][3] = (short) (mergedRuns[3][s] + 1);
				}

				rectCounts[slot] = (short) rectCount;

				// Second walk over the same range sets used and marked on every kept point, so
				// later calls skip them.
				int pos = start;
				while (closed || pos != end) {
					if (!used[pos]) {
						used[pos] = true;
						marked[pos] = true;
					}

					if (closed && pos == end) {
						break;
					}

					if (++pos >= length) {
						pos -= length;
					}
				}

				// A stamp of zero would read as a free slot, so the slot counts as live only when
				// currentTick is non-zero.
				startTimes[slot] = world.currentTick;
				pointCounts[slot] = count;
				bounds[slot][0] = minX;
				bounds[slot][1] = minY;
				// Width and height are spans, one less than the pixel count: x 10..40 stores 30.
				bounds[slot][2] = (short) (maxX - minX);
				bounds[slot][3] = (short) (maxY - minY);
				return true;
			}
		}
	}

	/**
	 * Returns 0 unless some slot at most 65 ticks old overlaps the box and has bounds at least
	 * half its width and height. Then it samples the box centre and four points at one and four
	 * fifths of each side against all live slots. In the codes 1..4, 1 goes with the top-left
	 * sample, 2 top-right, 3 bottom-right and 4 bottom-left; a covered centre adds 4. Example:
	 * centre and all four corners covered gives 4 plus a random 1..4, so 5..8.
	 */
	final int hazardCode(int x, int y, int w, int h) {
		int slot;
		for (slot = 0; slot < startTimes.length && (startTimes[slot] == 0
													|| world.currentTick - startTimes[slot] > 65
													|| !ImageTools.rectsOverlap(x, y, w, h,
																				bounds[slot][0],
																				bounds[slot][1],
																				bounds[slot][2],
																				bounds[slot][3])
													|| bounds[slot][2] < w / 2
													|| bounds[slot][3] < h / 2
				   ); ++slot) {
			;
		}

		if (slot == startTimes.length) {
			return 0;
		} else {
			int corners = 0;
			int effect = 0;
			boolean center = coversPoint(x + w / 2, y + h / 2);
			// coveringSlot holds the slot matched by the last coversPoint call that returned true.
			Barrier.fallHole = (byte) coveringSlot;
			if (center) {
				effect += 4;
			}

			boolean bottomRight;
			if (bottomRight = coversPoint(x + (w << 2) / 5, y + (h << 2) / 5)) {
				++corners;
			}

			boolean bottomLeft;
			if (bottomLeft = coversPoint(x + w / 5, y + (h << 2) / 5)) {
				++corners;
			}

			boolean topLeft;
			if (topLeft = coversPoint(x + w / 5, y + h / 5)) {
				++corners;
			}

			if (coversPoint(x + (w << 2) / 5, y + h / 5)) {
				++corners;
			}

			// Three covered corners give the code of the corner opposite the missing one: with
			// bottom-right missing the result gains 1.
			if (corners == 4) {
				effect += ImageTools.randomInt(4) + 1;
			} else if (corners == 3) {
				if (!bottomRight) {
					++effect;
				} else if (!bottomLeft) {
					effect += 2;
				} else if (!topLeft) {
					effect += 3;
				} else {
					effect += 4;
				}
			} else if (corners == 2) {
				if (bottomRight) {
					if (bottomLeft) {
						effect += ImageTools.randomInt(2) + 3;
					} else if (topLeft) {
						effect += (ImageTools.randomInt(2) << 1) + 2;
					} else {
						effect += ImageTools.randomInt(2) + 2;
					}
				} else if (bottomLeft) {
					if (topLeft) {
						effect += ImageTools.randomInt(2) * 3 + 1;
					} else {
						effect += (ImageTools.randomInt(2) << 1) + 1;
					}
				} else {
					effect += ImageTools.randomInt(2) + 1;
				}
			} else if (corners == 1) {
				if (effect == 4) {
					effect = 0;
				}

				if (bottomRight) {
					effect += 3;
				} else if (bottomLeft) {
					effect += 4;
				} else if (topLeft) {
					++effect;
				} else {
					effect += 2;
				}
			} else if (effect == 4) {
				effect = ImageTools.randomInt(4) + 1;
			}

			return effect;
		}
	}

	/**
	 * Frees slots more than 85 ticks old, the last age render draws, and drops their arrays.
	 * gcCounter is static, so every tenth slot freed across all instances triggers System.gc.
	 */
	final void expire() {
		for (int i = startTimes.length - 1; i >= 0; --i) {
			if (startTimes[i] != 0 && world.currentTick - startTimes[i] > 85) {
				startTimes[i] = 0;
				segStartX[i] = null;
				segY[i] = null;
				segEndX[i] = null;
				segFilled[i] = null;
				rectSegs[i] = null;
				if (++gcCounter == 10) {
					gcCounter = 0;
					System.gc();
				}
			}
		}
	}

	/**
	 * Draws the flash, then each slot up to 85 ticks old in a fill pass and an edge pass,
	 * recording each slot's palette level in levels for drawClipped.
	 */
	public final void render(Graphics g, int viewX, int viewY) {
		this.viewX = viewX;
		this.viewY = viewY;
		graphics = g;
		// The flash lasts 60 ticks from startFlash. reset sets flashStartTick to -120, which keeps it
		// hidden until startFlash is called.
		if (world.effectIndex < 0 && world.currentTick - flashStartTick <= 60) {
			if (effectFrames == null) {
				effectFrames = new Image[3];
				effectFrames[0] = DrawUtil.loadImage("/com/res/effects/image1397.png");
				effectFrames[1] = DrawUtil.loadImage("/com/res/effects/image1399.png");
				effectFrames[2] = DrawUtil.loadImage("/com/res/effects/image1401.png");
			}

			int frame;
			// Frame index over 60 ticks with 3 frames: elapsed 0..3 gives 0, 4..6 gives 1, 7..53
			// gives 2, 54..56 gives 1 and 57..60 gives 0.
			if (world.currentTick - flashStartTick > 50) {
				frame = (60 - (world.currentTick - flashStartTick)) * effectFrames.length / 10;
			} else if (world.currentTick - flashStartTick < 10) {
				frame = (world.currentTick - flashStartTick) * effectFrames.length / 10;
			} else {
				frame = effectFrames.length - 1;
			}

			// The frame is centred on world.posX with its bottom 11 pixels below world.posY, in
			// screen coordinates.
			int drawX = world.posX - effectFrames[frame].getWidth() / 2 - viewX;
			int drawY = world.posY - effectFrames[frame].getHeight() + 11 - viewY;
			// While the last frame shows, orange rectangles at fixed offsets are filled beneath it
			// before the image is drawn.
			if (frame == effectFrames.length - 1) {
				g.setColor(226, 124, 43);
				g.fillRect(drawX + 2, drawY + 11, 34, 17);
				g.fillRect(drawX + 5, drawY + 28, 27, 2);
				g.fillRect(drawX + 8, drawY + 30, 20, 2);
				g.fillRect(drawX + 11, drawY + 32, 9, 2);
				g.fillRect(drawX + 36, drawY + 18, 4, 8);
			}

			g.drawImage(effectFrames[frame], drawX, drawY, 0);
		}

		for (int i = startTimes.length - 1; i >= 0; --i) {
			if (startTimes[i] != 0 && world.currentTick - startTimes[i] <= 85) {
				colorIndex = 0;
				// Fade-in over the first 17 ticks: index = elapsed*50/85, so 0 gives 0, 8 gives 4
				// and 16 gives 9.
				if (world.currentTick - startTimes[i] < 17) {
					colorIndex = (world.currentTick - startTimes[i]) * 10 * 5 / 85;
					if (colorIndex >= 0 && colorIndex < palette.length) {
						g.setColor(palette[colorIndex][0], palette[colorIndex][1], palette[colorIndex][2]);
					}
				} else if (world.currentTick - startTimes[i] > 70) {
					colorIndex = (85 - (world.currentTick - startTimes[i])) * 10 / 15;
					if (colorIndex >= 0 && colorIndex < palette.length) {
						g.setColor(palette[colorIndex][0], palette[colorIndex][1], palette[colorIndex][2]);
					}
				} else {
					g.setColor(226, 124, 43);
					colorIndex = 9;
				}

				levels[i] = (short) colorIndex;
				amount = rectCounts[i];

				// Rectangles and flag-false runs together form the fill; each is skipped when off
				// screen.
				for (int k = 0; k < amount; ++k) {
					short[] rect = rectSegs[i][k];
					if (ImageTools.rectsOverlap(rect[0] - viewX, rect[1] - viewY, rect[2], rect[3], 0, 0,
												GameConfig.screenWidth, GameConfig.screenHeight)) {
						graphics.fillRect(rect[0] - viewX, rect[1] - viewY, rect[2], rect[3]);
					}
				}

				amount = segCounts[i];

				for (int k = 0; k < amount; ++k) {
					if (!segFilled[i][k]) {
						short x0 = segStartX[i][k];
						int lineY = segY[i][k] - viewY;
						if (ImageTools.lineInRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight,
												  x0 - viewX, lineY, segEndX[i][k] - x0)) {
							graphics.drawLine(x0 - viewX, lineY, segEndX[i][k] - viewX, lineY);
						}
					}
				}

				// Edge strips show until the fade-out level drops below 3, that is through elapsed
				// 80: (85 - 80)*10/15 = 3, while 81 gives 2.
				if (levels[i] >= 3 || world.currentTick - startTimes[i] <= 70) {
					// Strip height grows from 1 to 2 at 14 ticks and to 3 at 28, then shrinks to 2
					// after 56 and to 1 after 70.
					if (world.currentTick - startTimes[i] > 70) {
						stepSize = 1;
					} else if (world.currentTick - startTimes[i] > 56) {
						stepSize = 2;
					} else if (world.currentTick - startTimes[i] < 14) {
						stepSize = 1;
					} else if (world.currentTick - startTimes[i] < 28) {
						stepSize = 2;
					} else {
						stepSize = 3;
					}

					// Flag-true runs are drawn in this fixed colour as strips starting on their
					// line and stepSize pixels tall.
					g.setColor(8624159);

					for (int k = 0; k < amount; ++k) {
						if (segFilled[i][k]) {
							short x0 = segStartX[i][k];
							if (ImageTools.rectsOverlap(x0 - viewX, segY[i][k] - viewY, segEndX[i][k] - x0 + 1,
														stepSize, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight)) {
								graphics.fillRect(x0 - viewX, segY[i][k] - viewY, segEndX[i][k] - x0 + 1, stepSize);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * True when some slot at most 65 ticks old overlaps the box and holds all four of its corners;
	 * hitTestRect is called with select true, so a hit also sets world.effectIndex.
	 */
	public final boolean hitTest(int x, int y, int w, int h, boolean select) {
		for (byte i = 0; i < startTimes.length; ++i) {
			if (startTimes[i] != 0 && world.currentTick - startTimes[i] <= 65 &&
				ImageTools.rectsOverlap(x, y, w, h, bounds[i][0], bounds[i][1],
										bounds[i][2], bounds[i][3])) {
				if (hitTestRect(i, x, y, w, h, true)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * True when all four corners of the box lie inside this one slot. select true makes the slot
	 * world.effectIndex; otherwise it goes to Barrier.fallHole.
	 */
	public final boolean hitTestRect(byte index, int x, int y, int w, int h, boolean select) {
		if (startTimes[index] == 0 || world.currentTick - startTimes[index] > 65) {
			return false;
		} else if (slotCoversPoint(index, x, y) && slotCoversPoint(index, x + w, y)
			&& slotCoversPoint(index, x, y + h) && slotCoversPoint(index, x + w, y + h)) {
			if (select) {
				world.effectIndex = index;
			} else {
				Barrier.fallHole = index;
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Scans slots from 0 and reports the first live one whose bounds and runs or rectangles
	 * contain the point, storing its index in coveringSlot.
	 */
	private boolean coversPoint(int x, int y) {
		for (int i = 0; i < startTimes.length; ++i) {
			if (startTimes[i] != 0 && world.currentTick - startTimes[i] <= 65 &&
				ImageTools.pointInRect(x, y, bounds[i][0], bounds[i][1],
									   bounds[i][2], bounds[i][3]) && slotCoversPoint(i, x, y)) {
				coveringSlot = i;
				return true;
			}
		}

		return false;
	}

	/**
	 * Tests the point against the slot's runs, then its rectangles; both lists are in ascending
	 * line order, so each scan stops at the first entry starting below y. Runs of either flag
	 * count as covering.
	 */
	private boolean slotCoversPoint(int index, int x, int y) {
		if (startTimes[index] == 0) {
			return false;
		} else if (world.currentTick - startTimes[index] > 65) {
			return false;
		} else if (world.currentTick - startTimes[index] > 65) {
			return false;
		} else if (!ImageTools.pointInRect(x, y, bounds[index][0], bounds[index][1],
										   bounds[index][2], bounds[index][3])) {
			return false;
		} else {
			amount = segCounts[index];

			int k;
			for (k = 0; k < amount && y >= segY[index][k]; ++k) {
				if (ImageTools.pointOnSpan(x, y, segStartX[index][k], segY[index][k], segEndX[index][k] - segStartX[index][k])) {
					return true;
				}
			}

			amount = rectCounts[index];

			for (k = 0; k < amount && y >= rectSegs[index][k][1]; ++k) {
				if (ImageTools.pointInRect(x, y, rectSegs[index][k][0], rectSegs[index][k][1], rectSegs[index][k][2], rectSegs[index][k][3])) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Redraws the image inside each rectangle and unflagged span of the slot, then restores the
	 * full-screen clip. Does nothing unless GameConfig.holeRedrawEnabled is set, or while the
	 * slot's level from the last render is below 5.
	 */
	final void drawClipped(Graphics g, Image image, int x, int y, int index, int viewX, int viewY, boolean tiled, int pad) {
		if (!GameConfig.holeRedrawEnabled) {
			return;
		} else if (!ImageTools.rectsOverlap(x, y, image.getWidth(), image.getHeight(), bounds[index][0]
											- viewX, bounds[index][1] - viewY, bounds[index][2]
											, bounds[index][3])) {
			return;
		} else if (levels[index] < 5) {
			return;
		} else {
			// tileImage is the 1x1 glow pixel for this level; only levels 5..9 get this far.
			tileImage = glowImages[levels[index]];
			this.viewX = viewX;
			this.viewY = viewY;
			graphics = g;
			sourceImage = image;
			srcX = x;
			srcY = y;
			srcW = image.getWidth();
			srcH = image.getHeight();
			clipPad = pad;
			this.tiled = tiled;
			amount = rectCounts[index];
			// The base colour (155, 178, 43) under this level's glow pixel blends to
			// palette[level], as set up in initBuffers.
			g.setColor(155, 178, 43);
			short[][] rects = rectSegs[index];

			for (int k = 0; k < amount; ++k) {
				short[] rect = rects[k];
				if (ImageTools.rectVisible(rect[0] - viewX, rect[1] - viewY, rect[2], rect[3])) {
					int left = srcX > rect[0] - viewX ? srcX : rect[0] - viewX;

					int top;
					// When srcH > -pad the top is held at or below srcY + srcH + pad, so a
					// negative pad keeps only the image's lowest -pad rows: srcH 30 and pad -10
					// start the clip at srcY + 20. Otherwise the top is the later of the image top
					// and the rectangle top.
					if (srcH > -clipPad) {
						top = srcY + srcH + clipPad > rect[1] - viewY ? srcY + srcH + clipPad : rect[1] - viewY;
					} else {
						top = srcY > rect[1] - viewY ? srcY : rect[1] - viewY;
					}

					int right = srcX + srcW < rect[0] - viewX + rect[2] ? srcX + srcW + 1 : rect[0] - viewX + rect[2];
					int bottom = srcY + srcH < rect[1] - viewY + rect[3] ? srcY + srcH : rect[1] - viewY + rect[3];

					if (left <= right && top <= bottom) {
						int width = right - left;
						int height = bottom - top;
						// Each piece redraws the whole image and lets the clip limit it to this
						// piece.
						graphics.setClip(left, top, width, height);
						// In tiled mode the clip is filled with the base colour, the image drawn
						// over it, then every pixel is covered by the glow pixel, one drawImage
						// per pixel.
						if (this.tiled) {
							graphics.fillRect(left, top, width, height);
						}

						graphics.drawImage(sourceImage, srcX, srcY, 0);
						if (this.tiled) {
							for (int row = 0; row < height; ++row) {
								for (int col = 0; col < width; ++col) {
									graphics.drawImage(tileImage, left + col, top + row, 0);
								}
							}
						}
					}
				}
			}

			amount = segCounts[index];
			boolean[] filled = segFilled[index];

			for (int k = 0; k < amount; ++k) {
				if (!filled[k]) {
					if (ImageTools.lineVisible(segStartX[index][k] - viewX, segY[index][k] - viewY,
											   segEndX[index][k] - segStartX[index][k])) {
						// Spans use the same vertical window as the rectangles: only lines from
						// the clipped top down to the image's last row are redrawn.
						int top;
						if (srcH > -clipPad) {
							top = srcY + srcH + clipPad;
						} else {
							top = srcY;
						}

						if (segY[index][k] - viewY >= top && segY[index][k] - viewY < srcY + srcH) {
							int lineY = segY[index][k] - viewY;
							int left = srcX > segStartX[index][k] - viewX ? srcX : segStartX[index][k] - viewX;
							int right = srcX + srcW < segEndX[index][k] - viewX ? srcX + srcW : segEndX[index][k] - viewX;

							if (left <= right) {
								// One pixel tall; the width includes the right column since span
								// ends are inclusive.
								graphics.setClip(left, lineY, right - left + 1, 1);
								if (this.tiled) {
									graphics.drawLine(left, lineY, right, lineY);
								}

								graphics.drawImage(sourceImage, srcX, srcY, 0);
								if (this.tiled) {
									// The glow pass walks the whole span from its start, and the
									// clip keeps the drawing to the visible part.
									int length = segEndX[index][k] - segStartX[index][k] + 1;
									int startX = segStartX[index][k] - viewX;

									for (int n = 0; n < length; ++n) {
										graphics.drawImage(tileImage, startX + n, lineY, 0);
									}
								}
							}
						}
					}
				}
			}

			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		}
	}

	/**
	 * Same procedure as drawClipped with a Layer as the source: its getX and getY give the area's
	 * corner, width and height its size, and offsetY stands where drawClipped uses the image
	 * height when choosing the clipped top. It returns early when GameConfig.holeRedrawEnabled is
	 * off, when the slot's bounds miss the layer, or when the slot's level is below 5.
	 */
	final void drawClippedLayer(Graphics g, Layer layer, int width, int height, int index, int viewX, int viewY, boolean tiled, int pad, int offsetY) {
		if (!GameConfig.holeRedrawEnabled) {
			return;
		} else if (!ImageTools.rectIntersectsLayer(bounds[index][0] - viewX, bounds[index][1] - viewY, bounds[index][2], bounds[index][3], layer, width, height)) {
			return;
		} else if (levels[index] < 5) {
			return;
		} else {
			tileImage = glowImages[levels[index]];
			this.viewX = viewX;
			this.viewY = viewY;
			graphics = g;
			clipSource = layer;
			clipW = width;
			clipH = height;
			clipPad = pad;
			this.offsetY = offsetY;
			this.tiled = tiled;
			amount = rectCounts[index];
			g.setColor(155, 178, 43);
			short[][] rects = rectSegs[index];

			for (int k = 0; k < amount; ++k) {
				short[] rect = rects[k];
				if (ImageTools.rectVisible(rect[0] - viewX, rect[1] - viewY, rect[2], rect[3])) {
					int left = clipSource.getX() > rect[0] - viewX ? clipSource.getX() : rect[0] - viewX;

					int top;
					// Example: layer y 40, offsetY 30 and pad -10 hold the top at or below 60.
					if (this.offsetY > -clipPad) {
						top = clipSource.getY() + this.offsetY + clipPad > rect[1] - viewY
							? clipSource.getY() + this.offsetY + clipPad : rect[1] - viewY;
					} else {
						top = clipSource.getY() > rect[1] - viewY ? clipSource.getY() : rect[1] - viewY;
					}

					int right = clipSource.getX() + clipW < rect[0] - viewX + rect[2]
						? clipSource.getX() + clipW + 1 : rect[0] - viewX + rect[2];
					int bottom = clipSource.getY() + clipH < rect[1] - viewY + rect[3]
						? clipSource.getY() + clipH : rect[1] - viewY + rect[3];

					if (left <= right && top <= bottom) {
						int clipWidth = right - left;
						int clipHeight = bottom - top;
						graphics.setClip(left, top, clipWidth, clipHeight);
						if (this.tiled) {
							graphics.fillRect(left, top, clipWidth, clipHeight);
						}

						// layer.draw paints the whole layer, and the clip keeps only this piece.
						clipSource.draw(graphics);
						if (this.tiled) {
							for (int row = 0; row < clipHeight; ++row) {
								for (int col = 0; col < clipWidth; ++col) {
									graphics.drawImage(tileImage, left + col, top + row, 0);
								}
							}
						}
					}
				}
			}

			amount = segCounts[index];
			boolean[] filled = segFilled[index];

			for (int k = 0; k < amount; ++k) {
				if (!filled[k]) {
					if (ImageTools.lineVisible(segStartX[index][k] - viewX, segY[index][k] - viewY,
											   segEndX[index][k] - segStartX[index][k])) {
						int top;
						if (this.offsetY > -clipPad) {
							top = clipSource.getY() + this.offsetY + clipPad;
						} else {
							top = clipSource.getY();
						}

						if (segY[index][k] - viewY >= top && segY[index][k] - viewY < clipSource.getY() + clipH) {
							int lineY = segY[index][k] - viewY;
							int left = clipSource.getX() > segStartX[index][k] - viewX
								? clipSource.getX() : segStartX[index][k] - viewX;
							int right = clipSource.getX() + clipW < segEndX[index][k] - viewX
								? clipSource.getX() + clipW : segEndX[index][k] - viewX;

							if (left <= right) {
								graphics.setClip(left, lineY, right - left + 1, 1);
								if (this.tiled) {
									graphics.drawLine(left, lineY, right, lineY);
								}

								clipSource.draw(graphics);
								if (this.tiled) {
									int length = segEndX[index][k] - segStartX[index][k] + 1;
									int startX = segStartX[index][k] - viewX;

									for (int n = 0; n < length; ++n) {
										graphics.drawImage(tileImage, startX + n, lineY, 0);
									}
								}
							}
						}
					}
				}
			}

			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		}
	}

	/**
	 * render shows the flash for the next 60 ticks while world.effectIndex is negative.
	 */
	final void startFlash() {
		flashStartTick = world.currentTick;
	}
}
