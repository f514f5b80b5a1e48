/*
 * Reads a serialized Account from the arguments and decides once whether it already has a
 * corporate id. From that it sets the field, message and button text. The button sends either a
 * release or a link request. On a result_code of "0" the callback rewrites account.corp_user_id to
 * match. Every outcome ends in finish(), which drops the wait dialog, shows a toast and, only on
 * success, refreshes the parent and pops.
 */
package jp.co.evrerio.sleep.top;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Map;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.deepsleep.pokemedi.databinding.SsaLinkBinding;
import jp.co.evrerio.sleep.account.Account;
import jp.co.evrerio.sleep.util.ApiManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.ToastUtil;
import jp.co.evrerio.sleep.util.jsonbean.BaseHttpResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Links the account to a corporate (SSA) user id (users/setcorp) or releases the linked one
 * (users/deletecorp). The account is the one SelectLoginMethodFragment shows; its corp_user_id is
 * updated and the parent's row refreshed.
 */
public class SsaLinkFragment extends Fragment {

    /**
     * Kept as a field so the network callback can update corp_user_id after onCreateView has
     * returned.
     */
    private Account account;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final SsaLinkBinding binding = SsaLinkBinding.inflate(inflater, container, false);
        account = (Account) getArguments().getSerializable("account");

        binding.getRoot().setBackgroundResource(R.drawable.background);
        binding.toolBar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.back, null));
        binding.toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtil.oneClickEvent()) {
                    return;
                }
                getParentFragmentManager().popBackStack();
            }
        });
        binding.toolBar.setTitle(R.string.ssa_link_title);

        // Fixed when the view is built: null or an empty list means not linked. Only the first id
        // is shown and released.
        final boolean linked = account.corp_user_id != null && account.corp_user_id.size() != 0;
        if (linked) {
            binding.ssaIdEditText.setText(account.corp_user_id.get(0));
            // Disabled so the shown id cannot be edited; a release sends corp_user_id.get(0), not
            // the field text.
            binding.ssaIdEditText.setEnabled(false);
            binding.ssaLinkMessageLabel.setText(R.string.ssa_linking_message);
            binding.ssaLinkButton.setText(R.string.ssa_link_release);
        } else {
            binding.ssaIdEditText.setHint(R.string.ssa_input_hint);
            binding.ssaLinkMessageLabel.setText(R.string.ssa_input_message);
            binding.ssaLinkButton.setText(R.string.ssa_link);
        }

        binding.ssaLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtil.oneClickEvent()) {
                    return;
                }
                // Trimmed, so "  ab12 " is sent as "ab12". Blank or all-space input in the link
                // case stops at the toast without any request.
                final String corpId = binding.ssaIdEditText.getText().toString().trim();
                if (!linked && corpId.isEmpty()) {
                    ToastUtil.showToast(getActivity(), R.string.ssa_link_user_error);
                    return;
                }
                // The wait dialog opened here is dismissed in finish(), which every branch of the
                // callback reaches.
                DialogUtil.ProgressDialogFragment.showDialog(getActivity(), getString(R.string.progress_dialog_message));
                ApiManager.ResponseCallback<Map<String, BaseHttpResponse>> callback = new ApiManager.ResponseCallback<Map<String, BaseHttpResponse>>() {
                    @Override
                    public void onResponse(Call<Map<String, BaseHttpResponse>> call, Response<Map<String, BaseHttpResponse>> response) {
                        // A non-success HTTP status, an empty body or a missing "json_param" entry
                        // all give null and fall into the error branch.
                        BaseHttpResponse json_param = response.isSuccessful() && response.body() != null ? response.body().get("json_param") : null;
                        if (json_param != null && "0".equals(json_param.result_code)) {
                            if (linked) {
                                account.corp_user_id = null;
                            } else {
                                account.corp_user_id = new ArrayList<String>();
                                account.corp_user_id.add(corpId);
                            }
                            finish(linked ? R.string.ssa_link_release_complete : R.string.ssa_link_complete);
                        } else {
                            // A refused link shows the user-id error, while a refused release
                            // shows the general link error.
                            finish(linked ? R.string.ssa_link_error : R.string.ssa_link_user_error);
                        }
                    }

                    @Override
                    public void onFailure() {
                        // No answer at all (failure before a response) is reported with the
                        // general error for both link and release.
                        finish(R.string.ssa_link_error);
                    }
                };
                if (linked) {
                    ApiManager.getInstance().deleteSsaLink(getActivity(), account.corp_user_id.get(0), callback);
                } else {
                    ApiManager.getInstance().setSsaLink(getActivity(), corpId, callback);
                }
            }
        });
        return binding.getRoot();
    }

    /**
     * Closes the wait dialog and shows the message; on success the parent's SSA row is refreshed
     * and this screen closes.
     */
    private void finish(final int message) {
        // The callback may arrive after the fragment has left its activity, in which case nothing
        // is shown.
        if (getActivity() == null) {
            return;
        }
        // Toast, dialog and fragment transaction run on the main thread whatever thread delivers
        // the callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again, because the fragment can detach between posting and running this
                // Runnable.
                if (getActivity() == null) {
                    return;
                }
                DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());
                ToastUtil.showToast(getActivity(), message);
                // Success is recognised by the message id, so only the two complete messages
                // refresh and close the screen. Errors keep it open for another try.
                if (message == R.string.ssa_link_complete || message == R.string.ssa_link_release_complete) {
                    if (getParentFragment() instanceof SelectLoginMethodFragment) {
                        ((SelectLoginMethodFragment) getParentFragment()).setSsaState();
                    }
                    getParentFragmentManager().popBackStack();
                }
            }
        });
    }
}
