package ru.wm.biblecenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.wm.biblecenter.R;

/**
 * Progress screen covering the whole window while a long load runs; it can't be cancelled, the
 * caller dismisses it. The message is the string resource in the "textMessageId" argument.
 */
public class FullScreenDialogFragment extends DialogFragment {

    private static final String ARG_TEXT_MESSAGE_ID = "textMessageId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.full_screen_dialog, container, false);
        TextView message = view.findViewById(R.id.message);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(ARG_TEXT_MESSAGE_ID)) {
            message.setText(arguments.getInt(ARG_TEXT_MESSAGE_ID));
        }
        return view;
    }
}
