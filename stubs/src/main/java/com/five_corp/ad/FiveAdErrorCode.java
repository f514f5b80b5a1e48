/*
 * Stand-in (stubs/) for the Five ad SDK class of the same name (com.five_corp.ad, not served);
 * not rebuilt: a plain stand-in whose ad loads find no ad.
 */
package com.five_corp.ad;

public enum FiveAdErrorCode {
    NO_AD
}
