package com.mitavik.mobile.rtr.idcapture;

import com.mitavik.mobile.rtr.IDataCaptureService;
import com.mitavik.mobile.rtr.IRecognitionService;

/**
 * This class helps to pass values that have no getters from native code.
 */
@SuppressWarnings("UnusedDeclaration")
public final class DataCaptureResults {
    public IDataCaptureService.DataScheme scheme;

    /**
     * Field structure with values. See {@link IDataCaptureService.DataField}
     */
    public IDataCaptureService.DataField[] fields;

    /**
     * Overall stability status. See {@link IRecognitionService.ResultStabilityStatus}
     */
    public IRecognitionService.ResultStabilityStatus stability;

    /**
     * See {@link IRecognitionService.Warning}
     */
    public IRecognitionService.Warning warning;

    /**
     * Maps two native flags to one status. Without a result it is NotReady whatever the text
     * stability is. With a result it is Stable only when the text is stable, otherwise Available.
     */
    public void setStability(boolean isResultObtained, boolean isTextStable) {
        if (isResultObtained) {
            stability = isTextStable ? IRecognitionService.ResultStabilityStatus.Stable
                    : IRecognitionService.ResultStabilityStatus.Available;
        } else {
            stability = IRecognitionService.ResultStabilityStatus.NotReady;
        }
    }
}
