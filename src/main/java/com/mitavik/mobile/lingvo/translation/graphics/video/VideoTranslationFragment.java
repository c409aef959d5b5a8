/*
 * Owns the camera preview and the line overlay for live translation. onCreateView inflates the
 * layout, then onViewCreated asks the presenter for the camera permission; once granted, the
 * presenter calls startCamera, which creates the CameraManager in the layout and sends its frames
 * to the presenter. Resume, pause and destroy are passed on to the manager, the flash menu item
 * toggles flashIsOn, and showTextLines hands recognized lines with the current preview bounds to
 * the overlay.
 */
package com.mitavik.mobile.lingvo.translation.graphics.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.translation.graphics.ResultView;
import com.mitavik.mobile.lingvo.translation.graphics.recognition.RecognitionFragment;
import com.mitavik.mobile.lingvo.translation.graphics.video.camera.CameraManager;
import com.mitavik.mobile.rtr.ITextCaptureService;
import com.mitavik.mobile.lingvo.ui.base.BasePresenter;

/**
 * Camera preview with the text lines found on it, translated, drawn over it.
 */
public final class VideoTranslationFragment extends RecognitionFragment {

    public ConstraintLayout cameraLayout;
    public ResultView resultView;
    public TextLinesView textLinesView;
    /**
     * Null until the camera permission is granted and startCamera runs; each use in this class
     * checks for null, and the flash item stays disabled meanwhile.
     */
    public CameraManager cameraManager;
    /**
     * Kept across pause and resume so onResume can put the flash state back on the camera.
     */
    public boolean flashIsOn = false;

    //--- BaseFragment

    @Override
    public Class<? extends BasePresenter> getPresenterType() {
        return VideoTranslationFragmentPresenter.class;
    }

    @Override
    public VideoTranslationFragmentPresenter getPresenter() {
        return (VideoTranslationFragmentPresenter) presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this onCreateOptionsMenu is not called and the flash item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A preview left from an earlier view of this fragment belongs to that view's layout.
        if (cameraManager != null) {
            cameraManager.destroy();
            cameraManager = null;
        }
        View root = inflater.inflate(R.layout.fragment_video_translation, container, false);
        cameraLayout = root.findViewById(R.id.cameraLayout);
        resultView = root.findViewById(R.id.result);
        textLinesView = root.findViewById(R.id.textLines);
        // A tap on the preview asks for autofocus; before the camera exists it does nothing.
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cameraManager != null) cameraManager.autofocus(null);
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the permission is already held, the presenter's registered callback can start the
        // camera at once; otherwise a system permission request is made first.
        getPresenter().requestCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraManager != null) {
            cameraManager.resume();
            // Reapplies the remembered flash state to the resumed camera.
            cameraManager.changeFlashStatus(flashIsOn);
        }
    }

    @Override
    public void onPause() {
        if (cameraManager != null) cameraManager.pause();
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.video_translation, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // The item mirrors flashIsOn and stays disabled until a camera exists; the
        // invalidateOptionsMenu calls in this class make it refresh after either changes.
        menu.findItem(R.id.manageFlash).setChecked(flashIsOn).setEnabled(cameraManager != null);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.manageFlash && cameraManager != null) {
            flashIsOn = !flashIsOn;
            cameraManager.changeFlashStatus(flashIsOn);
            // Rebuilds the menu so the checked state follows the new flag.
            requireActivity().invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //--- RecognitionFragment

    @Override
    public void showRecognitionProgress(int progress) {
        resultView.setProgress(progress);
    }

    //--- Presenter calls

    /** Puts the preview in its layout and starts it when the screen is resumed. */
    public void startCamera() {
        // Does nothing on a repeated call or before the layout is inflated, so a second permission
        // grant doesn't create a second manager.
        if (cameraManager != null || cameraLayout == null) return;
        cameraManager = new CameraManager(requireActivity(), cameraLayout);
        cameraManager.setFrameCallback(getPresenter());
        // If the screen is not resumed yet, onResume starts the preview later.
        if (isResumed()) cameraManager.resume();
        // Refreshes the menu so the flash item becomes enabled.
        requireActivity().invalidateOptionsMenu();
    }

    public void showTextLines(ITextCaptureService.TextLine[] lines, int frameWidth, int frameHeight) {
        // Lines arriving before a camera exists are dropped, since there are no preview bounds to
        // map them onto.
        if (cameraManager != null) textLinesView.setLines(lines, frameWidth, frameHeight, cameraManager.getPreviewBounds());
    }

    @Override
    public void onDestroy() {
        if (cameraManager != null) cameraManager.destroy();
        // Cleared even when nothing was created, so nothing later uses a destroyed manager.
        cameraManager = null;
        super.onDestroy();
    }
}
