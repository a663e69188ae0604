/*
 * Fixes BaggageSelectionInfo to the NORMAL service; BaggageSelectionInfo.create returns this class
 * for NORMAL.
 */
package jp.co.quabetor.QuabetorOfficialApp.info;

import jp.co.quabetor.QuabetorOfficialApp.type.CollectDistributionMapper;
import jp.co.quabetor.QuabetorOfficialApp.type.ServiceType;

/** The plain service. */
public class NormalServiceType extends BaggageSelectionInfo {

    public NormalServiceType(CollectDistributionMapper paymentType) {
        super(ServiceType.NORMAL, paymentType);
    }
}
