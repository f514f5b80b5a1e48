/*
 * Shared logic for mediators that try several ad network sources for one zone and keep the ones
 * ready to show. Sources move through three lists: rawAdList holds sources not yet resolved,
 * workerList holds adaptees that were created and started, and playableList holds adaptees that
 * can show. A success callback reaches addPlayableAdaptee, which queues the adaptee, drops its
 * source from rawAdList and may report SUCCESS to adMediator. An error reaches onLoadAdError,
 * which drops failed entries and reports FAIL once nothing is loading, stocked or left. Priority
 * is the order of zoneInfo.sources, highest first.
 */
package jp.co.privonia.gnadsdk.internal.mediation;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedList;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;

/**
 * The mediator abstract class
 *
 */
public abstract class GNSMediatorAbstract {

    protected GNAdLogger logger;
    protected Activity activity;
    protected GNSZoneInfo zoneInfo;
    protected String mediaId;
    protected String appId;
    protected GNSZoneInfo secondaryZoneInfo;
    protected GNSAdaptee.GNSAdapteeListener adapterWorkerListener;
    protected GNSAdMediator adMediator;
    /**
     * None of the lists is created in this class; they, logger and zoneInfo must be assigned
     * before any method that reads them runs.
     */
    protected ArrayList<GNSAdaptee> workerList;
    protected LinkedList<GNSAdaptee> playableList;
    protected ArrayList<GNSZoneInfoSource> rawAdList;

    /**
     * onLoadAdError clears this flag once the last source has failed.
     */
    protected boolean playableGettingFlag = false;
    /**
     * While true, each addition to playableList reports SUCCESS to adMediator, and stop() keeps
     * the load-requesting flag on.
     */
    protected boolean loadNoticeRequired;

    /**
     * Resets the unresolved list to every zone source in priority order; with no zoneInfo the list
     * is left as it was.
     */
    protected void initRawAds() {
        if (zoneInfo != null) {
            logger.debug("Abst", "Initialize raw Ad");
            rawAdList.clear();
            for (GNSZoneInfoSource zoneSource : zoneInfo.sources) {
                rawAdList.add(zoneSource);
            }
        }
    }

    /**
     * Search loadable AD list by adsourceId
     */
    protected GNSAdaptee findPlayableAdaptee(GNSZoneInfoSource zoneInfoSource) {
        // Linear match on exact asid equality; any exception during the scan is logged and
        // reported as no match.
        try {
            for (GNSAdaptee adaptee : playableList) {
                if (adaptee.mAsid.equals(zoneInfoSource.assetId)) {
                    return adaptee;
                }
            }
        } catch (Exception e) {
            logger.debug_e("Abst", "findPlayableList");
            logger.debug_e("Abst", e.getMessage());
        }
        return null;
    }

    /**
     * Search Worker List by adsourceId
     */
    protected GNSAdaptee findWorkerAdaptee(GNSZoneInfoSource zoneInfoSource) {
        // Same exact-asid match as findPlayableAdaptee, but over the started adaptees instead of
        // the ready ones.
        try {
            for (GNSAdaptee adaptee : workerList) {
                if (adaptee.mAsid.equals(zoneInfoSource.assetId)) {
                    return adaptee;
                }
            }
        } catch (Exception e) {
            logger.debug_e("Abst", "findWorkerList");
            logger.debug_e("Abst", e.getMessage());
        }
        return null;
    }

    /**
     * Out put loadable list (priority and loadable flag)
     */
    protected void logPlayableList() {
        // Skips building the string unless the logger priority is 3 or lower.
        if (logger.getPriority() > 3) {
            return;
        }
        String str = "";
        // Marks each source in priority order with (o) when a ready adaptee shares its asid, else
        // (x). For example, sources A,B with only B ready give "A(x),B(o),". The scan stops at the
        // first null source or adaptee.
        for (GNSZoneInfoSource zoneSource : zoneInfo.sources) {
            if (zoneSource == null) {
                break;
            }
            str += zoneSource.className;
            boolean hasAdaptee = false;
            for (GNSAdaptee adaptee : playableList) {
                if (adaptee == null) {
                    break;
                }
                if (zoneSource.assetId.equals(adaptee.mAsid)) {
                    hasAdaptee = true;
                    break;
                }
            }
            if (hasAdaptee) {
                str += "(o),";
            } else {
                str += "(x),";
            }
        }
        logger.debug("Abst", "Play standby Ad(" + playableList.size() + ") priority High " + str + " priority Low");
    }

    /**
     * Output Raw AD list (priority and acquired flag)
     */
    protected void logWorkerList() {
        if (logger.getPriority() > 3) {
            return;
        }
        String str = "";
        // Same layout as logPlayableList, but here (o) means a started adaptee exists for the
        // source.
        for (GNSZoneInfoSource zoneSource : zoneInfo.sources) {
            if (zoneSource == null) {
                break;
            }
            str += zoneSource.className;
            boolean hasAdaptee = false;
            for (GNSAdaptee adaptee : workerList) {
                if (adaptee == null) {
                    break;
                }
                if (zoneSource.assetId.equals(adaptee.mAsid)) {
                    hasAdaptee = true;
                    break;
                }
            }
            if (hasAdaptee) {
                str += "(o),";
            } else {
                str += "(x),";
            }
        }
        logger.debug("Abst", "TmpAD(" + workerList.size() + ") priority High " + str + " priority Low");
    }

    /**
     * True when there is no mediator or the mediator asks to stop. Callers check it before
     * starting an adaptee or sending a notification.
     */
    protected boolean needTaskStop2() {
        if (adMediator == null) {
            logger.debug("Abst", "needTaskStop() mGNSVideoMediator does not exist.");
        }
        return adMediator == null || adMediator.needTaskStop();
    }

    protected boolean getPlayableGettingFlag() {
        logger.debug("Abst", "Play standby Ad acquisition processing flag " + String.valueOf(playableGettingFlag));
        return playableGettingFlag;
    }

    protected void setPlayableGettingFlag(boolean val) {
        logger.debug("Abst", "Play standby Ad acquisition processing flag set " + String.valueOf(val));
        playableGettingFlag = val;
    }

    /**
     * Stop processing.
     */
    protected void stop() {
        // adMediator must be non-null here. During a load request it is marked as moved to the
        // background, and the load-requesting flag is cleared only when loadNoticeRequired is
        // false.
        logger.debug("Abst", "stop");
        if (adMediator.isLoadRequesting()) {
            logger.debug("Abst", "******Move to background during load request******");
            adMediator.setMovedToBackground(true);
            logger.debug("Abst", "Since the load request flag is on, it is determined whether to continue processing in the background");
            if (!loadNoticeRequired) {
                logger.debug("Abst", "Success notification has been done so load in progress flag off");
                adMediator.setLoadRequesting(false);
            } else {
                logger.debug("Abst", "As the success notice is notified, the load request flag remains on");
            }
        } else {
            logger.debug("Abst", "moved to the background but not in the load request");
        }
    }

    /**
     * Create TmpAd for processing from raw Ad
     *
     * @return the started TmpAd, or null if it could not be created
     */
    protected GNSAdaptee createTmpAdaptee(GNSZoneInfoSource zoneInfoSource) {
        // Returns null when creation fails, when the adaptee is not enabled, or when the mediator
        // asks to stop; in the last case the new adaptee is dropped before any setup.
        GNSAdaptee adaptee = GNSAdaptee.create(zoneInfoSource);
        if (adaptee != null && adaptee.isEnable()) {
            if (needTaskStop2()) {
                return null;
            }
            // After setup the adaptee is started, resumed with the current activity and added to
            // workerList. That makes it visible to findWorkerAdaptee, the error-path removals and
            // the status counts in onLoadAdError.
            adaptee.setAdapterWorkerListener(adapterWorkerListener);
            adaptee.setUp(activity, appId, zoneInfo, zoneInfoSource, mediaId, adMediator);
            adaptee.start();
            adaptee.resume(activity);
            workerList.add(adaptee);
            logger.debug("Abst", "TmpAd generation " + zoneInfoSource.className);
            return adaptee;
        } else {
            logger.debug("Abst", "TmpAd generation failure " + zoneInfoSource.className);
            if (adaptee == null) {
                logger.debug("Abst", "TmpAd is null " + zoneInfoSource.className);
            } else if (!adaptee.isEnable()) {
                logger.debug("Abst", "TmpAd is Empty " + zoneInfoSource.className);
            }
            return null;
        }
    }

    /**
     * Search for next playable AD
     *
     * @return GNSAdaptee(null is none)
     */
    protected GNSAdaptee findNextPlayableAdaptee() {

        // The outer loop over sources decides the result, so the ready adaptee whose source comes
        // earliest wins whatever its place in playableList. For example, sources A,B,C with
        // playable [C,B] return B.
        for (GNSZoneInfoSource zoneSource : zoneInfo.sources) {
            if (zoneSource == null) {
                break;
            }
            for (GNSAdaptee adaptee : playableList) {
                if (adaptee == null) {
                    break;
                }
                if (zoneSource.assetId.equals(adaptee.mAsid)) {
                    return adaptee;
                }
            }
        }
        return null;
    }

    /**
     * 高優先度のAD取得可否判定
     */
    protected boolean canAcquireHighPriorityAd() {
        // Walks the sources by priority and compares the best ready adaptee with the head of
        // rawAdList. For example, with sources A,B,C and B ready: a raw head of A is reached
        // first, giving false; a raw head of C gives true. Matching the raw head uses equals.
        logger.debug("Abst", "Acquisition judgment of Ad with high priority");

        if (playableList.size() == 0) {
            logger.debug("Abst", "There is no playback standby Ad yet");
            return false;
        }

        // rawAdList.get(0) is the highest-priority unresolved source, since initRawAds fills the
        // list in source order.
        if (playableList.size() > 0 && rawAdList.size() > 0) {
            GNSZoneInfoSource candidates = rawAdList.get(0);
            GNSAdaptee gotNext = findNextPlayableAdaptee();
            if (candidates != null && gotNext != null) {
                logger.debug("Abst", "Next untreated Ad " + candidates.className);
                for (GNSZoneInfoSource zoneSource : zoneInfo.sources) {
                    if (zoneSource.assetId.equals(gotNext.mAsid)) {
                        logPlayableList();
                        return true;
                    } else if (zoneSource.assetId.equals(candidates.assetId)) {
                        logPlayableList();
                        return false;
                    }
                }
            }
        }
        // With nothing left unresolved, no pending source can outrank the best ready adaptee.
        if (playableList.size() > 0 && rawAdList.size() == 0) {
            logger.debug("Abst", "Because there is no unprocessed AD, AD with high priority can be obtained");
            return true;
        }

        // Also reached when the raw head or the next adaptee is null, or when neither is found
        // among the sources.
        logger.debug("Abst", "can not acquire a high priority AD");
        return false;
    }

    /**
     * Play standby list addition
     */
    protected void addPlayableAdaptee(GNSAdaptee adaptee) {
        // refreshAdLists and both list logs run before the changes, after them, and again at the
        // end.
        logger.debug("Abst", "Play standby AD addition processing " + adaptee.getAdnetworkName());
        refreshAdLists();
        logWorkerList();
        logPlayableList();

        try {
            // An adaptee that cannot show is not queued, but its source is still removed from
            // rawAdList below.
            if (adaptee != null && adaptee.canShow()) {
                // Skip the addition when the same adsourceId is already waiting
                boolean alreadyAdded = false;
                for (GNSAdaptee playable : playableList) {
                    // equals: only an asid identical to a waiting asid counts as already added.
                    if (adaptee.mAsid.equals(playable.mAsid)) {
                        alreadyAdded = true;
                    }
                }
                if (!alreadyAdded) {
                    playableList.add(adaptee);
                } else {
                    logger.debug("Abst", "Do not add to playback standby AD because it has already been added " + adaptee.getAdnetworkName());
                }
            }
            // The break after remove ends the for-each at once; iterating on after the removal
            // could throw ConcurrentModificationException.
            for (GNSZoneInfoSource zoneSource : rawAdList) {
                if (zoneSource != null && adaptee != null && adaptee.mAsid.equals(zoneSource.assetId)) {
                    logger.debug("Abst", "Since it has been processed, it is deleted from raw AD " + zoneSource.assetId + ": " + zoneSource.className);
                    rawAdList.remove(zoneSource);
                    break;
                }
            }
            logger.debug("Abst", "Load notice required:" + loadNoticeRequired);
            refreshAdLists();
            logWorkerList();
            logPlayableList();
            // SUCCESS is sent on every call while loadNoticeRequired is true and at least one ad
            // is ready, unless the mediator asks to stop. It is sent with an exception built with
            // code 0.
            if (loadNoticeRequired && playableList.size() >= 1) {
                if (!needTaskStop2()) {
                    adMediator.notifyMediatorStatus(GNSAdMediator.MediatorNotifyStatus.SUCCESS, new GNSException("Privonia", 0));
                } else {
                    logger.debug("Abst", "In the background do not notify you even if the video advertisement load succeeded。");
                }
            }
        } catch (Exception e) {
            // Any exception above is logged, and the final refresh and logs still run.
            logger.debug_e("Abst", "Play wait AD addition processing error");
            logger.debug_e("Abst", e.getMessage());
        }
        logger.debug("Abst", "Playback standby After AD addition processing");
        refreshAdLists();
        logWorkerList();
        logPlayableList();
    }

    /**
     * Acquisition list data (acquisition timing)
     */
    protected void refreshAdLists() {
    }

    /**
     * adapter callback : Ad acquisition success
     * needs override implementation
     */
    protected abstract void adapterDidReceiveAd(GNSAdaptee adaptee);

    /**
     * adapter callback : Ad acquisition error
     */
    protected void onLoadAdError(GNSException exception) {

        logger.debug("Abst", "loadAdWithError " + exception.getAdnetworkName() + " asid=" + exception.getAdsourceId());
        refreshAdLists();
        logWorkerList();
        logPlayableList();

        // exception must be non-null. A non-empty adsource id selects removal by asid; an empty
        // one falls back to matching by network name.
        try {
            //Delete unprocessed AD and TmpAD for which AD acquisition errored
            if (!exception.getAdsourceId().equals("")) {
                removeUnplayableByAsid(exception.getAdsourceId());
            } else {
                removeUnplayableByNetworkName(exception.getAdnetworkName());
            }
        } catch (Exception e) {
            logger.debug_e("Abst", "Unprocessed AD & TmpAD deletion error");
            logger.debug_e("Abst", e.getMessage());
        }

        //Determine the number of ADNWs that are processing and whether ADs are remaining
        int adapteeOnInitSize = 0;
        int adapteeOnStockSize = 0;
        // Only workers in INIT or EXISTS status are counted. For example, a single INIT worker
        // left holds FAIL back even when rawAdList is empty.
        for (GNSAdaptee adaptee : workerList) {
            GNSAdaptee.GNSAdapteeStatus status = adaptee.getStatus();
            if (status == GNSAdaptee.GNSAdapteeStatus.INIT) {
                adapteeOnInitSize++;
            } else if (status == GNSAdaptee.GNSAdapteeStatus.EXISTS) {
                adapteeOnStockSize++;
            }
        }
        logger.debug("Abst", "Number of raw ADNWs in TmpAD=" + adapteeOnInitSize);
        logger.debug("Abst", "Number of reproducible ADNWs in TmpAD=" + adapteeOnStockSize);

        refreshAdLists();
        logWorkerList();

        if (adapteeOnInitSize == 0 && adapteeOnStockSize == 0 && rawAdList.size() == 0) {
            // Report an error as there are no ADNWs processing or remaining ADs
            if (!needTaskStop2()) {
                adMediator.notifyMediatorStatus(GNSAdMediator.MediatorNotifyStatus.FAIL, exception);
                logger.debug("Abst", "Load request in progress flag off");
                adMediator.setLoadRequesting(false);
            } else {
                logger.debug("Abst", "We do not notify you even if video ad loading fails in the background。");
            }
            // The playable-getting flag is cleared even when the FAIL notice is held back because
            // the mediator asks to stop.
            setPlayableGettingFlag(false);
        }
    }

    /**
     * Delete unprocessed AD and TmpAD for which AD acquisition errored（By networkname）
     *
     * @return true if an unprocessable AD was deleted
     */
    private boolean removeUnplayableByNetworkName(String networkName) {

        // Pairs the first unresolved source whose className equals the name with the first started
        // adaptee whose network name contains it. The method returns right after removing, so
        // neither for-each continues over a changed list.
        for (GNSZoneInfoSource zoneSource : rawAdList) {
            if (zoneSource == null) {
                continue;
            }
            if (zoneSource.className.equals(networkName)) {
                // Seeking TmpAd of the case where video ads have come back
                for (GNSAdaptee adaptee : workerList) {
                    if (adaptee == null) {
                        continue;
                    }
                    if (adaptee.getAdnetworkName().contains(networkName)) {
                        if (!adaptee.canShow()) {
                            logger.debug("Abst", "Since it could not be processed, it was deleted from raw AD " + zoneSource.className + " " + zoneSource.assetId);
                            rawAdList.remove(zoneSource);
                            logger.debug("Abst", "Deleted from TmpAD because it could not be processed " + adaptee.getAdnetworkName());
                            workerList.remove(adaptee);
                            refreshAdLists();
                            logWorkerList();
                            return true;
                        } else {
                            // Deemed to have been stocked although AD callback was missing
                            logger.debug("Abst", "There was no inventory callback but stocked (remedy measures) " + zoneSource.className + " " + zoneSource.assetId);
                            // An adaptee that can show despite the error is passed to
                            // adapterDidReceiveAd instead of being removed, and false is returned.
                            adapterDidReceiveAd(adaptee);
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Delete unprocessed AD and TmpAD for which AD acquisition errored(by adsourceId）
     *
     * @return true if an unprocessable AD was deleted
     */
    private boolean removeUnplayableByAsid(String adsourceId) {

        // Same flow as removeUnplayableByNetworkName, keyed by adsource id.
        for (GNSZoneInfoSource zoneSource : rawAdList) {
            if (zoneSource == null) {
                continue;
            }
            if (zoneSource.assetId.equals(adsourceId)) {
                // Seeking TmpAd of the case where video ads have come back
                for (GNSAdaptee adaptee : workerList) {
                    if (adaptee == null) {
                        continue;
                    }
                    // The source match needs equal asids, but this match uses contains, so an id
                    // "12" also matches an adaptee asid "123".
                    if (adaptee.mAsid.contains(adsourceId)) {
                        if (!adaptee.canShow()) {
                            logger.debug("Abst", "by AdsourceId. Since it could not be processed, it was deleted from raw AD " + zoneSource.className + " " + zoneSource.assetId);
                            rawAdList.remove(zoneSource);
                            logger.debug("Abst", "by AdsourceId. Deleted from TmpAD because it could not be processed " + adaptee.getAdnetworkName() + " " + adaptee.mAsid);
                            workerList.remove(adaptee);
                            refreshAdLists();
                            logWorkerList();
                            return true;
                        } else {
                            // Deemed to have been stocked although AD callback was missing
                            logger.debug("Abst", "by AdsourceId. There was no inventory callback but stocked (remedy measures) " + zoneSource.className + " " + zoneSource.assetId);
                            adapterDidReceiveAd(adaptee);
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Check if the Ad Source supports acquisition
     */
    protected boolean isSourceSupported(GNSZoneInfoSource zoneSource) {
        Enum<GNSZoneInfo.ZoneType> zoneType = zoneSource.zoneType;
        if (zoneType == GNSZoneInfo.ZoneType.RewardVideo) {
            // Reward video sources are supported only when the version stored under the zone type
            // name is at or after "4.2.1". Other zone types are always supported.
            String actualVersion = GNSPrefUtil.getString(activity, zoneType.toString());
            // A missing stored version counts as unsupported. For example, "4.2.0" compares lower
            // and is rejected, while "4.10" is accepted.
            if (actualVersion == null || compareVersion(actualVersion, "4.2.1") < 0) {
                return false;
            }
        } else if (zoneType == GNSZoneInfo.ZoneType.FullscreenInterstitial) {
            GNSPrefUtil.getString(activity, zoneType.toString());
        }
        return true;
    }

    private static int compareVersion(String a, String b) {
        // Splits on dots; segments missing from the shorter string compare as "".
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "";
            String q = i < y.length ? y[i] : "";
            int c;
            // Segments of 1 to 18 digits fit in a long and compare by value, so "10" > "2" and
            // "04" equals "4". Other segments use String.compareTo, where "" sorts first, so "4.2"
            // < "4.2.1" and "4.2.1-beta" > "4.2.1".
            if (p.matches("\\d{1,18}") && q.matches("\\d{1,18}")) {
                c = Long.compare(Long.parseLong(p), Long.parseLong(q));
            } else {
                c = p.compareTo(q);
            }
            // The first differing segment decides, and only the sign matters; all segments equal
            // give 0.
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
