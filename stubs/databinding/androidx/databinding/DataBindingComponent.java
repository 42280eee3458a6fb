/*
 * Stand-in for the data binding runtime's DataBindingComponent (databinding-runtime is not served by
 * any registry): the component a mapper hands to the bindings it builds.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
