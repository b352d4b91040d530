/*
 * Plays menu and logo MIDI through up to two MIDP media Players, held in a static array indexed by
 * track: slot 0 loops the menu tune and slot 1 plays the logo tune once. Callers set the static
 * currentTrack and volume and then call update. update closes the current player when volume is 0,
 * creates and starts it when absent, starts it when it is only prefetched, and otherwise just
 * reapplies the volume. closePlayer and closeAll stop and release players, and run does nothing.
 */
package com.brivofen;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer implements Runnable
{
    private String logoMidiPath;
    private String menuMidiPath;
    public static int currentTrack;
    /**
     * Slot per track; null means not yet created or already closed, and update then builds it
     * again.
     */
    private static Player[] players;
    private static MidiPlayer instance;
    /**
     * Volume in steps, where 0 silences and closes the current player; setVolume scales it by 20.
     */
    public static int volume;
    
    static MidiPlayer getInstance() {
        if (MidiPlayer.instance == null) {
            MidiPlayer.instance = new MidiPlayer();
        }
        return MidiPlayer.instance;
    }
    
    private MidiPlayer() {
        this.menuMidiPath = "/com/res/midi/menuback.mid";
        this.logoMidiPath = "/com/res/midi/logo.mid";
    }
    
    /**
     * n is the track slot and n2 the mode: 1 realizes, prefetches, sets looping and starts, while
     * 0 only reapplies the volume. If creation throws, the stack trace is printed and the slot
     * stays null, so nothing plays.
     */
    private void play(final int n, final int n2) {
        if (MidiPlayer.players[n] == null) {
            try {
                String menuMidiPath = null;
                String s = null;
                switch (n) {
                    case 0: {
                        s = "audio/midi";
                        menuMidiPath = this.menuMidiPath;
                        break;
                    }
                    case 1: {
                        s = "audio/midi";
                        menuMidiPath = this.logoMidiPath;
                        break;
                    }
                }
                final InputStream resourceAsStream = this.getClass().getResourceAsStream(menuMidiPath);
                MidiPlayer.players[n] = Manager.createPlayer(resourceAsStream, s);
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            catch (MediaException ex2) {
                ex2.printStackTrace();
            }
        }
        if (MidiPlayer.players[n] != null) {
            try {
                switch (n2) {
                    case 1: {
                        MidiPlayer.players[n].realize();
                        MidiPlayer.players[n].prefetch();
                        // The logo tune plays once; -1 loops the menu tune until stopped.
                        if (n == 1) {
                            MidiPlayer.players[n].setLoopCount(1);
                        }
                        else {
                            MidiPlayer.players[n].setLoopCount(-1);
                        }
                        setVolume(MidiPlayer.players[MidiPlayer.currentTrack], MidiPlayer.volume);
                        MidiPlayer.players[n].start();
                        break;
                    }
                    case 0: {
                        setVolume(MidiPlayer.players[MidiPlayer.currentTrack], MidiPlayer.volume);
                        break;
                    }
                }
            }
            catch (MediaException ex4) {
                ex4.printStackTrace();
            }
        }
    }
    
    /**
     * Level = n * 100 / 5, so volume 4 gives 80 and 5 gives 100.
     */
    private static void setVolume(final Player player, final int n) {
        ((VolumeControl)player.getControl("VolumeControl")).setLevel(n * 100 / 5);
    }
    
    private static void stopPlayer(final int n) {
        if (MidiPlayer.players[n] != null) {
            try {
                // stop() is only called on a running player.
                if (MidiPlayer.players[n].getState() == Player.STARTED) {
                    MidiPlayer.players[n].stop();
                }
            }
            catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public final void closePlayer(final int n) {
        if (MidiPlayer.players[n] != null) {
            stopPlayer(n);
            // Closing frees the device player; the slot is set to null so a later update creates a
            // fresh one.
            MidiPlayer.players[n].close();
            MidiPlayer.players[n] = null;
        }
    }
    
    public final void closeAll() {
        for (int i = 0; i < MidiPlayer.players.length; ++i) {
            stopPlayer(i);
            if (MidiPlayer.players[i] != null) {
                MidiPlayer.players[i].close();
                MidiPlayer.players[i] = null;
                // Collection is requested after each player is released.
                System.gc();
            }
        }
    }
    
    public final void update() {
        if (MidiPlayer.volume == 0) {
            this.closePlayer(MidiPlayer.currentTrack);
            return;
        }
        if (MidiPlayer.players[MidiPlayer.currentTrack] != null && MidiPlayer.volume > 0) {
            // A prefetched player is ready but stopped, so it is started; otherwise only the
            // volume is updated.
            if (MidiPlayer.players[MidiPlayer.currentTrack].getState() == Player.PREFETCHED) {
                this.play(MidiPlayer.currentTrack, 1);
                return;
            }
            this.play(MidiPlayer.currentTrack, 0);
        }
        else if (MidiPlayer.players[MidiPlayer.currentTrack] == null) {
            // A missing player is created and started in one step.
            this.play(MidiPlayer.currentTrack, 1);
        }
    }
    
    public final void run() {
    }
    
    static {
        MidiPlayer.currentTrack = 0;
        MidiPlayer.players = new Player[2];
        MidiPlayer.volume = 0;
    }
}
