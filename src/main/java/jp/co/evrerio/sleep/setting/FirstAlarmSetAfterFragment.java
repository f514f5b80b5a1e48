package jp.co.evrerio.sleep.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.deepsleep.pokemedi.databinding.FirstAlarmSetAfterMessagelayoutBinding;

/**
 * Message shown once the first-run alarm is set (or skipped); the close button dismisses it.
 */
public class FirstAlarmSetAfterFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.EdgeDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // getLayoutInflater() of the fragment would call onCreateDialog again.
        FirstAlarmSetAfterMessagelayoutBinding binding = FirstAlarmSetAfterMessagelayoutBinding.inflate(LayoutInflater.from(getActivity()));
        dialog.setContentView(binding.getRoot());
        binding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }
}
