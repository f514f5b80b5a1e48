/*
 * Binds the favorite_list layout, a RelativeLayout root holding a favourites list with count and
 * size labels, a back button and an audio player area. The player area has a controller frame,
 * seven control images, a seek bar, two labels, a LineBarVisualizer and a WaveformView. Both
 * inflate methods go through bind, which searches the root's descendants for 21 ids in field order
 * and returns a binding only when all are found. The first absent id stops the search and is
 * reported by resource name, so a returned binding has no null fields.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ringdroid.WaveformView;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.report.record.LineBarVisualizer;

public final class FavoriteListBinding implements ViewBinding {
  /**
   * The RelativeLayout passed to bind; unlike favoriteListRoot, which is a LinearLayout found by
   * id below it, this is the view returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView count;

  /**
   * divider and view2 are typed as plain View, so any view class carrying those ids passes the
   * lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView favoriteListMaxSize;

  /**
   * Despite its name, this is a descendant found by the id favoriteListRoot, not the binding's
   * root.
   */
  @NonNull
  public final LinearLayout favoriteListRoot;

  @NonNull
  public final ListView favoriteListView;

  @NonNull
  public final ImageView imageView4;

  /**
   * The frame for the player controls; the seven report_record_detail_snore_controller_* images
   * are separate fields, and bind searches the whole tree, so it does not check whether they sit
   * inside this frame.
   */
  @NonNull
  public final FrameLayout reportRecordDetailSnoreController;

  @NonNull
  public final ImageView reportRecordDetailSnoreControllerExport;

  @NonNull
  public final ImageView reportRecordDetailSnoreControllerFastForward;

  @NonNull
  public final ImageView reportRecordDetailSnoreControllerFastRewind;

  @NonNull
  public final ImageView reportRecordDetailSnoreControllerPlay;

  @NonNull
  public final ImageView reportRecordDetailSnoreControllerSkipNext;

  @NonNull
  public final ImageView reportRecordDetailSnoreControllerSkipPrev;

  @NonNull
  public final ImageView reportRecordDetailSnoreControllerStar;

  @NonNull
  public final TextView reportRecordDetailSnoreDataMessage;

  /**
   * Found by id only; the binding sets no range or listener, so max and progress stay as the
   * layout defines them.
   */
  @NonNull
  public final SeekBar reportRecordDetailSnoreSeekbar;

  @NonNull
  public final TextView reportRecordDetailSnoreSelectAudioDate;

  @NonNull
  public final View view2;

  /**
   * LineBarVisualizer and WaveformView come from other packages and must match the classes
   * declared in the layout, or the typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LineBarVisualizer visualizer;

  @NonNull
  public final WaveformView waveform;

  /**
   * Private, so instances come only from bind, which passes the root and 21 non-null children in
   * field order.
   */
  private FavoriteListBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton btnBack,
      @NonNull TextView count, @NonNull View divider, @NonNull TextView favoriteListMaxSize,
      @NonNull LinearLayout favoriteListRoot, @NonNull ListView favoriteListView,
      @NonNull ImageView imageView4, @NonNull FrameLayout reportRecordDetailSnoreController,
      @NonNull ImageView reportRecordDetailSnoreControllerExport,
      @NonNull ImageView reportRecordDetailSnoreControllerFastForward,
      @NonNull ImageView reportRecordDetailSnoreControllerFastRewind,
      @NonNull ImageView reportRecordDetailSnoreControllerPlay,
      @NonNull ImageView reportRecordDetailSnoreControllerSkipNext,
      @NonNull ImageView reportRecordDetailSnoreControllerSkipPrev,
      @NonNull ImageView reportRecordDetailSnoreControllerStar,
      @NonNull TextView reportRecordDetailSnoreDataMessage,
      @NonNull SeekBar reportRecordDetailSnoreSeekbar,
      @NonNull TextView reportRecordDetailSnoreSelectAudioDate, @NonNull View view2,
      @NonNull LineBarVisualizer visualizer, @NonNull WaveformView waveform) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.count = count;
    this.divider = divider;
    this.favoriteListMaxSize = favoriteListMaxSize;
    this.favoriteListRoot = favoriteListRoot;
    this.favoriteListView = favoriteListView;
    this.imageView4 = imageView4;
    this.reportRecordDetailSnoreController = reportRecordDetailSnoreController;
    this.reportRecordDetailSnoreControllerExport = reportRecordDetailSnoreControllerExport;
    this.reportRecordDetailSnoreControllerFastForward = reportRecordDetailSnoreControllerFastForward;
    this.reportRecordDetailSnoreControllerFastRewind = reportRecordDetailSnoreControllerFastRewind;
    this.reportRecordDetailSnoreControllerPlay = reportRecordDetailSnoreControllerPlay;
    this.reportRecordDetailSnoreControllerSkipNext = reportRecordDetailSnoreControllerSkipNext;
    this.reportRecordDetailSnoreControllerSkipPrev = reportRecordDetailSnoreControllerSkipPrev;
    this.reportRecordDetailSnoreControllerStar = reportRecordDetailSnoreControllerStar;
    this.reportRecordDetailSnoreDataMessage = reportRecordDetailSnoreDataMessage;
    this.reportRecordDetailSnoreSeekbar = reportRecordDetailSnoreSeekbar;
    this.reportRecordDetailSnoreSelectAudioDate = reportRecordDetailSnoreSelectAudioDate;
    this.view2 = view2;
    this.visualizer = visualizer;
    this.waveform = waveform;
  }

  /**
   * Returns the same RelativeLayout passed to bind, with the narrowed return type sparing callers
   * a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_* attributes are not resolved against a parent;
   * the caller attaches the root later.
   */
  @NonNull
  public static FavoriteListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attachment is done by addView after a detached inflate; attachToParent true with a null parent
   * fails at addView, before bind runs.
   */
  @NonNull
  public static FavoriteListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.favorite_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoriteListBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is then reported by resource name.
    int id;
    // The block exits at the first lookup that returns null, so the lookups after it do not run,
    // and how much of the tree is searched before a failure depends on where the missing id falls
    // in this order.
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.count;
      TextView count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.favoriteListMaxSize;
      TextView favoriteListMaxSize = ViewBindings.findChildViewById(rootView, id);
      if (favoriteListMaxSize == null) {
        break missingId;
      }

      id = R.id.favoriteListRoot;
      LinearLayout favoriteListRoot = ViewBindings.findChildViewById(rootView, id);
      if (favoriteListRoot == null) {
        break missingId;
      }

      id = R.id.favoriteListView;
      ListView favoriteListView = ViewBindings.findChildViewById(rootView, id);
      if (favoriteListView == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      // The first of the player-area ids: if the layout lacked the player area but kept every view
      // above, the exception would name report_record_detail_snore_controller.
      id = R.id.report_record_detail_snore_controller;
      FrameLayout reportRecordDetailSnoreController = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreController == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_controller_export;
      ImageView reportRecordDetailSnoreControllerExport = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreControllerExport == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_controller_fast_forward;
      ImageView reportRecordDetailSnoreControllerFastForward = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreControllerFastForward == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_controller_fast_rewind;
      ImageView reportRecordDetailSnoreControllerFastRewind = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreControllerFastRewind == null) {
        break missingId;
      }

      // The play, skip, rewind and forward images are only located here; the binding attaches no
      // listeners or state, so handlers must be set on these fields after bind returns.
      id = R.id.report_record_detail_snore_controller_play;
      ImageView reportRecordDetailSnoreControllerPlay = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreControllerPlay == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_controller_skip_next;
      ImageView reportRecordDetailSnoreControllerSkipNext = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreControllerSkipNext == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_controller_skip_prev;
      ImageView reportRecordDetailSnoreControllerSkipPrev = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreControllerSkipPrev == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_controller_star;
      ImageView reportRecordDetailSnoreControllerStar = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreControllerStar == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_data_message;
      TextView reportRecordDetailSnoreDataMessage = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreDataMessage == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_seekbar;
      SeekBar reportRecordDetailSnoreSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreSeekbar == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_select_audio_date;
      TextView reportRecordDetailSnoreSelectAudioDate = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreSelectAudioDate == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      id = R.id.visualizer;
      LineBarVisualizer visualizer = ViewBindings.findChildViewById(rootView, id);
      if (visualizer == null) {
        break missingId;
      }

      // The final lookup; reaching the return below means all 21 ids resolved to views of the
      // declared types.
      id = R.id.waveform;
      WaveformView waveform = ViewBindings.findChildViewById(rootView, id);
      if (waveform == null) {
        break missingId;
      }

      return new FavoriteListBinding((RelativeLayout) rootView, btnBack, count, divider,
          favoriteListMaxSize, favoriteListRoot, favoriteListView, imageView4,
          reportRecordDetailSnoreController, reportRecordDetailSnoreControllerExport,
          reportRecordDetailSnoreControllerFastForward, reportRecordDetailSnoreControllerFastRewind,
          reportRecordDetailSnoreControllerPlay, reportRecordDetailSnoreControllerSkipNext,
          reportRecordDetailSnoreControllerSkipPrev, reportRecordDetailSnoreControllerStar,
          reportRecordDetailSnoreDataMessage, reportRecordDetailSnoreSeekbar,
          reportRecordDetailSnoreSelectAudioDate, view2, visualizer, waveform);
    }
    // Reached only through a break, so id holds the failing lookup's id; a missing waveform gives
    // a message ending in "id/waveform".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
