/*
 * Holds two static helpers and two factory overrides. b runs named checks on its arguments and
 * returns the result of q_2.Y on values, and c joins a prefix with any value's string form. The
 * overrides create a Space from a Div2View's context or hand a component source to
 * FirebaseSessionsRegistrar.e.
 */
package com.applovin.exoplayer2.common.a

import android.widget.Space
import com.google.firebase.sessions.FirebaseSessionsRegistrar
import com.yandex.div.core.view2.Div2View
import components.ComponentSource
import components.InstanceFactory
import evaluation.EvaluationContext

class a0_2 : InstanceFactory, com.yandex.div.core.m_2 {
    companion object {
        // Checks the named arguments for null, then returns the element picked from the values list.
        @JvmStatic
        fun b(first: EvaluationContext?, firstName: String, variableProvider: com.yandex.div.evaluable.a_2?, variableProviderName: String, errors: List<*>?, errorsName: String, values: List<*>, valuesName: String): Any? {
            kotlin.jvm.internal.g_2.f(first, firstName)
            kotlin.jvm.internal.g_2.f(variableProvider, variableProviderName)
            kotlin.jvm.internal.g_2.f(errors, errorsName)
            val last: Any? = kotlin.collections.q_2.Y(values)
            kotlin.jvm.internal.g_2.d(last, valuesName)
            return last
        }

        @JvmStatic
        fun c(first: String, last: Any?): String {
            val sb = StringBuilder(first)
            // append(Any?) writes "null" for a null value, so c("id=", null) gives "id=null".
            sb.append(last)
            return sb.toString()
        }
    }

    override fun a(view: Div2View) {
        Space(view.context)
    }

    override fun fetchSessionData(request: ComponentSource): Any =
        FirebaseSessionsRegistrar.e(request)
}
