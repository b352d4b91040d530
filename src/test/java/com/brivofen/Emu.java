package com.brivofen;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet once per JVM in MicroEmulator's headless host (record
 * stores in memory), sends keys through the canvas as the phone does, and waits on the game's
 * own state.
 */
final class Emu {
	interface Cond {
		boolean holds() throws Exception;
	}

	private static boolean started;

	static synchronized void start() throws Exception {
		if (!started) {
			started = true;
			System.setProperty("java.awt.headless", "true");
			Thread t = new Thread(new Runnable() {
				public void run() {
					Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "com.brivofen.Midlet" });
				}
			});
			t.setDaemon(true);
			t.start();
		}
		waitFor("the splash screen", new Cond() {
			public boolean holds() {
				return Midlet.screen != null && Midlet.screen.isShown();
			}
		}, 20000);
	}

	/** Waits until the game has drawn n more frames. */
	static void frames(int n) throws Exception {
		final long end = MainCanvas.frameCount + n;
		waitFor(n + " frames", new Cond() {
			public boolean holds() {
				return MainCanvas.frameCount >= end;
			}
		}, 20000 + 100L * n);
	}

	static void waitFor(String what, Cond c, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	/** Presses and releases a device key, then lets a few frames pass. */
	static void key(int code) throws Exception {
		Midlet.screen.keyPressed(code);
		frames(2);
		Midlet.screen.keyReleased(code);
		frames(2);
	}

	/** Holds a device key for n frames. */
	static void hold(int code, int n) throws Exception {
		Midlet.screen.keyPressed(code);
		frames(n);
		Midlet.screen.keyReleased(code);
	}

	static int screen() throws Exception {
		return ((Number) field(MainCanvas.class, "screenState").get(null)).intValue();
	}

	static Object get(Object o, String name) throws Exception {
		return field(o instanceof Class ? (Class) o : o.getClass(), name).get(o instanceof Class ? null : o);
	}

	private static Field field(Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** From the first splash to the title menu, answering the sound question with no. */
	static void toTitle() throws Exception {
		start();
		waitFor("the sound question or the title", new Cond() {
			public boolean holds() throws Exception {
				if (screen() == 0) {
					Midlet.screen.keyPressed(-7);
					Midlet.screen.keyReleased(-7);
				}
				return screen() == 1 && MainCanvas.menu != null && ((Number) get(MainCanvas.menu, "state")).intValue() == -3;
			}
		}, 30000);
	}
}
