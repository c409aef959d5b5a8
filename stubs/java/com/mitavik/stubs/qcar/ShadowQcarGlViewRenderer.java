// Stand-in for the QCAR rendering natives of com.mitavik.mobile.qcar.QcarGlViewRenderer: there is
// no GL here, so nothing is drawn.
package com.mitavik.stubs.qcar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.mitavik.mobile.qcar.QcarGlViewRenderer", isInAndroidSdk = false)
public class ShadowQcarGlViewRenderer {
    @Implementation
    protected void initRendering() {
    }

    @Implementation
    protected void updateRendering(int width, int height, boolean isPortrait) {
    }

    @Implementation
    protected void renderFrame() {
    }
}
