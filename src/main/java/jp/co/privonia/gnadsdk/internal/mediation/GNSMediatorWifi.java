/*
 * Loads all sources of the current zone info in parallel: one tmpAdTask run on the UI thread walks
 * zoneInfo.adSources, replays adaptees already playable or holding stock through
 * adapterDidReceiveAd, and calls preload() on the rest. Each success adds its adaptee to the
 * playable list and ends the round once canAcquireHighPriorityAd holds, and no further pass is
 * scheduled from these callbacks. A failure ends the round only when rawAdList is empty or a
 * high-priority ad is held. Zone info set while needTaskStop2 is true waits in secondaryZoneInfo
 * for start().
 */
package jp.co.privonia.gnadsdk.internal.mediation;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedList;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;

class GNSMediatorWifi extends GNSMediatorAbstract implements GNSIMediator {

    /**
     * Keeps the caller's worker and playable lists by reference and does not keep the handler; it
     * must run before the other methods.
     */
    @Override
    public void init(Activity activity, String appId, String mediaId, Handler adMediatorHandler, ArrayList<GNSAdaptee> workers, LinkedList<GNSAdaptee> playables, GNSAdaptee.GNSAdapteeListener adapterWorkerListener, GNSAdMediator adMediator) {
        this.activity = activity;
        this.appId = appId;
        this.mediaId = mediaId;
        this.workerList = workers;
        this.playableList = playables;
        this.adapterWorkerListener = adapterWorkerListener;
        this.adMediator = adMediator;
        this.logger = GNAdLogger.getInstance();
        this.rawAdList = new ArrayList<GNSZoneInfoSource>();
    }

    @Override
    public void destroy() {
        logger.debug("Wifi", "destroy");
    }

    @Override
    public void pause() {
        logger.debug("Wifi", "pause");
    }

    @Override
    public synchronized void start() {
        logger.debug("Wifi", "start");
            // The old flag value is read before the flag is forced on: with no pending info, the
            // current zone info is reloaded only if the flag was already on, while an idle round
            // just gets the flag set and no task.
            boolean inProgress = getPlayableGettingFlag();
            setPlayableGettingFlag(true);
            // Pending info wins and is cleared after use so a later start does not apply it again.
            if (secondaryZoneInfo != null) {
            logger.debug("Wifi", "start New ZoneInfo worker");
            updateZoneInfo(secondaryZoneInfo);
            secondaryZoneInfo = null;
            } else if (this.zoneInfo != null) {
            logger.debug("Wifi", "start ZoneInfo task");
            if (inProgress) {
               updateZoneInfo(zoneInfo);
		}
		}
	}

    @Override
    public void stop() {
        super.stop();
		}

    @Override
    public void setZoneInfo(GNSZoneInfo info) {
        // While needTaskStop2() is true the info is parked, and a newer call overwrites it, so
        // start() applies only the latest.
        if (!needTaskStop2()) {
                updateZoneInfo(info);
            } else {
                secondaryZoneInfo = info;
            }
    }

    @Override
    public void resetZoneInfo() {
        logger.debug("Wifi", "Zone information reset");
        // Being non-null, the empty instance is reloaded by start() only when the flag was already
        // on.
        this.zoneInfo = new GNSZoneInfo();
    }

    @Override
    public void adapterDidReceiveAd(GNSAdaptee worker) {
        logger.debug("Wifi", "Ad loading success " + worker.getAdnetworkName());

        // Callbacks after the load request was cleared are dropped, keeping late adaptees out of
        // the playable list.
        if (!adMediator.isLoadRequested()) {
            logger.debug("Wifi", "Since the load request has not been made, the reproduction standby AD generation processing is stopped "+worker.getAdnetworkName());
            return;
        }
        if (!worker.canShow()) {
            logger.e("Wifi", "Because there is no stock, stop playback standby AD generation processing. Apart from occurring in the mock, this pattern usually does not exist "+worker.getAdnetworkName());
            return;
        }
        
        addPlayableAdaptee(worker);
        logger.debug("Wifi", "Determining whether it was possible to acquire a high priority AD from successful video advertisement loading "+worker.getAdnetworkName());
        // No else branch: while no high-priority ad is held the flag stays on and the other
        // sources' preloads keep running; nothing new is scheduled.
        if (canAcquireHighPriorityAd()) {
            setPlayableGettingFlag(false);
            // 再生フラグのオフはバックグラウンドか否かで条件が異なるため以下のように振り分ける
            if (!needTaskStop2()) {
                logger.debug("Wifi", "Since it is foreground, the load request flag is turned off");
                adMediator.setLoadRequested(false);
                    } else {
                logger.debug("Wifi", "Since it is background, do not turn off the load request flag");
                    }
		}
    }

    @Override
    public void didFailToLoadAdwithError(GNSException error) {
        logger.debug("Wifi", "Ad loading failure "+error.getAdnetworkName()+" "+error.getCode()+":"+error.getMessage());
        if (!adMediator.isLoadRequested()) {
            logger.debug("Wifi", "Since load request has not been issued, load processing is stopped");
            return;
        }

        logger.debug("Wifi", "Ad loading failure "+error.getAdnetworkName());
        // Runs before the check below, so any change it makes to rawAdList or the held ads is
        // counted there.
        onLoadAdError(error);

        logger.debug("Wifi", "Determine whether it was possible to acquire a high priority AD from ad load failure "+error.getAdnetworkName());
        // Example: three sources, one fails, two are still in rawAdList and no high-priority ad is
        // held, so nothing changes and the round waits for the other two.
        if (rawAdList.size() == 0 || canAcquireHighPriorityAd()) {
            setPlayableGettingFlag(false);
            // 再生フラグのオフはバックグラウンドか否かで条件が異なるため以下のように振り分ける
            if (!needTaskStop2()) {
                logger.debug("Wifi", "Since it is foreground, the load request flag is turned off");
						adMediator.setLoadRequested(false);
                    } else {
                if (!loadNoticeRequired) {
                    logger.debug("Wifi", "Background and Successfully notified, so please turn off the load request flag");
                    adMediator.setLoadRequested(false);
                } else {
                    logger.debug("Wifi", "Do not turn off load request flag during background and success succeeded");
                    }
                }
            }
			}

    @Override
    public boolean getNeedNotify() {
        return loadNoticeRequired;
    }

    @Override
    public void setNeedNotify(boolean val) {
        this.loadNoticeRequired = val;
    }

    @Override
    public boolean getPlayableGettingFlag() {
        return super.getPlayableGettingFlag();
    }

    @Override
    public void setPlayableGettingFlag(boolean val) {
        super.setPlayableGettingFlag(val);
    }

    /**
     * Iterates zoneInfo.adSources rather than rawAdList, so removals from rawAdList below do not
     * change which sources are visited; the task never clears the flag and leaves that to the
     * callbacks.
     */
    private Runnable tmpAdTask = new Runnable() {
        @Override
        public void run() {
            logger.debug("Wifi", "TmpAD generation start");
            logWorkerList();
            logPlayableList();

            // Returns before touching any source, with the flag still on.
            if (needTaskStop2()) {
                logger.debug("Wifi", "it moved to the background so once it ended TmpAD generation task");
                return;
		}

            for (GNSZoneInfoSource source : zoneInfo.adSources) {
                // An adaptee already in the playable list is also put in workerList before its
                // success is replayed.
                GNSAdaptee playableAdaptee = findPlayableAdaptee(source);
                if (playableAdaptee != null) {
                    workerList.add(playableAdaptee);
                    logger.debug("Wifi", "Since it is already in playback standby AD, TmpAD is created there " + source.className);
                    adapterDidReceiveAd(playableAdaptee);
			} else {
                    playableAdaptee = findWorkerAdaptee(source);
                    if (playableAdaptee == null) {
                        logger.debug("Wifi", "TmpAD Create " + source.className);
                        playableAdaptee = createTmpAdaptee(source);
                    }
                    if (playableAdaptee != null) {
                        // Stock is reported at once; otherwise preload() starts and the loop moves
                        // on without waiting.
                        if (playableAdaptee.canShow()) {
                            logger.debug("Wifi", "There is already AD stock "+ playableAdaptee.getAdnetworkName());
                            adapterDidReceiveAd(playableAdaptee);
                        } else {
                            logger.debug("Wifi", "preload start "+ playableAdaptee.getAdnetworkName());
                            playableAdaptee.preload();
                }
            } else {
                        logger.debug("Wifi", "Deletion from unprocessed AD because creation failed " + source.className);
                        // The failure report may end the round while the loop still starts the
                        // remaining sources; isSourceSupported chooses the error code.
                        rawAdList.remove(source);
                        if (isSourceSupported(source)) {
                            didFailToLoadAdwithError(new GNSException(source.className, GNSException.ERR_ADNW_INIT_FAILED, null, source.assetId));
                        } else {
                            didFailToLoadAdwithError(new GNSException(source.className, GNSException.ERR_SDK_ADAPTER_VERSION_COMPATIBILITY, null, source.assetId));
                        }
                    }
                }
			}

            logger.debug("Wifi", "TmpAD generation end");
            logWorkerList();
            logPlayableList();
					}
    };

    /**
     * No identity check and no flag gate: every non-null call, including start() passing the
     * current zoneInfo, runs initRawAds and posts a full pass even when the flag is off.
     */
    private synchronized void updateZoneInfo(GNSZoneInfo info) {
        if(info == null) {
            return;
        }
        this.zoneInfo = info;
        logger.debug("Wifi", "ZoneInfo update");
        initRawAds();
        activity.runOnUiThread(tmpAdTask);
		}

}
