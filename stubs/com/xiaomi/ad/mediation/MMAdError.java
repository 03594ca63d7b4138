/*
 * Stand-in for the Xiaomi mediation ad SDK (an ad service, not rebuilt here): the members the
 * Xiaomi ad adapter calls, answering at once with one placeholder ad.
 */
package com.xiaomi.ad.mediation;

public class MMAdError {
    public int errorCode;
    public String errorMessage;

    public MMAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
