/*
 * Stand-in for the Amazon in-app purchasing SDK, which no registry serves (billing is not rebuilt):
 * the observer that PurchasingManager hands every answer to, on the main thread.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {
    private final Context context;

    public BasePurchasingObserver(final Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }

    public void onSdkAvailable(final boolean isSandboxMode) {
    }

    public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
    }

    public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
    }

    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
    }

    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
    }
}
