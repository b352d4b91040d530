/*
 * Plays the opening logo sequence and asks whether to turn on sound. The static phase picks the
 * layout: 1 for full screens with an animated three-reel reveal, or 2 when the screen is shorter
 * than 208 pixels, showing single images. The static subPhase steps through 0, 1, 2, 3, 4, 6;
 * update advances it on timers measured from phaseStartTime, which setPhase resets, except
 * subPhase 1, which waits for handleKey. paint draws the current step, isFinished turns true once
 * the last step has lasted finalDelay, and release closes the sound and drops images.
 */
package com.brivofen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.DrawUtil;
import unnamed.GameConfig;
import unnamed.ImageTools;

public final class SplashScreen {

	private boolean finished;
	private long lastTime;
	private long phaseStartTime;
	/**
	 * phase and subPhase are static and shared by every instance; the constructor's setPhase(0)
	 * restarts the sequence, while phase is only ever moved from 1 to 2.
	 */
	private static byte phase = 1;
	private static byte subPhase = 0;
	private int firstDelay;
	private int secondDelay;
	private int stepDelay;
	private int finalDelay;
	
	private Image screenshotImage;
	private Image fingerImage;
	//背景图
	private Image backgroundImage;
	private Image moveImage;
	private Image playImage;
	private Image productImage;
	private Image shopImage;
	private Image digit2Image;
	private Image digit1Image;
	private Image digit3Image;
	static boolean soundEnabled = false;
	private int reelOffsets[];
	private int reelTarget1;
	private int reelTarget2;
	private int reelTarget3;
	
	static boolean running = false;

	public SplashScreen() {
		finished = false;
		lastTime = 0L;
		phaseStartTime = 0L;
		// Delays in milliseconds: firstDelay holds the first logo and every phase 2 step,
		// secondDelay phase 1 steps 2 and 4, stepDelay one reel tick, finalDelay the loading
		// screen.
		firstDelay = 2000;
		secondDelay = 600;
		stepDelay = 80;
		finalDelay = 1000;
		screenshotImage = null;
		fingerImage = null;
		backgroundImage = null;
		moveImage = null;
		playImage = null;
		productImage = null;
		shopImage = null;
		digit2Image = null;
		digit1Image = null;
		digit3Image = null;
		reelOffsets = null;
		// Each reel stops when its offset reaches its target; all three are multiples of 4, so the
		// last tick lands on the final image in paint.
		reelTarget1 = 16;
		reelTarget2 = 24;
		reelTarget3 = 32;
		// 小屏幕使用简化的第二套标志
		if (GameConfig.screenHeight < 208) {
			phase = 2;
		}
		switch (phase) {
		case 1:
			screenshotImage = DrawUtil.loadImage("/com/res/logo1/jietu.png");
			fingerImage = DrawUtil.loadImage("/com/res/logo1/shouzhi.png");
			backgroundImage = DrawUtil.loadImage("/com/res/logo1/bg.png");
			moveImage = DrawUtil.loadImage("/com/res/logo1/yidong.png");
			playImage = DrawUtil.loadImage("/com/res/logo1/youxi.png");
			productImage = DrawUtil.loadImage("/com/res/logo1/cp.png");
			shopImage = DrawUtil.loadImage("/com/res/logo1/sp.png");
			// The staggered starts 0, -3 and -6 mean the centre reel stops after 16 ticks, the
			// left after 27 and the right after 38; at more than 80 ms per tick the spin lasts
			// over three seconds.
			reelOffsets = new int[3];
			reelOffsets[0] = 0;
			reelOffsets[1] = -3;
			reelOffsets[2] = -6;
			digit2Image = DrawUtil.loadImage("/com/res/logo1/L2.png");
			digit1Image = DrawUtil.loadImage("/com/res/logo1/L1.png");
			digit3Image = DrawUtil.loadImage("/com/res/logo1/L3.png");
			break;
		case 2:
			screenshotImage = DrawUtil.loadImage("/com/res/logo2/jietu.png");
			fingerImage = DrawUtil.loadImage("/com/res/logo2/shouzhi.png");
			productImage = DrawUtil.loadImage("/com/res/logo2/cp.png");
			shopImage = DrawUtil.loadImage("/com/res/logo2/sp.png");
			moveImage = DrawUtil.loadImage("/com/res/logo2/yidong.png");
			break;
		}
		// Starting at subPhase 0 also stamps phaseStartTime, which the first delay is measured
		// from.
		setPhase((byte) 0);
		running = true;
	}
/*
 * 数据的更新
 */
	public final void update() {
		switch (phase) {
		case 1:
		
			switch (subPhase) {
			case 0:
				lastTime = System.currentTimeMillis();
				if (lastTime - phaseStartTime <= (long) firstDelay) {
					return;
				}
				setPhase((byte) 1);
				phaseStartTime = System.currentTimeMillis();
				return;

			case 1:
				// Nothing moves here; handleKey leaves subPhase 1 when -6 or -7 is pressed.
				return;

			case 2:
				lastTime = System.currentTimeMillis();
				if (lastTime - phaseStartTime <= (long) secondDelay) {
					return;
				}
				setPhase((byte) 3);
				// The tune starts only when the player chose sound; phaseStartTime is reset again
				// only in this branch, but setPhase(3) has already stamped it.
				if (soundEnabled) {
					MidiPlayer.currentTrack = 1;
					MidiPlayer.volume = 60;
					MainCanvas.manager.update();
					phaseStartTime = System.currentTimeMillis();
				}
				return;

			case 3:
				lastTime = System.currentTimeMillis();
				// At most one tick per call once stepDelay has passed, however long the gap was;
				// each reel stops at its own target while the others keep going.
				if (lastTime - phaseStartTime > (long) stepDelay) {
					if (reelOffsets[0] < reelTarget1)
						reelOffsets[0]++;
					if (reelOffsets[1] < reelTarget2)
						reelOffsets[1]++;
					if (reelOffsets[2] < reelTarget3)
						reelOffsets[2]++;
					phaseStartTime = System.currentTimeMillis();
				}
				// Moves on to subPhase 4 only once all three offsets sit exactly on their targets.
				if (reelOffsets[0] != reelTarget1 || reelOffsets[1] != reelTarget2
						|| reelOffsets[2] != reelTarget3)
					return;
				setPhase((byte) 4);
				return;

			case 4:
				lastTime = System.currentTimeMillis();
				if (lastTime - phaseStartTime <= (long) secondDelay)
					return;
				setPhase((byte) 6);
				return;

			case 6:
				lastTime = System.currentTimeMillis();
				if (lastTime - phaseStartTime > (long) finalDelay)
					finished = true;
				return;

			default:
				return;
			}

		case 2:
			switch (subPhase) {
			case 0:
				lastTime = System.currentTimeMillis();
				if (lastTime - phaseStartTime <= (long) firstDelay) {
					return;
				}
				setPhase((byte) 1);
				phaseStartTime = System.currentTimeMillis();
				break;
			case 1:
				break;
			case 2:
				lastTime = System.currentTimeMillis();
				// Phase 2 shows the move, shop and product images one at a time, each for
				// firstDelay, in place of spinning reels.
				if (lastTime - phaseStartTime <= (long) firstDelay) {
					return;
				}
				setPhase((byte) 3);
				phaseStartTime = System.currentTimeMillis();
				break;

			case 3:
				lastTime = System.currentTimeMillis();
				if (lastTime - phaseStartTime <= (long) firstDelay) {
					return;
				}
				setPhase((byte) 4);
				phaseStartTime = System.currentTimeMillis();
				break;

			case 4:
				lastTime = System.currentTimeMillis();
				if (lastTime - phaseStartTime <= (long) firstDelay) {
					return;
				}
				setPhase((byte) 6);
				phaseStartTime = System.currentTimeMillis();
				break;

			case 6:
				lastTime = System.currentTimeMillis();
				if (lastTime - phaseStartTime > (long) finalDelay)
					finished = true;
				return;

			default:
				return;
			}
			break;
		}
	}
	
	private static void paintLoading(Graphics g) {
		g.setColor(0xffff00);
		// Anchor 65 is BASELINE with HCENTER, so the text is centred on the screen middle.
		g.drawString("\u52A0\u8F7D\u4E2D...", GameConfig.centerX, GameConfig.centerY, 65);
	}

	private void paintSoundChoice(Graphics g) {
		g.drawImage(screenshotImage, GameConfig.centerX, GameConfig.centerY - 10, 33);
		g.drawImage(fingerImage, GameConfig.centerX, GameConfig.centerY, 17);
		g.setFont(GameConfig.textFont);
		g.setColor(0xffffff);
		g.drawString("\u662F\u5426\u5F00\u542F\u97F3\u6548", GameConfig.centerX,
				(GameConfig.screenHeight - GameConfig.fontHeight) - 10, 33);
		// The soft key labels swap sides with softKeysSwapped, while handleKey always takes -6 as
		// "on". Which side that key sits on is not shown.
		if (GameConfig.softKeysSwapped) {
			g.drawString("\u5426", 0, GameConfig.screenHeight, 36);
			g.drawString("\u662F", GameConfig.screenWidth, GameConfig.screenHeight, 40);
			return;
		} else {
			g.drawString("\u662F", 0, GameConfig.screenHeight, 36);
			g.drawString("\u5426", GameConfig.screenWidth, GameConfig.screenHeight, 40);
			return;
		}
	}

	public final void paint(Graphics g) {
		// Each frame starts from a fill of 0, so images from the previous step do not linger.
		ImageTools.fillBackground(g, 0);
		switch (phase) {
		case 1:
			switch (subPhase) {
			case 0:
				g.drawImage(screenshotImage, GameConfig.centerX, GameConfig.centerY - 10, 33);
				g.drawImage(fingerImage, GameConfig.centerX, GameConfig.centerY, 17);
			break;

			case 1:
				paintSoundChoice(g);
				break;
				
			case 2:
				g.drawImage(backgroundImage, GameConfig.centerX, GameConfig.centerY, 3);
				g.drawImage(moveImage, GameConfig.centerX, GameConfig.centerY, 3);
				g.drawImage(fingerImage, GameConfig.centerX - 52, GameConfig.centerY, 3);
				g.drawImage(playImage, GameConfig.centerX + 52, GameConfig.centerY, 3);
				break;
				
			case 3:
				g.drawImage(backgroundImage, GameConfig.centerX, GameConfig.centerY, 3);
				// The offset mod 4 cycles a reel through digit2, digit1 and digit3 images and a
				// blank. While an offset is still negative, Java's remainder is -1 to -3 and
				// matches no case, so a staggered reel stays empty until it reaches 0. Case 0
				// shows the final image only at the target, for example the centre reel at 16.
				switch (reelOffsets[0] % 4) {
				case 0:
					if (reelOffsets[0] == reelTarget1) {
						g.drawImage(fingerImage, (GameConfig.centerX - 1), GameConfig.centerY, 3);
					}
					break;
					
				case 1:
					g.drawImage(digit2Image, (GameConfig.centerX - 1), GameConfig.centerY, 3);
					break;
					
				case 2:
					g.drawImage(digit1Image, (GameConfig.centerX - 1), GameConfig.centerY, 3);
					break;
					
				case 3:
					g.drawImage(digit3Image, (GameConfig.centerX - 1), GameConfig.centerY, 3);
					break;
				}
				
				// The left reel ends on shopImage at 24, drawn 52 pixels left of centre and
				// shifted 1 pixel left like the others.
				switch (reelOffsets[1] % 4) {
				case 0:
					if (reelOffsets[1] == reelTarget2) {
						g.drawImage(shopImage, (GameConfig.centerX - 52) - 1, GameConfig.centerY, 3);
					}
					break;
					
				case 1:
					g.drawImage(digit2Image, (GameConfig.centerX - 52) - 1, GameConfig.centerY, 3);
					break;
					
				case 2:
					g.drawImage(digit1Image, (GameConfig.centerX - 52) - 1, GameConfig.centerY, 3);
					break;
					
				case 3:
					g.drawImage(digit3Image, (GameConfig.centerX - 52) - 1, GameConfig.centerY, 3);
					break;
				}
				
				// The right reel ends on productImage at 32, drawn 52 pixels right of centre.
				switch (reelOffsets[2] % 4) {
				case 0:
					if (reelOffsets[2] == reelTarget3) {
						g.drawImage(productImage, (GameConfig.centerX + 52) - 1, GameConfig.centerY, 3);
					}
					break;
					
				case 1:
					g.drawImage(digit2Image, (GameConfig.centerX + 52) - 1, GameConfig.centerY, 3);
					break;
					
				case 2:
					g.drawImage(digit1Image, (GameConfig.centerX + 52) - 1, GameConfig.centerY, 3);
					break;
				
				case 3:
					g.drawImage(digit3Image, (GameConfig.centerX + 52) - 1, GameConfig.centerY, 3);
					break;
				}
			break;
			    
			case 4:
				// Shows the three final images held still, in the same places the reels stopped.
				g.drawImage(backgroundImage, GameConfig.centerX, GameConfig.centerY, 3);
				g.drawImage(shopImage, (GameConfig.centerX - 52) - 1, GameConfig.centerY, 3);
				g.drawImage(fingerImage, (GameConfig.centerX) - 1, GameConfig.centerY, 3);
				g.drawImage(productImage, (GameConfig.centerX + 52) - 1, GameConfig.centerY, 3);
			break;
			
			case 6:
				paintLoading(g);

			return;
			}	
		
			break;
		case 2:
			switch (subPhase) {
			case 0:
				g.drawImage(screenshotImage, GameConfig.centerX, GameConfig.centerY - 10, 33);
				g.drawImage(fingerImage, GameConfig.centerX, GameConfig.centerY, 17);
			break;
			
			case 1:
				paintSoundChoice(g);
				break;
				
			case 2:
				g.drawImage(moveImage, GameConfig.centerX, GameConfig.centerY, 3);
			break;
			
			case 3:
				g.drawImage(shopImage, GameConfig.centerX, GameConfig.centerY, 3);
			break;
			
			case 4:
				g.drawImage(productImage, GameConfig.centerX, GameConfig.centerY, 3);
			break;
			
			case 6:
				paintLoading(g);

			default:
			break;
			}
		
			break;
		}
	}

	private void setPhase(byte subPhase) {
		phaseStartTime = System.currentTimeMillis();
		SplashScreen.subPhase = subPhase;
	}

	public final int handleKey(int keyCode) {
		// Keys matter only on the sound prompt: -7 leaves sound off and -6 turns it on, both move
		// to subPhase 2, and any other key is ignored; the result is always -1.
		if (subPhase == 1) {
			switch (keyCode) {
			//CANCEL
			case -7:		
				break;
			//sound
			case -6:		
				soundEnabled = true;
				break;
			default:
				return -1;
			}
			setPhase((byte) 2);
		}
		return -1;
	}
	public final boolean isFinished() {
		return finished;
	}
	public final void release() {
		// The player is closed only in phase 1 with sound on, the one path where update started
		// track 1.
		switch (phase) {
		case 1:
			if (soundEnabled) {
				MainCanvas.manager.closePlayer(1);
			}
			break;
		default:
		}
		running = false;
		screenshotImage = null;
		fingerImage = null;
		backgroundImage = null;
		moveImage = null;
		playImage = null;
		reelOffsets = null;
		digit2Image = null;
		digit1Image = null;
		digit3Image = null;
		// Asks the VM to collect now that the image references are dropped.
		System.gc();
	}


}
