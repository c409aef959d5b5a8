/*
 * Shows one dictionary's detail state: whether it is active in the group of the current
 * translation direction, and the install state of its sound archive. An engine observer,
 * registered in the constructor and removed in onCleared, refreshes the activation status on any
 * group change. A SoundInstaller is made in onViewAttached and closed in onDestroy, and its
 * listener pushes sound state changes. The confirm methods ask the activity presenter to show a
 * dialog keyed by the Dialog enum, and getDialogModel builds the model whose positive button runs
 * the matching delete or install method.
 */
package com.mitavik.mobile.lingvo.translation.dictionaries;

import com.mitavik.mobile.android.lingvo.engine.IDictionariesGroup;
import com.mitavik.mobile.android.lingvo.engine.IDictionary;
import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.communication.UserCommunication;
import com.mitavik.mobile.lingvo.engine.DictionaryObserver;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.installation.SoundInstaller;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.shop.model.Sound;
import com.mitavik.mobile.lingvo.translation.sound.SoundDialogModel;
import com.mitavik.mobile.lingvo.ui.base.BasePresenter;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogKey;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogModel;
import com.mitavik.mobile.lingvo.ui.dialogs.QuestionDialogModel;

import java.util.ArrayList;

public final class DictionaryItemPresenter extends BasePresenter
{
    /**
     * Set in onViewAttachedFirstTime from the fragment's dictionary name if still null; stays null
     * before app initialization or when the engine has no such name, and then the update methods
     * return early.
     */
    public IDictionary dictionary;

    /**
     * Made anew on each onViewAttached, but only for a dictionary with a non-empty sound archive
     * name; deleteSound and installSound call it directly.
     */
    public SoundInstaller soundInstaller;

    /**
     * Picks the dictionary group whose activation status is read, changed and checked for removal;
     * taken from the activity in onViewAttachedFirstTime.
     */
    public TranslationDirection translationDirection;

    public final DictionaryObserver dictionaryObserver = new DictionaryObserver()
    {
        @Override
        public void onGroupChange()
        {
            updateDictionaryState();
        }
    };

    /**
     * Receives events for any archive, so each one goes through updateSoundStateIfNeeded, which
     * keeps only events for this dictionary's archive.
     */
    public final SoundInstaller.SoundInstallationListener soundInstallationListener = new SoundInstaller.SoundInstallationListener()
    {
        @Override
        public void onSoundInstalled(String archiveName)
        {
            updateSoundStateIfNeeded(archiveName, SoundState.INSTALLED);
        }

        @Override
        public void onSoundUninstalled(String archiveName)
        {
            updateSoundStateIfNeeded(archiveName, SoundState.NOT_INSTALLED);
        }

        @Override
        public void onSoundNotInstalled(String archiveName)
        {
            updateSoundStateIfNeeded(archiveName, SoundState.NOT_INSTALLED);
        }
    };

    public DictionaryItemPresenter()
    {
        // Registered in the constructor and unregistered in onCleared, so the observer follows the
        // presenter's lifetime rather than the view's.
        Engine.getInstance().registerDictionaryObserver(dictionaryObserver);
    }

    @Override
    public DialogModel getDialogModel(DialogKey dialogKey)
    {
        // The cast needs every key reaching here to be a constant of this class's Dialog enum.
        Dialog dialog = (Dialog) dialogKey;
        switch(dialog)
        {
            case DELETE_DICTIONARY:
                String message = getActivity().getString(R.string.questionDeleteDictionary, dictionary.Name());
                return new QuestionDialogModel(message)
                {
                    @Override
                    public void onPositiveButtonClick()
                    {
                        deleteDictionary();
                    }
                };
            case DELETE_SOUND:
                return new QuestionDialogModel(R.string.questionDeleteSound)
                {
                    @Override
                    public void onPositiveButtonClick()
                    {
                        deleteSound();
                    }
                };
            case INSTALL_SOUND:
                // The dictionary's sound archive name is used as the product id to find the Sound
                // that the dialog describes.
                Sound sound = ProductRepository.getInstance().getSoundById(dictionary.SoundArchiveName());
                return new SoundDialogModel(sound)
                {
                    @Override
                    public void onPositiveButtonClick() {
                        installSound();
                    }
                };
            default:
                return super.getDialogModel(dialogKey);
        }
    }

    @Override
    public void onCleared()
    {
        super.onCleared();

        Engine.getInstance().unregisterDictionaryObserver(dictionaryObserver);
    }

    @Override
    public void onDestroy()
    {
        // Null when onViewAttached never created an installer, for example for a dictionary
        // without sound.
        if(soundInstaller != null)
        {
            soundInstaller.close();
        }
    }

    @Override
    public void onViewAttached()
    {
        // The activation status is refreshed on every attach, before the early returns of the
        // sound checks below.
        updateDictionaryState();

        if(dictionary == null)
        {
            return;
        }

        // An empty archive name means the dictionary has no sound, so no installer is made and no
        // sound state is sent.
        if(dictionary.SoundArchiveName().isEmpty())
        {
            return;
        }

        soundInstaller = new SoundInstaller(getFragment().getActivity(), soundInstallationListener);

        // An installed archive wins over one still being installed; only if neither check holds is
        // the state NOT_INSTALLED.
        SoundState soundState;
        if(soundInstaller.soundIsInstalled(dictionary.SoundArchiveName()))
        {
            soundState = SoundState.INSTALLED;
        } else if(soundInstaller.soundIsBeingInstalled(dictionary.SoundArchiveName()))
        {
            soundState = SoundState.INSTALLING;
        } else
        {
            soundState = SoundState.NOT_INSTALLED;
        }
        updateSoundState(soundState);
    }

    @Override
    public void onViewAttachedFirstTime()
    {
        // Before the application is initialized nothing is resolved, leaving dictionary and
        // translationDirection unset.
        if(!LingvoApplication.getInstance().isInitialized())
        {
            return;
        }

        if(dictionary == null)
        {
            // The name is checked with hasDictionary first so getDictionary is only asked for a
            // dictionary the engine has.
            if(!Engine.getInstance().hasDictionary(getFragment().getDictionaryName()))
            {
                return;
            }
            dictionary = Engine.getInstance().getDictionary(getFragment().getDictionaryName());
        }

        translationDirection = getActivity().getTranslationDirection();
    }

    public void changeDictionaryState(boolean newState)
    {
        Engine.getInstance().setActivationStatusForDictionaryInGroup(translationDirection, dictionary, newState);
    }

    public void confirmDeletingDictionary()
    {
        getActivity().getPresenter().showDialog(Dialog.DELETE_DICTIONARY);
    }

    public void confirmDeletingSound()
    {
        getActivity().getPresenter().showDialog(Dialog.DELETE_SOUND);
    }

    public void confirmInstallingSound()
    {
        getActivity().getPresenter().showDialog(Dialog.INSTALL_SOUND);
    }

    public IDictionary getDictionary()
    {
        return dictionary;
    }

    public final void deleteDictionary()
    {
        // The engine deletes by a list of names, so the single name is wrapped in a one-element
        // list.
        ArrayList<String> dictionaryNames = new ArrayList<>(1);
        dictionaryNames.add(dictionary.Name());
        Engine.getInstance().deleteDictionaries(dictionaryNames);

        // Runs after the deletion so the group check sees only the dictionaries that remain.
        removeGroupIfNoMoreDictionaries();

        // In split screen the detail pane is reset and the list stays; otherwise the detail screen
        // is left with a back press.
        if(ApplicationState.getInstance().toSplitScreen())
        {
            getActivity().resetDetailFragment();
        } else
        {
            getFragment().requireActivity().onBackPressed();
        }
    }

    public final void deleteSound()
    {
        // The state is set to NOT_INSTALLED right after removal without waiting for the
        // installer's listener.
        soundInstaller.removeSound(dictionary.SoundArchiveName());
        updateSoundState(SoundState.NOT_INSTALLED);

        UserCommunication.getInstance().showMessage(R.string.messageSoundIsDeleted);
    }

    public final DictionaryActivity getActivity()
    {
        return (DictionaryActivity) getFragment().requireActivity();
    }

    public final DictionaryItemFragment getFragment()
    {
        return (DictionaryItemFragment) view;
    }

    public final void installSound()
    {
        // INSTALLING is shown before the install starts; the final state arrives through
        // soundInstallationListener.
        updateSoundState(SoundState.INSTALLING);
        soundInstaller.installSound(dictionary.SoundArchiveName());
    }

    public final void removeGroupIfNoMoreDictionaries()
    {
        IDictionariesGroup group = Engine.getInstance().getDictionaryGroup(translationDirection);
        if(group == null)
        {
            return;
        }

        boolean dictionariesStillExist = false;
        // Stops at the first entry whose dictionary has the direction's language pair; for
        // example, with three entries and a match at index 1 the loop ends there and the group is
        // kept, while with no match at all every dictionary is removed from the group.
        for(int i = 0; i < group.Count() && !dictionariesStillExist; i++)
        {
            if(group.GetState(i).Dictionary().LanguagePair().equals(translationDirection.languagePair))
            {
                dictionariesStillExist = true;
            }
        }

        if(!dictionariesStillExist)
        {
            group.RemoveAllDictionaries();
        }
    }

    public final void updateDictionaryState()
    {
        if(dictionary == null)
        {
            return;
        }
        // The activation status is sent to the fragment as the DICTIONARY_STATE view element.
        Boolean activationStatus = Engine.getInstance().dictionaryIsActiveInGroup(translationDirection, dictionary);
        updateDisposableViewElement(DictionaryItemFragment.Element.DICTIONARY_STATE, activationStatus, true);
    }

    public final void updateSoundState(SoundState soundState)
    {
        updateDisposableViewElement(DictionaryItemFragment.Element.SOUND_STATE, soundState, false);
    }

    public final void updateSoundStateIfNeeded(String soundArchiveName, SoundState newState)
    {
        if(dictionary == null)
        {
            return;
        }
        // The archive name is checked for null before equals is called on it.
        if(dictionary.SoundArchiveName() == null)
        {
            return;
        }
        if(dictionary.SoundArchiveName().equals(soundArchiveName))
        {
            updateSoundState(newState);
        }
    }

    public enum Dialog implements DialogKey
    {
        DELETE_DICTIONARY,
        DELETE_SOUND,
        INSTALL_SOUND
    }
}
