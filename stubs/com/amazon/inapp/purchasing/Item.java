/* Stand-in for the Amazon in-app purchasing SDK: one catalogue entry. */
package com.amazon.inapp.purchasing;

public final class Item {
    /**
     * Only ENTITLED and SUBSCRIPTION here, unlike the Amazon SDK, whose ItemType also has
     * CONSUMABLE.
     */
    public enum ItemType { ENTITLED, SUBSCRIPTION }

    private final String sku;
    private final ItemType itemType;
    private final String price;
    private final String title;
    private final String description;

    public Item(final String sku, final ItemType itemType, final String price, final String title,
            final String description) {
        this.sku = sku;
        this.itemType = itemType;
        this.price = price;
        this.title = title;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
