/*
 * Declares a single no-argument callback that asks an implementer to reload its list.
 */
package jp.co.evrerio.sleep.setting.sound;

public interface SoundFragmentReloadInterface {
	public void listReload();
}
