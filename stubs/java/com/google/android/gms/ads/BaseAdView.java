// Stand-in for the Google Mobile Ads SDK's BaseAdView: a plain FrameLayout that shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {
    final Ad zzvw = new Ad();

    BaseAdView(Context context, int adType) {
        super(context);
    }

    BaseAdView(Context context, AttributeSet attrs, int adType) {
        super(context, attrs);
    }

    BaseAdView(Context context, AttributeSet attrs, int defStyle, int adType) {
        super(context, attrs, defStyle);
    }

    static final class Ad {
        final VideoController videoController = new VideoController();

        VideoController getVideoController() {
            return videoController;
        }
    }
}
