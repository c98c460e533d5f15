/*
 * Enumerates the title fields a bill can carry, from date and number through totals to three
 * user-defined slots.
 */
package com.nordenia.wlbcommon.bills;

public enum BillTitleProperty {
    BtpDate, BtpNumber, BtpBType, BtpBCType, BtpBVType, BtpKType, BtpKType2,
    BtpDType, BtpEType, BtpOtherEType, BtpGatheringDate, BtpSummary,
    BtpTotal, BtpAccount, BtpAccountTotal, BtpWipezerotTotal, BtpRealTotal,
    BtpUserDefined01, BtpUserDefined02, BtpUserDefined03
}
