/*
 * Declares one callback, listReload, with no arguments and no result.
 */
package jp.co.evrerio.sleep.pokemedi.setting.sound;

public interface SoundFragmentReloadInterface {
	void listReload();
}
