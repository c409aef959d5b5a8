package com.mitavik.mobile.lingvo.shop.model;

import com.mitavik.mobile.lingvo.market.R;

/**
 * ISO 8601 periods as Play names them; the lower-case name is the id of the period's view.
 */
public enum SubscriptionPeriod {
    P1W(R.string.labelPeriodWeek),
    P4W(R.string.labelPeriodFourWeeks),
    P1M(R.string.labelPeriodMonth),
    P3M(R.string.labelPeriodThreeMonths),
    P6M(R.string.labelPeriodSixMonths),
    P1Y(R.string.labelPeriodYear);

    public final int labelId;

    SubscriptionPeriod(int labelId) {
        this.labelId = labelId;
    }
}
