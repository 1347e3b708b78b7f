// Stand-in for the Google ad consent library's status.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN
}
