/*
 * Shows a menu of offset calculator screens with a banner ad, and puts five of its seven buttons
 * behind a Play Billing subscription. onCreate sets up the layout, ads and billing client, then
 * registers the activity as the click handler for every button. Two buttons open their screens
 * directly. The other five go through checkSubscriptionAndProceed, which asks billing for owned
 * subscriptions and then either navigates or starts the purchase flow. Finished purchases come
 * back through purchasesUpdatedListener and are acknowledged, and the billing connection that
 * every query relies on is started in onCreate and ended in onDestroy.
 */
package com.drasalin.q357.quickplumber

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class HomeActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var adView: AdView
    private lateinit var billingClient: BillingClient

    private companion object {
        /**
         * Shared tag for every log line in this activity.
         */
        const val TAG = "QQQHomeActivityQQQ"
        /**
         * The same product ID is matched against owned purchases and requested in the details
         * query, so both paths depend on this one value.
         */
        const val SUBSCRIPTION_ID = "1qpasub"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_ui)
        // Pads the root view by the system bar insets so content is not drawn under the status or
        // navigation bars. Returning the insets unchanged lets child views see them too.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Initialize Mobile Ads SDK
        MobileAds.initialize(this) {}
        // This must be assigned before loadBannerAd runs, because reading the lateinit adView
        // earlier would throw UninitializedPropertyAccessException.
        adView = findViewById(R.id.adView)

        // Load Banner Ad
        loadBannerAd()

        Log.d(TAG, "onCreate: Inside onCreate")

        // Initialize Billing Client
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()
        // Setup finishes asynchronously, and its result is only logged, so nothing here waits for
        // the client to be ready.
        startBillingClientConnection()

        // With the nullable lookup and ?., a button missing from the layout is skipped instead of
        // causing a crash.
        findViewById<View?>(R.id.buttonAddSubtract)?.setOnClickListener(this)
        findViewById<View?>(R.id.button45Offset)?.setOnClickListener(this)
        findViewById<View?>(R.id.button45RollingOffset)?.setOnClickListener(this)
        findViewById<View?>(R.id.button22_5Offset)?.setOnClickListener(this)
        findViewById<View?>(R.id.button22_5RollingOffset)?.setOnClickListener(this)
        findViewById<View?>(R.id.button60Offset)?.setOnClickListener(this)
        findViewById<View?>(R.id.button60RollingOffset)?.setOnClickListener(this)
    }

    /**
     * Receives the outcome of launchBillingFlow. A purchase is acknowledged only if it carries
     * SUBSCRIPTION_ID and is in PURCHASED state, so PENDING purchases (allowed by
     * enablePendingPurchases) are passed over here.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                if (purchase.skus.contains(SUBSCRIPTION_ID) && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    Log.d(TAG, "Purchase successful: ${purchase.skus}")
                    acknowledgePurchase(purchase) // Acknowledge the purchase here
                }
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d(TAG, "Purchase canceled by user.")
        } else {
            val debugMessage = billingResult.debugMessage
            Log.e(TAG, "Purchase failed: $debugMessage")
        }
    }

    private fun startBillingClientConnection() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Billing Client setup successful.")
                } else {
                    Log.e(TAG, "Billing Client setup failed: ${billingResult.debugMessage}")
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.e(TAG, "Billing Client disconnected. Retrying...")
                // Each disconnect starts a new connection attempt with a new listener, so
                // reconnection keeps going for as long as disconnects keep coming.
                startBillingClientConnection()
            }
        })
    }

    override fun onClick(view: View?) {
        Log.d(TAG, "Click Listener Activated")
        // A null view gives a null id, which matches no branch, so the click is ignored.
        when (view?.id) {
            R.id.buttonAddSubtract -> {
                startActivity(AddSub.createIntent(this))
            }
            R.id.button45Offset -> {
                startActivity(FortyFive.createIntent(this))
            }
            // These five buttons share one path. This branch is reached only when view is
            // non-null, which is why view.id can be read directly.
            R.id.button45RollingOffset,
            R.id.button22_5Offset,
            R.id.button22_5RollingOffset,
            R.id.button60Offset,
            R.id.button60RollingOffset -> {
                checkSubscriptionAndProceed(view.id)
            }
        }
    }

    private fun loadBannerAd() {
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private fun checkSubscriptionAndProceed(buttonId: Int) {
        // Runs asynchronously. The callback decides between opening the screen and starting the
        // purchase flow, so the tapped buttonId is carried into it.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, purchasesList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Example: a single purchase that has SUBSCRIPTION_ID but is in PENDING state
                // gives false, so a new purchase flow is launched instead of navigating.
                val isSubscribed = purchasesList.any {
                    it.skus.contains(SUBSCRIPTION_ID) && it.purchaseState == Purchase.PurchaseState.PURCHASED
                }
                if (isSubscribed) {
                    Log.d(TAG, "Subscription active. Proceeding to action.")
                    navigateToFeature(buttonId)
                } else {
                    Log.d(TAG, "No active subscription. Initiating purchase flow.")
                    launchSubscriptionFlow()
                }
            } else {
                // On a query error the user gets no screen change, and the failure is only logged.
                Log.e(TAG, "Error querying purchases: ${billingResult.debugMessage}")
            }
        }
    }

    /**
     * Maps each gated button id to its screen. Any id not listed here, such as buttonAddSubtract,
     * does nothing.
     */
    private fun navigateToFeature(buttonId: Int) {
        when (buttonId) {
            R.id.button45RollingOffset -> {
                startActivity(RollingFortyFive.createIntent(this))
            }
            R.id.button22_5Offset -> {
                startActivity(TwentyTwo.createIntent(this))
            }
            R.id.button22_5RollingOffset -> {
                startActivity(RollingTT.createIntent(this))
            }
            R.id.button60Offset -> {
                startActivity(Sixty.createIntent(this))
            }
            R.id.button60RollingOffset -> {
                startActivity(RollingSixty.createIntent(this))
            }
        }
    }


    /**
     * Works in two asynchronous steps: fetch the product details, then launch the billing UI.
     * After a successful purchase the user stays on this screen and must tap the button again to
     * open the feature.
     */
    private fun launchSubscriptionFlow() {
        val skuList = listOf(SUBSCRIPTION_ID)
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.SUBS)
            .build()

        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                // Takes the first entry whose sku matches, and gives null if the store returned no
                // matching product.
                val skuDetails = skuDetailsList.find { it.sku == SUBSCRIPTION_ID }
                if (skuDetails != null) {
                    val flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build()
                    // Inside the lambda, this still refers to the activity, which is the Activity
                    // that launchBillingFlow needs to host the purchase UI.
                    billingClient.launchBillingFlow(this, flowParams)
                } else {
                    Log.e(TAG, "SKU details not found for subscription ID.")
                }
            } else {
                Log.e(TAG, "Error querying SKU details: ${billingResult.debugMessage}")
            }
        }
    }

    // Acknowledge the purchase to finalize the transaction
    private fun acknowledgePurchase(purchase: Purchase) {
        // Purchases that are already acknowledged are skipped, and the result of a new
        // acknowledgement is only logged.
        if (!purchase.isAcknowledged) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Purchase acknowledged successfully.")
                } else {
                    Log.e(TAG, "Error acknowledging purchase: ${billingResult.debugMessage}")
                }
            }
        }
    }

    override fun onPause() {
        // The ad is paused before super.onPause and resumed after super.onResume, so it runs only
        // while the activity is in the foreground.
        adView.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView.resume()
    }

    override fun onDestroy() {
        adView.destroy()
        super.onDestroy()
        // Properly disconnect billing client if initialized
        if (this::billingClient.isInitialized) {
            if (billingClient.isReady) {
                billingClient.endConnection()
            }
        }
    }
}
