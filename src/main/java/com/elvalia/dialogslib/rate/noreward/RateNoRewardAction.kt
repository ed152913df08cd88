package com.elvalia.dialogslib.rate.noreward

/**
 * View state of the rate dialog: the chosen rating (1..5), or -1 before any star is tapped.
 */
data class RateNoRewardAction(val rate: Int)
