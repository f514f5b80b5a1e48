package jp.co.evrerio.sleep.setting.sound;

public interface SoundFragmentReloadInterface {
	/**
	 * Takes no arguments and returns nothing, so the implementer decides what to reload.
	 */
	public void listReload();
}
