/*
 * An ad view whose constructors pass their arguments on to BaseAdView with extra zero arguments.
 * Only the one-argument constructor checks the context for null, and it does so after the super
 * call has run. getVideoController returns null while zzvw is null.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.common.internal.Preconditions;

public final class BannerView extends BaseAdView {
    public BannerView(Context context) {
        super(context, 0);
        Preconditions.checkNotNull(context, "Context cannot be null");
    }

    public BannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
    }

    public BannerView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i, 0);
    }

    public final VideoController getVideoController() {
        return zzvw != null ? zzvw.getVideoController() : null;
    }
}
