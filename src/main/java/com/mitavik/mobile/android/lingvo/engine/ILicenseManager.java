/*
 * Licence operations, each of which may throw LicenseErrorException carrying a message.
 * ParseSerialNumber yields the ISerialNumber that the activation check, request creation and SOAP
 * response parsing all take.
 */
package com.mitavik.mobile.android.lingvo.engine;

import java.util.Collection;

public interface ILicenseManager {

    class LicenseErrorException extends Exception {
        public LicenseErrorException(String message) {
            super(message);
        }
    }

    void RunLicenseManager() throws LicenseErrorException;

    ISerialNumber ParseSerialNumber(String serialNumber) throws LicenseErrorException;

    boolean IsSerialNumberActivated(ISerialNumber serialNumber) throws LicenseErrorException;

    String CreateActivationRequest(ISerialNumber serialNumber) throws LicenseErrorException;

    void ParseActivationSoapResponse(ISerialNumber serialNumber, String response) throws LicenseErrorException;

    boolean HasLicenseForDictionaries(Collection<String> dictionariesNames) throws LicenseErrorException;
}
