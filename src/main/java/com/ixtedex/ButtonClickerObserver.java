/*
 * Receives Amazon in-app purchasing callbacks for MakerHome and hands each response to an
 * AsyncTask, so that preference reads and writes run off the main thread. The chain starts when
 * the SDK is available: a user-ID request follows, and a successful ID is stored on the activity.
 * A purchase-updates request then starts from the offset saved in that user's preferences. Updates
 * and purchase responses write unlock flags through getKey into a SharedPreferences file named
 * after the current user. When they succeed, both call baseActivity.update() on the main thread.
 * Updates pages that report more data chain further requests from the newly saved offset.
 */
package com.ixtedex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.torlarix.android.makeup.R;

import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

public class ButtonClickerObserver extends BasePurchasingObserver
{
    private static final String TAG = "moto";

    /**
     * Keys inside the per-user preference file: OFFSET holds Offset.toString() of the last
     * processed updates page so later requests resume there, and START_DATE holds the millisecond
     * time at which a subscription purchase succeeded.
     */
    private static final String START_DATE = "startDate";
    private static final String OFFSET = "offset";
    /**
     * Supplies the current user ID, the resources used to match SKUs, the preference files, the
     * requestIds map and the update and setUnlock hooks; it is also passed to the base observer as
     * its context.
     */
    private final MakerHome baseActivity;

    public ButtonClickerObserver(MakerHome activity)
    {
        super(activity);
        baseActivity = activity;
    }

    /**
	 * Request the Amazon user ID once the SDK is available.
	 */
    @Override
    public void onSdkAvailable(final boolean isSandboxMode)
    {
        Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);
        // Starts the chain: the response reaches onGetUserIdResponse, whose task requests purchase
        // updates only after the user ID has been stored.
        PurchasingManager.initiateGetUserIdRequest();
    }

    /**
	 * Log the response of the initiateGetUserIdRequest call and store the user ID in the background.
	 */
    @Override
    public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse)
    {
        Log.v(TAG, "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
        Log.v(TAG, "RequestId:"+getUserIdResponse.getRequestId());
        Log.v(TAG, "IdRequestStatus:" +getUserIdResponse.getUserIdRequestStatus());
   
        // The task sets the current user in the background, and its onPostExecute then reads that
        // user's offset, so the updates request on this path never runs before setCurrentUser.
        new GetUserIdAsyncTask().execute(getUserIdResponse);
        
    }

    /**
	 * Log the ItemDataResponse and log the recognized and unavailable SKUs in the background.
	 */
    @Override
    public void onItemDataResponse(final ItemDataResponse itemDataResponse)
    {
        Log.v(TAG, "onItemDataResponse recieved");
        Log.v(TAG, "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
        Log.v(TAG, "ItemDataRequestId" + itemDataResponse.getRequestId());
        
        // Item data is only logged; no preference or activity state changes on this path.
        new ItemDataAsyncTask().execute(itemDataResponse);
    }

    /**
	 * Process the PurchaseResponse in the background and unlock the purchased content.
	 */
    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse)
    {        
        Log.v(TAG, "onPurchaseResponse recieved");
        Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());

    	new PurchaseAsyncTask().execute(purchaseResponse);
    }

    /** 
	 * Process the PurchaseUpdates response in the background: revoked SKUs, receipts and the new offset.
	 */ 
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
       
	        Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
	        Log.v(TAG, "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
	        Log.v(TAG, "RequestID:"+purchaseUpdatesResponse.getRequestId());

	      
	        new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);
	}
    
	/**
	 * Applies one purchase-updates page. It clears flags for revoked SKUs, sets flags for entitled
	 * receipts, tracks the subscription periods tied for the newest start date, saves the offset
	 * and asks for the next page when more exist. It returns false for another user's page or a
	 * non-successful status, in which case the activity is not refreshed.
	 */
	private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {

		@Override
		protected Boolean doInBackground(PurchaseUpdatesResponse... params) {
			
	        boolean success = true;
	        final PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];
	        // The editor is bound to the file of whoever is the current user at this moment, so it
	        // is created before any writes and after any user switch elsewhere.
	        final SharedPreferences.Editor editor = getSharedPreferencesEditor();

	        final String currentUser = baseActivity.getCurrentUser();
	        final String requestUserId = purchaseUpdatesResponse.getUserId();
	        // Pages for any other user are dropped before anything is written, because the editor
	        // would write into the current user's file.
	        if(!requestUserId.equals(currentUser))
	        {
	            // ignore updates for a user other than the current one
	            return false;
	        }

	        // Mark revoked skus
	        for(final String sku : purchaseUpdatesResponse.getRevokedSkus())
	        {
	            Log.v(TAG, "Revoked Sku:" + sku);
	            final String key = getKey(sku);
	            // Each revoked SKU is set false and committed at once; getKey maps every SKU other
	            // than the unlock-all one to the empty-string key.
	            editor.putBoolean(key, false);
	            editor.commit();
	        }

	        // Process receipts
	        switch(purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus())
	        {
	            case SUCCESSFUL:
	                // iterate over all receipts and pick the subscription with the most recent startDate
	                SubscriptionPeriod latest = null;
	                final LinkedList<SubscriptionPeriod> latestSubscriptionPeriods = new LinkedList<SubscriptionPeriod>();            	
	                
	                for(final Receipt receipt : purchaseUpdatesResponse.getReceipts())
	                {
	                    final String sku = receipt.getSku();
	                    final String key = getKey(sku);

	                    switch(receipt.getItemType())
	                    {
	                        case ENTITLED:
	                            
	                            // Revoked SKUs were written first, so an entitled receipt for the
	                            // same key in this page sets it back to true.
	                            editor.putBoolean(key, true);
	                            editor.commit();                                       
	                           	
	                            break;

	                        case SUBSCRIPTION:
	                            final SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();
	                            final Date startDate = subscriptionPeriod.getStartDate();
	                            // Example with start days 5, 9, 9, 3: day 5 sets latest; day 9 is
	                            // after it, so the list restarts as [9]; the second 9 is not after
	                            // but equal, so it is appended; day 3 is skipped, and that break
	                            // leaves only the switch, so printReceipt still runs.
	                            if(latest != null && !startDate.after(latest.getStartDate()))
	                            {
	                                if(startDate.equals(latest.getStartDate()))
	                                {
	                                    latestSubscriptionPeriods.add(receipt.getSubscriptionPeriod());
	                                }
	                                break;
	                            }

	                            // Reached for the first subscription or a strictly newer start
	                            // date: the tied list restarts with this period alone.
	                            latestSubscriptionPeriods.clear();
	                            latest = subscriptionPeriod;
	                            latestSubscriptionPeriods.add(latest);
	                            
	                           
	                            
	                            break;
	                    }
	                    printReceipt(receipt);                    
	                }

	                for(final SubscriptionPeriod subscriptionPeriod : latestSubscriptionPeriods)
	                {
	                    if(subscriptionPeriod.getEndDate() == null)
	                    {
	                        // Active subscription found
	                    
	                        break;
	                    }
	                }

	                // Record latest offset
	                final Offset newOffset = purchaseUpdatesResponse.getOffset();
	                // The offset is saved on every successful page, so a later user-ID response or
	                // user switch resumes from here instead of from Offset.BEGINNING.
	                editor.putString(OFFSET, newOffset.toString());
	                editor.commit();

	                // If there are more requests
	                if(purchaseUpdatesResponse.isMore())
	                {
	                    Log.v(TAG, "Initiating Another Purchase Updates with offset: " + newOffset.toString());
	                    // The response returns through onPurchaseUpdatesResponse, so pages keep
	                    // being requested until isMore() is false.
	                    PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
	                }
	                success = true;
	                break;

	            default:

	                // A non-successful status leaves the saved offset unchanged, though the
	                // revoked-SKU writes above are already committed.
	                success = false;
	                break;
	        }
	        return success;
		}
        /**
         * Runs on the main thread after the background writes, so the activity can refresh its
         * views from the new flags.
         */
        protected void onPostExecute(Boolean result){
        	super.onPostExecute(result);
        	if(result){
        		baseActivity.update();
        	}
        }
	}
    

	/**
	 * Stores a successfully fetched user ID on the activity in the background. On the main thread
	 * it then reads that user's saved offset and starts a purchase-updates request from it.
	 */
	private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {
	
		@Override
		protected Boolean doInBackground(GetUserIdResponse... params) {
			boolean success = false;
	        final GetUserIdResponse response = params[0];
	        
	        if(response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL)
	        {
	            final String userId = response.getUserId();

	            baseActivity.setCurrentUser(userId);    

	            success = true;
	        }
	        else
	        {
	            Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");
	        }
	        return success;
		}
		
        protected void onPostExecute(Boolean result){
        	super.onPostExecute(result);
        	if(result){
        		// The file name is the user ID, matching the files the other helpers open through
        		// the activity; with no saved offset the default Offset.BEGINNING string is
        		// parsed, so a new user's updates start from the beginning.
        		SharedPreferences preferences = baseActivity.getApplicationContext().getSharedPreferences(baseActivity.getCurrentUser(), Context.MODE_PRIVATE);
                final String saved_offset = preferences.getString(OFFSET, Offset.BEGINNING.toString());
                final Offset offset = Offset.fromString(saved_offset);
                PurchasingManager.initiatePurchaseUpdatesRequest(offset);
        	}
        }
	}
    
	/**
	 * Logs item data only. A partly successful response first lists its unavailable SKUs, and both
	 * successful statuses then log the title, type, SKU, price and description of every returned
	 * item.
	 */
	private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {
		
		
		@Override
		protected Void doInBackground(ItemDataResponse... params) {
			
			final ItemDataResponse response = params[0];
	        switch (response.getItemDataRequestStatus()) {
	            case SUCCESSFUL:
	                break;
	            case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
	                // Skus that cannot be purchased are listed here
	            	for(String sku: response.getUnavailableSkus())
	            	{
	                Log.v(TAG, "Unavailable SKU:" + sku);	
	            	}
	            	 break;
	            // FAILED shares the default return, so only the two successful statuses reach the
	            // item loop.
	            case FAILED:
	                // unable to get data about Skus from the Appstore
	            default:
	                return null;
	        }
	        // parse successful responses
	        final Map<String, Item> items = response.getItemData();
	        for(String key : items.keySet())
	        {
	        	Item i = items.get(key);
	        	Log.v(TAG,String.format(
                        "Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
	                    i.getTitle(), 
	                    i.getItemType(),
	                    i.getSku(),
	                    i.getPrice(),
	                    i.getDescription()));
	        }
	        return null;
		}
	}
	
    /**
     * Applies one purchase response. It switches the current user if the purchase belongs to
     * someone else, records the unlock in preferences and sets the activity's unlock state. It
     * returns true for SUCCESSFUL and ALREADY_ENTITLED, so onPostExecute refreshes the activity.
     */
    private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(PurchaseResponse... params) {
			
	        final PurchaseResponse response = params[0];
	        final String currentUserId = baseActivity.getCurrentUser();
	        final String requestUserId = response.getUserId();

	        // A different user becomes current and gets an updates request from their saved
	        // offset; this happens before the editor below is made, so the writes land in the new
	        // user's file.
	        if(!requestUserId.equals(currentUserId))
	        {
	            baseActivity.setCurrentUser(response.getUserId());

	            final SharedPreferences sharedPref = baseActivity.getSharedPreferences(baseActivity.getCurrentUser(), Context.MODE_PRIVATE);
	            final String saved_offset = sharedPref.getString(OFFSET, Offset.BEGINNING.toString());
	            final Offset offset = Offset.fromString(saved_offset);

	            PurchasingManager.initiatePurchaseUpdatesRequest(offset);
	        }


	        // grab the shared preferences file that already exists for the current user.
	        final SharedPreferences prefs = getSharedPreferencesForCurrentUser();        
	        // All writes below go through this editor, bound to the possibly just switched current
	        // user.
	        final SharedPreferences.Editor editor = getSharedPreferencesEditor();      

	        
	        Boolean success = false;
	        switch(response.getPurchaseRequestStatus())
	        {
	            case SUCCESSFUL:
	            	String key;
	                final Receipt receipt = response.getReceipt();

	                baseActivity.setUnlock(true);
	                
	                switch(receipt.getItemType())
	                {
	                    case ENTITLED:
	                        // remember that the user has unlocked this item
	                        key = getKey(receipt.getSku());	
	                        editor.putBoolean(key, true);
	                        baseActivity.setUnlock(true);
	                        break;

	                    case SUBSCRIPTION:
	                        // remember that the user has subscribed to this item
	                        key = getKey(receipt.getSku());
	                        editor.putBoolean(key, true);

	                        // record when the subscription started
	                        editor.putLong(START_DATE, new Date().getTime());
	                        baseActivity.setUnlock(false);
	                        break;

	                    default:
	                        break;
	                }
	                // A single commit saves both the flag and, for subscriptions, the start date.
	                editor.commit();
	                printReceipt(response.getReceipt());
	                success = true;
	                break;

	            case ALREADY_ENTITLED:
	            	
	        		baseActivity.setUnlock(true);
	                
	                final String requestId = response.getRequestId();
	                // The key comes from the activity's requestIds map, looked up by this
	                // response's request ID, rather than from a receipt.
	                editor.putBoolean(baseActivity.requestIds.get(requestId), true);
	                editor.commit();
	                success = true;
	                break;

	            // FAILED and INVALID_SKU both set the unlock state to false and return false, so
	            // update() is not called.
	            case FAILED:
	                baseActivity.setUnlock(false);
	                Log.v(TAG, "Failed purchase for request" + baseActivity.requestIds.get(response.getRequestId()));
	                success = false;
	                break;
	            case INVALID_SKU:
	                baseActivity.setUnlock(false);
	                Log.v(TAG, "Invalid Sku for request " + baseActivity.requestIds.get(response.getRequestId()));
	                success = false;
	                break;
	            default:
	                success = false;
	                break;
	        }
			 return success;
		}
		
        protected void onPostExecute(Boolean result){
        	super.onPostExecute(result);
			if(result){
				baseActivity.update();
			}
        }
	
    }

	/**
	 * A null subscription period, as on entitled receipts, formats as the text null.
	 */
	private void printReceipt(final Receipt receipt)
    {
        Log.v(TAG, String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s",
                receipt.getItemType(), receipt.getSku(), receipt.getSubscriptionPeriod()));
    }
   
    /**
     * Callers use the result directly as a preference key, so every SKU that does not match the
     * UnlockAll string resource reads and writes the same empty-string entry.
     */
    private String getKey(final String sku)
    {
        Log.v(TAG, "Get Key "+sku);
        // only the unlock-all SKU has a preference key
        if(sku.equals(baseActivity.getResources().getString(R.string.UnlockAll)))
            return "com.torlarix.amazon.makeupmaker.unlockall";
        
        return "";
        
    }
    
    // get a handle to the shared preferences for the current user.
    private SharedPreferences getSharedPreferencesForCurrentUser()
    {
        // The file name is the current user ID read at call time, so results differ before and
        // after setCurrentUser.
        final SharedPreferences sharedPref = baseActivity.getSharedPreferences(baseActivity.getCurrentUser(), Context.MODE_PRIVATE);
        return sharedPref;
    }

    // get a handle to an editor for the shared preferences for the current user.
    private SharedPreferences.Editor getSharedPreferencesEditor()
    {
        // Returns a fresh editor on each call, so changes persist only when commit is called on
        // that same editor.
        return getSharedPreferencesForCurrentUser().edit();
    }

}
