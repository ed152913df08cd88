/*
 * Builds Android transitions for tooltips from DivTooltip and DivAnimation data, resolving every
 * Expression through the given resolver. createTooltipTransition plays a Fade together with a
 * TranslateTransition for the tooltip's g value, all under one DefaultInterpolator.
 * createAnimationTransition turns the animation's type into a transition, recursing for SET. It
 * applies duration and interpolator only when a transition was made.
 */
package div.transitions;

import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionSet;

import animations.DefaultInterpolator;

import com.yandex.div.json.expressions.Expression;
import com.yandex.div2.DivAnimation;
import com.yandex.div2.DivTooltip;

import interpolation.InterpolatorMapper;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;

public final class TooltipTransitions {

    public static final TransitionSet createTooltipTransition(DivTooltip divTooltip, com.yandex.div.json.expressions.c_2 resolver) {
        TransitionSet transition = new TransitionSet()
                .addTransition(new Fade())
                .addTransition(new TranslateTransition(divTooltip.g.a(resolver), null))
                .setInterpolator(new DefaultInterpolator());

        return transition;
    }

    public static final Transition createAnimationTransition(DivAnimation divAnimation,
                                                             DivTooltip.Position position,
                                                             boolean isOpen,
                                                             com.yandex.div.json.expressions.c_2 resolver) {
        Transition animation;
        // An opening animation starts from field h and a closing one from field b; a null start
        // gives TranslateTransition a null value and ScaleTransition 1.0.
        Expression startValue = isOpen ? divAnimation.h : divAnimation.b;
        switch (divAnimation.e.a(resolver)) {
            case FADE:
                animation = new Fade();
                break;
            case TRANSLATE:
                animation = new TranslateTransition(position,
                        startValue != null ? Float.valueOf((float) ((Number) startValue.a(resolver)).doubleValue()) : null);
                break;
            case SCALE:
                animation = new ScaleTransition(
                        startValue != null ? (float) ((Number) startValue.a(resolver)).doubleValue() : 1.0F);
                break;
            case SET:
                // Each child in list d is built by this same method with the same position, isOpen
                // and resolver, so nested sets nest; a null list leaves the set empty.
                TransitionSet transitionSet = new TransitionSet();
                List<DivAnimation> list = divAnimation.d;
                if (list != null) {
                    for (DivAnimation innerAnimation : list) {
                        Transition innerTransition =
                                createAnimationTransition(innerAnimation, position, isOpen, resolver);
                        transitionSet.addTransition(innerTransition);
                    }
                }
                animation = transitionSet;
                break;
            // NATIVE and NO_ANIMATION leave animation null, which skips duration and interpolator
            // and makes the method return null.
            case NATIVE:
                animation = null;
                break;
            case NO_ANIMATION:
                animation = null;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        Transition result = null;
        if (animation != null) {
            // Field a gives the duration in milliseconds, converted to long, and field c is mapped
            // to an Android interpolator by InterpolatorMapper.
            result = animation
                    .setDuration(((Number) divAnimation.a.a(resolver)).longValue());
            if (result != null) {
                result = result.setInterpolator(InterpolatorMapper.toInterpolator(divAnimation.c.a(resolver)));
            }
        }

        return result;
    }
}
