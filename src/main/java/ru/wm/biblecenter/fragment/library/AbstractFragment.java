/*
 * Base for library fragments: subclasses supply a title through getCaption, and empty view-model
 * creation extras are reported.
 */
package ru.wm.biblecenter.fragment.library;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;

public abstract class AbstractFragment extends Fragment {

    public abstract String getCaption();

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }
}
