/*
 * Boots the game: the constructor publishes itself in the static instance, builds the shared
 * GameConfig and the MainCanvas, and loads the ranking, level and progress stores before startApp
 * resumes the canvas and makes it current. pauseApp pauses the canvas, and destroyApp goes through
 * exit, which releases the canvas and ends the MIDlet, first asking the platform to open
 * GameConfig.downloadUrl when exitRequested is set.
 */
package com.brivofen;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import unnamed.GameConfig;
import unnamed.LevelStore;
import unnamed.ProgressStore;
import unnamed.RankingStore;

public class Midlet extends MIDlet {
	private Display display;
	static Midlet instance;
	static MainCanvas screen;
	boolean exitRequested = false;
	private boolean started = false;
	static GameConfig config = null;

	public static byte pauseSource = -1;
	public static final byte PAUSED_BY_APP = 1;
	public static final byte PAUSED_BY_HIDE = 2;

	public Midlet() {
		instance = this;
		config = new GameConfig();
		screen = new MainCanvas();
		display = Display.getDisplay(this);
		RankingStore.getInstance().load();
		LevelStore.getInstance().loadLevels();
		ProgressStore.getInstance().loadRecord();
	}

	protected void startApp() {
		MainCanvas.resumeGame();
		display.setCurrent(screen);
	}

	protected void pauseApp() {
		// A pauseSource of PAUSED_BY_HIDE leaves the game running on pause; any other value is set
		// to PAUSED_BY_APP and the canvas is paused.
		if (pauseSource != PAUSED_BY_HIDE) {
			pauseSource = PAUSED_BY_APP;
			MainCanvas.pauseGame();
		}
	}

	public void destroyApp(boolean forced) {
		exit();
	}

	public void exit() {
		// Nulling screen after releasing it means a second exit, for example destroyApp after an
		// earlier exit, skips the release.
		if (screen != null) {
			screen.releaseResources();
			screen = null;
		}
		if (exitRequested) {
			// A failing platformRequest is caught and printed so notifyDestroyed below still runs.
			try {
				instance.platformRequest(GameConfig.downloadUrl);
				MainCanvas.running = false;
				exitRequested = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		notifyDestroyed();
	}

	public boolean isIsPause() {
		return false;
	}
}
