/*
 * Parcelable value that carries a product item ID and four resource IDs (icon, button text, button
 * background, text color) between Android components. writeToParcel and the nested creator must
 * keep the same field order, and CREATOR is the static field Android looks up to rebuild the
 * object.
 */
package com.elvalia.billinguilib.fragment.promote;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class PromoteTrialItem implements Parcelable {

  public static final Parcelable.Creator<PromoteTrialItem> CREATOR;

  public final String itemId;

  public final int drawableRes;

  public final int buttonTextRes;

  public final int buttonBackgroundRes;

  public final int textColorRes;

  /**
   * Parameters are stored in order into drawableRes, buttonTextRes, buttonBackgroundRes and
   * textColorRes; the parcel code relies on this same order.
   */
  public PromoteTrialItem(String itemId, int iconResId, int buttonTextResId, int buttonBackgroundRes, int colorResId) {
    this.itemId = itemId;
    drawableRes = iconResId;
    buttonTextRes = buttonTextResId;
    this.buttonBackgroundRes = buttonBackgroundRes;
    textColorRes = colorResId;
  }

  public final String toString() {
    StringBuilder sb = new StringBuilder("PromoteTrialItem(itemId=");
    sb.append(this.itemId).append(", drawableRes=").append(this.drawableRes).append(", buttonTextRes=").append(this.buttonTextRes).append(", buttonBackgroundRes=").append(this.buttonBackgroundRes).append(", textColorRes=").append(this.textColorRes);
    sb.append(')');
    return sb.toString();
  }

  /**
   * Gives an item with an empty ID and every resource ID set to 0.
   */
  public PromoteTrialItem() {
    this("", 0, 0, 0, 0);
  }

  public final int describeContents() {
    return 0;
  }

  public final boolean equals(Object other) {
    if (this == other)
      return true;
    if (!(other instanceof PromoteTrialItem))
      return false;
    PromoteTrialItem promoteTrialItem = (PromoteTrialItem) other;
    if (!Objects.equals(itemId, promoteTrialItem.itemId) ||
      drawableRes != promoteTrialItem.drawableRes ||
      buttonTextRes != promoteTrialItem.buttonTextRes ||
      buttonBackgroundRes != promoteTrialItem.buttonBackgroundRes ||
      textColorRes != promoteTrialItem.textColorRes)
      return false;
    return true;
  }

  public final int hashCode() {
    // Each field is folded in with the multiplier 31. For example, with an empty ID (hash 0),
    // drawableRes 1 and the rest 0, the result is 31*(31*(31*1)) = 29791.
    return 31 * (31 * (31 * (31 * itemId.hashCode() + drawableRes) + buttonTextRes) + buttonBackgroundRes) + textColorRes;
  }

  public final void writeToParcel(Parcel out, int flags) {
    // Written as the string and then the four ints in constructor order; createFromParcel reads
    // them back in this exact sequence, so reordering either side mixes up the resource IDs.
    out.writeString(itemId);
    out.writeInt(drawableRes);
    out.writeInt(buttonTextRes);
    out.writeInt(buttonBackgroundRes);
    out.writeInt(textColorRes);
  }

  public static final class PromoteTrialItemCreator implements Creator {

    public final PromoteTrialItem createFromParcel(Parcel parcel) {
      return new PromoteTrialItem(parcel.readString(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt());
    }

    /**
     * Returns a typed PromoteTrialItem array so Android can fill parcelled arrays of this class.
     */
    public final Object[] newArray(int size) {
      return new PromoteTrialItem[size];
    }
  }

  static {
    CREATOR = new PromoteTrialItemCreator();
  }
}
