/*
 * Runs the image translation screen: it gets an image from the gallery or camera into a single
 * recognition image file, sends it to text recognition, and turns the annotated result into a map
 * from word rectangles to words. Results are cached in memory per language and saved to a
 * recognition data file, together with the image checksum from ImageRepository. Once an image has
 * loaded, imageLoadObserver either reuses that file cache or calls startImageRecognition. The
 * recognition result comes back through onActivityResult to handleRecognitionResult, which stores
 * it under languageOnRecognitionStart. While recognitionIsInProcess is set, a language switch only
 * records the new language, so a second run does not start.
 */
package com.mitavik.mobile.lingvo.translation.graphics.images;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Annotation;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.communication.UserCommunication;
import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.tools.data.StreamCopy;
import com.mitavik.mobile.lingvo.tools.files.LingvoFileUtils;
import com.mitavik.mobile.lingvo.translation.graphics.GraphicTranslationFragmentPresenter;
import com.mitavik.mobile.lingvo.translation.graphics.ResultView;
import com.mitavik.mobile.lingvo.ui.permissions.Permission;
import com.mitavik.mobile.lingvo.ui.permissions.PermissionRequestCallback;
import com.mitavik.mobile.ocr4.ImageLoadingFailedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

public final class ImageTranslationFragmentPresenter extends GraphicTranslationFragmentPresenter {

    /**
     * Request codes match the ones passed to getActivity().startActivityForResult, and
     * onActivityResult switches on them, so each must be distinct.
     */
    private static final int REQUEST_CODE_RECOGNITION = 0;
    private static final int REQUEST_USE_CAMERA = 1;
    private static final int REQUEST_SELECT_IMAGE_FROM_GALLERY = 2;

    /**
     * Extra keys read from the intent returned by the recognition request.
     */
    private static final String EXTRA_RESULT_EDIT_TEXT_BUNDLES = "com.mitavik.mobile.mocr.EDIT_TEXT_BUNDLES";
    private static final String EXTRA_RESULT_EXCEPTION = "com.mitavik.mobile.mocr.EXCEPTION";

    private static final String KEY_CURRENT_LANGUAGE = "KEY_CURRENT_LANGUAGE";
    private static final String KEY_LANGUAGE_ON_RECOGNITION_START = "KEY_LANGUAGE_ON_RECOGNITION_START";
    private static final String KEY_SELECTED_AREA = "KEY_SELECTED_AREA";

    public final ImageRepository.ImageLoadObserver imageLoadObserver = new ImageRepository.ImageLoadObserver() {
        @Override
        public void onSuccess(Image image) {
            // The load replaces cachedRecognitionData as a side effect, so the containsKey check
            // below sees the file's contents; null means the file was missing or unreadable.
            Integer fileImageCheckSum = loadRecognitionDataFromFile();
            // Recognition is skipped only when the file cache has the current language and its
            // stored checksum equals the loaded image's checksum.
            if (!cachedRecognitionData.containsKey(currentLanguage) ||
                    fileImageCheckSum == null ||
                    fileImageCheckSum != ImageRepository.getInstance().getCheckSum()) {
                startImageRecognition();
            }
        }

        @Override
        public void onRotation(Image image) {
            // A rotation keeps the same text, so cached data is reapplied without recognizing
            // again.
            applyRecognitionData();
        }

        @Override
        public void onFailure() {
            dropImage();
        }
    };

    /**
     * Selection restored by applyRecognitionData; null makes it select the centre of the view.
     */
    public Rect selectedRect;

    public Language currentLanguage;
    /**
     * Language the last started recognition used; results are cached under it rather than
     * currentLanguage because the user may switch languages mid-run.
     */
    public Language languageOnRecognitionStart;

    /**
     * Per-language map from word rectangle to word text; refreshImage clears it and
     * loadRecognitionDataFromFile replaces it.
     */
    public HashMap<Language, HashMap<SerializableRect, String>> cachedRecognitionData = new HashMap<>();
    public boolean recognitionIsInProcess = false;

    @Override
    public ImageTranslationFragment getFragment() {
        return (ImageTranslationFragment) view;
    }

    @Override
    public ImageTranslationActivity getActivity() {
        return (ImageTranslationActivity) getFragment().requireActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any image load still pending in the shared repository.
        ImageRepository.getInstance().cancelLoadingImage();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        currentLanguage = (Language) savedInstanceState.getSerializable(KEY_CURRENT_LANGUAGE);
        // The key is written only when the value was non-null, so it is read only if present.
        if (savedInstanceState.containsKey(KEY_LANGUAGE_ON_RECOGNITION_START))
            languageOnRecognitionStart = (Language) savedInstanceState.getSerializable(KEY_LANGUAGE_ON_RECOGNITION_START);
        selectedRect = savedInstanceState.getParcelable(KEY_SELECTED_AREA);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(KEY_CURRENT_LANGUAGE, currentLanguage);
        if (languageOnRecognitionStart != null)
            outState.putSerializable(KEY_LANGUAGE_ON_RECOGNITION_START, languageOnRecognitionStart);
        outState.putParcelable(KEY_SELECTED_AREA, selectedRect);
    }

    @Override
    public void onViewAttachedFirstTime() {
        super.onViewAttachedFirstTime();
        // Both callbacks fire when checkPermission later succeeds; the try* methods below rely on
        // this instead of acting directly.
        getActivity().getPresenter().setupPermission(
                Permission.READ_EXTERNAL_STORAGE,
                R.string.messageNoStoragePermissionForImageTranslation, new PermissionRequestCallback() {
                    @Override
                    public void onGrantedPermission() {
                        updateDisposableViewElement(ImageTranslationFragment.Element.IMAGE_FROM_GALLERY);
                    }
                }
        );
        getActivity().getPresenter().setupPermission(
                Permission.CAMERA,
                R.string.messageNoCameraPermissionForImageTranslation,
                new PermissionRequestCallback() {
                    @Override
                    public void onGrantedPermission() {
                        updateDisposableViewElement(ImageTranslationFragment.Element.PHOTO_FROM_CAMERA);
                    }
                }
        );

        // Starts with the translation direction's source language.
        currentLanguage = getActivity().getTranslationDirection().sourceLanguage;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_RECOGNITION:
                // The flag is cleared and views re-enabled before the result code is checked, so
                // this happens for success, cancel and any other code.
                recognitionIsInProcess = false;
                getFragment().manageViews(true);
                if (resultCode == Activity.RESULT_OK) {
                    CharSequence resultText = data
                            .getCharSequenceExtra(EXTRA_RESULT_EDIT_TEXT_BUNDLES);
                    handleRecognitionResult(resultText);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled result may carry no intent; a null exception name then falls
                    // through to the generic branch of handleRecognitionProblem.
                    String exceptionName = data == null ? null : data.getStringExtra(EXTRA_RESULT_EXCEPTION);
                    handleRecognitionProblem(exceptionName);
                }
                break;

            case REQUEST_SELECT_IMAGE_FROM_GALLERY:
                // Any other result code from the picker or camera is ignored.
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImageUri = data.getData();
                    loadImageSelectedInGallery(selectedImageUri);
                }
                break;

            case REQUEST_USE_CAMERA:
                if (resultCode == Activity.RESULT_OK)
                    loadImageFromCamera();
                break;
        }
    }

    public void initialize() {
        // The observer is set before refreshImage so the outcome of that load reaches it.
        getFragment().getImageView().setImageLoadObserver(imageLoadObserver);
        refreshImage(false);
    }

    public void onSaveInstanceState() {
        // Overload without a Bundle that copies the view's current selection into selectedRect,
        // which the Bundle version then saves.
        selectedRect = getFragment().getImageView().getSelectedArea();
    }

    @Override
    public void onSelectedLanguageChanged(Language selectedLanguage) {
        // Reference comparison; picking the same language does nothing.
        if (selectedLanguage == currentLanguage)
            return;

        currentLanguage = selectedLanguage;
        // During a run only currentLanguage changes; handleRecognitionResult notices the mismatch
        // and starts another run.
        if (recognitionIsInProcess)
            return;

        if (cachedRecognitionData.containsKey(currentLanguage)) {
            applyRecognitionData();
        } else {
            startImageRecognition();
        }
    }

    public void pickImageFromGallery() {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        // resolveActivity returns null when no installed app handles ACTION_GET_CONTENT for
        // images.
        if (pickIntent.resolveActivity(getActivity().getPackageManager()) == null) {
            UserCommunication.getInstance().showMessage(R.string.messageNoImageGallery);
        } else {
            getActivity().startActivityForResult(pickIntent, REQUEST_SELECT_IMAGE_FROM_GALLERY);
        }
    }

    public void takePhotoFromCamera() {
        // The camera writes straight into the recognition image file through a FileProvider URI
        // whose authority is the package name plus ".fileprovider".
        Uri uri = FileProvider.getUriForFile(
                getActivity(),
                getActivity().getPackageName() + ".fileprovider",
                LingvoFileUtils.getRecognitionImageFile());
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // On Lollipop and earlier the URI is also attached as ClipData with read and write grant
        // flags, so the camera app can write to it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            takePictureIntent.setClipData(ClipData.newRawUri("", uri));
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        getActivity().startActivityForResult(takePictureIntent, REQUEST_USE_CAMERA);
    }

    public void tryToPickImageFromGallery() {
        getActivity().getPresenter().checkPermission(Permission.READ_EXTERNAL_STORAGE);
    }

    public void tryToTakePhotoFromCamera() {
        // Below Marshmallow there are no runtime permissions, so the photo is taken at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            takePhotoFromCamera();
        else
            getActivity().getPresenter().checkPermission(Permission.CAMERA);
    }

    /**
     * Keeps only Annotation spans keyed by the Rect class name whose value parses as a flattened
     * Rect. For example, key "android.graphics.Rect" with value "10 20 110 60" and span text "
     * hello " gives Rect(10,20,110,60) mapped to "hello". Spans with blank text are skipped, and a
     * repeated rectangle overwrites the earlier word.
     */
    public final HashMap<SerializableRect, String> extractDataFromRecognitionResult(Spanned recognitionResult) {
        HashMap<SerializableRect, String> result = new HashMap<>();
        Annotation[] annotations = recognitionResult.getSpans(0, recognitionResult.length(), Annotation.class);
        for (Annotation annotation : annotations) {
            if (!annotation.getKey().equals(Rect.class.getName())) {
                continue;
            }
            Rect rect = Rect.unflattenFromString(annotation.getValue());
            if (rect == null) {
                Logger.w("ImageTranslationFragmentPresenter", "Wrong Rect format inside Annotation span");
                continue;
            }

            // getSpanStart and getSpanEnd give -1 for a span not attached; both are clamped to 0
            // so subSequence cannot receive a negative index.
            int spanStart = recognitionResult.getSpanStart(annotation);
            int spanEnd = recognitionResult.getSpanEnd(annotation);
            spanStart = Math.max(spanStart, 0);
            spanEnd = Math.max(spanEnd, 0);
            CharSequence annotationText = recognitionResult.subSequence(spanStart, spanEnd);

            String wordToTranslate = annotationText.toString().trim();
            if (TextUtils.isEmpty(wordToTranslate))
                continue;

            result.put(new SerializableRect(rect), wordToTranslate);
        }
        return result;
    }

    public final void applyRecognitionData() {
        // Does nothing when the current language has no cached data.
        if (!cachedRecognitionData.containsKey(currentLanguage))
            return;

        getFragment().getImageView().applyRecognitionData(cachedRecognitionData.get(currentLanguage));
        // Without a saved selection, a click at the centre is simulated; for example, an 800×600
        // view is clicked at (400, 300).
        if (selectedRect == null) {
            getFragment().getImageView().emulateClick(
                    getFragment().getImageView().getWidth() / 2,
                    getFragment().getImageView().getHeight() / 2);
        } else {
            getFragment().getImageView().setSelectedArea(selectedRect);
        }
    }

    public final void dropImage() {
        UserCommunication.getInstance().showMessage(R.string.messageUnsupportedImageFormat);
        // Both files are deleted so a later load cannot reuse a stale image or cache.
        tryToDeleteFile(LingvoFileUtils.getRecognitionImageFile());
        tryToDeleteFile(LingvoFileUtils.getRecognitionDataFile());
        getFragment().getImageView().clearImage();
    }

    public final void handleRecognitionProblem(String exceptionName) {
        // An image-loading failure drops the image. An IllegalStateException reloads the image and
        // keeps the selection. Anything else, including a null name, reloads it with the selection
        // reset and the data file deleted. The result view is hidden in every case.
        if (ImageLoadingFailedException.class.getName().equals(exceptionName)) {
            stopRecognition();
            dropImage();
        } else if (IllegalStateException.class.getName().equals(exceptionName)) {
            refreshImage(false);
        } else {
            refreshImage(true);
        }
        getFragment().getResultView().hide();
    }

    public final void handleRecognitionResult(CharSequence recognitionResult) {
        stopRecognition();
        tryToShowTip();
        if (TextUtils.isEmpty(recognitionResult)) {
            // The flag is true only for an empty result and false otherwise.
            notifyIfCurrentLanguageLooksWrong(true);
            getFragment().getResultView().hide();
            UserCommunication.getInstance().showMessage(R.string.messageNoRecognitionResult);
            return;
        }
        notifyIfCurrentLanguageLooksWrong(false);

        // A result that is not Spanned has no annotations, so nothing is cached or applied.
        if (!(recognitionResult instanceof Spanned))
            return;

        HashMap<SerializableRect, String> recognitionData = extractDataFromRecognitionResult((Spanned) recognitionResult);
        // Stored under the language the run used, then written to the file with the current
        // checksum.
        cachedRecognitionData.put(languageOnRecognitionStart, recognitionData);
        saveRecognitionDataInFile();

        // If the user switched languages during the run, recognition is repeated.
        if (currentLanguage == languageOnRecognitionStart) {
            applyRecognitionData();
        } else {
            startImageRecognition();
        }
    }

    public final void loadImageFromCamera() {
        refreshImage(true);
    }

    public final void loadImageSelectedInGallery(Uri selectedImageUri) {
        // Overwrites the recognition image file with the picked content; on an IOException the
        // trace is printed and the image is not refreshed.
        try (InputStream imageStream = getActivity().getContentResolver().openInputStream(selectedImageUri);
             OutputStream imageOutputStream = new FileOutputStream(LingvoFileUtils.getRecognitionImageFile())) {
            StreamCopy.perform(imageStream, imageOutputStream);
            refreshImage(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void refreshImage(boolean resetSelectedArea) {
        // Always clears the in-memory cache, but acts on the view only when the image file exists.
        // A reset also deletes the data file, so onSuccess is certain to start recognition again.
        cachedRecognitionData.clear();
        if (LingvoFileUtils.getRecognitionImageFile().exists()) {
            if (resetSelectedArea) {
                selectedRect = null;
                tryToDeleteFile(LingvoFileUtils.getRecognitionDataFile());
            }
            getFragment().getImageView().refreshImage(resetSelectedArea);
        }
    }

    public final void startImageRecognition() {
        // Set here and cleared in onActivityResult; views stay disabled in between.
        recognitionIsInProcess = true;
        getFragment().manageViews(false);

        languageOnRecognitionStart = getActivity().getTranslationDirection().sourceLanguage;
        setRecognitionLanguage(languageOnRecognitionStart);
        startRecognition(Uri.fromFile(LingvoFileUtils.getRecognitionImageFile()));
        getFragment().getResultView().setMode(ResultView.Mode.RECOGNITION,
                getActivity().getString(R.string.labelRecognizing));
        getFragment().showRecognitionProgress(5);
    }

    /**
     * The file holds an int checksum followed by the serialized map, in the order
     * saveRecognitionDataInFile writes them. Any exception, including a missing file or a bad
     * cast, leaves an empty cache and returns null. onImageRotation runs only after the checksum
     * has been read.
     */
    public final Integer loadRecognitionDataFromFile() {
        try (FileInputStream dataFile = new FileInputStream(LingvoFileUtils.getRecognitionDataFile());
             ObjectInputStream inputStream = new ObjectInputStream(dataFile)) {
            Integer fileImageCheckSum = inputStream.readInt();
            getFragment().getImageView().onImageRotation();
            //noinspection unchecked
            cachedRecognitionData = (HashMap<Language, HashMap<SerializableRect, String>>) inputStream.readObject();
            return fileImageCheckSum;
        } catch (Exception e) {
            cachedRecognitionData = new HashMap<>();
        }
        return null;
    }

    public final void saveRecognitionDataInFile() {
        try (FileOutputStream dataFile = new FileOutputStream(LingvoFileUtils.getRecognitionDataFile());
             ObjectOutputStream outputStream = new ObjectOutputStream(dataFile)) {
            // The checksum is written first so that a later load can compare it with the current
            // image.
            outputStream.writeInt(ImageRepository.getInstance().getCheckSum());
            outputStream.writeObject(cachedRecognitionData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void tryToDeleteFile(File file) {
        // A failed delete is ignored.
        if (file.exists())
            //noinspection ResultOfMethodCallIgnored
            file.delete();
    }

    public final void tryToShowTip() {
        // The tip is skipped once ApplicationState reports that it was already shown.
        if (ApplicationState.getInstance().checkIfImageTranslationTipWasShown())
            return;
        getFragment().showTip(R.layout.view_image_translation_tip, R.id.translationTip);
    }
}
