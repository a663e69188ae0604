/*
 * The cool variant of BaggageSelectionInfo: the service type is fixed to COOL, and the cool zone
 * set through setCoolDistribution picks the zone's name and icon resources.
 */
package jp.co.quabetor.QuabetorOfficialApp.info;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.type.CollectDistributionMapper;
import jp.co.quabetor.QuabetorOfficialApp.type.CoolDistributionMapper;
import jp.co.quabetor.QuabetorOfficialApp.type.ServiceType;

/** The cool service, refrigerated or frozen. */
public class CoolServiceType extends BaggageSelectionInfo {

    public CoolServiceType(CollectDistributionMapper paymentType) {
        super(ServiceType.COOL, paymentType);
    }

    public CoolDistributionMapper getCoolDistribution() {
        return coolDistribution;
    }

    public int getCoolTypeNameRes() {
        // Any zone other than FROZEN, including a null one not yet set, falls to the refrigerated
        // resources, here and in getIconResource.
        return coolDistribution == CoolDistributionMapper.FROZEN ? R.string.str_cool_frozen
                : R.string.str_cool_refrigerated;
    }

    /** The zone's icon; large for a list row, small otherwise. */
    public int getIconResource(boolean large) {
        if (coolDistribution == CoolDistributionMapper.FROZEN) {
            return large ? R.drawable.ic_cool_frozen : R.drawable.ic_cool_frozen_small;
        }
        return large ? R.drawable.ic_cool_refrigerated : R.drawable.ic_cool_refrigerated_small;
    }
}
