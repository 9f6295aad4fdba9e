/**
 * Listens to the sound events of a SoundManager.
 */
public interface Navigator {

    /**
     * event indexes SoundManager.EVENT_NAMES.
     */
    void onSoundEvent(SoundManager source, int event);
}
