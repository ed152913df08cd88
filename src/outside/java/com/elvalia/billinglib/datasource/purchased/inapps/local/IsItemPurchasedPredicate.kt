/*
 * A function object that reports whether any entity in a list has a productId equal to this
 * predicate's productId field.
 */
package com.elvalia.billinglib.datasource.purchased.inapps.local

@Suppress("SpellCheckingInspection")
private class IsItemPurchasedPredicate : (List<InAppPurchaseEntity>) -> Boolean {

  val productId: String = ""

  override fun invoke(inAppPurchaseCacheList: List<InAppPurchaseEntity>): Boolean {
    // Filtering and then checking isNotEmpty gives true on one or more matches, and false for an
    // empty list.
    return inAppPurchaseCacheList.filter { inAppPurchaseDatabaseItem ->
      inAppPurchaseDatabaseItem.productId == productId
    }.isNotEmpty()
  }
}
