/*
 * Drives a one-source-at-a-time ad-loading round: each pass of tmpAdTask on the UI thread takes
 * the first entry of rawAdList, reuses a playable or worker adaptee or creates one, and either
 * reports its stock at once or starts a preload. A success comes through adapterDidReceiveAd,
 * which moves the adaptee to the playable list and ends the round once canAcquireHighPriorityAd
 * holds, otherwise asking for another pass; a failure comes through didFailToLoadAdwithError,
 * which asks for another pass while sources remain. The playable-getting flag gates every pass
 * request, and zone info set while needTaskStop2 is true waits in secondaryZoneInfo until start()
 * applies it.
 */
package jp.co.privonia.gnadsdk.internal.mediation;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedList;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;

class GNSMediatorImt extends GNSMediatorAbstract implements GNSIMediator {
    /**
     * Keeps the caller's worker and playable lists by reference, so adaptees added here are
     * visible to the caller, and does not keep the handler argument; it must run before the other
     * methods, which all use logger, adMediator and activity.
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
        logger.debug("Imt", "destroy");
    }

    @Override
    public void pause() {
        logger.debug("Imt", "pause");
    }

    @Override
    public synchronized void start() {
        logger.debug("Imt", "start");
        boolean inProgress = getPlayableGettingFlag();
        // The flag is set before the calls below, so their requests schedule work even when it was
        // off. A round those calls run to its end on this thread stays cleared.
        if (!inProgress) {
            setPlayableGettingFlag(true);
        }
        // Pending info from setZoneInfo wins over the current info and is cleared so a later start
        // does not apply it twice; otherwise the current info only gets a fresh pass, without a
        // new initRawAds.
        if (secondaryZoneInfo != null) {
                updateZoneInfo(secondaryZoneInfo);
            secondaryZoneInfo = null;
        } else if (this.zoneInfo != null) {
            requestTmpAdPreparation();
        }
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void setZoneInfo(GNSZoneInfo info) {
            // While needTaskStop2() is true the info is only parked; a second call in that state
            // overwrites the first, so start() applies just the latest.
            if (!needTaskStop2()) {
            logger.debug("Imt", "Zone information immediate update");
                updateZoneInfo(info);
            } else {
                logger.debug("Imt", "Update zone information after returning from background");
                secondaryZoneInfo = info;
            }
    }

    @Override
    public void resetZoneInfo() {
        logger.debug("Imt", "Zone information reset");
        // An empty instance rather than null keeps start() taking its else-if branch, so it still
        // requests a pass.
        this.zoneInfo = new GNSZoneInfo();
    }

    @Override
    public void adapterDidReceiveAd(GNSAdaptee worker) {
        logger.debug("Imt", "Ad loading success " + worker.getAdnetworkName());
        // Callbacks arriving after the load request was cleared are dropped, so a late adaptee is
        // not added to the playable list.
        if (!adMediator.isLoadRequested()) {
            logger.debug("Imt", "Since the load request has not been made, the reproduction standby AD generation processing is stopped "+worker.getAdnetworkName());
                return;
            }
        if (!worker.canShow()) {
            logger.e("Imt", "Because there is no stock, stop playback standby AD generation processing. Apart from occurring in the mock, this pattern usually does not exist "+worker.getAdnetworkName());
            return;
        }
        
        addPlayableAdaptee(worker);
        // The round ends here only once canAcquireHighPriorityAd() holds; otherwise another pass
        // is requested, which requestTmpAdPreparation posts only while the flag is still on.
        if (canAcquireHighPriorityAd()) {
            setPlayableGettingFlag(false);
            // 再生フラグのオフはバックグラウンドか否かで条件が異なるため以下のように振り分ける
            if (!needTaskStop2()) {
                logger.debug("Imt", "Since it is foreground, the load request flag is turned off");
                adMediator.setLoadRequested(false);
            }
            else {
                logger.debug("Imt", "Since it is background, do not turn off the load request flag");
            }
        } else {
            logger.debug("Imt", "Since a high priority AD can not be acquired, the next TmpAD is generated");
            requestTmpAdPreparation();
        }
    }

    @Override
    public void didFailToLoadAdwithError(GNSException error) {
        logger.debug("Imt", "Ad loading failed "+error.getAdnetworkName()+" "+error.getCode()+":"+error.getMessage());
            if (!adMediator.isLoadRequested()) {
            logger.debug("Imt", "Since load request has not been issued, load processing is stopped");
                return;
        }
        logger.debug("Imt", "Ad loading failed "+error.getAdnetworkName());

        // Runs before the checks below, so any change it makes to rawAdList or the held ads is
        // counted in them.
        onLoadAdError(error);

        // Sources left and no high-priority ad yet: the flag stays on and the next pass is
        // scheduled. Example: a failure with two sources still queued leads to another tmpAdTask
        // run.
        if (rawAdList.size() > 0 && !canAcquireHighPriorityAd()) {
            logger.debug("Imt", "Since there is an unprocessed AD and a high-priority AD can not be acquired, the next TmpAD is generated");
                requestTmpAdPreparation();
                return;
            }

        // From here the round is over, because rawAdList is empty or a high-priority ad is held.
        setPlayableGettingFlag(false);
        // 再生フラグのオフはバックグラウンドか否かで条件が異なるため以下のように振り分ける
        if (!needTaskStop2()) {
            logger.debug("Imt", "Since it is foreground, the load request flag is turned off");
            // In the foreground a held high-priority ad is replayed through adapterDidReceiveAd,
            // which can clear the load request itself; if findNextPlayableAdaptee returns null the
            // load request stays set.
            if(canAcquireHighPriorityAd()){
                GNSAdaptee nextAdaptee = findNextPlayableAdaptee();
                if(nextAdaptee != null){
                    adapterDidReceiveAd(nextAdaptee);
                }
            }else {
					adMediator.setLoadRequested(false);
            }
            }
        else {
            // In the background the load request is cleared only once loadNoticeRequired is false.
            if (!loadNoticeRequired) {
                logger.debug("Imt", "Since the background and success notification has been completed, the load request flag is turned off");
                adMediator.setLoadRequested(false);
            }
            else {
                logger.debug("Imt", "Do not turn off load request flag during background and success succeeded");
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
     * One pass of the round, always run through activity.runOnUiThread; a pass handles at most one
     * source and never reposts itself, so further passes come only from the callbacks it or the
     * adaptees trigger.
     */
    private Runnable tmpAdTask = new Runnable() {
        @Override
        public void run() {
            logger.debug("Imt", "TmpAD generation processing start");
                    // Returns with the flag still on, so start() can resume the round later.
                    if (needTaskStop2()) {
                logger.debug("Imt", "it moved to the background so once it ended TmpAD generation task");
                        return;
                    }

            // A held high-priority ad ends the pass by replaying it through adapterDidReceiveAd,
            // which can clear the flag and the load request.
            if (canAcquireHighPriorityAd()) {
                logger.debug("Imt", "Since we already acquired a high priority AD, it ends. Since it is foreground, the load request flag is turned off");
                GNSAdaptee nextAdaptee = findNextPlayableAdaptee();
                if(nextAdaptee != null){
                    adapterDidReceiveAd(nextAdaptee);
                }
						}else {
                logger.debug("Imt", "Number of unprocessed AD remaining " + rawAdList.size());
                if (rawAdList.size() > 0) {
                    // The source is read, not removed, so it stays first until something removes
                    // it, as the failure branch below does.
                    GNSZoneInfoSource source = rawAdList.get(0);
                    logger.debug("Imt", "Start TmpAD generation processing " + source.className);

                    // An adaptee already in the playable list is also put in workerList before its
                    // success is replayed.
                    GNSAdaptee playableAdaptee = findPlayableAdaptee(source);
                    if (playableAdaptee != null) {
                        workerList.add(playableAdaptee);
                        logger.debug("Imt", "Since it is already in playback standby AD, TmpAD is created there " + source.className);
                        adapterDidReceiveAd(playableAdaptee);
                            return;
                        }
                    playableAdaptee = findWorkerAdaptee(source);
                    if (playableAdaptee == null) {
                        logger.debug("Imt", "Create TmpAD " + source.className);
                        playableAdaptee = createTmpAdaptee(source);
                    }
                    // With no stock the pass ends after preload() with the flag still on; nothing
                    // here requests the next pass.
                    if (playableAdaptee != null) {
                        if (playableAdaptee.canShow()) {
                            logger.debug("Imt", "There is already AD stock " + playableAdaptee.getAdnetworkName());
                           adapterDidReceiveAd(playableAdaptee);
                        } else {
                            logger.debug("Imt", "preload start " + playableAdaptee.getAdnetworkName());
                            playableAdaptee.preload();
                        }
                    } else {
                        logger.debug("Imt", "Deletion from unprocessed AD because creation failed " + source.className);
                        // Removing the failed source before reporting keeps the next pass from
                        // picking it again through get(0); isSourceSupported chooses which error
                        // code is reported.
                        rawAdList.remove(source);
                        if (isSourceSupported(source)) {
                            didFailToLoadAdwithError(new GNSException(source.className, GNSException.ERR_ADNW_INIT_FAILED, null, source.assetId));
                        } else {
                            didFailToLoadAdwithError(new GNSException(source.className, GNSException.ERR_SDK_ADAPTER_VERSION_COMPATIBILITY, null, source.assetId));
                        }
                    }
                } else {
                    logger.debug("Imt", "TmpAD geneation processing end");
                    // An empty list ends the round by clearing the flag, so later pass requests
                    // post nothing until start() turns it on again.
                    setPlayableGettingFlag(false);
						}
					}
            
        }
    };

    /**
     * Null and the same instance are ignored, so start() with unchanged info does not rebuild; any
     * other object, even with equal content, runs initRawAds and then requests a pass.
     */
    private synchronized void updateZoneInfo(GNSZoneInfo info) {
        if (info != null) {
            if (this.zoneInfo == info) {
			return;
            }
            
            this.zoneInfo = info;
            logger.debug("Imt", "ZoneInfo update");
            logger.debug("Imt", "ZoneInfo adSource count=" + this.zoneInfo.adSources.size());
            initRawAds();
            requestTmpAdPreparation();
        }
	}

    private void requestTmpAdPreparation() {
        logger.debug("Imt", "TmpAD preparation execution request");
			// Gated by the flag, so a finished round posts nothing; runOnUiThread runs the task at
			// once when called on the UI thread, as the callbacks inside the task are, and posts
			// it otherwise, which can nest passes.
			if (getPlayableGettingFlag()) {
            logger.debug("Imt", "TmpAD preparation execution");
            activity.runOnUiThread(tmpAdTask);
		}
	}

}
