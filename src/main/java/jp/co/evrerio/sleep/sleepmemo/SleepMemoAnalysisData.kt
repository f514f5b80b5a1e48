/*
 * Holds the numbers of one sleep and snore analysis: durations, efficiency, latency, awakening
 * time, snore volumes, and an Int ratio field beside most of them. Every value starts at zero and
 * both presence flags start false.
 */
package jp.co.evrerio.sleep.sleepmemo

import java.io.Serializable

/**
 * Implementing Serializable lets an instance be placed in a Bundle or Intent extra.
 */
class SleepMemoAnalysisData : Serializable {
    var sleepTime          : Long = 0   // 総睡眠時間
    var sleepEfficiency    : Int  = 0   // 睡眠効率
    var snoreTime          : Long = 0   // いびき時間
    var snoreRate          : Int  = 0   // いびき時間比率
    var sleepOnsetLatency  : Int  = 0   // 入眠潜時
    var awakingTime        : Int  = 0   // 中途覚醒時間
    var snoreSmallTime     : Long = 0   // 小のいびき時間
    var snoreMidTime       : Long = 0   // 中のいびき時間
    var snoreBigTime       : Long = 0   // 大のいびき時間
    var peakSnoreVol       : Int  = 0   // いびき最大音量レベル
    /**
     * Each Ratio field pairs with the measurement named without the suffix.
     */
    var sleepTimeRatio         : Int = 0
    var sleepEfficiencyRatio   : Int = 0
    var snoreTimeRatio         : Int = 0
    var snoreRateRatio         : Int = 0
    var sleepOnsetLatencyRatio : Int = 0
    var awakingTimeRatio       : Int = 0
    var snoreSmallTimeRatio    : Int = 0
    var snoreMidTimeRatio      : Int = 0
    var snoreBigTimeRatio      : Int = 0
    var peakSnoreVolRatio      : Int = 0
    var bedTime                : Long = 0   //就床時間
    var bedTimeRatio           : Int = 0
    /**
     * These stay false on a new instance until set, so it reports neither sleep nor snore data.
     */
    var isExistSleepData      : Boolean = false
    var isExistSnoreData      : Boolean = false
}
