/*
 * Builds a vertical, centred list of purchasable product rows from a Resource, split into two
 * separate groups, and passes row taps to a callback the caller sets. The constructor inflates the
 * outer binding once and makes its root the only child. Each call to setPurchasableProducts
 * rebuilds both groups from scratch, with one item binding per product, and then hands the whole
 * resource to the outer binding. A tap on a row goes through onItemClick to itemSelectedListener.
 */
package com.elvalia.billinguilib.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.app.z_2
import androidx.databinding.DataBindingUtil
import com.elvalia.billinglib.Resource
import databinding.ViewPurchasableProductListBinding
import databinding.ViewPurchasableProductListItemBinding
import item.PurchasableProductItemViewState
import products.PurchasableProducts
import resources.R

class PurchasableProductListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private val binding: ViewPurchasableProductListBinding

    /**
     * Optional. While it is null, a tap only rebinds the row.
     */
    var itemSelectedListener: ((PurchasableProductItemViewState) -> Unit)? = null

    init {
        val inflater = LayoutInflater.from(context)
        // Inflated with attachToParent false and then added by hand after removeAllViews, so this
        // view holds only the inflated root.
        binding = DataBindingUtil.inflate(inflater, R.layout.view_purchasable_product_list, this, false)
        orientation = VERTICAL
        gravity = Gravity.CENTER
        removeAllViews()
        addView(binding.root)
    }

    private fun onItemClick(itemBinding: ViewPurchasableProductListItemBinding) {
        // A row whose view state was never set ignores the tap.
        val itemViewState = itemBinding.itemViewState ?: return
        itemSelectedListener?.invoke(itemViewState)
        // Runs after the listener, so any change the listener makes to the bound state shows at
        // once.
        itemBinding.executePendingBindings()
    }

    fun setPurchasableProducts(
        resourcePurchasableProducts: Resource<PurchasableProducts>?
    ) {
        // A null resource leaves the current rows and view state as they are.
        resourcePurchasableProducts ?: return

        val resourceHolder = z_2(resourcePurchasableProducts)

        // Clearing first stops repeated calls from stacking duplicate rows. If data or one is
        // null, the group stays empty.
        binding.layoutProductsOne.removeAllViews()
        resourcePurchasableProducts.data?.one?.forEach {
            // Each item state gets its product plus the whole group list. For example, three
            // products give three states that each hold the same three-item list.
            val itemViewState = PurchasableProductItemViewState(it, resourcePurchasableProducts.data?.one ?: arrayListOf())
            val itemBinding = DataBindingUtil.inflate<ViewPurchasableProductListItemBinding>(
                LayoutInflater.from(context),
                R.layout.view_purchasable_product_list_item, null, false
            )
            itemBinding.root.setOnClickListener {
                onItemClick(itemBinding)
            }
            binding.layoutProductsOne.addView(itemBinding.root)
            itemBinding.setItemViewState(itemViewState)
            itemBinding.executePendingBindings()
        }

        // Same rebuild as the first group, but driven by data.two.
        binding.layoutProductsTwo.removeAllViews()
        resourcePurchasableProducts.data?.two?.forEach {
            val itemViewState = PurchasableProductItemViewState(it, resourcePurchasableProducts.data?.two ?: arrayListOf())
            val itemBinding = DataBindingUtil.inflate<ViewPurchasableProductListItemBinding>(
                LayoutInflater.from(context),
                R.layout.view_purchasable_product_list_item, null, false
            )
            itemBinding.root.setOnClickListener {
                onItemClick(itemBinding)
            }
            binding.layoutProductsTwo.addView(itemBinding.root)
            itemBinding.setItemViewState(itemViewState)
            itemBinding.executePendingBindings()
        }

        // The outer state is set only after both groups are rebuilt.
        binding.setViewState(resourceHolder)
        binding.executePendingBindings()
    }
}
