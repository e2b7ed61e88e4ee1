// Stand-in for androidx.databinding (not served here): the component type the mappers take.
package androidx.databinding;

public interface DataBindingComponent {
}
