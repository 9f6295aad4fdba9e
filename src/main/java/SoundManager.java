import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays /sounds/<name>.wav, one sound at a time, and hands each player event to the listeners as
 * its index in EVENT_NAMES. A player that cannot be made reports 7, one that cannot start 8.
 */
public class SoundManager implements PlayerListener {

    public static final String[] EVENT_NAMES = {
        CLOSED, STOPPED, STARTED, END_OF_MEDIA, DURATION_UPDATED, VOLUME_CHANGED, DEVICE_AVAILABLE, DEVICE_UNAVAILABLE, ERROR
    };
    private Vector listeners = new Vector();
    private Player player;

    public void addListener(Navigator listener) {
        listeners.addElement(listener);
    }

    public void play(String name) {
        if (player != null) {
            try {
                player.close();
            } catch (Exception e) {
            }
            player = null;
        }
        Player p;
        try {
            p = Manager.createPlayer(getClass().getResourceAsStream("/sounds/" + name + ".wav"), "audio/x-wav");
            p.addPlayerListener(this);
        } catch (Exception e) {
            playerUpdate(null, DEVICE_UNAVAILABLE, e);
            return;
        }
        try {
            p.start();
        } catch (Exception e) {
            playerUpdate(p, ERROR, e);
            return;
        }
        player = p;
        // The emulator's player posts no start of its own.
        playerUpdate(p, STARTED, null);
    }

    public void playerUpdate(Player p, String event, Object data) {
        for (int i = 0; i < EVENT_NAMES.length; i++) {
            if (EVENT_NAMES[i].equals(event)) {
                for (int j = 0; j < listeners.size(); j++) {
                    ((Navigator) listeners.elementAt(j)).onSoundEvent(this, i);
                }
            }
        }
    }
}
