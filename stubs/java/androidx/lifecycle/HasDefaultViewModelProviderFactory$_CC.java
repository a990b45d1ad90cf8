/*
 * Stand-in: the companion class that Android's D8 desugaring generates for the default method of
 * HasDefaultViewModelProviderFactory. lifecycle-viewmodel's jar has no such class, and the
 * fragments (written in their desugared form) call it.
 */
package androidx.lifecycle;

import androidx.lifecycle.viewmodel.CreationExtras;

public final class HasDefaultViewModelProviderFactory$_CC {

    private HasDefaultViewModelProviderFactory$_CC() {
    }

    /**
     * The body of the interface's default getDefaultViewModelCreationExtras(): no extras.
     */
    public static CreationExtras $default$getDefaultViewModelCreationExtras(HasDefaultViewModelProviderFactory factory) {
        return CreationExtras.Empty.INSTANCE;
    }
}
