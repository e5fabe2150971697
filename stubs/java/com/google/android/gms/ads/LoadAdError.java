// Stand-in for the Google Mobile Ads SDK: an error from a failed load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
