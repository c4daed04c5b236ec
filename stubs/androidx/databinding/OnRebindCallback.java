// Stand-in for androidx.databinding.OnRebindCallback (databinding-runtime, not served here).
package androidx.databinding;

public abstract class OnRebindCallback<T extends ViewDataBinding> {
    /** False cancels this rebind. */
    public boolean onPreBind(T binding) {
        return true;
    }

    public void onCanceled(T binding) {
    }

    public void onBound(T binding) {
    }
}
