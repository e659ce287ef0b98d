/*
 * Wraps one media Player built from a bundled sound resource. load reads a one-byte format flag,
 * buffers the rest in memory and creates the Player for that type. playWithVolume then realizes
 * and prefetches it and sets the level, loopPlay or playOnce start it, and release frees it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
	private byte[] data;
	private VolumeControl volume;
	public Player player;

	public SoundPlayer(String soundName) {

		InputStream is = "".getClass().getResourceAsStream(
				"/" + soundName + ".b");
		load(is);
	}

	public SoundPlayer(InputStream is) {
		load(is);
	}

	private void load(InputStream is) {

		try {
			String type = null;

			// The first byte selects the audio format
			int flag = is.read();

			// The stream is copied into memory so it can be closed before the Player reads from
			// the byte-array source.
			data = new byte[is.available()];
			new DataInputStream(is).readFully(data);
			is.close();
			is = null;

			ByteArrayInputStream source = new ByteArrayInputStream(data);
			switch (flag) {
			case 1:
				type = "audio/midi";
				break;
			case 0:
				type = "audio/x-wav";
				break;
			case 2:
				type = "audio/amr";
				break;
			case 3:
				type = "audio/mpeg";
			}

			// An unknown flag leaves player null, which playWithVolume reports by returning false.
			if (type != null)
				player = Manager.createPlayer(source, type);
		} catch(Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public boolean playWithVolume(int volume) throws MediaException {
		if (player == null) {
			return false;
		}

		// Prepares the player without starting it; loopPlay or playOnce must follow, and both
		// expect player to be non-null.
		player.realize();

		player.prefetch();
		setVolume(volume);

		return true;
	}

	public void stop() throws MediaException {
		if (player == null) {
			return;
		}
		player.stop();
	}

	public boolean loopPlay() throws MediaException {
		player.setLoopCount(10000);
		player.start();
		return true;
	}

	public boolean playOnce() throws MediaException {
		player.setLoopCount(1);
		player.start();
		return true;
	}

	public void setVolume(int volume) {
		try {
			// The control is looked up once and cached; a player without one just skips the level
			// change.
			if (this.volume == null) {
				this.volume = ((VolumeControl) player
						.getControl("VolumeControl"));
			}
			if (this.volume != null)
				this.volume.setLevel(volume);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void release() {
		try {
			data = null;
			volume = null;

			if (player != null) {
				player.stop();
				player.deallocate();
				player.close();
				player = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Lets checked exceptions from loading leave the constructors unchanged without being
		// declared.
		throw (T) thrown;
	}
}
