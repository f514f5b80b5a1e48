package jp.co.evrerio.sleep.tracking;

/**
 * The tracking the smart alarm starts by itself (AUTO_TRACKING_ONLY_START): movement only, so it
 * runs as a media-playback foreground service, not a microphone one.
 */
public class SmartAlarmTrackingService extends TrackingService {
}
