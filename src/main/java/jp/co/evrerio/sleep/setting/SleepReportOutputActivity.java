/*
 * Collects a sleep report's name, sex, birthday and date range, then renders the report image and
 * shares it as a one-page PDF. onCreate loads saved values from this activity's private
 * preferences into one SleepDiaryData, fills the labels and wires each row to a dialog fragment.
 * The two nested dialog fragments read and write that shared state only through getDate, setDate,
 * getSex and setSex, with type codes 0 for birthday, 1 for start and 2 for end. The output button
 * queries tracking data for the range, draws it with CreateSleepReport, wraps the JPEG in a PDF
 * through writePdf and hands the file to a share chooser.
 */
package jp.co.evrerio.sleep.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.report.CreateSleepReport;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;

public class SleepReportOutputActivity extends BaseActivity {
	/**
	 * Shared state for the screen: the dialogs edit it through setDate and setSex, the name field
	 * edits it directly, and the output button passes it to the report generator.
	 */
	private SleepDiaryData mData;
	private Calendar mFromDate;
	private Calendar mToDate;
	private Calendar mBirthday;
	/**
	 * Preferences private to this activity; name, sex and birthday are written back with a
	 * synchronous commit on each change, so the next launch restores them.
	 */
	private SharedPreferences mPreference;

	/**
	 * Keys into mPreference; the birth entry holds epoch milliseconds.
	 */
	private static String PREF_NAME_KEY = "name";
	private static String PREF_SEX_KEY = "sex";
	private static String PREF_BIRTH_KEY = "birth";


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleep_report_output);

        mPreference = getPreferences(Context.MODE_PRIVATE);
        
        // データの読み取り・変数の初期化など
        mData = new SleepDiaryData();
        // The empty default means a first launch shows a blank name field.
        mData.name = mPreference.getString(PREF_NAME_KEY, "");
        // The birthday starts as today at midnight and is replaced only when a stored value
        // exists.
        mData.birthday = Calendar.getInstance();
        mData.birthday.set(Calendar.HOUR_OF_DAY, 0);
        mData.birthday.set(Calendar.MINUTE,      0);
        mData.birthday.set(Calendar.SECOND,      0);
        mData.birthday.set(Calendar.MILLISECOND, 0);
        long birthMillis = mPreference.getLong(PREF_BIRTH_KEY, 0);

        // 0 is the getLong default above, so it marks that no birthday was saved.
        if(birthMillis != 0)
        {
            mData.birthday.setTimeInMillis(birthMillis);
        }
        // The default range ends today at midnight.
        mData.toDate = Calendar.getInstance();
        mData.toDate.set(Calendar.HOUR_OF_DAY, 0);
        mData.toDate.set(Calendar.MINUTE,      0);
        mData.toDate.set(Calendar.SECOND,      0);
        mData.toDate.set(Calendar.MILLISECOND, 0);
        mData.fromDate = (Calendar) mData.toDate.clone();
        // Going back 13 days gives a 14-day inclusive range: an end on the 20th gives a start on
        // the 7th.
        mData.fromDate.add(Calendar.DATE, -13);
        // This only happens when the device clock is so close to the epoch that the start falls
        // before it. The start is then pinned to a fixed day early in 1970, and its time fields
        // stay at midnight.
        if(mData.fromDate.getTimeInMillis() < 0)
        {
            mData.fromDate.set(1970, Calendar.FEBRUARY, 1);
        }
        int sex = mPreference.getInt(PREF_SEX_KEY, 0);
        // setSex also writes the value back to preferences and sets the sex label, so it needs the
        // layout set above.
        setSex(sex);

        ((TextView)findViewById(R.id.birthDate)).setText(
                DateFormat.format(
                        getString(R.string.full_date_format),
                        mData.birthday
                )
        );
        ((TextView)findViewById(R.id.fromDate)).setText(
                DateFormat.format(
                        getString(R.string.full_date_format),
                        mData.fromDate
                )
        );
        ((TextView)findViewById(R.id.toDate)).setText(
                DateFormat.format(
                        getString(R.string.full_date_format),
                        mData.toDate
                )
        );
        // Each row opens its dialog through post rather than directly inside the click callback.
        findViewById(R.id.sexLayout).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		post(new Runnable() {
        			@Override
        			public void run() {
        				SexSelectDialogFragment.showDialog(SleepReportOutputActivity.this);
        			}
        		});
        	}
        });
        findViewById(R.id.birthdayLayout).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		post(new Runnable() {
        			@Override
        			public void run() {
        				// Type 0 edits the birthday.
        				DatePickerDialogFragment.showDialog(
        				        SleepReportOutputActivity.this,
                                0
                        );
        			}
        		});
        	}
        });
        findViewById(R.id.toDatLayout).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		post(new Runnable() {
        			@Override
        			public void run() {
        				// Type 2 edits the end of the range.
        				DatePickerDialogFragment.showDialog(
                                SleepReportOutputActivity.this,
                                2
                        );
        			}
        		});
        	}
        });
        findViewById(R.id.fromDateLayout).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		post(new Runnable() {
        			@Override
        			public void run() {
        				// Type 1 edits the start of the range.
        				DatePickerDialogFragment.showDialog(
                                SleepReportOutputActivity.this,
                                1
                        );
        			}
        		});
        	}
        });
        
        // Giving this view focus hides the soft keyboard; losing focus does nothing.
        findViewById(R.id.dummyDivider).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) return;
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
        });
        EditText text = (EditText) findViewById(R.id.nameEditText);
        text.setMaxLines(1);
        text.setInputType(InputType.TYPE_CLASS_TEXT);
        text.setText(mData.name);

        text.clearFocus();

        // Input beyond 32 characters is rejected as it is typed or pasted.
        text.setFilters(
                new InputFilter[] {
                        new InputFilter.LengthFilter(32)
                }
        );

        // Added after setText, so filling in the stored name does not cause a write. From then on
        // each keystroke saves the name with a synchronous commit.
        text.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mData.name = s.toString();
                mPreference.edit().putString(PREF_NAME_KEY, mData.name).commit();
            }
        });
        // Also saves on an IME action; returning false lets the default action handling run as
        // well.
        text.setOnEditorActionListener(
                new EditText.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(
                            TextView v,
                            int actionId,
                            KeyEvent event
                    ) {
                        mData.name = v.getText().toString();
                        mPreference.edit().putString(PREF_NAME_KEY, mData.name).commit();
                        return false;
                    }
                }
        );

        Button outputButton = (Button) findViewById(R.id.outputButton);
        outputButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // When external storage is reported unusable, an error dialog is shown and no
                // report is generated.
                if(!CommonUtil.canUseExternalStorage())
                {// 外部ストレージが使えるか
                    DialogUtil.showDownloadLibraryNotFundStorageErrorDialog(SleepReportOutputActivity.this);
                    return;
                }

                // 画像生成
                CreateSleepReport sleepReport = new CreateSleepReport(SleepReportOutputActivity.this);
                SleepDataDatabase db = new SleepDataDatabase(SleepReportOutputActivity.this);
                // The query end is the day after toDate at midnight, so the whole last day is
                // included. A range from the 7th to the 20th queries up to the 21st at 00:00.
                Calendar endDate = (Calendar) mData.toDate.clone();
                endDate.add(Calendar.DAY_OF_MONTH, 1);
                // The tracking rows for that window, together with the diary data, feed the report
                // image.
                Bitmap image = sleepReport.GenerateImage(
                        db.getTrackingDataListRenge(
                                mData.fromDate.getTimeInMillis(),
                                endDate.getTimeInMillis(),
                                true, true
                        ),
                        mData
                );
                // Share
                File dir = getCacheDir();
                if(!dir.exists())
                {
                    dir.mkdir();
                }
                // share_image is a directory in the app cache that holds report.pdf. It is created
                // on first use, and each export overwrites the same file.
                File imageFile = new File(dir, "share_image");
                if(!imageFile.exists()){
                    imageFile.mkdir();
                }
                // The size is read and the JPEG is compressed at quality 100 into memory before
                // recycle frees the bitmap's pixels. Compression has to come first.
                int width = image.getWidth();
                int height = image.getHeight();
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.JPEG, 100, bs);
                image.recycle();

                new ByteArrayInputStream(bs.toByteArray());
                // The report is written as the one page of the PDF shared below.
                try (FileOutputStream out = new FileOutputStream(new File(imageFile, "report.pdf"))) {
                    // try-with-resources closes the file even when writing fails. On IOException
                    // an error dialog is shown and nothing is shared.
                    writePdf(out, bs.toByteArray(), width, height);
                } catch (IOException e) {
                    DialogUtil.showErrorSimpleFragmentDialog(SleepReportOutputActivity.this, "share_image_error", 0, R.string.share_image_error);
                    return;
                }
                // The PDF is shared through a FileProvider content URI. The read-permission flag
                // lets the receiving app open it without access to the cache directory.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("application/pdf");
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SleepReportOutputActivity.this, "jp.co.evrerio.deepsleep.pokemedi.fileprovider", new File(imageFile, "report.pdf")));

                // A chooser with no title lets the user pick the receiving app.
                startActivity(Intent.createChooser(i, null));
			}
        });


    }

    /**
     * Writes a PDF of one page that shows the JPEG image, one point a pixel.
     */
    private static void writePdf(OutputStream out, byte[] jpeg, int width, int height) throws IOException {
        // The content stream scales the unit image square to width by height points at the origin,
        // so the image fills the page. For a 1080×1920 bitmap it reads "q 1080 0 0 1920 0 0 cm
        // /Im0 Do Q".
        String content = "q " + width + " 0 0 " + height + " 0 0 cm /Im0 Do Q";
        // Objects are numbered from the array index plus one: 1 catalog, 2 page tree, 3 the single
        // page, 4 the image, 5 the content stream. References such as "4 0 R" depend on this
        // order. The image entry ends at the stream keyword because its binary JPEG body is
        // appended separately in the loop.
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "]"
                        + " /Resources << /XObject << /Im0 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.length + " >>\nstream\n",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"
        };
        // The file is built in memory first, so pdf.size() gives each object's byte offset for the
        // cross-reference table.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        pdf.write("%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
        // Entry 0 is the fixed free-list head. The subsection counts 6 entries: object 0 plus the
        // five objects.
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // Each xref entry is exactly 20 bytes: a 10-digit offset, generation 00000, n, then a
            // space and a newline. The first object starts after the 9-byte header, so its entry
            // reads 0000000009 00000 n. Locale.US keeps the digits ASCII.
            xref.append(String.format(Locale.US, "%010d 00000 n \n", pdf.size()));
            pdf.write(((i + 1) + " 0 obj\n" + objects[i]).getBytes(StandardCharsets.US_ASCII));
            // Index 3 is object 4, the image. Its raw JPEG bytes go between stream and endstream,
            // and its /Length was set to jpeg.length to match.
            if (i == 3) {
                pdf.write(jpeg);
                pdf.write("\nendstream".getBytes(StandardCharsets.US_ASCII));
            }
            pdf.write("\nendobj\n".getBytes(StandardCharsets.US_ASCII));
        }
        // startxref must hold the byte offset of the xref keyword, so it is taken before the table
        // is written.
        int start = pdf.size();
        // /Size counts object 0, so it is 6; /Root points at the catalog, object 1.
        pdf.write((xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n")
                .getBytes(StandardCharsets.US_ASCII));
        // Nothing reaches out until the whole document has been built.
        pdf.writeTo(out);
    }

    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// Drops the window background drawable while the activity is stopped; onStart does not set
    	// it back.
    	getWindow().setBackgroundDrawable(null);
    }
    
    /**
     * Returns the live Calendar held in mData, not a copy, so a caller's changes alter the screen
     * state. An unknown type falls back to the birthday.
     */
    public Calendar getDate(int type) // 0:誕生日, 1:開始日, 2:終了日
    {
        switch(type)
        {
            case 0:
                return mData.birthday;
            case 1:
                return mData.fromDate;
            case 2:
                return mData.toDate;
        }
        return mData.birthday;
    }
    
    public void setDate(int type, int year, int month, int day) // 0:誕生日, 1:開始日, 2:終了日
    {
        // val keeps the Calendar chosen here even if the other end of the range is replaced below;
        // it is updated in place at the end.
        Calendar val;
        int view;
        switch(type)
        {
            case 0:
                val = mData.birthday;
                view = R.id.birthDate;
                break;
            case 1:
                val = mData.fromDate;
                view = R.id.fromDate;
                break;
            case 2:
                val = mData.toDate;
                view = R.id.toDate;
                break;
            default:
                val = mData.birthday;
                view = R.id.birthDate;
        }

        // The picked day at midnight, used to adjust the opposite end of the range.
        Calendar newDay = Calendar.getInstance();
        newDay.set(year, month, day, 0, 0, 0);
        newDay.set(Calendar.MILLISECOND, 0);

        // A new start keeps the range ordered and at most 14 days long. A start after the end
        // moves the end to the same day. A start more than 13 days before the end pulls the end to
        // start + 13: with the end on the 31st and a new start on the 1st, the end becomes the
        // 14th.
        if(type == 1)
        {
            if(newDay.after(mData.toDate))
            {
                mData.toDate = newDay;
                ((TextView)findViewById(R.id.toDate)).setText(
                        DateFormat.format(
                                getString(R.string.full_date_format),
                                mData.toDate
                        )
                );
            }
            else
            {
                // newDay itself becomes the new end here, already shifted by 13 days.
                newDay.add(Calendar.DATE, 13);
                if(newDay.before(mData.toDate))
                {
                    mData.toDate = newDay;
                    ((TextView)findViewById(R.id.toDate)).setText(
                            DateFormat.format(
                                    getString(R.string.full_date_format),
                                    mData.toDate
                            )
                    );
                }
            }
        }
        else if(type == 2)
        {
            // This mirrors the case above for a new end. An end before the start moves the start
            // to the same day. An end more than 13 days after the start pulls the start to end −
            // 13: with the start on the 1st and a new end on the 31st, the start becomes the 18th.
            if(newDay.before(mData.fromDate))
            {
                mData.fromDate = newDay;
                ((TextView)findViewById(R.id.fromDate)).setText(
                        DateFormat.format(
                                getString(R.string.full_date_format),
                                mData.fromDate
                        )
                );
            }
            else
            {
                newDay.add(Calendar.DATE, -13);
                if(newDay.after(mData.fromDate))
                {
                    mData.fromDate = newDay;
                    ((TextView)findViewById(R.id.fromDate)).setText(
                            DateFormat.format(
                                    getString(R.string.full_date_format),
                                    mData.fromDate
                            )
                    );
                }
            }
        }
        // Only year, month and day change; the time fields keep the midnight values set when the
        // Calendar was built.
        val.set(year, month, day);
        if(type == 0)
        {
            // Only the birthday is persisted; the range resets to the last 14 days on each launch.
            mPreference.edit().putLong(PREF_BIRTH_KEY, val.getTimeInMillis()).commit();
        }

        ((TextView)findViewById(view)).setText(
                DateFormat.format(
                        getString(R.string.full_date_format),
                        val
                )
        );
    }
    
    /**
     * Maps the same type codes to a dialog title string; unknown codes get the birthday title.
     */
    public int getDatePickerDialogTitleId(int type) {
        switch(type)
        {
            case 0:
                return R.string.sleep_report_birth;
            case 1:
                return R.string.sleep_report_term_from;
            case 2:
                return R.string.sleep_report_term_to;
        }
        return R.string.sleep_report_birth;
    }
    
    public int getSex()
    {
    	return mData.sex;
    }
    
    /**
     * 0 means male and any other value female, matching the item order in SexSelectDialogFragment.
     * Each call, including the one from onCreate, writes the value to preferences.
     */
    public void setSex(int sex)
    {
    	mData.sex = sex;
    	
    	mPreference.edit().putInt(PREF_SEX_KEY, sex).commit();
    	((TextView)findViewById(R.id.sexTextView)).setText(sex==0 ? R.string.sleep_report_male : R.string.sleep_report_female);
    }
    
    /**
     * Date dialog for one of the three dates, chosen by the dateType argument. It reads the
     * current value through getDate and writes the choice back through setDate.
     */
    public static class DatePickerDialogFragment extends DialogFragment {
        
        /**
         * Removes any dialog already registered under this class name in the same transaction, so
         * the new one replaces it instead of stacking.
         */
        public static void showDialog(FragmentActivity activity, int type)
        {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction	ft = fm.beginTransaction();
            DatePickerDialogFragment fragment = (DatePickerDialogFragment) fm.findFragmentByTag(
                    DatePickerDialogFragment.class.getName()
            );
            if(fragment != null)
            {
                ft.remove(fragment);
            }
            fragment = new DatePickerDialogFragment();
            Bundle args = new Bundle();
            // dateType is read back in onCreateDialog and in the positive-button handler.
            args.putInt("dateType", type);
            fragment.setArguments(args);
            ft.add(fragment, DatePickerDialogFragment.class.getName());
            ft.commit();
        }
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The host must be a SleepReportOutputActivity, or this cast throws
            // ClassCastException.
            final SleepReportOutputActivity activity = (SleepReportOutputActivity)getActivity();
            // The header shows year and month. Calendar.MONTH is zero-based, so month index 2
            // prints as 3.
            String timeStr = "%4d"
            		+ getString(R.string.label_year)
            		+ "%2d"
            		+ getString(R.string.label_month);

            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.date_picker_dialog2, null);
            Calendar date = activity.getDate(getArguments().getInt("dateType"));
            final int year = date.get(Calendar.YEAR);
            final int month = date.get(Calendar.MONTH);
            final int day = date.get(Calendar.DAY_OF_MONTH);
            ((TextView)view.findViewById(R.id.time)).setText(
            		String.format(
            				timeStr,
                            year,
                            month + 1
                    )
            );

            final DatePicker dPicker = (DatePicker) view.findViewById(R.id.datepicker);
            // The DatePicker's inner day, month and year NumberPickers are found by their
            // framework id names and told not to save or restore their own state. A recreated
            // dialog therefore shows the date from updateDate below.
            NumberPicker dayPicker = (NumberPicker) dPicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
            dayPicker.setSaveFromParentEnabled(false);
            dayPicker.setSaveEnabled(false);
            NumberPicker monthPicker = (NumberPicker) dPicker.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
            monthPicker.setSaveFromParentEnabled(false);
            monthPicker.setSaveEnabled(false);
            NumberPicker yearPicker = (NumberPicker) dPicker.findViewById(Resources.getSystem().getIdentifier("year", "id", "android"));
            yearPicker.setSaveFromParentEnabled(false);
            yearPicker.setSaveEnabled(false);
            // The picker starts at the current value of the chosen date.
            dPicker.updateDate(year, month, day);
            Calendar calendarMax = Calendar.getInstance();
            calendarMax.setTimeInMillis(System.currentTimeMillis());
            long mMax = calendarMax.getTimeInMillis();
            // The maximum is the current moment, so no date of any type can be picked in the
            // future.
            dPicker.setMaxDate(mMax);
            if(getArguments().getInt("dateType") == 0)
            {
                // 生年月日の場合は最小を1900年にする
                Calendar calendarmin = Calendar.getInstance();
                // Calendar months are zero-based, so month argument 1 is February; the time of day
                // stays the current one.
                calendarmin.set(1900, 1,1);
                long mMin = calendarmin.getTimeInMillis();
                dPicker.setMinDate(mMin);
            }
            // Giving this view focus hides the soft keyboard.
            view.findViewById(R.id.dummyFoucus).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) return;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            });
            return new AlertDialog.Builder(getActivity())
                    .setTitle(activity.getDatePickerDialogTitleId(getArguments().getInt("dateType")))
            		.setView(view)
            		.setPositiveButton(
            				R.string.label_set,
            				new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Skips the update if the fragment is already detached from
                                    // the activity.
                                    if(isDetached()) return;
                                    // DatePicker months are zero-based like Calendar's, which is
                                    // what setDate passes to Calendar.set.
                                    activity.setDate(getArguments().getInt("dateType"), dPicker.getYear(), dPicker.getMonth(), dPicker.getDayOfMonth());
                                }
                            })
	                .setNegativeButton(R.string.label_cancel, null)
                    .create();
        }
    }


    /**
     * Single-choice dialog whose item index is the sex code: 0 male, 1 female.
     */
    public static class SexSelectDialogFragment extends DialogFragment {
		
		public static void showDialog(FragmentActivity activity) {
			FragmentManager fm = activity.getSupportFragmentManager();
			SexSelectDialogFragment fragment = (SexSelectDialogFragment) fm.findFragmentByTag(SexSelectDialogFragment.class.getName());
			FragmentTransaction ft = fm.beginTransaction();
			// Replaces any earlier instance found under the same tag.
			if(fragment != null) ft.remove(fragment);
			fragment = new SexSelectDialogFragment();
        	ft.add(fragment, SexSelectDialogFragment.class.getName());
        	ft.commit();
        }
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
        	final SleepReportOutputActivity activity = (SleepReportOutputActivity)getActivity();
            String[] items = {
        		getString(R.string.sleep_report_male),
        		getString(R.string.sleep_report_female)
        	};
            
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.sleep_report_sex))
	                .setSingleChoiceItems(items, activity.getSex(), new DialogInterface.OnClickListener() {
	                	@Override
	                	public void onClick(DialogInterface dialog, int which) {
	                		// Ignores taps unless the fragment is resumed; otherwise it stores the
	                		// choice and closes the dialog.
	                		if(!isResumed()) return;
	                		activity.setSex(which);
	                		dialog.dismiss();
	                	}
	                })
                    .create();
        }
    }
}
