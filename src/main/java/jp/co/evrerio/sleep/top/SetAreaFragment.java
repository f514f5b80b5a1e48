/*
 * Lets the user see and set their area. It shows the Area passed in the arguments on a
 * display-only map with a marker and a text label. When that Area has no name, or the reload
 * button is tapped, it checks location settings and permission, takes one fused location fix,
 * sends the coordinates to ApiManager.getArea and keeps the returned Area. The OK button passes
 * that Area to the parent InputUserAttributeFragment. The flag mRequestingLocationUpdates,
 * test-and-set under synchronized(this), keeps lookups from overlapping. Nested dialog fragments
 * show progress, where cancelling stops the lookup, and ask again for a denied permission.
 */
package jp.co.evrerio.sleep.top;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.util.ApiManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.ToastUtil;
import jp.co.evrerio.sleep.util.jsonbean.Area;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 地域設定Fragment
 *
 */
public class SetAreaFragment extends Fragment {
    /**
     * Log tag, used for the settings-failure message.
     */
    private static final String TAG = SetAreaFragment.class.getName();
    /**
     * Request code passed to startResolutionForResult when the location settings can be fixed by a
     * system dialog.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Null until onMapReady runs; getArea's response adds markers to it, so lookups are started
     * only after the map is ready.
     */
    private GoogleMap mMap;
    /**
     * Area passed in by the caller under the "area" key; onMapReady and setArea dereference it, so
     * it must be non-null.
     */
    private Area extraArea;
    /**
     * Result of the last successful lookup; stays null until then, and the OK button forwards it
     * only when set.
     */
    private Area area;

    public SetAreaFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must hold an "area" entry; null arguments would throw here.
        extraArea = (Area) getArguments().getSerializable("area");
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        mSettingsClient = LocationServices.getSettingsClient(getActivity());
        // Order matters: buildLocationSettingsRequest reads mLocationRequest, so the request must
        // be created first.
        createLocationRequest();
        createLocationCallback();
        buildLocationSettingsRequest();
    }

    private void createLocationRequest() {
        // Balanced-power updates every 10000 ms, only after at least 100 m of movement.
        mLocationRequest = LocationRequest.create().
                setInterval(LOCATION_INTERVAL_MILLIS). // 緯度軽度の更新間隔 (ミリ秒)
                setSmallestDisplacement(LOCATION_SMALLEST_DISPLACEMENT). // 更新距離 (メートル)
                setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY); // 位置情報の取得精度
    }

    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Fixes that arrive while the fragment is not visible are ignored, and the updates
                // keep running until a later fix or onDestroy removes them.
                if (!isVisible()) {
                    return;
                }
                // Stopping first means only this first fix triggers a server lookup, even if more
                // fixes are queued.
                stopLocationUpdates();
                Location l = locationResult.getLastLocation();
                getArea(l.getLatitude(), l.getLongitude());
            }
        };
    }

    /**
     * Built once and reused by every startLocationUpdates call to check the device's location
     * settings.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Callers must set mRequestingLocationUpdates to true before calling, because the success path
     * makes no request while the flag is false.
     */
    private void startLocationUpdates() {
        // Cancellable so that pressing back calls onLocationCancel through the dialog's onCancel.
        // showDialog may return an instance that is not yet added, and this setting applies once
        // it is.
        LocationProgressDialogFragment.showDialog(SetAreaFragment.this, getString(R.string.progress_dialog_location_message)).setCancelable(true);
        mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        // Returns without requesting updates when neither fine nor coarse location
                        // permission is held.
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        // The flag may have been cleared while the settings check was pending, for
                        // example by a cancel or a denial, and in that case no request is made.
                        synchronized (SetAreaFragment.this) {
                            if (!mRequestingLocationUpdates) {
                                return;
                            }
                        }
                        // Task listeners registered with an activity run on the main thread, so
                        // Looper.myLooper() delivers the callback there.
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure the progress dialog is removed and the flag is cleared, so
                        // reload can try again.
                        LocationProgressDialogFragment.dissmisDialog(SetAreaFragment.this);
                        synchronized (SetAreaFragment.this) {
                            mRequestingLocationUpdates = false;
                        }
                        // Assumes the settings task fails with an ApiException.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            // The settings can be fixed by a system dialog, which is launched with
                            // the activity so the result goes there.
                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    // Show the dialog by calling startResolutionForResult().
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);

                                } catch (IntentSender.SendIntentException sie) {

                                }
                                break;
                            // The settings cannot be fixed from the app, so a message is only
                            // logged and shown. Other status codes get just the dismissal and flag
                            // reset above.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String msg = "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.";
                                Log.e(TAG, msg);
                                ToastUtil.showToast(getActivity(), msg);
                        }
                    }
                });
    }

    /**
     * Does nothing if no lookup is in progress. Otherwise the flag is cleared only after removal
     * completes, so reload taps in between are still refused.
     */
    private void stopLocationUpdates() {
        if (!mRequestingLocationUpdates) {
            android.util.Log.d(TAG, "stopLocationUpdates: updates never requested, no-op.");
            return;
        }

        mFusedLocationClient
                .removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        synchronized (SetAreaFragment.this) {
                            mRequestingLocationUpdates = false;
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v;
        // Inflated with a null root, so the layout's root layout parameters are not applied from a
        // parent.
        v = inflater.inflate(R.layout.set_area, null, false);
        v.setBackgroundResource(R.drawable.background);

        Toolbar tb = v.findViewById(R.id.tool_bar);
        tb.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.back, null));
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // oneClickEvent acts as a tap guard; a rejected tap does nothing.
                if (!CommonUtil.oneClickEvent()) {
                    return;
                }
                // Going back passes no area to the parent.
                getParentFragmentManager().popBackStack();
            }
        });
        tb.setTitle(R.string.set_area_title);

        Button okButton = v.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtil.oneClickEvent()) {
                    return;
                }
                // Only a looked-up area is handed over, and the parent must be an
                // InputUserAttributeFragment or the cast fails.
                if (area != null) {
                    ((InputUserAttributeFragment) getParentFragment()).setArea(area);
                }
                getParentFragmentManager().popBackStack();
            }
        });

        ImageButton reloadButton = v.findViewById(R.id.reloadButton);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtil.oneClickEvent()) {
                    return;
                }
                // Test-and-set under the lock, so a second tap, or the automatic lookup from
                // setArea, cannot start another request while one runs.
                synchronized (SetAreaFragment.this) {
                    if (mRequestingLocationUpdates) {
                        return;
                    }
                    mRequestingLocationUpdates = true;
                }
                // locationPermissionCheck returns true when it had to ask for permission; updates
                // then start from onRequestPermissionsResult instead of here.
                if (!locationPermissionCheck()) {
                    startLocationUpdates();
                }
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retrieve the content view that renders the map.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // The layout must contain a SupportMapFragment with id map among the child fragments.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                // The map is display-only: the toolbar and every gesture are switched off.
                mMap.getUiSettings().setMapToolbarEnabled(false);
                mMap.getUiSettings().setAllGesturesEnabled(false);
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // Fallback camera centre used when the passed Area has no coordinates; no marker
                // is placed in that case.
                double lat = 35.681382;
                double lng = 139.766084;
                // A marker is drawn only when both coordinates are present.
                if (extraArea.lng != null && extraArea.lat != null) {
                    lat = extraArea.lat;
                    lng = extraArea.lng;
                    mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(lat, lng)));
                }
                // Zoom level 6 is used whether the coordinates came from the Area or the fallback.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 6));
                // Runs only after the map is ready, because setArea can start a lookup whose
                // response writes to mMap.
                setArea(getView());
            }
        });
    }

    /**
     * Chooses the label text: full_area2 if it is non-empty, otherwise full_area1, otherwise it
     * starts a location lookup.
     */
    private void setArea(View v) {
        TextView location = v.findViewById(R.id.locationValue);
        if (extraArea.full_area2 != null && extraArea.full_area2.length() != 0) {
            // For area1 "jp" in any case, full_area2 is a code translated to a display name; area1
            // must be non-null here.
            if (extraArea.area1.toLowerCase().equals("jp")) {
                String[] codes = getResources().getStringArray(R.array.location_value_array);
                String[] names = getResources().getStringArray(R.array.location_array);
                // The three code arrays are searched in order, and each indexes the same names
                // array. For example, a match at position 5 of location_value_array2 shows
                // names[5], so every code array must line up with location_array.
                int idx = 0;
                for (int i = 0; i < codes.length; ++i) {
                    if (codes[i].equals(extraArea.full_area2)) {
                        idx = i;
                        location.setText(names[idx]);
                        return;
                    }
                }
                codes = getResources().getStringArray(R.array.location_value_array2);
                for (int i = 0; i < codes.length; ++i) {
                    if (codes[i].equals(extraArea.full_area2)) {
                        idx = i;
                        location.setText(names[idx]);
                        return;
                    }
                }
                codes = getResources().getStringArray(R.array.location_value_array3);
                for (int i = 0; i < codes.length; ++i) {
                    if (codes[i].equals(extraArea.full_area2)) {
                        idx = i;
                        location.setText(names[idx]);
                        return;
                    }
                }
                // No code array matched, so the raw full_area2 value is shown.
                location.setText(extraArea.full_area2);
            } else {
                location.setText(extraArea.full_area2);
            }
        } else if (extraArea.full_area1 != null && extraArea.full_area1.length() != 0) {
            // full_area1 is used only when full_area2 is null or empty.
            location.setText(extraArea.full_area1);
        } else {
            // No name is stored, so an automatic lookup starts using the same test-and-set as the
            // reload button.
            synchronized (this) {
                if (mRequestingLocationUpdates) {
                    return;
                }
                mRequestingLocationUpdates = true;
            }
            if (!locationPermissionCheck()) {
                startLocationUpdates();
            }
        }
    }

    /**
     * Asks the server to resolve the coordinates into area names. On result code "0" it builds a
     * new Area that keeps the device's own coordinates, updates the label and moves the map.
     */
    private void getArea(final double lat, final double lng) {
        // The dialog from startLocationUpdates has not been dismissed yet, so showDialog normally
        // returns that instance. This call then makes it non-cancellable for the server phase.
        LocationProgressDialogFragment.showDialog(SetAreaFragment.this, getString(R.string.progress_dialog_location_message)).setCancelable(false);
        ApiManager.getInstance().getArea(getActivity(), lat, lng, new ApiManager.ResponseCallback<Map<String, Area>>() {
            @Override
            public void onResponse(Call<Map<String, Area>> call, Response<Map<String, Area>> response) {
                LocationProgressDialogFragment.dissmisDialog(SetAreaFragment.this);
                if (response.isSuccessful()) {
                    // The response map carries the Area under the "json_param" key.
                    Area data = response.body().get("json_param");
                    if (data != null && data.result_code != null) {
                        // Only "0" counts as success; any other non-null result_code leaves the
                        // screen unchanged and shows no toast.
                        if (data.result_code.equals("0")) {
                            CommonUtil.DLog(getActivity(), "getArea Succsess", "onResponse: ok");
                            area = new Area();
                            // The stored coordinates are the device fix, not values from the
                            // server.
                            area.lat = lat;
                            area.lng = lng;
                            area.area1 = data.area1;
                            area.area2 = data.area2;
                            area.full_area1 = data.full_area1;
                            area.full_area2 = data.full_area2;
                            area.display_name = data.display_name;
                            TextView location = getView().findViewById(R.id.locationValue);
                            // Japanese areas show the server's display_name and others show
                            // full_area2; area1 must be non-null.
                            if (area.area1.toLowerCase().equals("jp")) {
                                location.setText(area.display_name);
                            } else {
                                location.setText(area.full_area2);
                            }
                            // Markers from earlier lookups are not removed, so each successful
                            // reload adds one more.
                            mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(lat, lng)));
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 6));
                        }
                    } else {
                        // A missing body entry or a missing result_code counts as a failed lookup.
                        ToastUtil.showToast(getActivity(), R.string.location_get_fail_error);
                    }
                } else {
                    try {
                        // The HTTP error body is logged through DLog before the toast.
                        CommonUtil.DLog(getActivity(), "getArea ApiError", "onResponse: " + response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ToastUtil.showToast(getActivity(), R.string.location_get_fail_error);
                }
            }

            @Override
            public void onFailure() {
                // Transport failure: the dialog is removed and the same error toast is shown.
                LocationProgressDialogFragment.dissmisDialog(SetAreaFragment.this);
                ToastUtil.showToast(getActivity(), R.string.location_get_fail_error);
            }
        });
    }

    /**
     * Milliseconds between location updates.
     */
    public static final int LOCATION_INTERVAL_MILLIS = 10000;

    /**
     * Minimum movement in metres before a new location update is delivered.
     */
    public static final float LOCATION_SMALLEST_DISPLACEMENT = 100.0f;

    private FusedLocationProviderClient mFusedLocationClient;

    private SettingsClient mSettingsClient;

    private LocationRequest mLocationRequest;

    private LocationSettingsRequest mLocationSettingsRequest;

    private LocationCallback mLocationCallback;

    /**
     * Checked and set under synchronized(this) when a lookup starts. It stays true until the
     * settings check fails, permission is denied, or removeLocationUpdates completes.
     */
    private boolean mRequestingLocationUpdates;

    /**
     * Returns true after asking for coarse and fine permission when coarse is missing, and false
     * when coarse is already granted. The answer comes back to onRequestPermissionsResult with
     * request code 1.
     */
    protected boolean locationPermissionCheck() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            requestPermissions(permissions.toArray(new String[0]), 1);
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 matches the request made in locationPermissionCheck.
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                int i = 0;
                // i keeps grantResults in step with permissions, and only the first location
                // permission decides. For example, permissions {COARSE, FINE} with results
                // {GRANTED, DENIED} uses COARSE and starts updates.
                for (String permission : permissions) {
                    if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION) || permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        synchronized (this) {
                            // The flag is true only on a grant, which lets the success path of
                            // startLocationUpdates go on to request updates.
                            mRequestingLocationUpdates = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                        }
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            // 権限許可
                            startLocationUpdates();
                        } else {
                            // 権限拒否
                            ((BaseActivity) getActivity()).post(new Runnable() {
                                @Override
                                public void run() {
                                    LocationPermissionAllowFragment f = new LocationPermissionAllowFragment();
                                    f.setCancelable(false);
                                    FragmentTransaction t = getChildFragmentManager().beginTransaction();
                                    t.add(f, LocationPermissionAllowFragment.class.getName());
                                    t.commitAllowingStateLoss();
                                }
                            });
                        }
                        return;
                    }
                    i++;
                }
                // No location permission was in the arrays (for example, an empty cancelled
                // result), so the flag is cleared and reload can try again.
                synchronized (this) {
                    mRequestingLocationUpdates = false;
                }
                return;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    @Override
    public void onDestroy() {
        // Removes the callback whether or not a lookup was running, so no fix arrives after
        // destruction.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        super.onDestroy();
    }

    /**
     * Shown after a denial. If a rationale should be shown, OK asks for permission again.
     * Otherwise (for example, after a permanent denial) it opens the app's system settings page.
     * Close leaves the area screen.
     */
    public static class LocationPermissionAllowFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                builder.setMessage(R.string.location_permission_allow_dialog_message)
                        .setPositiveButton(R.string.permission_allow_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                ((SetAreaFragment) getParentFragment()).locationPermissionCheck();
                            }
                        })
                        .setNegativeButton(R.string.label_close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Pops the parent's manager, which removes SetAreaFragment itself.
                                getParentFragment().getParentFragmentManager().popBackStack();
                            }
                        });
            } else {
                builder.setMessage(R.string.location_permission_allow_dialog_message2)
                        .setPositiveButton(R.string.permission_allow_dialog_setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Open the app's settings screen so the permission can be granted there
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package URI targets this app's details page in system
                                // settings.
                                intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.label_close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getParentFragment().getParentFragmentManager().popBackStack();
                            }
                        });
            }
            return builder.create();
        }
    }

    /**
     * Called when the progress dialog is cancelled: it stops any running updates, with the flag
     * clearing once removal completes, and removes the dialog.
     */
    public void onLocationCancel() {
        stopLocationUpdates();
        LocationProgressDialogFragment.dissmisDialog(this);
    }

    /**
     * At most one instance is looked up per parent, in the parent's child fragment manager under
     * the class name as tag. It is added and removed through runnables posted to BaseActivity.
     */
    public static class LocationProgressDialogFragment extends DialogFragment {

        private static final String BUNDLE_MESSAGE = "bundle_message";

        private View view;

        public static LocationProgressDialogFragment showDialog(final Fragment parent, final String message) {
            FragmentManager fm = parent.getChildFragmentManager();
            // Flushes pending transactions so a dialog committed just before is found and not
            // duplicated.
            fm.executePendingTransactions();

            LocationProgressDialogFragment f = (LocationProgressDialogFragment) fm.findFragmentByTag(LocationProgressDialogFragment.class.getName());
            if (f != null) {
                // An existing dialog is reused; the message argument is then ignored.
                return f;
            }

            // The add is posted, so the returned instance is not attached yet and callers can
            // still configure it, for example with setCancelable.
            final LocationProgressDialogFragment dialogFragment = new LocationProgressDialogFragment();
            ((BaseActivity) parent.getActivity()).post(
                    new Runnable() {
                        @Override
                        public void run() {

                            FragmentManager fm = parent.getChildFragmentManager();
                            FragmentTransaction t = fm.beginTransaction();
                            Bundle arg = new Bundle();
                            arg.putString(BUNDLE_MESSAGE, message);
                            dialogFragment.setArguments(arg);
                            t.add(dialogFragment, LocationProgressDialogFragment.class.getName());
                            t.commit();
                        }
                    }
            );

            return dialogFragment;
        }

        /**
         * Posted so it runs after any add that was posted before it. Executing pending
         * transactions first lets the find see that add, so a show followed by a dismiss leaves no
         * dialog.
         */
        public static void dissmisDialog(final Fragment parent) {
            ((BaseActivity) parent.getActivity()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            final FragmentManager fm = parent.getChildFragmentManager();
                            fm.executePendingTransactions();
                            FragmentTransaction t = fm.beginTransaction();
                            LocationProgressDialogFragment f = (LocationProgressDialogFragment) fm
                                    .findFragmentByTag(LocationProgressDialogFragment.class.getName());
                            // Commits even when no dialog is found; the transaction is then empty.
                            if(f != null) t.remove(f);
                            t.commit();

                        }
                    }
            );
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            view = inflater.inflate(R.layout.base_progress_dialog, null, false);
            TextView message = (TextView) view.findViewById(R.id.progressMessage);
            // The message comes from the arguments set in showDialog's runnable.
            message.setText(getArguments().getString(BUNDLE_MESSAGE));
            return view;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Create a new Dialog using the dialog class
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A tap outside does not close the dialog; only back cancels it, and only while it is
            // cancelable.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling forwards to the parent's onLocationCancel, so the parent must be a
            // SetAreaFragment.
            super.onCancel(dialog);
            ((SetAreaFragment) getParentFragment()).onLocationCancel();
        }
    }
}
