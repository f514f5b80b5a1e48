package jp.co.evrerio.sleep.setting.sound;

import java.io.Serializable;

/**
 * The trial of a paid sound (a row of GrowthHackDatabase's trial table): state 0 while the trial
 * runs, any other value once it has ended.
 */
public class TrialSound implements Serializable {
    public int state;
}
