/*
 * Serializable description of one selectable sound. The title, source type, path, artist and album
 * are fixed at construction. Album art, track, paid and purchase state, a trial sound and a
 * database path are filled in later through setters. The nested enum names the kind of source and
 * maps stored integers back to a type.
 */
package jp.co.evrerio.sleep.setting;

import java.io.Serializable;

import jp.co.evrerio.sleep.setting.sound.TrialSound;

public class SoundResource implements Serializable {
    private static final long serialVersionUID = 1L;
    private final SoundResouceType type;
    private final String title;
    private final String path;
    private final String artist;
    private final String album;
    /**
     * These two fields are public and mutable, unlike the rest. songId stays null until assigned.
     */
    public String songId = null;
	public boolean isSelect;

    private String album_art;
    private String album_key;
    /**
     * Separate from isSelect; only this flag has accessors.
     */
    private boolean checked;
    private int track;
    private boolean paid;
    private boolean purchased;
    /**
     * Java serialization writes every non-transient field, so this object is serialized along with
     * the resource.
     */
    private TrialSound trialSound;
    private String db_path;

    /**
     * Each constant carries a display label that toString returns in place of the constant name.
     */
    public enum SoundResouceType {
        ORIGINAL("オリジナル"),
        ALARM("アラーム音"),
        RINGTONE("着信音"),
        NOTIFICATION("通知音"),
        DEVICE("端末内ファイル");

        private String name;

        private SoundResouceType(String name) {
            this.name = name;
        }
        
        /**
         * Converts an ordinal back to a constant: 0 gives ORIGINAL and 4 gives DEVICE. A negative
         * or too-large value gives ALARM instead of throwing. Reordering the constants changes
         * what stored numbers mean.
         */
        public static SoundResouceType valueOf(int val)
        {
        	SoundResouceType[] values = values();
            if(val >= 0 && val < values.length)
            {
                return values[val];
            }

            return SoundResouceType.ALARM;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public SoundResource(String title, SoundResouceType type, String path, String artist, String album) {
        // A null title becomes an empty string, so getTitle never returns null. The other
        // arguments are stored as given, null included.
        this.title = (title == null) ? "" : title;
        this.type = type;
        this.path = path;
        this.artist = artist;
        this.album = album;
    }

    public String getTitle() {
        return title;
    }

    public SoundResouceType getType() {
        return type;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getPath() {
        return path;
    }
    
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getAlbum_art() {
        return album_art;
    }

    public void setAlbum_art(String album_art) {
        this.album_art = album_art;
    }

    public String getAlbum_key() {
        return album_key;
    }

    public void setAlbum_key(String album_key) {
        this.album_key = album_key;
    }

    public int getTrack() {
        return track;
    }

    public void setTrack(int track) {
        this.track = track;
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

    public TrialSound getTrialSound() {
        return trialSound;
    }

    public void setTrialSound(TrialSound trialSound) {
        this.trialSound = trialSound;
    }

    public String getDb_path() {
        return db_path;
    }

    public void setDb_path(String db_path) {
        this.db_path = db_path;
    }
}
