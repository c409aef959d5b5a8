/*
 * Fragment of the image translation screen. It inflates a layout holding an ImageWithSelectionView
 * and a ResultView, and forwards word taps on the image to the presenter's translateWord. The
 * camera and gallery menu items call the presenter's tryTo methods, while the two view elements
 * call the direct pick and take methods. The presenter is initialized once the view exists and
 * then drives the screen through getImageView, getResultView, manageViews and showTip. manageViews
 * stores the enabled flag that onPrepareOptionsMenu applies to the menu.
 */
package com.mitavik.mobile.lingvo.translation.graphics.images;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.translation.graphics.ResultView;
import com.mitavik.mobile.lingvo.translation.graphics.recognition.RecognitionFragment;
import com.mitavik.mobile.lingvo.ui.base.BasePresenter;
import com.mitavik.mobile.lingvo.ui.base.ViewElement;

/**
 * Photo or gallery image with its recognized words; the picked word's translation is shown below.
 */
public final class ImageTranslationFragment extends RecognitionFragment {

    /**
     * These elements call pickImageFromGallery and takePhotoFromCamera directly, not the tryTo
     * variants used by the menu.
     */
    public enum Element implements ViewElement {
        IMAGE_FROM_GALLERY,
        PHOTO_FROM_CAMERA
    }

    public ViewGroup root;
    public ImageWithSelectionView imageView;
    public ResultView resultView;
    /**
     * Read by onPrepareOptionsMenu; it stays true until manageViews(false) is called.
     */
    public boolean viewsAreEnabled = true;

    //--- BaseFragment

    @Override
    public Class<? extends BasePresenter> getPresenterType() {
        return ImageTranslationFragmentPresenter.class;
    }

    @Override
    public ImageTranslationFragmentPresenter getPresenter() {
        return (ImageTranslationFragmentPresenter) presenter;
    }

    @Override
    public void applyViewElement(ViewElement element, @Nullable Object value) {
        if (element == Element.IMAGE_FROM_GALLERY) {
            getPresenter().pickImageFromGallery();
        } else if (element == Element.PHOTO_FROM_CAMERA) {
            getPresenter().takePhotoFromCamera();
        } else {
            // Any other element is handled by RecognitionFragment.
            super.applyViewElement(element, value);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not invoked for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is not attached here; the framework attaches the returned root.
        root = (ViewGroup) inflater.inflate(R.layout.fragment_image_translation, container, false);
        imageView = root.findViewById(R.id.zoomableImage);
        resultView = root.findViewById(R.id.result);
        imageView.setOnWordSelectedListener(new ImageWithSelectionView.OnWordSelectedListener() {
            @Override
            public void onWordSelected(String word) {
                getPresenter().translateWord(word);
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the fields set in onCreateView exist, so the presenter can use getImageView
        // and getResultView.
        getPresenter().initialize();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Skipped when onCreateView never ran and imageView is null.
        if (imageView != null) getPresenter().onSaveInstanceState();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.image_translation, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Both items follow viewsAreEnabled; manageViews calls invalidateOptionsMenu so that this
        // method runs again.
        menu.findItem(R.id.useCamera).setEnabled(viewsAreEnabled);
        menu.findItem(R.id.useGallery).setEnabled(viewsAreEnabled);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.useCamera:
                getPresenter().tryToTakePhotoFromCamera();
                return true;
            case R.id.useGallery:
                getPresenter().tryToPickImageFromGallery();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //--- RecognitionFragment

    @Override
    public void showRecognitionProgress(int progress) {
        // Recognition progress is shown in the ResultView's progress bar.
        resultView.setProgress(progress);
    }

    @Override
    public void onImageRotation() {
        // Reloads the image so that the ImageWithSelectionView reports a rotation rather than a
        // new image.
        imageView.onImageRotation();
    }

    //--- Presenter calls

    public ImageWithSelectionView getImageView() {
        return imageView;
    }

    public ResultView getResultView() {
        return resultView;
    }

    /** While recognition runs, new images cannot be chosen and words cannot be picked. */
    public void manageViews(boolean enabled) {
        viewsAreEnabled = enabled;
        imageView.setEnabled(enabled);
        requireActivity().invalidateOptionsMenu();
    }

    /** Shows the tip layout over the image until its view viewId is tapped. */
    public void showTip(int layoutId, int viewId) {
        // The root is passed only to supply layout parameters; addView then puts the tip in as the
        // last child. Each call adds another tip, and each tip is removed by its own tap.
        final View tip = LayoutInflater.from(requireContext()).inflate(layoutId, root, false);
        root.addView(tip);
        tip.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                root.removeView(tip);
            }
        });
    }
}
