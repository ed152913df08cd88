// Stands in for androidx.databinding.DataBindingComponent (data-binding runtime; no registry serves it).
package androidx.databinding;

/**
 * Holds the binding adapters of a binding; this app's bindings need none, so it has no members.
 */
public interface DataBindingComponent {
}
