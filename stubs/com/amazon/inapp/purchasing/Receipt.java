/* Stand-in for the Amazon in-app purchasing SDK: the record of one purchase. */
package com.amazon.inapp.purchasing;

public final class Receipt {
    private final String sku;
    private final Item.ItemType itemType;
    private final SubscriptionPeriod subscriptionPeriod;

    public Receipt(final String sku, final Item.ItemType itemType, final SubscriptionPeriod subscriptionPeriod) {
        this.sku = sku;
        this.itemType = itemType;
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public String getSku() {
        return sku;
    }

    public Item.ItemType getItemType() {
        return itemType;
    }

    /** Null unless the item is a subscription. */
    public SubscriptionPeriod getSubscriptionPeriod() {
        return subscriptionPeriod;
    }
}
