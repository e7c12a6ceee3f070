/*
 * Stand-in for the Amazon in-app purchasing SDK, which no registry serves (billing is not rebuilt).
 * It answers as the store would for this device with nothing bought: this device's user, every
 * asked SKU unavailable, no purchase history, and every purchase unpaid (FAILED). Only a test's own
 * call can make a purchase succeed, by handing the observer a response it built.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

public final class PurchasingManager {
    private static final String PREFERENCES = "com.amazon.inapp.purchasing.standin";
    private static final String USER_ID = "userId";
    private static BasePurchasingObserver observer;

    private PurchasingManager() {
    }

    public static void registerObserver(final BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        answer(o -> o.onSdkAvailable(true));
    }

    public static String initiateGetUserIdRequest() {
        final String requestId = UUID.randomUUID().toString();
        answer(o -> o.onGetUserIdResponse(new GetUserIdResponse(requestId,
                GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, userId(o.getContext()))));
        return requestId;
    }

    public static String initiateItemDataRequest(final Set<String> skus) {
        final String requestId = UUID.randomUUID().toString();
        final Set<String> unavailable = new HashSet<String>(skus);
        answer(o -> o.onItemDataResponse(new ItemDataResponse(requestId,
                ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS, unavailable,
                Collections.<String, Item>emptyMap())));
        return requestId;
    }

    public static String initiatePurchaseRequest(final String sku) {
        final String requestId = UUID.randomUUID().toString();
        answer(o -> o.onPurchaseResponse(new PurchaseResponse(requestId, userId(o.getContext()),
                PurchaseResponse.PurchaseRequestStatus.FAILED, null)));
        return requestId;
    }

    public static String initiatePurchaseUpdatesRequest(final Offset offset) {
        final String requestId = UUID.randomUUID().toString();
        answer(o -> o.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId,
                userId(o.getContext()), PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                Collections.<Receipt>emptySet(), Collections.<String>emptySet(), offset, false)));
        return requestId;
    }

    /** This device's user: made on first use and kept in the stand-in's own preferences. */
    private static String userId(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (!preferences.contains(USER_ID)) {
            preferences.edit().putString(USER_ID, UUID.randomUUID().toString()).commit();
        }
        return preferences.getString(USER_ID, null);
    }

    /** Hands an answer to the registered observer on the main thread, after the caller returns. */
    private static void answer(final Consumer<BasePurchasingObserver> callback) {
        final BasePurchasingObserver registered = observer;
        if (registered != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.accept(registered));
        }
    }
}
