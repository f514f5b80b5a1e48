/*
 * Holds one sound entry: text fields from the server list, the sound type, and flags such as paid,
 * purchased, downloaded or checked that are set as the entry is used. It is Serializable so it can
 * travel in an Intent extra; the ad object is transient, so a deserialized copy has it null.
 * SoundType supplies a localized display name from a resource array and a path segment, and maps
 * integer indexes back to constants.
 */
package jp.co.evrerio.sleep.setting.sound;

import android.content.Context;

import java.io.Serializable;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.privonia.sdk.ads.nativead.GNNativeAd;

/**
 * 音源情報
 */
public class OriginalSoundData implements Serializable {
	/**
	 * Fixed stream version, so serialized copies read back only while the class shape stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	/** 音源ID */
	private String songId;
	/** 曲名 */
	private String songName;
	private String access;
	/** 説明*/
	private String description;
	/** ファイル名 */
	private String fileName;
	/** 種類*/
	private SoundType type;
	/** ダウンロード済みかどうか */
	private boolean download;
	/** 有料音源かどうか */
	private boolean paid;
	/** PackItem購入済み */
	private boolean purchased;
	/** チェックされているかどうか */
	private boolean checked;
	/** プレゼントの音源かどうか */
	private boolean present;
	/** 試聴音源情報 */
	private TrialSound trialSound;
	/** Geniee広告 */
	private transient GNNativeAd privoniaNativeAd;
	/** New */
	private boolean isNew;

	public OriginalSoundData() {
		super();
	}
	/**
	 * Leaves id, description and every flag at their defaults.
	 */
	public OriginalSoundData(String songName, String fileName, SoundType type) {
		super();
		this.songName = songName;
		this.fileName = fileName;
		this.type = type;
	}
	public String getSongId() {
		return songId;
	}
	public void setSongId(String songId) {
		this.songId = songId;
	}
	public String getSongName() {
		return songName;
	}
	public void setSongName(String songName) {
		this.songName = songName;
	}
	public String getAccess() {
		return access;
	}
	public void setAccess(String access) {
		this.access = access;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public SoundType getType() {
		return type;
	}
	public void setType(SoundType type) {
		this.type = type;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String desc) {
		this.description = desc;
	}
	public boolean isDownload() {
		return download;
	}
	public void setDownload(boolean download) {
		this.download = download;
	}

	public boolean isPaid() {
		return paid;
	}
	public void setPaid(boolean paid) {
		this.paid = paid;
	}
	public boolean isPurchased() {
		return purchased;
	}
	public void setPurchased(boolean purchased) {
		this.purchased = purchased;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public boolean isPresent() {
		return present;
	}
	public void setPresent(boolean present) {
		this.present = present;
	}
	public TrialSound getTrialSound() {
		return trialSound;
	}
	public void setTrialSound(TrialSound trialSound) {
		this.trialSound = trialSound;
	}
	public GNNativeAd getPrivoniaNativeAd() {
		return privoniaNativeAd;
	}

	public void setPrivoniaNativeAd(GNNativeAd privoniaNativeAd) {
		this.privoniaNativeAd = privoniaNativeAd;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean aNew) {
		isNew = aNew;
	}

	/**
	 * Declaration order matters: ordinal() indexes the display-name array, and valueOf(int) maps
	 * integers by the same order.
	 */
	public enum SoundType{
		ALARM("アラーム音","alarm/"),
		SLEEP_INC("熟睡サウンド","sleep/");

		private String name;
		private String path;
		SoundType(String name,String path){
			this.name = name;
			this.path = path;
		}
		/**
		 * Reads the name from R.array.sound_type_array by ordinal, so ALARM takes element 0 and
		 * SLEEP_INC element 1; an array shorter than the constant count throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public String getName(Context con){
            String[] stringArray = con.getResources().getStringArray(R.array.sound_type_array);
			return stringArray[ordinal()];
		}
		/**
		 * Path segment; for example, "alarm/" for ALARM.
		 */
		public String getPath(){
			return path;
		}
		/**
		 * Overloads the generated valueOf(String) with an index lookup. Indexes outside 0 to
		 * values().length - 1 fall back to ALARM, so 1 gives SLEEP_INC while -1 or 5 give ALARM.
		 */
		public static SoundType valueOf(int index) {
			SoundType result = ALARM;
			SoundType[] values = SoundType.values();
			if (index >= 0 && index < values.length) {
				result = values[index];
			}
			return result;
		}
	}
}
