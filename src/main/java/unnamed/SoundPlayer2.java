/*
 * Routes every sound through one static table of players. play decides between effect and music by
 * looking the id up in the effect list. The current music id is kept in music, so setVolume and
 * resume can start it again. Every start stops the player first, so one id never plays twice at
 * once. Both volumes start at 0, so nothing is heard until setVolume, and init must run first or
 * every id stays silent.
 */
package unnamed;

/**
 * The game's sound bank: init makes one SoundPlayer per id from "/sound<id>.b". The ids given to
 * setTrackOffsets are effects, played once at the effect volume; every other id is music, which
 * loops at the music volume and replaces the music before it. Nothing plays while its volume is
 * 0, and an id whose file is missing stays silent.
 */
public class SoundPlayer2 {
    // The screens play ids 0 to 13.
    private static SoundPlayer[] players = new SoundPlayer[14];
    /**
     * Empty until setTrackOffsets runs, so before then every id counts as music.
     */
    private static int[] effects = new int[0];
    private static int musicVolume = 0;
    private static int soundVolume = 0;
    /**
     * The music id wanted now, or -1 for none; the id is kept even while a volume of 0 keeps it
     * stopped.
     */
    private static int music = -1;

    public static void init() {
        // Ids run from 0 to 13, and start and stop index this table directly with them.
        for (int id = 0; id < players.length; id++) {
            try {
                players[id] = new SoundPlayer("sound" + id);
            } catch (Exception e) {
                // A missing or unreadable file leaves this id silent.
            }
        }
    }

    public static void setTrackOffsets(int[] effectIds) {
        // The array is kept, not copied, so a later change to it changes which ids count as
        // effects.
        effects = effectIds;
    }

    /**
     * The music that is playing starts again at the new volume, or stops at volume 0.
     */
    public static void setVolume(int musicLevel, int soundLevel) {
        musicVolume = musicLevel;
        soundVolume = soundLevel;
        if (music >= 0) {
            // Restarting goes through start, which stops the player first. With musicLevel 0 the
            // music stops, but music still holds its id for the next change of volume.
            start(music, musicVolume, true);
        }
    }

    public static void play(int id) {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] == id) {
                // An id on the effect list never replaces the music that is playing.
                playSound(id);
                return;
            }
        }
        playMusic(id);
    }

    public static void playMusic(int id) {
        // The old music stops before the id changes, because stopMusic stops whatever id music
        // holds.
        stopMusic();
        music = id;
        start(id, musicVolume, true);
    }

    public static void playSound(int id) {
        start(id, soundVolume, false);
    }

    /**
     * Stops the id's player and, unless volume is 0, starts it again once or looping. A stopped
     * player goes on from where it stopped, and one that played to the end starts from the top.
     */
    private static void start(int id, int volume, boolean loop) {
        if (players[id] == null) {
            return;
        }
        try {
            players[id].stop();
            // The play call is made only when playWithVolume returns true.
            if (volume > 0 && players[id].playWithVolume(volume)) {
                if (loop) {
                    players[id].loopPlay();
                } else {
                    players[id].playOnce();
                }
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, so a failing player leaves the game running
            // without that sound.
            e.printStackTrace();
        }
    }

    public static void stop(int id) {
        try {
            if (players[id] != null) {
                players[id].stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops every sound and forgets the music, so resume starts nothing.
     */
    public static void stop() {
        stopAll();
        music = -1;
    }

    public static void stopMusic() {
        if (music >= 0) {
            stop(music);
        }
        music = -1;
    }

    /**
     * Stops every sound but keeps the music, which resume starts again.
     */
    public static void stopAll() {
        for (int id = 0; id < players.length; id++) {
            stop(id);
        }
    }

    public static void resume() {
        if (music >= 0) {
            start(music, musicVolume, true);
        }
    }
}
