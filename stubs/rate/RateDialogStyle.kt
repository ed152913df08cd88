// Stand-in for the PremiumHelper SDK's rate dialog style (rate.RateDialogStyle): the stand-in's plain rate dialog has no style to take.
package rate

import androidx.annotation.ColorRes

@Suppress("UNUSED_PARAMETER")
class RateDialogStyle(
    @ColorRes buttonColor: Int,
    option2: Int?,
    option3: Int?,
    option4: Int?,
    option5: Int?,
    option6: Int?
)
