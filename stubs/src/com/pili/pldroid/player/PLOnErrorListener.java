// Stand-in for com.pili.pldroid.player.PLOnErrorListener: told when playback fails.
package com.pili.pldroid.player;

public interface PLOnErrorListener {

    /**
     * {@code errorCode} -3 is an I/O error; other codes are the platform player's. Returning true
     * means the error was handled.
     */
    boolean onError(int errorCode, Object extraData);
}
