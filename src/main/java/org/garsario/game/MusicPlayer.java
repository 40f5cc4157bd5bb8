/*
 * Manages MIDP media players: one looping background track streamed from a named resource, a bank
 * of sound players from a packed archive, and up to four effect sets loaded on demand. An archive
 * holds a signed one-byte entry count, a UTF name and int offset per entry, one final end offset,
 * and then the entry data. Each entry's bytes are copied into memory before a Player is created,
 * realized and prefetched. State 400 is Player.STARTED. Every play method does nothing while
 * CGame.soundEnabled is false.
 */
package org.garsario.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import lt.resource.GRAS;

public final class MusicPlayer {

	private static String currentMusicName;
	private static Player musicPlayer;
	public static Player[] soundPlayers;
	/**
	 * Holds four slots, one per set. selectEffectSet keeps at most one slot filled.
	 */
	private static Player[][] effectSets;

	/**
	 * The result is passed to Manager.createPlayer as the content type, for streamed tracks and
	 * for loadPlayers entries.
	 */
	private static String kindFor(String s) {
		return s.endsWith("") ? "audio/amr":
			s.endsWith("mid") ? "audio/midi":
			s.endsWith("wav") ? "audio/x-wav":
			s.endsWith("") ? "audio/3gp":"";
	}

	/**
	 * Builds the player for one entry of the main archive on demand. The entry's stored name
	 * string is passed unchanged as the content type.
	 */
	private static Player createEffectPlayer(int index) {
		int i;
		InputStream in;
		Player player = null;
		try {
			in = GRAS.getResourceAsStream("/bin/music.bin");
		} catch(Exception e) {
			e.printStackTrace();
			in = null;
		}
		if(in == null) {
			System.out.println("");
		} else {
			try {
				DataInputStream dis = new DataInputStream(in);
				int[] offsets;
				i = dis.readByte();
				offsets = new int[i + 1];
				String contentType = "";
				for(int j = 0; j < i; j++) {
					if(j == index) {
						contentType = dis.readUTF();
						offsets[j] = dis.readInt();
					} else {
						dis.readUTF();
						offsets[j] = dis.readInt();
					}
				}
				// The final offset marks where the last entry ends, so each entry's size is the
				// next offset minus its own.
				offsets[i++] = dis.readInt();
				// Offsets count from the end of the header. Example: with offsets 0, 1200 and
				// 3000, entry 1 skips 1200 bytes and then reads 1800.
				in.skip(offsets[index]);
				byte[] data = new byte[offsets[index + 1] - offsets[index]];
				dis.readFully(data);
				dis.close();
				InputStream is = new ByteArrayInputStream(data);
				try {
					// The player is assigned before realize, so if realize or prefetch fails, an
					// unprepared player is still returned.
					player = Manager.createPlayer(new DataInputStream(is), contentType);
					player.realize();
					player.prefetch();
				} catch(MediaException e) {
					e.printStackTrace();
					System.out.println("");
				} catch(IOException e) {
					e.printStackTrace();
					System.out.println("");
				}
			} catch(IOException e) {
				System.out.println("");
				player = null;
			}
		}
		return player;
	}

	/**
	 * Closes each existing sound player before loading fresh ones. If the archive cannot be read,
	 * soundPlayers ends up null.
	 */
	public static void reloadMusic() {
		if(soundPlayers != null) {
			for(int i = 0; i < soundPlayers.length; i++) {
				if(soundPlayers[i] != null)
					soundPlayers[i].close();
				soundPlayers[i] = null;
			}
			soundPlayers = null;
		}
		soundPlayers = loadPlayers("/bin/music.bin");
	}

	/**
	 * Loads set n from "/bin/music_n.bin" only when it is not already loaded, and closes and drops
	 * every other loaded set. A set outside 0–3 matches no slot, so all sets are freed and none
	 * are loaded.
	 */
	public static final void selectEffectSet(int set) {
		if(effectSets == null)
			effectSets = new Player[4][];
		for(int i = 0; i < 4; i++) {
			if(i == set) {
				if(effectSets[set] == null) {
					effectSets[set] = new Player[8];
					effectSets[set] = loadPlayers(new StringBuffer().append("/bin/music_").append(set).append(".bin").toString());
				}
			} else if((effectSets[i] != null) && (effectSets[i].length > 0)) {
				for(int j = 0; j < effectSets[i].length; j++) {
					if(effectSets[i][j] != null)
						effectSets[i][j].close();
					effectSets[i][j] = null;
				}
				effectSets[i] = null;
			}
		}
		// Requests collection of the players just released before more are loaded.
		System.gc();
	}

	public static void playMusic(String name, int idx) {
        if(CGame.soundEnabled) {
		    Player player;
            try {
                // When the requested name matches the playing track after trimming, the method
                // returns so the track continues without a restart.
                if((musicPlayer != null) && (musicPlayer.getState() == 400)) {
                    if(currentMusicName.toString().trim().equals(name.toString().trim()))
                        return;
                    musicPlayer.stop();
                    musicPlayer.close();
                    musicPlayer = null;
                }
                currentMusicName = name;
                player = Manager.createPlayer(GRAS.getResourceAsStream(new StringBuffer().append("/bin/").append(name).toString()), kindFor(name.toString().trim()));
                player.realize();
                player.prefetch();
                musicPlayer = player;
                // A loop count of -1 repeats the track without end.
                musicPlayer.setLoopCount(-1);
                musicPlayer.start();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Only a started player is touched. Only the music player is closed; effect players are just
	 * stopped, so they can start again. A closed music player no longer reports STARTED, so
	 * playMusic replaces it on the next call.
	 */
	private static void stopPlayer(Player player) {
		try {
            if((player != null) && (player.getState() == 400)) {
                player.stop();
                if(player == musicPlayer)
                    player.close();
            }
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void playOnce(Player player, int mode) {
        if(CGame.soundEnabled) {
		    try {
                // setLoopCount throws on a started player, so an effect that is already playing is
                // left alone rather than restarted.
                if(player.getState() != 400) {
                    player.setLoopCount(1);
                    player.start();
                }
		    } catch(Exception e) {
                e.printStackTrace();
            }
        }
	}

	private static Player[] loadPlayers(String path) {
		int i;
		Player[] players = null;
		try {
			InputStream in = GRAS.getResourceAsStream(path);
			DataInputStream dis = new DataInputStream(in);
			i = dis.readByte();
			String[] names = new String[i];
			int[] offsets = new int[i + 1];
			for(int j = 0; j < i; j++) {
				names[j] = dis.readUTF();
				offsets[j] = dis.readInt();
			}
			offsets[i] = dis.readInt();
			players = new Player[i];
			// Entries are read one after another with no skipping, which relies on each entry's
			// data starting right where the previous one ended.
			for(int j = 0; j < i; j++) {
				byte[] data = new byte[offsets[j + 1] - offsets[j]];
				dis.readFully(data);
				InputStream is = new ByteArrayInputStream(data);
				try {
					players[j] = Manager.createPlayer(new DataInputStream(is), kindFor(names[j]));
					players[j].realize();
					players[j].prefetch();
				} catch(MediaException e) {
					e.printStackTrace();
					System.out.println("");
				} catch(IOException e) {
					e.printStackTrace();
					System.out.println("");
				}
			}
			in.close();
		} catch(IOException e) {
			System.out.println("");
			players = null;
		}
		return players;
	}

	public static void stopAll() {
		int i;
		if(musicPlayer != null)
			stopPlayer(musicPlayer);
		if(soundPlayers != null)
			for(i = 0; i < soundPlayers.length; i++)
				stopPlayer(soundPlayers[i]);
		// Indexes effectSets by the hero's stats[20], so that set must already have been loaded by
		// selectEffectSet.
		if((CGame.hero != null) && (!TitleScreen.gameStarted))
			for(i = 0; i < effectSets[CGame.hero.stats[20]].length; i++)
				stopPlayer(effectSets[CGame.hero.stats[20]][i]);
	}

	/**
	 * An effectIdx of -1 plays nothing. The set comes from the hero's stats[20], and the index
	 * must be within that loaded set.
	 */
	public final void playEffect(int effectIdx, int mode) {
		int set = CGame.hero.stats[20];
		if((effectIdx != -1) && (effectSets != null) &&
			(effectSets[set] != null) &&
			(effectIdx < effectSets[set].length) &&
			(CGame.soundEnabled)) {
			// An empty slot is filled from the main archive entry with the same index. If that
			// yields null, the state check below throws, and the outer catch prints the error.
			if(effectSets[set][effectIdx] == null)
				effectSets[set][effectIdx] = createEffectPlayer(effectIdx);
			try {
				if(effectSets[set][effectIdx].getState() != 400) {
					effectSets[set][effectIdx].setLoopCount(1);
					try {
						effectSets[set][effectIdx].start();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
