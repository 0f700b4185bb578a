package sh.lilith.lilithchat.react.common;

/** The screen orientation the chat UI lays itself out for, as its host activity last saw it. */
public class OrientationManager {
    private static final OrientationManager INSTANCE = new OrientationManager();
    /**
     * False until setLandscape is called, so a fresh instance assumes portrait.
     */
    private boolean landscape;

    public static OrientationManager getInstance() {
        return INSTANCE;
    }

    public void setPortrait() {
        landscape = false;
    }

    public void setLandscape() {
        landscape = true;
    }
}
