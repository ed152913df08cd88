/*
 * Hand-written binding with one variable: setViewState stores the state and schedules a rebind,
 * and executeBindings later turns the rating into selected stars. A dirty flag, guarded by the
 * binding's monitor, records whether a rebind is owed.
 */
package com.elvalia.dialogslib.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elvalia.dialogslib.rate.noreward.RateNoRewardAction;
import com.elvalia.sticker_maker.R;


/**
 * Binding of layout dialogslib_rate_no_reward: the stars up to viewState's rate are shown selected.
 */
public class DialogslibRateNoRewardBinding extends ViewDataBinding {
    public final ImageView buttonStar1;
    public final ImageView buttonStar2;
    public final ImageView buttonStar3;
    public final ImageView buttonStar4;
    public final ImageView buttonStar5;
    public final TextView buttonClose;

    protected RateNoRewardAction viewState;
    private boolean dirty = true;

    public DialogslibRateNoRewardBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        buttonStar1 = root.findViewById(R.id.button_star1);
        buttonStar2 = root.findViewById(R.id.button_star2);
        buttonStar3 = root.findViewById(R.id.button_star3);
        buttonStar4 = root.findViewById(R.id.button_star4);
        buttonStar5 = root.findViewById(R.id.button_star5);
        buttonClose = root.findViewById(R.id.button_close);
        root.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Marks the first bind as pending, so the stars are set, all unselected, even before any
        // view state arrives.
        invalidateAll();
    }

    public void setViewState(RateNoRewardAction viewState) {
        this.viewState = viewState;
        synchronized (this) {
            dirty = true;
        }
        // notifyChange informs observers of this binding, and requestRebind schedules
        // executeBindings.
        notifyChange();
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared before the state is read, so a state set during the bind marks the binding
            // dirty again and causes another pass.
            dirty = false;
        }
        // With no state, -1 selects no star; rate 3 selects stars 1 to 3 and clears 4 and 5.
        int rate = viewState != null ? viewState.getRate() : -1;
        buttonStar1.setSelected(rate >= 1);
        buttonStar2.setSelected(rate >= 2);
        buttonStar3.setSelected(rate >= 3);
        buttonStar4.setSelected(rate >= 4);
        buttonStar5.setSelected(rate >= 5);
    }
}
