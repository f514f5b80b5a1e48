/*
 * Lets the user choose between bed and wake times derived by the app and times they enter, and
 * saves the choice to the default shared preferences. The incoming int array carries the app's
 * start and end minutes in its first two slots, and -1 marks an unset time throughout. The switch
 * and the time pickers update the fields. Each change then runs checkLayoutEnable, which refreshes
 * texts and enabled states, followed by checkBtnOK, which decides whether OK is enabled. OK writes
 * the preferences, starts a settings sync, sends a broadcast and finishes with RESULT_OK.
 */
package jp.co.evrerio.sleep.sleepanalysis;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.deepsleep.pokemedi.databinding.ActivitySleepAnalysisEditBinding;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DateTimeUtil;

public class SleepAnalysisEditActivity extends BaseActivity {
    private ActivitySleepAnalysisEditBinding binding;
    /**
     * Exactly three ints are required, but only indices 0 and 1 are read. The array is saved back
     * into the instance state under the same key.
     */
    private int[] bests;

    /**
     * These are the app-derived minutes since midnight, or -1 when no value is available.
     */
    private int appStartMin;
    private int appEndMin;
    /**
     * These are the user's minutes since midnight (0..1439) from the picker, or -1 until a value
     * is picked or loaded from preferences.
     */
    private int editStartMin;
    private int editEndMin;
    /**
     * Records whether OK stores the app-value choice. It is forced to false when either app value
     * is missing.
     */
    private boolean isUseAppValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivitySleepAnalysisEditBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Intent intent = getIntent();
        // Saved state is consulted only when there is no intent, and without either source the
        // screen closes.
        if ( intent == null ) {
            if (savedInstanceState == null) {
                finish();
                return;
            } else {
                bests = savedInstanceState.getIntArray("ARG_KEY_INT_ARRAY");
            }
        } else  {
            bests = intent.getIntArrayExtra("ARG_KEY_INT_ARRAY");
        }

        // Any array that is missing or not exactly three long closes the screen before the fields
        // are used.
        if (bests == null || bests.length != 3) {
            finish();
            return;
        }

        appStartMin = bests[0];
        appEndMin = bests[1];

        SharedPreferences sharedPref = CommonUtil.getDefaultSharedPreferences(this);
        // Defaults to true when nothing has been saved yet.
        isUseAppValue = sharedPref.getBoolean("sleep_analysis_best_use_app_key", true);
        editStartMin = sharedPref.getInt("sleep_analysis_best_start_key", -1);
        editEndMin = sharedPref.getInt("sleep_analysis_best_end_key", -1);

        // When either app time is missing, the switch is disabled and unchecked, so only the
        // user's own times can satisfy checkBtnOK.
        if (appStartMin == -1 || appEndMin == -1) {
            isUseAppValue = false;
            binding.switchUseAppValue.setEnabled(false);
            // The listener is registered further down, so this setChecked runs no callback.
            binding.switchUseAppValue.setChecked(false);
        } else {
            binding.switchUseAppValue.setEnabled(true);
        }

        editStartMin = sharedPref.getInt("sleep_analysis_best_start_key", -1);
        editEndMin = sharedPref.getInt("sleep_analysis_best_end_key", -1);

        // Because the listener is registered before the setChecked below, that call triggers a
        // refresh if it changes the switch state. The explicit calls at the end of onCreate cover
        // the case where the state does not change.
        binding.switchUseAppValue.setOnCheckedChangeListener((compoundButton, newValue) -> {
            isUseAppValue = newValue;
            checkLayoutEnable();
            checkBtnOK();
        });
        binding.switchUseAppValue.setChecked(isUseAppValue);

        binding.layoutEditValueStart.setOnClickListener(view -> {
            // The picker opens at 00:00 when no time is set. Otherwise it splits the stored
            // minutes, so 1350 opens at 22:30.
            int h = 0;
            int m = 0;
            if (editStartMin != -1) {
                h = editStartMin / 60;
                m = editStartMin % 60;
            }
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, (timePicker, hour, min) -> {
                // For example, 7:15 is stored as 7 * 60 + 15 = 435.
                editStartMin = hour * 60 + min;

                checkLayoutEnable();
                checkBtnOK();

            }, h, m, true);
            timePickerDialog.show();
        });

        binding.layoutEditValueEnd.setOnClickListener(view -> {
            int h = 0;
            int m = 0;
            if (editEndMin != -1) {
                h = editEndMin / 60;
                m = editEndMin % 60;
            }
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, (timePicker, hour, min) -> {
                editEndMin = hour * 60 + min;

                checkLayoutEnable();
                checkBtnOK();

            }, h, m, true);

            timePickerDialog.show();
        });

        binding.btnCancel.setOnClickListener(view -> {
            finish();
        });

        binding.btnOk.setOnClickListener(view -> {
            SharedPreferences sharedPref2 = CommonUtil.getDefaultSharedPreferences(getApplicationContext());

            SharedPreferences.Editor editor = sharedPref2.edit();
            editor.putBoolean("sleep_analysis_best_use_app_key", isUseAppValue);
            // Own times are written only when both are set and differ. Otherwise the previously
            // stored values stay and only the switch choice changes.
            if (editStartMin != -1 && editEndMin != -1) {
                if (editStartMin != editEndMin) {
                    editor.putInt("sleep_analysis_best_start_key", editStartMin);
                    editor.putInt("sleep_analysis_best_end_key", editEndMin);
                }
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();

            CommonUtil.startSettingSync(this);

            // Anything registered for this action string is told that the saved times changed.
            sendBroadcast(new Intent("jp.co.evrerio.deepsleep.pokemedi_ACTION_SLEEP_DEBT_UPDATE"));

            // Cancel finishes without setting a result, so the caller sees RESULT_CANCELED in that
            // case.
            setResult(RESULT_OK);

            SleepAnalysisEditActivity.this.finish();
        });

        // Both refreshes run once so the initial texts and the OK state match the loaded values.
        checkLayoutEnable();
        checkBtnOK();
    }

    @Override
    protected void setBackgroundEdge() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            WindowCompat.enableEdgeToEdge(getWindow());
            ViewGroup rootView =  (ViewGroup)getWindow().getDecorView();
            ImageView imageView = new ImageView(this);
            FrameLayout.LayoutParams params =new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.background);
            rootView.addView(imageView,0);

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putIntArray("ARG_KEY_INT_ARRAY", bests);
    }

    /**
     * OK is enabled when app values are available and chosen, or when both own times are set and
     * differ. For example, a start of 1380 and an end of 420 pass, while 420 and 420 fail.
     */
    private void checkBtnOK() {
        boolean isEnabled = false;
        // The switch's enabled state stands in for "app values available". checkLayoutEnable and
        // onCreate keep the two in step.
        if (binding.switchUseAppValue.isEnabled()) {
            if (isUseAppValue) {
                isEnabled = true;
            } else {
                if (editStartMin != -1 && editEndMin != -1) {
                    if (editStartMin != editEndMin) {
                        isEnabled = true;
                    }
                }
            }
        } else {
            if (editStartMin != -1 && editEndMin != -1) {
                if (editStartMin != editEndMin) {
                    isEnabled = true;
                }
            }
        }

        if (isEnabled) {
            binding.btnOk.setTextColor(ContextCompat.getColor(this, R.color.report_base_text));
        } else {
            binding.btnOk.setTextColor(ContextCompat.getColor(this, R.color.gray_text_color));
        }

        binding.btnOk.setEnabled(isEnabled);

        // The dialog appears only when own times are in use and equal. Unset times just leave OK
        // disabled, with no message.
        if (!isEnabled) {
            boolean isError = false;
            if (!binding.switchUseAppValue.isEnabled() || !isUseAppValue) {
                if (editStartMin != -1 && editEndMin != -1) {
                    if (editStartMin == editEndMin) {
                        isError = true;
                    }
                }
            }
            if (isError) {
                //エラーダイアログ表示
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.sleep_analysis_edit_invalid_value_title)
                        .setMessage(R.string.sleep_analysis_edit_invalid_value_message)
                        .setPositiveButton(R.string.label_close, (dialog, which) -> {
                        });
                builder.show();
            }
        }
    }

    /**
     * Fills every time and duration text from the fields and enables either the app rows or the
     * own-time rows. It must run before checkBtnOK, which reads the switch's enabled state set
     * here.
     */
    private void checkLayoutEnable() {
        if (editStartMin == -1) {
            binding.tvEditValueStart.setText(R.string.tap_to_enter);
        } else {
            String s = DateTimeUtil.getTimeStringForMinute(editStartMin, this);
            binding.tvEditValueStart.setText(s);
        }
        if (editEndMin == -1) {
            binding.tvEditValueEnd.setText(R.string.tap_to_enter);
        } else {
            String s = DateTimeUtil.getTimeStringForMinute(editEndMin, this);
            binding.tvEditValueEnd.setText(s);
        }
        // When either own time is unset, the own duration text is left as it was.
        if (editStartMin != -1 && editEndMin != -1) {
            // A negative difference means the span crosses midnight. For example, a start of 1380
            // (23:00) and an end of 420 (07:00) give -960, and adding 1440 gives 480, which is 8
            // hours. Equal times give 0.
            int sub = editEndMin - editStartMin;
            if (sub < 0) {
                sub = sub + 24 * 60;
            }
            SpannableString ss = DateTimeUtil.minToHMinSpannableString(SleepAnalysisEditActivity.this, sub, true, false);
            binding.tvEditValueSleep.setText(ss);
        }

        if (appStartMin != -1 && appEndMin != -1) {
            String s1 = DateTimeUtil.getTimeStringForMinute(appStartMin, this);
            binding.tvAppValueStart.setText(s1);

            String s2 = DateTimeUtil.getTimeStringForMinute(appEndMin, this);
            binding.tvAppValueEnd.setText(s2);

            int sub2 = appEndMin - appStartMin;
            if (sub2 < 0) {
                sub2 = sub2 + 24 * 60;
            }
            SpannableString ss2 = DateTimeUtil.minToHMinSpannableString(SleepAnalysisEditActivity.this, sub2, true, false);
            binding.tvAppValueSleep.setText(ss2);

            // The app rows and the own-time rows are enabled as opposites, following the switch.
            if (isUseAppValue) {
                binding.layoutAppValueStart.setBackgroundColor(ContextCompat.getColor(this, R.color.setting_open_list_item));
                binding.tvTitleAppValueStart.setEnabled(true);
                binding.tvAppValueStart.setEnabled(true);

                binding.layoutAppValueEnd.setBackgroundColor(ContextCompat.getColor(this, R.color.setting_open_list_item));
                binding.tvTitleAppValueEnd.setEnabled(true);
                binding.tvAppValueEnd.setEnabled(true);

                binding.layoutAppValueSleep.setBackgroundColor(ContextCompat.getColor(this, R.color.setting_open_list_item));
                binding.tvTitleAppValueSleep.setEnabled(true);
                binding.tvAppValueSleep.setEnabled(true);

                binding.layoutEditValueStart.setEnabled(false);
                binding.tvTitleEditValueStart.setEnabled(false);
                binding.tvEditValueStart.setEnabled(false);

                binding.layoutEditValueEnd.setEnabled(false);
                binding.tvTitleEditValueEnd.setEnabled(false);
                binding.tvEditValueEnd.setEnabled(false);

                binding.layoutEditValueSleep.setEnabled(false);
                binding.tvTitleEditValueSleep.setEnabled(false);
                binding.tvEditValueSleep.setEnabled(false);

                // The arrows are dimmed while the own-time rows cannot be tapped.
                binding.ivStartArrow.setAlpha(0.5f);
                binding.ivEndArrow.setAlpha(0.5f);
            } else {
                binding.layoutAppValueStart.setBackgroundColor(ContextCompat.getColor(this, R.color.setting_open_list_item_disable));
                binding.tvTitleAppValueStart.setEnabled(false);
                binding.tvAppValueStart.setEnabled(false);

                binding.layoutAppValueEnd.setBackgroundColor(ContextCompat.getColor(this, R.color.setting_open_list_item_disable));
                binding.tvTitleAppValueEnd.setEnabled(false);
                binding.tvAppValueEnd.setEnabled(false);

                binding.layoutAppValueSleep.setBackgroundColor(ContextCompat.getColor(this, R.color.setting_open_list_item_disable));
                binding.tvTitleAppValueSleep.setEnabled(false);
                binding.tvAppValueSleep.setEnabled(false);

                binding.layoutEditValueStart.setEnabled(true);
                binding.tvTitleEditValueStart.setEnabled(true);
                binding.tvEditValueStart.setEnabled(true);

                binding.layoutEditValueEnd.setEnabled(true);
                binding.tvTitleEditValueEnd.setEnabled(true);
                binding.tvEditValueEnd.setEnabled(true);

                binding.layoutEditValueSleep.setEnabled(true);
                binding.tvTitleEditValueSleep.setEnabled(true);
                binding.tvEditValueSleep.setEnabled(true);

                binding.ivStartArrow.setAlpha(1f);
                binding.ivEndArrow.setAlpha(1f);
            }

            // The switch is usable only in this branch, where both app times exist.
            binding.switchUseAppValue.setEnabled(true);
        } else {
            // Without app values, the app rows show "-" and stay disabled. The own-time rows
            // remain editable, and the switch is disabled so checkBtnOK requires own times.
            binding.layoutAppValueStart.setBackgroundColor(ContextCompat.getColor(this, R.color.setting_open_list_item_disable));
            binding.tvTitleAppValueStart.setEnabled(false);
            binding.tvAppValueStart.setText("-");
            binding.tvAppValueStart.setEnabled(false);

            binding.layoutAppValueEnd.setBackgroundColor(ContextCompat.getColor(this, R.color.setting_open_list_item_disable));
            binding.tvTitleAppValueEnd.setEnabled(false);
            binding.tvAppValueEnd.setText("-");
            binding.tvAppValueEnd.setEnabled(false);

            binding.layoutAppValueSleep.setBackgroundColor(ContextCompat.getColor(this, R.color.setting_open_list_item_disable));
            binding.tvTitleAppValueSleep.setEnabled(false);
            binding.tvAppValueSleep.setText("-");
            binding.tvAppValueSleep.setEnabled(false);

            binding.layoutEditValueStart.setEnabled(true);
            binding.tvTitleEditValueStart.setEnabled(true);
            binding.tvEditValueStart.setEnabled(true);

            binding.layoutEditValueEnd.setEnabled(true);
            binding.tvTitleEditValueEnd.setEnabled(true);
            binding.tvEditValueEnd.setEnabled(true);

            binding.layoutEditValueSleep.setEnabled(true);
            binding.tvTitleEditValueSleep.setEnabled(true);
            binding.tvEditValueSleep.setEnabled(true);

            binding.switchUseAppValue.setEnabled(false);

            binding.ivStartArrow.setAlpha(1f);
            binding.ivEndArrow.setAlpha(1f);
        }
    }
}
