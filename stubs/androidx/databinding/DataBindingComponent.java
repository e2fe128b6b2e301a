/*
 * Stand-in for the data-binding runtime's DataBindingComponent (not served from Maven Central).
 * The generated component would expose binding-adapter instances; this app's bindings call only
 * static adapters, so the interface has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
