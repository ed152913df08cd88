/*
 * Runs a purchase screen: it reads its setup from the fragment arguments, gets a
 * PurchaseProductViewModel scoped to the activity, and binds that model's view state into the
 * layout. It also loads a two-bitmap header, or falls back to a drawable resource. Purchase,
 * restore and the subscription check all go through the view model's billingManager, and results
 * reach a Listener found on the host activity or parent fragment. Every Rx subscription goes into
 * one CompositeDisposable that is released in onDestroy. onCreate must read the arguments and
 * onCreateView must set binding before onViewCreated and onActivityCreated use them.
 */
package com.elvalia.billinguilib.fragment.purchase

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.elvalia.android_core.data.Status
import com.elvalia.billinglib.PurchaseResult
import com.elvalia.billinglib.Status as BillingStatus
import com.elvalia.billinguilib.events.SubscriptionLaunchType
import com.elvalia.billinguilib.fragment.SubscriptionUIConfig
import com.elvalia.billinguilib.fragment.purchase.header.HeaderCoverData
import com.elvalia.billinguilib.fragment.purchase.header.HeaderCoverDataCombiner
import com.elvalia.billinguilib.fragment.purchase.header.PurchaseHeaderRepository

import com.elvalia.billinglib.Resource

import databinding.FragmentPurchaseProductBinding

import extensions.addDisposable
import extensions.disposeSafely
import extensions.setSubscriptionStatus
import extensions.showToast

import headerloader.BitmapLoadRequest
import headerloader.HeaderSubscriptionTransformer

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlin.NoWhenBranchMatchedException

import net.elvalia.analyticslib.eventbox.EventBox
import net.elvalia.analyticslib.eventbox.EventRequest

import resources.R

class PurchaseProductFragment : Fragment() {

    companion object {
        /**
         * Fallback for coverDrawable when the arguments lack KEY_BUNDLE_COVER_DRAWABLE, and also
         * its starting value.
         */
        private const val DEFAULT_CODE = 0

        /**
         * onCreate reads these keys from the arguments, so whoever builds the fragment's Bundle
         * must store values under the same strings.
         */
        private const val KEY_BUNDLE_PRODUCT_ID = "KEY_BUNDLE_PRODUCT_ID"
        private const val KEY_BUNDLE_COVER_DRAWABLE = "KEY_BUNDLE_COVER_DRAWABLE"
        private const val KEY_SUBSCRIPTION_UI_CONFIG = "KEY_SUBSCRIPTION_UI_CONFIG"
        private const val KEY_BUNDLE_LAUNCH_TYPE = "KEY_BUNDLE_LAUNCH_TYPE"
    }

    private lateinit var binding: FragmentPurchaseProductBinding

    /**
     * Set only inside activity?.application?.run in onActivityCreated, so every use goes through
     * ?. or an early return and does nothing while the model is absent.
     */
    private var viewModel: PurchaseProductViewModel? = null

    private var productId: String? = null
    /**
     * Defaults to "none" here and again in onCreate, so sendProEvent always has a ref value even
     * when no launch type was passed.
     */
    private var launchType: SubscriptionLaunchType = SubscriptionLaunchType("none")
    private var uiConfig: SubscriptionUIConfig? = null
    private var coverDrawable = DEFAULT_CODE

    private var listener: Listener? = null

    private val disposables = CompositeDisposable()
    private val headerController =
        PurchaseHeaderRepository(HeaderSubscriptionTransformer())

    /**
     * ViewModelProvider calls create only when the activity's store has no
     * PurchaseProductViewModel yet; later fragments reuse the stored instance without this factory
     * running.
     */
    class PurchaseProductViewModelFactory(
        private val application: Application,
        private val fragment: PurchaseProductFragment
    ) : ViewModelProvider.AndroidViewModelFactory(application) {

        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            val productId = fragment.productId
            @Suppress("UNCHECKED_CAST")
            return PurchaseProductViewModel(application) as T
        }
    }

    /**
     * From this fragment, onPurchaseResult receives only PURCHASED or ALREADY_HAVE, and onClose
     * comes from either the close or the skip button.
     */
    interface Listener {
        fun onPurchaseResult(purchaseResult: PurchaseResult)
        fun onClose()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The activity is checked first, so it wins when both it and the parent fragment implement
        // Listener; if neither does, the previous value is kept, which is null on the first
        // attach.
        listener = when {
            context is Listener -> context
            parentFragment is Listener -> parentFragment as Listener
            else -> listener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When arguments is null, each field falls back: productId becomes null, coverDrawable 0,
        // uiConfig null and launchType "none".
        productId = arguments?.getString(KEY_BUNDLE_PRODUCT_ID)
        coverDrawable = arguments?.getInt(KEY_BUNDLE_COVER_DRAWABLE, DEFAULT_CODE) ?: DEFAULT_CODE
        uiConfig = arguments?.getParcelable(KEY_SUBSCRIPTION_UI_CONFIG)
        launchType = arguments?.getParcelable(KEY_BUNDLE_LAUNCH_TYPE) ?: SubscriptionLaunchType(
            "none"
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_purchase_product,
            container, false
        )

        // The root view is made focusable in touch mode and given focus so that its key listener
        // receives key events; the listener returns false, so no key is consumed.
        binding.root.isFocusableInTouchMode = true
        binding.root.requestFocus()
        binding.root.setOnKeyListener(android.view.View.OnKeyListener { v, keyCode, event ->
            return@OnKeyListener false
        })

        // Sent every time the view is created, so a view recreated from the back stack logs
        // pro_view again; this throws if EventBox has no client.
        sendProEvent("pro_view")

        return binding.root
    }

    override fun onDestroy() {
        // binding is lateinit and assigned only in onCreateView, so this guard avoids
        // UninitializedPropertyAccessException when the fragment is destroyed without ever
        // creating a view.
        if (::binding.isInitialized) {
            binding.skipButton.clearAnimation()
        }
        // Ends the header load, subscription check, purchase and restore streams together.
        disposables.disposeSafely()
        super.onDestroy()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.application?.run {
            // Scoped to requireActivity, so the same model outlives this fragment's recreation and
            // is shared with anything else using the activity's store.
            viewModel = ViewModelProvider(
                requireActivity(),
                PurchaseProductViewModelFactory(this, this@PurchaseProductFragment)
            )
                .get(PurchaseProductViewModel::class.java)
        }

        // Runs on every onActivityCreated; the retry button calls it again on demand.
        viewModel?.initialize()

        binding.title.text = getString(R.string.app_name)

        // Tied to viewLifecycleOwner so the observer goes away with the view;
        // executePendingBindings applies each new state right away instead of on the next frame.
        viewModel?.purchaseProductViewState?.observe(
            viewLifecycleOwner,
            {
                binding.viewState = it
                binding.executePendingBindings()
            }
        )

        binding.optionOne.setOnClickListener {
            viewModel?.selectPrimaryProduct()
        }

        binding.optionTwo.setOnClickListener {
            viewModel?.selectSecondaryProduct()
        }

        binding.restoreButton.setOnClickListener {
            restorePurchases()
        }

        // The check runs on the io scheduler and its result arrives on the main thread; a true
        // value also reports ALREADY_HAVE to the listener.
        viewModel?.let { currentViewModel ->
            disposables.add(
                currentViewModel.billingManager.hasSubscription()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { hasSubscription ->
                        activity?.setSubscriptionStatus(hasSubscription)
                        if (hasSubscription) listener?.onPurchaseResult(PurchaseResult.ALREADY_HAVE)
                    }
            )
        }

        val filteredImagePath = uiConfig?.filteredImagePath
        val originalImagePath = uiConfig?.originalImagePath
        // Only when both paths are non-empty are the bitmaps loaded; otherwise a single ERROR
        // resource is emitted, and the subscriber then shows coverDrawable.
        val headerObservable: Observable<Resource<HeaderCoverData>> =
            if (!filteredImagePath.isNullOrEmpty() && !originalImagePath.isNullOrEmpty()) {
                // The first header bitmap comes from the filtered path, the second from the original.
                val firstRequest = BitmapLoadRequest(filteredImagePath)
                val firstBitmapObservable = Observable.create<Resource<Bitmap>> { emitter ->
                    firstRequest.load(emitter)
                }
                val secondRequest = BitmapLoadRequest(originalImagePath)
                val secondBitmapObservable = Observable.create<Resource<Bitmap>> { emitter ->
                    secondRequest.load(emitter)
                }
                // combineLatest emits nothing until both loads have emitted once, and after that
                // it emits on each new emission from either load; HeaderCoverDataCombiner merges
                // the pair into one Resource<HeaderCoverData>.
                Observable.combineLatest(
                    firstBitmapObservable,
                    secondBitmapObservable,
                    HeaderCoverDataCombiner()
                )
            } else Observable.just(Resource(Status.ERROR, null, Throwable("Subscription UI config is empty.")))

        disposables.addDisposable(
            headerObservable
                .filter {
                    // LOADING is dropped here, so the subscriber normally sees ERROR or SUCCESS;
                    // any other status falls to the no-op branch.
                    it.status != Status.LOADING
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { resource ->
                    with(binding.coverImage) {
                        when (resource.status) {
                            // The two image views swap visibility so that only one is shown: the
                            // static cover on error, the filtered view on success.
                            Status.ERROR -> {
                                binding.filteredImage.visibility = View.INVISIBLE
                                binding.coverImage.visibility = View.VISIBLE
                                binding.coverImage.setImageResource(coverDrawable)
                            }
                            Status.SUCCESS -> {
                                binding.filteredImage.visibility = View.VISIBLE
                                binding.coverImage.visibility = View.INVISIBLE
                                // The original bitmap becomes the base image, and the filtered one
                                // is passed to filteredImage separately through setFilteredBitmap.
                                binding.filteredImage.setImageBitmap(resource.data!!.originalBitmap)
                                binding.filteredImage.setFilteredBitmap(resource.data!!.filteredBitmap)
                            }
                            else -> {
                                // no op
                            }
                        }
                    }
                })
    }

    /**
     * These listeners are set before onActivityCreated assigns viewModel, so the continue and
     * retry buttons do nothing until the model exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.closeButton.setOnClickListener {
            listener?.onClose()
        }

        binding.continueButton.setOnClickListener {
            startPurchase()
        }

        binding.retryButton.setOnClickListener {
            viewModel?.initialize()
        }

        binding.skipButton.setOnClickListener {
            listener?.onClose()
        }

        binding.rateButton.setOnClickListener {
            launchPlayStore()
        }
    }

    private fun launchPlayStore() {
        // Falls back to an empty id when the fragment is detached. The market: URI is tried first,
        // and the web URL is used only when no activity handles it.
        val packageName = activity?.packageName ?: ""
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    /**
     * Returns silently when there is no model, no state value or no selection, or when the
     * selection matches neither product. The primary product is compared first, by its
     * skuDetails.b() against selectedProductId.
     */
    private fun startPurchase() {
        val currentViewModel = viewModel ?: return
        val state = currentViewModel.purchaseProductViewModelState.value ?: return
        val selectedProductId = state.selectedProductId ?: return
        val selectedProduct =
            state.primaryProduct?.takeIf { it.skuDetails.b() == selectedProductId }
                ?: state.secondaryProduct?.takeIf { it.skuDetails.b() == selectedProductId }
                ?: return

        // Logged only once a matching product is found, before the activity and billingManager are
        // checked.
        sendProEvent("pro_continue")

        val currentActivity = activity ?: return
        val billingManager = viewModel?.billingManager ?: return
        val product = selectedProduct.skuDetails

        // Ordinal 0 is bought through the in-app connection, ordinal 1 through the subscription one.
        val purchaseObservable = when (selectedProduct.productType.ordinal) {
            // The connector's connect() is handed to d_2 with a lambda that returns true, and
            // andThen then chains the launch call wrapped in b_2; the branch at ordinal 1 has the
            // same shape with the subscription connector. Any other ordinal throws
            // NoWhenBranchMatchedException.
            0 -> io.reactivex.internal.operators.completable.d_2(
                billingManager.inAppConnector.connect()
            ) { true }
                .andThen(io.reactivex.internal.operators.observable.b_2 {
                    billingManager.launchInAppPurchaseFlow(currentActivity, product)
                })
            1 -> io.reactivex.internal.operators.completable.d_2(
                billingManager.subscriptionConnector.connect()
            ) { true }
                .andThen(io.reactivex.internal.operators.observable.b_2 {
                    billingManager.launchSubscriptionPurchaseFlow(currentActivity, product)
                })
            else -> throw NoWhenBranchMatchedException()
        }

        disposables.add(
            purchaseObservable
                .filter { it.status != BillingStatus.LOADING }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { resource ->
                    val purchaseData = resource.data
                    if (purchaseData != null) {
                        val purchaseResult = purchaseData.purchaseResult
                        // On success the subscription flag is set on the application context,
                        // pro_success is logged and the exact result is forwarded to the listener.
                        if (purchaseResult == PurchaseResult.PURCHASED || purchaseResult == PurchaseResult.ALREADY_HAVE) {
                            activity?.let { it.applicationContext.setSubscriptionStatus(true) }
                            sendProEvent("pro_success")
                            listener?.onPurchaseResult(purchaseResult)
                        }
                    }
                }
        )
    }

    /**
     * Restores in a fixed order: connect the subscription connector, sync subscription purchases,
     * connect the in-app connector, sync in-app purchases, then query hasSubscription. Each
     * andThen starts only after the step before it completes.
     */
    private fun restorePurchases() {
        val currentViewModel = viewModel ?: return
        val billingManager = currentViewModel.billingManager

        val subscriptionRemoteDataSource =
            billingManager.subscriptionPurchasedRepository.remoteDataSource
        val subscriptionsRestore = billingManager.subscriptionConnector.connect()
            .andThen(
                Completable.create { emitter -> subscriptionRemoteDataSource.syncPurchases(emitter) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            )
            .andThen(billingManager.inAppConnector.connect())

        val inAppRemoteDataSource = billingManager.inAppPurchasedRepository.remoteDataSource
        val purchasesRestore = subscriptionsRestore.andThen(
            Completable.create { emitter -> inAppRemoteDataSource.syncPurchases(emitter) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        )

        disposables.add(
            purchasesRestore
                .andThen(billingManager.hasSubscription())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { isPurchased ->
                    activity?.showToast(R.string.subscription_restored)
                    if (isPurchased) {
                        activity?.let { it.applicationContext.setSubscriptionStatus(true) }
                        listener?.onPurchaseResult(PurchaseResult.PURCHASED)
                    }
                }
        )
    }

    private fun sendProEvent(eventName: String) {
        // The event carries a single pair, ("ref", launchType.launchType). The method throws
        // IllegalStateException when EventBox.client is null, so every caller, including
        // onCreateView, needs EventBox to be initialized first.
        val eventData = ArrayList<Pair<String, Any?>>(emptyList())
        eventData.add(Pair("ref", launchType.launchType))
        val eventRequest = EventRequest(eventName, eventData)
        val eventBoxClient = EventBox.client
            ?: throw IllegalStateException("Did you forgot to add EventBox.initialize() in your Application onCreate().")
        eventBoxClient.send(eventRequest)
    }
}
