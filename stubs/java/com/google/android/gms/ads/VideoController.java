// Stand-in for the Google Mobile Ads SDK's VideoController.
package com.google.android.gms.ads;

public final class VideoController {
}
