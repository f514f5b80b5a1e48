package jp.co.evrerio.sleep.pokemedi.setting;

import java.io.Serializable;

/**
 * 音源リソースデータ
 */
public class SoundResource implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum SoundResouceType {
		ORIGINAL("オリジナル"),
		ALARM("アラーム音"),
		RINGTONE("着信音"),
		NOTIFICATION("通知音"),
		DEVICE("端末内ファイル");
		
		private String name;
		
		SoundResouceType(String name) {
			this.name = name;
		}
		
		/**
		 * Any out-of-range index, such as -1 or one past the last, gives ALARM instead of
		 * throwing. The index order is the declaration order.
		 */
		public static SoundResouceType valueOf(int index) {
			SoundResouceType[] type = SoundResouceType.values();
			return index >= 0 && index < type.length ? type[index] : ALARM;
		}
		
		@Override
		public String toString() {
			return name;
		}
	}

	private final String title;				// 音源タイトル
	private final SoundResouceType type;	// 音源種別
	private final String path;				// 音源パス
	private final String artist;			// アーティスト
	private final String album;				// アルバム
	
	/**
	 * Starts false; it is the only state besides the optional metadata below that changes after
	 * construction.
	 */
	private boolean checked;				// チェック状態
	
	private String album_art;				// アルバムアート
	private String album_key;				// アルバム読みがな
	private int track;						// トラック
	private boolean paid;					// 有料チェック
	private boolean purchased;				// 購入チェック

	/**
	 * コンストラクタ
	 * @param title 音源タイトル
	 * @param type 音源種別
	 * @param path 音源パス
	 * @param artist アーティスト
	 * @param album アルバム
	 */
	public SoundResource(String title, SoundResouceType type, String path, String artist, String album) {
		super();
		// A null title becomes empty, but path, artist and album are kept as given and may be
		// null.
		this.title = title != null ? title : "";
		this.type = type;
		this.path = path;
		this.artist = artist;
		this.album = album;
	}

	/**
	 * 音源タイトルを取得
	 * @return 音源タイトル
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 音源種別を取得
	 * @return 音源種別
	 */
	public SoundResouceType getType() {
		return type;
	}

	/**
	 * アーティストを取得
	 * @return アーティスト
	 */
	public String getArtist() {
		return artist;
	}

	/**
	 * アルバムを取得
	 * @return アルバム
	 */
	public String getAlbum() {
		return album;
	}

	/**
	 * 音源パスを取得
	 * @return 音源パス
	 */
	public String getPath() {
		return path;
	}

	/**
	 * チェック状態を取得
	 * @return チェック状態
	 */
	public boolean isChecked() {
		return checked;
	}

	/**
	 * チェック状態を格納
	 * @param checked チェック状態
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * アルバムアートを取得
	 * @return アルバムアート
	 */
	public String getAlbum_art() {
		return album_art;
	}

	/**
	 * アルバムアートを格納
	 * @param album_art アルバムアート
	 */
	public void setAlbum_art(String album_art) {
		this.album_art = album_art;
	}

	/**
	 * アルバム読みがなを取得
	 * @return アルバム読みがな
	 */
	public String getAlbum_key() {
		return album_key;
	}

	/**
	 * アルバム読みがなを格納
	 * @param album_key アルバム読みがな
	 */
	public void setAlbum_key(String album_key) {
		this.album_key = album_key;
	}

	/**
	 * トラックを取得
	 * @return トラック
	 */
	public int getTrack() {
		return track;
	}

	/**
	 * トラックを格納
	 * @param track トラック
	 */
	public void setTrack(int track) {
		this.track = track;
	}

	/**
	 * 有料チェックを取得
	 * @return 有料チェック
	 */
	public boolean isPaid() {
		return paid;
	}

	/**
	 * 有料チェックを格納
	 * @param paid 有料チェック
	 */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/**
	 * 購入チェックを取得
	 * @return 購入チェック
	 */
	public boolean isPurchased() {
		return purchased;
	}

	/**
	 * 購入チェックを格納
	 * @param purchased 購入チェック
	 */
	public void setPurchased(boolean purchased) {
		this.purchased = purchased;
	}
}
