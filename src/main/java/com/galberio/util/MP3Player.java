package com.galberio.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import javazoom.jl.player.Player;

/**
 * Plays an mp3 file on a thread of its own. A missing file or sound device is logged and the
 * sound is skipped.
 */
public class MP3Player {

	public final void play(final String file) {
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = new BufferedInputStream(new FileInputStream(file));
					try {
						new Player(in).play();
					} finally {
						in.close();
					}
				} catch (Exception e) {
					System.out.println("MP3Player: " + file + ": " + e);
				}
			}
		}).start();
	}
}
