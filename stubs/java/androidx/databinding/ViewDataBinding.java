// Stand-in for androidx.databinding (not served here): the type a data binder returns.
package androidx.databinding;

public abstract class ViewDataBinding {
}
