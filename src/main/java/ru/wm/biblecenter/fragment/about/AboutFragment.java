/*
 * Shows the about screen and fills its version label with the app's version name, read from the
 * package manager for the hosting activity's own package. With no activity, a detached fragment,
 * no package manager or a package-name lookup failure, the view is returned with the label as the
 * layout left it.
 */
package ru.wm.biblecenter.fragment.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.wm.biblecenter.R;

public class AboutFragment extends Fragment {

    private static final String LOG_TAG = AboutFragment.class.getCanonicalName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about, container, false);
        TextView txtVersion = view.findViewById(R.id.version);
        try {
            // These checks guard the getActivity() calls below; a detached fragment has no
            // activity.
            if (getActivity() == null || !isAdded()) {
                return view;
            }

            PackageManager manager = getActivity().getPackageManager();
            if (manager == null) {
                return view;
            }
            PackageInfo info = manager.getPackageInfo(
                    getActivity().getPackageName(), 0);
            String version = info.versionName;
            // The about_version string is a format pattern whose placeholder receives the version
            // name.
            txtVersion.setText(String.format(getResources().getString(R.string.about_version), version));
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(LOG_TAG, "Unable to get version code. Will not play changelog", e);
        }
        return view;
    }
}
