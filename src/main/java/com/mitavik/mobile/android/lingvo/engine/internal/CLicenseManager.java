/*
 * Passes licence checks and activation steps to native code by handle. Unlike the other wrappers,
 * every failure is thrown to the caller as LicenseErrorException and never goes to the errors
 * handler. Each method that takes an ISerialNumber needs one returned by ParseSerialNumber,
 * because only that object carries a native handle; handleOf enforces this before any native call.
 */
package com.mitavik.mobile.android.lingvo.engine.internal;

import com.mitavik.mobile.android.lingvo.engine.ILicenseManager;
import com.mitavik.mobile.android.lingvo.engine.ISerialNumber;

import java.util.Collection;

/**
 * Java face of the native licence manager. Native failures become LicenseErrorException.
 */
public class CLicenseManager extends CNativeObjectWrap implements ILicenseManager {

    /**
     * Native entry points; a serial number crosses the boundary only as its native handle.
     */
    public static class ILicenseManagerNative {
        public static native void    RunLicenseManager(long Handle)                                     throws CNativeErrorException;
        public static native long    ParseSerialNumber(long Handle, String serialNumber)                throws CNativeErrorException;
        public static native boolean IsSerialNumberActivated(long Handle, long serialNumber)            throws CNativeErrorException;
        public static native String  CreateActivationRequest(long Handle, long serialNumber)            throws CNativeErrorException;
        public static native void    ParseActivationSoapResponse(long Handle, long serialNumber, String response) throws CNativeErrorException;
        public static native boolean HasLicenseForDictionaries(long Handle, String[] names)             throws CNativeErrorException;
    }

    public CLicenseManager(long handle) {
        super(handle);
    }

    @Override
    public boolean IsNativeInterfaceInheritedFromIObject() {
        // False, so collection of this wrapper sends no release to the native side.
        return false;
    }

    @Override
    public void RunLicenseManager() throws LicenseErrorException {
        try {
            ILicenseManagerNative.RunLicenseManager(Handle);
        } catch (CNativeErrorException e) {
            // Only the message is kept; the native exception is not attached as a cause.
            throw new LicenseErrorException(e.getMessage());
        }
    }

    /**
     * Null when the text is not a serial number.
     */
    @Override
    public ISerialNumber ParseSerialNumber(String serialNumber) throws LicenseErrorException {
        try {
            long handle = ILicenseManagerNative.ParseSerialNumber(Handle, serialNumber);
            // A zero handle means the text did not parse; any other value is wrapped, and the new
            // CSerialNumber releases the handle when it is collected.
            return handle == 0 ? null : new CSerialNumber(handle);
        } catch (CNativeErrorException e) {
            throw new LicenseErrorException(e.getMessage());
        }
    }

    @Override
    public boolean IsSerialNumberActivated(ISerialNumber serialNumber) throws LicenseErrorException {
        try {
            // handleOf may throw before native code runs, and that exception bypasses the catch
            // because it is not a CNativeErrorException.
            return ILicenseManagerNative.IsSerialNumberActivated(Handle, handleOf(serialNumber));
        } catch (CNativeErrorException e) {
            throw new LicenseErrorException(e.getMessage());
        }
    }

    @Override
    public String CreateActivationRequest(ISerialNumber serialNumber) throws LicenseErrorException {
        try {
            return ILicenseManagerNative.CreateActivationRequest(Handle, handleOf(serialNumber));
        } catch (CNativeErrorException e) {
            throw new LicenseErrorException(e.getMessage());
        }
    }

    @Override
    public void ParseActivationSoapResponse(ISerialNumber serialNumber, String response) throws LicenseErrorException {
        try {
            ILicenseManagerNative.ParseActivationSoapResponse(Handle, handleOf(serialNumber), response);
        } catch (CNativeErrorException e) {
            throw new LicenseErrorException(e.getMessage());
        }
    }

    @Override
    public boolean HasLicenseForDictionaries(Collection<String> dictionariesNames) throws LicenseErrorException {
        try {
            // The collection is copied into a String array for the native call; an empty
            // collection gives an empty array, and a null collection throws NullPointerException,
            // which is not caught here.
            return ILicenseManagerNative.HasLicenseForDictionaries(Handle, dictionariesNames.toArray(new String[0]));
        } catch (CNativeErrorException e) {
            throw new LicenseErrorException(e.getMessage());
        }
    }

    /**
     * Accepts only CSerialNumber, so a null serial number or one implemented elsewhere fails with
     * LicenseErrorException instead of sending a bogus handle to native code.
     */
    private static long handleOf(ISerialNumber serialNumber) throws LicenseErrorException {
        if (!(serialNumber instanceof CSerialNumber)) {
            throw new LicenseErrorException("Serial number is not parsed by the engine");
        }
        return ((CSerialNumber) serialNumber).Handle;
    }
}
