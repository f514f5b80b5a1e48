/*
 * Holds one sound entry for the sound settings screen: ID, name, description, file name and type,
 * plus flags for download, paid, purchased, default selection and gift state. SoundType pairs each
 * category with a folder path and maps a numeric index back to a type. Instances are Serializable,
 * and InitSoundLoader fills them from the CSV rows.
 */
package jp.co.evrerio.sleep.pokemedi.setting.sound;

import android.content.Context;

import java.io.Serializable;

import jp.co.evrerio.deepsleep.pokemedi.R;

public class OriginalSoundData implements Serializable {

	/** 伴奏音源のタイプ */
	public enum SoundType {

		/** 0：アラーム */
		ALARM("アラーム音", "alarm/"),

		/** 1：睡眠サウンド.  */
		SLEEP_INC("熟睡サウンド", "sleep/");

		/** タイプ名 */
		private String name;
		/** ファイルパス */
		private String path;

		private SoundType(String name, String path) {
			this.name = name;
			this.path = path;
		}

		/**
		 * タイプ名称の取得
		 * @return タイプ指定のXMLに定義した音源タイプ名。
		 */
		public String getName(Context context) {
			// Labels come from the sound_type_array resource by ordinal, so that array's order
			// must match the declaration order here, with ALARM first and SLEEP_INC second; the
			// name field is not read here.
			String[] label = context.getResources().getStringArray(R.array.sound_type_array);
			return label[this.ordinal()];
		}

		public String getPath() {
			return path;
		}

		public static SoundType valueOf(int index) {
			SoundType[] values = SoundType.values();
			// An index outside the range, such as -1 or 2, falls back to ALARM instead of
			// throwing.
			if (0 <= index && index < values.length) {
				return values[index];
			}
			return ALARM;
		}
	}


	/**
	 * Fixed so the serialized form stays compatible while the field set is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String songId;
	private String songName;
	private String access;
	private String description;
	private String fileName;
	/**
	 * InitSoundLoader sets this to the type the list was requested for.
	 */
	private SoundType type;
	/** ダウンロード済み. */
	private boolean download;
	/** 有料フラグ. */
	private boolean paid;
	/** 購入済み. */
	private boolean purchased;
	/** デフォルト選択. */
	private boolean checked;
	/** プレゼント. */
	private boolean present;

	public OriginalSoundData() {
	}

	/**
	 * The ID, description and access stay null, and every boolean flag starts false.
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

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * ダウンロード済みチェック.
	 */
	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	/**
	 * 有料ファイルチェック.
	 * まだ購入していない可能性も有る点は注意
	 */
	public boolean isPaid() {
		return paid;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/**
	 * 購入済みチェック.
	 */
	public boolean isPurchased() {
		// A paid sound can still be unpurchased; paid and purchased are set separately and neither
		// implies the other.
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



}
