// Stand-in for the Coral task ad SDK's ad container (the vendor AAR is not available): a plain FrameLayout
// around the host's own views that holds the ad model bound to it.
package com.tz.sdk.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tz.sdk.coral.ad.CoralAD;

public class ADContainer extends FrameLayout {
    private CoralAD adModel;

    public ADContainer(Context context) {
        super(context);
    }

    public ADContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdModel(CoralAD ad) {
        adModel = ad;
    }
}
