// Stand-in for the PremiumHelper SDK's rate dialog style (rate.RateDialogStyle).
package rate

import androidx.annotation.ColorRes

class RateDialogStyle(
    @ColorRes val buttonColor: Int,
    val option2: Int?,
    val option3: Int?,
    val option4: Int?,
    val option5: Int?,
    val option6: Int?
)
