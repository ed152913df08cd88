/*
 * Property delegate that caches one binding: the first read inflates the layout through the
 * fragment's layoutInflater with no parent and no attach, and every later read returns that cached
 * binding.
 */
package com.elvalia.dialogslib.bindingdelegate

import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A dialog fragment's binding: the layout is inflated with the fragment's inflater on first use
 * (from onCreateView on) and the same binding is returned afterwards.
 */
class ViewBindingDelegate<T : ViewDataBinding>(@LayoutRes private val layoutRes: Int) :
    ReadOnlyProperty<Fragment, T> {

    /**
     * Null until the first read; nothing here resets it.
     */
    private var binding: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        binding ?: DataBindingUtil.inflate<T>(thisRef.layoutInflater, layoutRes, null, false).also { binding = it }
}
