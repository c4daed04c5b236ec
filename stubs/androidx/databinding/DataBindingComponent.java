// Stand-in for androidx.databinding.DataBindingComponent (the interface the databinding compiler
// generates; the app declares no instance binding adapters, so it has no members).
package androidx.databinding;

public interface DataBindingComponent {
}
