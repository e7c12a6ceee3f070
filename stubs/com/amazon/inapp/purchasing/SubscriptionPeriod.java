/* Stand-in for the Amazon in-app purchasing SDK: when a subscription ran. */
package com.amazon.inapp.purchasing;

import java.util.Date;

public final class SubscriptionPeriod {
    private final Date startDate;
    private final Date endDate;

    public SubscriptionPeriod(final Date startDate, final Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    /** Null while the subscription is active. */
    public Date getEndDate() {
        return endDate;
    }
}
