/*
 * Registers the inherited frame proxy as the camera preview callback, so every frame reaches it.
 */
package com.mitavik.mobile.lingvo.translation.graphics.video.camera;

final class AttachedCamera extends ExtendedCamera {
    @Override
    protected void setFrameCallbackProxy() {
        camera.setPreviewCallback(frameCallbackProxy);
    }
}
