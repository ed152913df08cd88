/*
 * Holds the purchase screen's ready-to-render texts and flags for two subscription options, the
 * purchase button, progress and retry. Defaults are empty strings and false. Only option one has
 * most-popular and free-trial fields.
 */
package com.elvalia.billinguilib.fragment.purchase

internal data class PurchaseProductViewState(
    val optionOnePeriodText: String = "",
    val optionOnePriceText: String = "",
    val isOptionOneSelected: Boolean = false,
    val isOptionOneMostPopular: Boolean = false,
    val isOptionOneFreeTrialVisible: Boolean = false,
    val optionOneFreeTrialText: String = "",
    val optionTwoPeriodText: String = "",
    val optionTwoPriceText: String = "",
    val isOptionTwoSelected: Boolean = false,
    val isPurchaseButtonVisible: Boolean = false,
    val purchaseButtonText: String = "",
    val isProgressVisible: Boolean = false,
    val isRetryButtonVisible: Boolean = false,
    val retryButtonText: String = ""
) {
    enum class OptionType {
        One, Two
    }
}
