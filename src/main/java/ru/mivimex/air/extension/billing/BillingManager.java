package ru.mivimex.air.extension.billing;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles all the interactions with Google Play Billing library, maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {

	// Default value of mBillingClientResponseCode until BillingManager was not yeat initialized
	public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;
	private static final String TAG = "BillingManager";
	/**
	 * A reference to BillingClient
	 **/
	private BillingClient mBillingClient;
	private boolean mIsServiceConnected = false;
	private final Activity mActivity;

	private final List<Purchase> mPurchases = new ArrayList<>();

	private Set<String> mTokensToBeConsumed;
	private final BillingUpdatesListener mBillingUpdatesListener;

	/**
	 * Stays -1 until the first setup callback, then holds the latest connection response code.
	 */
	private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
	private String mBillingClientResponseMessage = "";

	private Boolean mInitialized = false;

	// Public key of GPlay service
	private static final String BASE_64_ENCODED_PUBLIC_KEY = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

	/**
	 * Listener to the updates that happen when purchases list was updated or consumption of the
	 * item was finished
	 */
	public interface BillingUpdatesListener {
		void onBillingClientSetupFinished();
		void onConsumeFinished(Purchase purchase, ConsumeParams params, BillingResult result);
		void onPurchasesUpdated(int responseCode, List<Purchase> purchases, Boolean fromQuery);
	}


	public interface ServiceConnectedListener {
		void onServiceConnected(int resultCode);
	}

	public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
		Log.d(TAG, "Creating Billing client - Billing Version: 3.0.3");
		mActivity = activity;
		mBillingUpdatesListener = updatesListener;
		// The billing library requires pending purchases to be enabled before build().
		mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
	}

	/**
	 * Handle a callback that purchases were updated from the Billing library
	 */
	@Override
	public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> purchases) {
		Log.d(TAG, "onPurchasesUpdated");
		// Purchase-flow results are appended to mPurchases without clearing it and are reported
		// with fromQuery false.
		onPurchasesUpdated_internal(result.getResponseCode(), purchases, false);
	}

	public void initiatePurchaseFlow(final SkuDetails skuDetails, final String oldSkuToUpgrade) {
		Runnable purchaseFlowRequest = new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "Launching in-app purchase flow.");
				BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
					.setSkuDetails(skuDetails)
					.build();

				mBillingClient.launchBillingFlow(mActivity, purchaseParams);
			}
		};

		executeServiceRequest(purchaseFlowRequest);
	}

	/**
	 * Tokens are never removed from the set, so each token is consumed at most once per manager.
	 */
	public void consumeAsync(final Purchase purchase) {
		// If we've already scheduled to consume this token - no action is needed
		final String purchaseToken = purchase.getPurchaseToken();

		if (mTokensToBeConsumed == null) {
			mTokensToBeConsumed = new HashSet<>();
		} else if (mTokensToBeConsumed.contains(purchaseToken)) {
			Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
			return;
		}

		mTokensToBeConsumed.add(purchaseToken);

		ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult result, String purchaseToken) {
				// The params handed to the listener are rebuilt from the token the library
				// returns.
				final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
				mBillingUpdatesListener.onConsumeFinished(purchase, consumeParams, result);
			}
		};

		Runnable consumeRequest = new Runnable() {
			@Override
			public void run() {
				// Consume the purchase async
				final ConsumeParams consumeParams =
					ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
				mBillingClient.consumeAsync(consumeParams, onConsumeListener);
			}
		};

		executeServiceRequest(consumeRequest);
	}

	/**
	 * Returns the value Billing client response code or BILLING_MANAGER_NOT_INITIALIZED if the
	 * client connection response was not received yet.
	 */
	public int getBillingClientResponseCode() {
		return mBillingClientResponseCode;
	}

	/**
	 * Returns the value Billing client response messagei or @empty string
	 */
	public String getBillingClientResponseMessage() {
		return mBillingClientResponseMessage;
	}

	/**
	 * Handles reconnection to the BillingClient
	 */
	public void startServiceConnection(final Runnable executeOnSuccess) {
		BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				mBillingClientResponseCode = billingResult.getResponseCode();
				mBillingClientResponseMessage = billingResult.getDebugMessage();
				// This flag gates executeServiceRequest; a disconnect clears it so the next
				// request reconnects first.
				mIsServiceConnected = (mBillingClientResponseCode == BillingClient.BillingResponseCode.OK);
				Log.d(TAG, "Setup finished. Response code: " + mBillingClientResponseCode + ((mBillingClientResponseMessage != null) ? ", Message: " + mBillingClientResponseMessage : ""));

				// On OK the pending request runs. Before the first completed setup,
				// BILLING_UNAVAILABLE also runs it so that startSetup still reports completion.
				// After that, any other code drops the request without a callback.
				if (mBillingClientResponseCode == BillingClient.BillingResponseCode.OK) {
					if (executeOnSuccess != null) {
						executeOnSuccess.run();
					}
				} else if (!mInitialized && mBillingClientResponseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
					if (executeOnSuccess != null) {
						executeOnSuccess.run();
					}
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				mIsServiceConnected = false;
			}
		};

		mBillingClient.startConnection(billingClientStateListener);
	}

	public void startSetup() {
		Log.d(TAG, "Starting setup.");
		Runnable successRunnable = new Runnable() {
			@Override
			public void run() {
				// Set only after an OK or an early BILLING_UNAVAILABLE setup result, which limits
				// the BILLING_UNAVAILABLE pass-through to the first setup.
				mInitialized = true;
				mBillingUpdatesListener.onBillingClientSetupFinished();
			}
		};
		startServiceConnection(successRunnable);
	}

	/**
	 * Start a set of in-app purchases queries and subscriptions queries to get fresh and updated
	 * information of purchased items
	 * from the Google Play Billing library.
	 */
	public void startQueryPurchases() {
		Log.d(TAG, "Setup successful. Querying inventory.");
		queryPurchases();
	}

	/**
	 * Clear the resources
	 */
	public void destroy() {
		Log.d(TAG, "Destroying the manager.");
		// The client is ended and nulled only when ready; otherwise the reference is kept.
		if (mBillingClient != null && mBillingClient.isReady()) {
			mBillingClient.endConnection();
			mBillingClient = null;
		}
	}

	public Context getContext() {
		return mActivity;
	}

	public boolean getIsServiceConnected() {
		return mIsServiceConnected;
	}

	public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
		Runnable queryRequest = new Runnable() {
			@Override
			public void run() {
				SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
					.setSkusList(skuList)
					.setType(itemType);

				// After destroy() nulls the client, the listener is never called.
				if (mBillingClient != null) {
					mBillingClient.querySkuDetailsAsync(params.build(),
					new SkuDetailsResponseListener() {
						@Override
						public void onSkuDetailsResponse(BillingResult billingResult,
							List<SkuDetails> skuDetailsList) {
							// Process the result.
							listener.onSkuDetailsResponse(billingResult, skuDetailsList);
						}
					});
				}
			}
		};

		executeServiceRequest(queryRequest);
	}

	/**
	 * Handle a result from querying of purchases and report an updated list to the listener
	 */
	private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
		// Have we been disposed of in the meantime? If so, or bad result code, then quit
		if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode() + ") was bad - quitting");
			return;
		}

		Log.d(TAG, "Query inventory was successful.");

		// Update the UI and purchases inventory with new list of purchases
		mPurchases.clear();
		onPurchasesUpdated_internal(BillingClient.BillingResponseCode.OK, result.getPurchasesList(), true);
	}

	/**
	 * Checks if subscriptions are supported for current client
	 * <p>Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.
	 * </p>
	 */
	public boolean areSubscriptionsSupported() {
		// Calls the client directly with no reconnect, so a connection must already exist, as it
		// does inside queryPurchases' request.
		BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
		int responseCode = billingResult.getResponseCode();
		if (responseCode != BillingClient.BillingResponseCode.OK) {
			Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
		}
		return responseCode == BillingClient.BillingResponseCode.OK;
	}

	/**
	 * Query purchases across various use cases and deliver the result in a formalized way through
	 * a listener
	 */
	public void queryPurchases() {
		if (mBillingClient == null) {
			Log.w(TAG, "::queryPurchases - Billing client was null, quitting");
			return;
		}

		Runnable queryToExecute = new Runnable() {
			@Override
			public void run() {
				long time = System.currentTimeMillis();
				// This call returns synchronously, so the logged time covers the query itself.
				Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
				int responseCode = purchasesResult != null ? purchasesResult.getResponseCode() : -1;
				Log.i(TAG, "Querying purchases result code: " + responseCode + ", Count: " + (purchasesResult != null && purchasesResult.getPurchasesList() != null ? purchasesResult.getPurchasesList().size() : -1) + ", Time: " + (System.currentTimeMillis() - time) + "ms");

				// If there are subscriptions supported, we add subscription rows as well

				if (areSubscriptionsSupported()) {
					Purchase.PurchasesResult subscriptionResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
					if (subscriptionResult != null) {
						Log.i(TAG, "Querying subscriptions result code: " + subscriptionResult.getResponseCode() + ", Count: " + (subscriptionResult.getPurchasesList() != null ? subscriptionResult.getPurchasesList().size() : -1) + ", Time: " + (System.currentTimeMillis() - time) + "ms");

						// Subscriptions are merged only when the list is non-empty and the code is
						// OK; an empty list also takes the error log branch.
						if (subscriptionResult.getPurchasesList() != null && subscriptionResult.getPurchasesList().size() > 0 && subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							// Appends to the in-app result's own list, so the listener gets one
							// combined list.
							purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
						} else Log.e(TAG, "Got an error response trying to query subscription purchases");
					}
				} else if (responseCode == BillingClient.BillingResponseCode.OK) {
					Log.i(TAG, "Skipped subscription purchases query since they are not supported");
				} else {
					Log.w(TAG, "queryPurchases() got an error response code: " + responseCode);
				}
				onQueryPurchasesFinished(purchasesResult);
			}
		};

		executeServiceRequest(queryToExecute);
	}

	private void onPurchasesUpdated_internal(int responseCode, @Nullable List<Purchase> purchases, Boolean fromQuery) {
		if (purchases != null) {
			for (Purchase purchase : purchases) {
				mPurchases.add(purchase);
			}
		}
		// The listener receives mPurchases itself, the same list this class keeps filling.
		mBillingUpdatesListener.onPurchasesUpdated(responseCode, mPurchases, fromQuery);
	}

	/**
	 * Execute the {@code runnable} immediately if connected or attempts to connect.
	 */
	private void executeServiceRequest(Runnable runnable) {
		// When not connected, the request waits for the setup callback and runs only on the
		// results that callback accepts.
		if (mIsServiceConnected) {
			runnable.run();
		} else {
			// If billing service was disconnected, we try to reconnect.
			startServiceConnection(runnable);
		}
	}

}
