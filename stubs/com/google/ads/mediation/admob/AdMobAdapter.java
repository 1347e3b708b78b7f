// Stand-in for the AdMob mediation adapter class, which only names the network of the extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
