package jp.co.evrerio.sleep.setting.sound;

/**
 * Single hook for asking an implementer to reload its list.
 */
public interface SoundFragmentReloadInterface2 {
    void listReload();
}
