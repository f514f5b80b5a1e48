/*
 * Shows the ID and password of an Account taken from the fragment arguments after registration or
 * editing, with buttons to copy both to the clipboard and to close. onCreate reads the "type" int
 * and the "account" serializable, so the fragment must be created with both set. Both the title
 * and the close action depend on inputType. REGIST shows the registration title and finishes
 * through LoginActivity.finishLogin, while other types pop the parent fragment's back stack.
 * onCreateView also commits the current autofill session.
 */
package jp.co.evrerio.sleep.top;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.autofill.AutofillManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.account.Account;
import jp.co.evrerio.sleep.util.ToastUtil;

public class CompleteRegistFragment extends Fragment {

	private Account account;
	private TextView completeTitle;
	private TextView idTextView;
	private TextView passwordTextView;

	private LoginActivity.SelectInputType inputType;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Precondition: the arguments carry "type" and "account", and SelectInputType.valueOf(int)
		// turns the stored int back into the enum.
		inputType = LoginActivity.SelectInputType.valueOf(getArguments().getInt("type"));
		account = (Account)getArguments().getSerializable("account");
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.complete_regist, null, false);

		view.setBackgroundResource(R.drawable.background);

		completeTitle = (TextView)view.findViewById(R.id.completeTitle);
		idTextView = (TextView)view.findViewById(R.id.idTextView);
		passwordTextView = (TextView)view.findViewById(R.id.passTextView);
		Button copyBtn = (Button)view.findViewById(R.id.clipboardCopy);
		Button closeBtn = (Button)view.findViewById(R.id.closeButton);


		if (inputType == LoginActivity.SelectInputType.REGIST) {
			completeTitle.setText(R.string.regist_complete_title);
		}else {

			// For non-REGIST types, has_pass equal to 1 selects the edit title; null or any other
			// value falls back to the registration title.
			if (account.has_pass != null && account.has_pass == 1) {
				completeTitle.setText(R.string.edit_complete_title);
			}else {
				completeTitle.setText(R.string.regist_complete_title);
			}
		}
		


		idTextView.setText(account.pass_list.id);
		passwordTextView.setText(account.pass_list.pass);

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});


		copyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds two lines from the string resources, for example "<id
				// label>:abc\n<password label>:xyz".
				String str = getString(R.string.jukusui_id) + ":" + account.pass_list.id + "\n" + getString(R.string.password) + ":" + account.pass_list.pass;
				ClipData.Item item = new ClipData.Item(str);
				String[] mimeType = {ClipDescription.MIMETYPE_TEXT_PLAIN};
				// The clip is plain text labelled "text_data".
				ClipData cd = new ClipData(new ClipDescription("text_data", mimeType), item);
				ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(cd);
				ToastUtil.showToast(getActivity(), R.string.clipboard_copy_complete);
			}
		});

		// Committing the autofill session lets the system offer to save the credentials shown on
		// this screen.
		AutofillManager afm = getActivity().getSystemService(AutofillManager.class);
		if(afm != null) {
			afm.commit();
		}

		return view;
	}


	public void close() {
		// REGIST requires the host activity to be a LoginActivity. The other types require the
		// fragment to be nested, since they pop the parent's manager back stack.
		if (inputType != null && inputType == LoginActivity.SelectInputType.REGIST) {
			((LoginActivity)getActivity()).finishLogin();
		}else {
			getParentFragment().getFragmentManager().popBackStack();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
