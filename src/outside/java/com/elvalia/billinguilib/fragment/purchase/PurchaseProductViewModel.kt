/*
 * Loads the app's subscription products from the billing client and turns them into a
 * ready-to-render purchase screen state. initialize() builds a reactive chain: it checks billing
 * availability, fetches product details for the configured subscription options, filters and sorts
 * them, and writes the first two into the private viewModelState. Every write goes through
 * updateState, and viewState re-derives titles, prices, selection flags and button text from that
 * single state on each change. onOptionSelected only moves the selected id. onCleared disposes the
 * subscription that initialize() registered in disposables.
 */
package com.elvalia.billinguilib.fragment.purchase

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map

import availability.BillingAvailabilitySource

import com.android.billingclient.api.SkuDetails
import com.google.android.play.core.assetpacks.s0_2
import com.elvalia.billinglib.KasaPurchaseOwner
import com.elvalia.billinglib.Resource
import com.elvalia.billinglib.Status
import com.elvalia.billinglib.datasource.products.subscriptions.SubscriptionType

import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.internal.operators.observable.ObservableError
import io.reactivex.internal.operators.observable.e_2

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

import od.n_2

import org.threeten.bp.Period

import products.ProductDetailsResult
import products.ProductRepository

import reporting.ErrorReporter

import resources.StringResources

import skudetails.SkuDetailsSource

/**
 * Holds the application so that every label can be resolved through getString.
 */
class PurchaseProductViewModel(private val application: Application) : AndroidViewModel(application) {

    /**
     * Shared by the repository and the viewState mapping, which both read subscriptionOptions from
     * it to link product ids to subscription types.
     */
    private val billingClient = KasaPurchaseOwner.getInstance(application.applicationContext)
    private val productRepository = ProductRepository(billingClient)

    /**
     * Collects the subscription created in initialize() so that onCleared can release it together.
     */
    private val disposables: qd.a_2 = qd.a_2()
    /**
     * Starts with a non-null default, and every reducer returns a state, so the null guard in
     * updateState does not skip writes in this class.
     */
    private val viewModelState: MutableLiveData<PurchaseProductViewModelState> =
        MutableLiveData(PurchaseProductViewModelState())

    /**
     * Recomputed on every viewModelState change. Each slot's type is found by matching an option's
     * productId against skuDetails.b(). If no option matches, the type is null and that slot is
     * rendered with blank strings and false flags.
     */
    val viewState: LiveData<PurchaseProductViewState> = viewModelState.map { viewModelState: PurchaseProductViewModelState ->
        val subscriptionOneOptionType =
            billingClient.subscriptionOptions.firstOrNull { subscriptionOption ->
                val sku =
                    viewModelState.subscriptionOne?.skuDetails?.b()
                subscriptionOption.productId == sku
            }?.subscriptionType
        // Only slot one's trial is read. A missing or unparsable period gives 0, which hides both
        // the trial and most-popular badges.
        val subscriptionOneFreeTrialDays =
            viewModelState.subscriptionOne?.skuDetails?.b?.optString("freeTrialPeriod")?.parseFreeTrialDays() ?: 0

        val subscriptionTwoOptionType =
            billingClient.subscriptionOptions.firstOrNull { subscriptionOption ->
                val sku =
                    viewModelState.subscriptionTwo?.skuDetails?.b()

                subscriptionOption.productId == sku
            }?.subscriptionType

        // This is an exhaustive when over the error enum, so the result is always a
        // PurchaseProductViewState.
        when (viewModelState.error) {
            PurchaseProductViewModelState.FetchingSubscriptionsError.NONE -> {

                //Subscription One Params
                var subscriptionOneTitle = ""
                var subscriptionOnePrice = ""
                var isSubscriptionOneSelected = false
                var isSubscriptionOneMostPopularVisible = false
                var isSubscriptionOneFreeTrialVisible = false
                var subscriptionOneFreeTrialTitle = ""

                // Both the details and a matching option type are required. Details whose id is
                // not in subscriptionOptions leave slot one blank.
                if (viewModelState.subscriptionOne != null && subscriptionOneOptionType != null) {
                    subscriptionOneTitle = getSubscriptionLabel(subscriptionOneOptionType)
                    subscriptionOnePrice = viewModelState.subscriptionOne.skuDetails!!.formatPrice()
                    isSubscriptionOneSelected =
                        viewModelState.subscriptionOne.skuDetails!!.b() == viewModelState.selectedSubscriptionId
                    // The most-popular badge is tied to the trial, not to any ranking. It shows
                    // only when the trial count is above 0.
                    isSubscriptionOneMostPopularVisible = subscriptionOneFreeTrialDays > 0
                    isSubscriptionOneFreeTrialVisible = subscriptionOneFreeTrialDays > 0
                    // The count is passed as a string argument, so a count of 7 is inserted as "7"
                    // into days_free_trial.
                    subscriptionOneFreeTrialTitle =
                        application.getString(
                            StringResources.days_free_trial,
                            subscriptionOneFreeTrialDays.toString()
                        )
                }

                //Subscription Two Params
                var subscriptionTwoTitle = ""
                var subscriptionTwoPrice = ""
                var isSubscriptionTwoSelected = false
                // Slot two has no trial or badge fields. Only its title, price and selection are
                // derived.
                if (viewModelState.subscriptionTwo != null && subscriptionTwoOptionType != null) {
                    subscriptionTwoTitle = getSubscriptionLabel(subscriptionTwoOptionType)
                    subscriptionTwoPrice = viewModelState.subscriptionTwo.skuDetails!!.formatPrice()
                    isSubscriptionTwoSelected =
                        viewModelState.subscriptionTwo.skuDetails!!.b() == viewModelState.selectedSubscriptionId
                }

                //Purchase button params
                val purchaseButtonText = when {
                    viewModelState.isFetchingSubscriptions -> ""
                    isSubscriptionOneSelected -> {
                        if (subscriptionOneFreeTrialDays > 0) {
                            subscriptionOneFreeTrialTitle
                        } else {
                            application.getString(StringResources.continue_pro_plan)
                        }
                    }
                    isSubscriptionTwoSelected -> application.getString(StringResources.continue_pro_plan)
                    else -> ""
                }

                // The arguments are positional, so their order, including the literal true, false
                // and the trailing empty string, must match the PurchaseProductViewState
                // constructor.
                PurchaseProductViewState(
                    subscriptionOneTitle,
                    subscriptionOnePrice,
                    isSubscriptionOneSelected,
                    isSubscriptionOneMostPopularVisible,
                    isSubscriptionOneFreeTrialVisible,
                    subscriptionOneFreeTrialTitle,
                    subscriptionTwoTitle,
                    subscriptionTwoPrice,
                    isSubscriptionTwoSelected,
                    true,
                    purchaseButtonText,
                    viewModelState.isFetchingSubscriptions,
                    false,
                    ""
                )
            }

            // Both failure kinds share the same empty layout. They differ only in the message
            // chosen below.
            PurchaseProductViewModelState.FetchingSubscriptionsError.CONNECTION_ERROR,
            PurchaseProductViewModelState.FetchingSubscriptionsError.BILLING_NOT_AVAILABLE -> {

                val errorText =
                    if (viewModelState.error == PurchaseProductViewModelState.FetchingSubscriptionsError.CONNECTION_ERROR) {
                        application.getString(StringResources.pip_lib_connection_error)
                    } else {
                        application.getString(StringResources.please_login_play_store)
                    }

                PurchaseProductViewState(
                    "",
                    "",
                    false,
                    false,
                    false,
                    "",
                    "",
                    "",
                    false,
                    false,
                    "",
                    false,
                    true,
                    errorText
                )
            }
        }
    }

    /**
     * This when is an exhaustive expression over SubscriptionType with no else. A new enum value
     * stops compilation until a label is added here.
     */
    private fun getSubscriptionLabel(subscriptionType: SubscriptionType): String {
        return when (subscriptionType) {
            SubscriptionType.WEEKLY -> application.getString(StringResources.subscription_weekly_label)
            SubscriptionType.MONTHLY -> application.getString(StringResources.subscription_monthly_label)
            SubscriptionType.SIX_MONTHLY -> application.getString(StringResources.subscription_six_monthly_label)
            SubscriptionType.YEARLY -> application.getString(StringResources.subscription_yearly_label)
        }
    }

    /**
     * Each call starts a new fetch, adds its subscription to disposables, and resets the slots
     * through the subscribe callback.
     */
    fun initialize() {
        disposables.a(

            e_2(
                ObservableCreate(BillingAvailabilitySource(billingClient.billingClientProvider))

                    //Starting connection to billing client
                    .q(zd.a_2.c)

                    //Offering result to main thread
                    .m(pd.a_2.a())

                    //Check if billing client is available
                    .j<Resource<ProductDetailsResult?>> { isBillingClientReady: Boolean ->
                        if (isBillingClientReady) {
                            // Product ids are collected from the repository's purchaseOwner in
                            // option order. They are then handed to SkuDetailsSource along with
                            // the owner's current data source.
                            val purchaseOwner = productRepository.purchaseOwner
                            // The in-app side is a fixed SUCCESS resource with an empty list. It
                            // is passed with the SkuDetailsSource stream and s0_2 into n_2.i,
                            // which yields the Resource<ProductDetailsResult?> handled below.
                            val inAppProducts = n_2.l(Resource(Status.SUCCESS, ArrayList<Any>(), null))
                            val productIds = ArrayList<String>()
                            for (subscriptionOption in purchaseOwner.subscriptionOptions) {
                                productIds.add(subscriptionOption.productId)
                            }
                            val dataSource = purchaseOwner.dataSourceProvider.dataSource
                            n_2.i(
                                inAppProducts,
                                ObservableCreate(SkuDetailsSource(1, productIds, dataSource)),
                                s0_2()
                            )
                        } else {
                            // When billing is not ready, no product query is made. An
                            // ObservableError carrying this IllegalStateException is returned in
                            // place of product details.
                            ObservableError(
                                td.a_2.f(IllegalStateException("No play services!"))
                            )
                        }
                    }

                    //Offering result to main thread
                    .m(pd.a_2.a())
            ) {
                //Do on subscribe
                updateState(viewModelState) {
                    // This clears the previous slots and error before any result arrives, so the
                    // screen shows the fetching state rather than stale options.
                    it.copy(
                        isFetchingSubscriptions = true,
                        subscriptionOne = null,
                        subscriptionTwo = null,
                        error = PurchaseProductViewModelState.FetchingSubscriptionsError.NONE
                    )
                }
            }

                .o(
                    { resource: Resource<ProductDetailsResult?> ->
                        if (resource.status == Status.SUCCESS) {

                            // Clearing the flag is a separate write, so viewState emits once more
                            // with the old slots before the branches below replace them.
                            updateState(viewModelState) {
                                it.copy(
                                    isFetchingSubscriptions = false
                                )
                            }

                            // A null data payload is treated the same as an empty list.
                            val subscriptionDetailList = resource.data?.subscriptions ?: emptyList()

                            // An empty result is shown as CONNECTION_ERROR, not as
                            // BILLING_NOT_AVAILABLE, and it is also reported.
                            if (subscriptionDetailList.isEmpty()) {
                                updateState(viewModelState) {
                                    it.copy(
                                        subscriptionOne = null,
                                        subscriptionTwo = null,
                                        error = PurchaseProductViewModelState.FetchingSubscriptionsError.CONNECTION_ERROR
                                    )
                                }
                                val exception = IllegalStateException("No subscriptions found!")
                                // Without a registered listener, the report below is skipped by
                                // the safe call, and only this log line records the problem.
                                if (ErrorReporter.listener == null) {
                                    Log.e(
                                        "LyrebirdErrorReporter",
                                        "Did you forgot to call LyrebirdErrorReporter.setErrorReporterListener() in your application?"
                                    )
                                }
                                ErrorReporter.listener?.report(exception)
                            } else {
                                // This keeps only the details whose skuDetails.b() is among the
                                // configured product ids. For example, if three products come back
                                // but two are configured, at most two remain.
                                val appSubscriptionIds = billingClient.subscriptionOptions.map { it.productId }
                                val filteredSubscriptionDetailList = subscriptionDetailList
                                    .filter {
                                        appSubscriptionIds.contains(it.skuDetails.b())
                                    }

                                // The comparator decides which products land in slot one and slot
                                // two. Any product after the second is dropped.
                                val filteredSubscriptionDetailListSorted =
                                    filteredSubscriptionDetailList.sortedWith(
                                        SubscriptionPriorityComparator(SubscriptionPriority(this@PurchaseProductViewModel))
                                    )

                                val subscriptionDetailOne =
                                    filteredSubscriptionDetailListSorted.getOrNull(0)
                                val subscriptionDetailTwo =
                                    filteredSubscriptionDetailListSorted.getOrNull(1)

                                if (subscriptionDetailOne != null || subscriptionDetailTwo != null) {
                                    // The first slot is selected by default, so on load the button
                                    // follows slot one's trial rule.
                                    val selectedSubscriptionId =
                                        subscriptionDetailOne?.skuDetails?.b() ?: subscriptionDetailTwo?.skuDetails?.b()

                                    updateState(viewModelState) {
                                        it.copy(
                                            selectedSubscriptionId = selectedSubscriptionId,
                                            subscriptionOne = subscriptionDetailOne,
                                            subscriptionTwo = subscriptionDetailTwo,
                                            error = PurchaseProductViewModelState.FetchingSubscriptionsError.NONE
                                        )
                                    }

                                } else {

                                    // This branch is reached when products were returned but none
                                    // matched the configured ids. It ends in the same
                                    // CONNECTION_ERROR state as an empty result.
                                    val exception =
                                        IllegalStateException("No subscriptions found match with app subscriptions!")
                                    if (ErrorReporter.listener == null) {
                                        Log.e(
                                            "LyrebirdErrorReporter",
                                            "Did you forgot to call LyrebirdErrorReporter.setErrorReporterListener() in your application?"
                                        )
                                    }
                                    ErrorReporter.listener?.report(exception)
                                    updateState(viewModelState) {
                                        it.copy(
                                            isFetchingSubscriptions = false,
                                            subscriptionOne = null,
                                            subscriptionTwo = null,
                                            error = PurchaseProductViewModelState.FetchingSubscriptionsError.CONNECTION_ERROR
                                        )
                                    }
                                }
                            }
                        } else if (resource.status == Status.ERROR) {
                            // Any status other than SUCCESS or ERROR leaves the state unchanged,
                            // including isFetchingSubscriptions.
                            updateState(viewModelState) {
                                it.copy(
                                    isFetchingSubscriptions = false,
                                    subscriptionOne = null,
                                    subscriptionTwo = null,
                                    error = PurchaseProductViewModelState.FetchingSubscriptionsError.CONNECTION_ERROR
                                )
                            }
                        }
                    },
                    {
                        //Fetching subscriptions error
                        updateState(viewModelState) {
                            // Errors raised by the stream itself, such as the
                            // IllegalStateException from the unavailable-billing branch, are shown
                            // with the login-to-store message.
                            it.copy(
                                isFetchingSubscriptions = false,
                                subscriptionOne = null,
                                subscriptionTwo = null,
                                error = PurchaseProductViewModelState.FetchingSubscriptionsError.BILLING_NOT_AVAILABLE
                            )
                        }
                    }
                )
        )
    }

    /**
     * If the chosen slot is empty, selectedSubscriptionId becomes null. Neither option then shows
     * as selected, and the button text is blank.
     */
    fun onOptionSelected(optionType: PurchaseProductViewState.OptionType) {
        val currentState = viewModelState.value ?: return
        val selectedItem = when (optionType) {
            PurchaseProductViewState.OptionType.SUBSCRIPTION_ONE -> currentState.subscriptionOne
            PurchaseProductViewState.OptionType.SUBSCRIPTION_TWO -> currentState.subscriptionTwo
        }
        updateState(viewModelState) {
            it.copy(
                selectedSubscriptionId = selectedItem?.skuDetails?.b()
            )
        }
    }

    /**
     * Releases the fetch subscription so its callbacks stop writing to viewModelState after the
     * ViewModel is cleared.
     */
    override fun onCleared() {
        if (!disposables.b) {
            disposables.dispose()
        }
        super.onCleared()
    }

    private companion object {

        /**
         * Builds a display price from the details' micro-unit amount and currency code, with a
         * space inserted after the currency symbol.
         */
        private fun SkuDetails.formatPrice(): String {
            val priceCurrencyCode = this.b.optString("price_currency_code")
            // The amount is divided by one million, so 4990000 becomes 4.99.
            val price: Double = this.a() / 1000000.0

            val currencyFormat: NumberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault())
            // Currency.getInstance throws IllegalArgumentException for a code it does not
            // recognise, and that exception propagates to the caller.
            currencyFormat.currency = Currency.getInstance(priceCurrencyCode)

            // Formatting zero isolates the currency affix. In an en-US locale with USD, "$0.00"
            // minus "0.00" leaves "$", and "$4.99" then becomes "$ 4.99". The replace adds a space
            // after every occurrence of the affix.
            val zeroString = currencyFormat.format(0.0)
            val currencyAffix: String = zeroString.replace("0.00", "")
            val priceString = currencyFormat.format(price)
            return priceString.replace(currencyAffix, "$currencyAffix ")
        }

        /**
         * Any parse failure is caught by runCatching and becomes 0, so an empty or malformed
         * period string hides the trial.
         */
        fun String.parseFreeTrialDays(): Int {
            return runCatching { Period.parse(this).b() }.getOrDefault(0)
        }

        /**
         * Applies a pure reducer to the current state. It does nothing if the LiveData holds no
         * value.
         */
        private fun updateState(
            liveData: MutableLiveData<PurchaseProductViewModelState>,
            reducer: (PurchaseProductViewModelState) -> PurchaseProductViewModelState
        ) {
            val currentState = liveData.value ?: return
            // LiveData.setValue must be called on the main thread, so every caller of updateState
            // has to run there.
            liveData.value = reducer(currentState)
        }
    }
}
