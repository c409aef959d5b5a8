/*
 * Passes sound-folder setup, archive checks and playback to native code by handle. The queries
 * report failures and answer false, so false can mean either "absent" or "failed". Play alone
 * throws, turning a native failure into IOException with the native exception as its cause.
 */
package com.mitavik.mobile.android.lingvo.engine.internal;

import com.mitavik.mobile.android.lingvo.engine.ISoundEngine;

import java.io.IOException;

/**
 * Java face of the native sound engine, which plays entries of sound archives found in the sound
 * folders. Failures go to the errors handler; a failed playback is thrown as IOException.
 */
public class CSoundEngine extends CNativeObjectWrap implements ISoundEngine {

    public static class ISoundEngineNative {
        /**
         * Native entry points; the archive and sound names are passed as plain strings.
         */
        public static native void    SetSoundPathes(long Handle, String[] paths)                    throws CNativeErrorException;
        public static native boolean HasSoundArchive(long Handle, String archive)                   throws CNativeErrorException;
        public static native boolean OpenSoundArchive(long Handle, String archive)                  throws CNativeErrorException;
        public static native boolean HasSound(long Handle, String soundName, String archive)        throws CNativeErrorException;
        public static native void    Play(long Handle, String soundName, String archive)            throws CNativeErrorException;
    }

    public CSoundEngine(long handle) {
        super(handle);
    }

    @Override
    public boolean IsNativeInterfaceInheritedFromIObject() {
        // False, so collection of this wrapper sends no release to native code.
        return false;
    }

    @Override
    public void SetSoundPathes(String[] paths) {
        try {
            // The array is handed to native code as it is; a failure is only reported.
            ISoundEngineNative.SetSoundPathes(Handle, paths);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
    }

    @Override
    public boolean HasSoundArchive(String archive) {
        try {
            // Answers false both when the archive is absent and when the native call fails.
            return ISoundEngineNative.HasSoundArchive(Handle, archive);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean OpenSoundArchive(String archive) {
        try {
            // As with HasSoundArchive, false also covers a native failure, which goes to the
            // errors handler.
            return ISoundEngineNative.OpenSoundArchive(Handle, archive);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean HasSound(String soundName, String archive) {
        try {
            return ISoundEngineNative.HasSound(Handle, soundName, archive);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public void Play(String soundName, String archive) throws IOException {
        try {
            ISoundEngineNative.Play(Handle, soundName, archive);
        } catch (CNativeErrorException e) {
            // The native exception is kept as the cause, so its stack trace survives.
            throw new IOException(e.getMessage(), e);
        }
    }
}
