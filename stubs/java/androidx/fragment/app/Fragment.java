/* Stand-in for AndroidX's Fragment: a thin layer over the platform android.app.Fragment, so
   getActivity(), getContext(), getArguments() and onCreateView come from the platform class
   (stubs/, not the real library). */
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
