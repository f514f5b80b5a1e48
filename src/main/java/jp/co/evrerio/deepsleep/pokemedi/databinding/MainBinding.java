/*
 * Holds typed references to the views of the R.layout.main layout in public final fields, so
 * callers can reach each view without looking it up again. A caller either inflates the layout
 * through one of the two inflate overloads, which both end in bind, or hands an already inflated
 * root straight to bind. bind looks up every required id under the root in a fixed order, and
 * calls the private constructor only when all of them are found; the constructor just copies the
 * references into fields. The root must be a DrawerLayout; getRoot returns it, and the
 * layoutDrawer field holds the same object. If any id is absent, no binding is created and a
 * NullPointerException naming that id's resource is thrown.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * Holds one final field per looked-up view. Instances come only from bind, so every field is set
 * once and never changes afterwards.
 */
public final class MainBinding implements ViewBinding {
  /**
   * The inflated or supplied root of the layout, cast to DrawerLayout in bind. It is kept private
   * and exposed through getRoot.
   */
  @NonNull
  private final DrawerLayout rootView;

  /**
   * The capitalised field name follows the resource id R.id.ExplanatoryVideoButton exactly, as
   * every field here mirrors its id except the snake_case ones noted below.
   */
  @NonNull
  public final Button ExplanatoryVideoButton;

  @NonNull
  public final ConstraintLayout ExplanatoryVideoLayout;

  /**
   * Holds a RelativeLayout despite its name: bind finds it under R.id.FrameLayout1 and types it as
   * RelativeLayout, and that declared type is what callers get.
   */
  @NonNull
  public final RelativeLayout FrameLayout1;

  @NonNull
  public final LinearLayout adBanner;

  @NonNull
  public final ImageView adNativeImage;

  @NonNull
  public final LinearLayout adNativeLayout;

  @NonNull
  public final TextView adNativeTitle;

  @NonNull
  public final Button alarmAddButton;

  @NonNull
  public final LinearLayout alarmListLayout;

  /**
   * Typed as the Lottie animation view, so callers can drive its animation API directly instead of
   * casting a plain View.
   */
  @NonNull
  public final LottieAnimationView animationMenuButton;

  @NonNull
  public final ImageView arrowIcon;

  @NonNull
  public final ImageView bannerIcon;

  @NonNull
  public final ImageButton campaignClose;

  @NonNull
  public final ImageView campaignListBadge;

  @NonNull
  public final ImageView campaignListIcon;

  @NonNull
  public final LinearLayout campaignListLayout;

  @NonNull
  public final TextView campaignMessage;

  @NonNull
  public final TextView campaignTitle;

  @NonNull
  public final ConstraintLayout campaignView;

  @NonNull
  public final TextView campaingListMessage;

  @NonNull
  public final TextView categoryTextView;

  @NonNull
  public final TextView cautionSmartPass;

  @NonNull
  public final TextView cautionSmartPassMessage;

  @NonNull
  public final TextView columnTicker;

  @NonNull
  public final RelativeLayout columnTickerLayout;

  @NonNull
  public final ConstraintLayout constraintLayout1;

  /**
   * Filled from the snake_case id R.id.drawer_left; the field name is the camelCase form of that
   * id.
   */
  @NonNull
  public final RelativeLayout drawerLeft;

  @NonNull
  public final ImageButton editButton;

  @NonNull
  public final Button editEndButton;

  @NonNull
  public final RelativeLayout entagHeader;

  /**
   * Filled from the snake_case id R.id.footer_divider.
   */
  @NonNull
  public final FrameLayout footerDivider;

  @NonNull
  public final RelativeLayout fragmentRootLayout;

  /**
   * Filled from the snake_case id R.id.header_divider.
   */
  @NonNull
  public final FrameLayout headerDivider;

  @NonNull
  public final ImageView imageView;

  /**
   * The same object as rootView and the value getRoot returns; bind casts the root to fill it and
   * does not look it up by id.
   */
  @NonNull
  public final DrawerLayout layoutDrawer;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final ImageView mainBackgroundImageView;

  @NonNull
  public final LinearLayout mainRootLayout;

  @NonNull
  public final TabLayout mainTab;

  /**
   * The four TabItem fields are looked up like any other child view, so the tree passed to bind
   * must contain them under their ids or bind fails on the first one absent.
   */
  @NonNull
  public final TabItem mainTabItemAlarm;

  @NonNull
  public final TabItem mainTabItemCalender;

  @NonNull
  public final TabItem mainTabItemRecord;

  @NonNull
  public final TabItem mainTabItemSettings;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final LinearLayout smartpassLayout;

  /**
   * Filled from the snake_case id R.id.smartpass_logo.
   */
  @NonNull
  public final ImageView smartpassLogo;

  @NonNull
  public final FrameLayout spaceLayout;

  @NonNull
  public final FrameLayout spaceLayout2;

  @NonNull
  public final Button summaryButton;

  @NonNull
  public final LinearLayout summaryButtonLayout;

  @NonNull
  public final FrameLayout summaryLayout;

  @NonNull
  public final TextView summaryTextView;

  @NonNull
  public final RelativeLayout syncLayout;

  @NonNull
  public final TextView syncMessage;

  @NonNull
  public final ProgressBar syncProgressBar;

  @NonNull
  public final LinearLayout syncProgressLayout;

  @NonNull
  public final ImageView syncStart;

  @NonNull
  public final FrameLayout tabFragmentLayout;

  @NonNull
  public final TextView textView1;

  /**
   * Filled from the snake_case id R.id.top_banner.
   */
  @NonNull
  public final ImageView topBanner;

  @NonNull
  public final Button tracking;

  @NonNull
  public final FrameLayout trackingButtonLayout;

  /**
   * The field name keeps the id's spelling, R.id.trackingDebugTIme, with its capital I; renaming
   * one without the other breaks the generated lookup.
   */
  @NonNull
  public final TextView trackingDebugTIme;

  private MainBinding(@NonNull DrawerLayout rootView, @NonNull Button ExplanatoryVideoButton,
      @NonNull ConstraintLayout ExplanatoryVideoLayout, @NonNull RelativeLayout FrameLayout1,
      @NonNull LinearLayout adBanner, @NonNull ImageView adNativeImage,
      @NonNull LinearLayout adNativeLayout, @NonNull TextView adNativeTitle,
      @NonNull Button alarmAddButton, @NonNull LinearLayout alarmListLayout,
      @NonNull LottieAnimationView animationMenuButton, @NonNull ImageView arrowIcon,
      @NonNull ImageView bannerIcon, @NonNull ImageButton campaignClose,
      @NonNull ImageView campaignListBadge, @NonNull ImageView campaignListIcon,
      @NonNull LinearLayout campaignListLayout, @NonNull TextView campaignMessage,
      @NonNull TextView campaignTitle, @NonNull ConstraintLayout campaignView,
      @NonNull TextView campaingListMessage, @NonNull TextView categoryTextView,
      @NonNull TextView cautionSmartPass, @NonNull TextView cautionSmartPassMessage,
      @NonNull TextView columnTicker, @NonNull RelativeLayout columnTickerLayout,
      @NonNull ConstraintLayout constraintLayout1, @NonNull RelativeLayout drawerLeft,
      @NonNull ImageButton editButton, @NonNull Button editEndButton,
      @NonNull RelativeLayout entagHeader, @NonNull FrameLayout footerDivider,
      @NonNull RelativeLayout fragmentRootLayout, @NonNull FrameLayout headerDivider,
      @NonNull ImageView imageView, @NonNull DrawerLayout layoutDrawer,
      @NonNull LinearLayout linearLayout2, @NonNull ImageView mainBackgroundImageView,
      @NonNull LinearLayout mainRootLayout, @NonNull TabLayout mainTab,
      @NonNull TabItem mainTabItemAlarm, @NonNull TabItem mainTabItemCalender,
      @NonNull TabItem mainTabItemRecord, @NonNull TabItem mainTabItemSettings,
      @NonNull ImageButton menuButton, @NonNull LinearLayout smartpassLayout,
      @NonNull ImageView smartpassLogo, @NonNull FrameLayout spaceLayout,
      @NonNull FrameLayout spaceLayout2, @NonNull Button summaryButton,
      @NonNull LinearLayout summaryButtonLayout, @NonNull FrameLayout summaryLayout,
      @NonNull TextView summaryTextView, @NonNull RelativeLayout syncLayout,
      @NonNull TextView syncMessage, @NonNull ProgressBar syncProgressBar,
      @NonNull LinearLayout syncProgressLayout, @NonNull ImageView syncStart,
      @NonNull FrameLayout tabFragmentLayout, @NonNull TextView textView1,
      @NonNull ImageView topBanner, @NonNull Button tracking,
      @NonNull FrameLayout trackingButtonLayout, @NonNull TextView trackingDebugTIme) {
    // Plain assignments with no checks or copies; each field refers to the very view object found
    // in the tree, so changes made through a field show on screen.
    this.rootView = rootView;
    this.ExplanatoryVideoButton = ExplanatoryVideoButton;
    this.ExplanatoryVideoLayout = ExplanatoryVideoLayout;
    this.FrameLayout1 = FrameLayout1;
    this.adBanner = adBanner;
    this.adNativeImage = adNativeImage;
    this.adNativeLayout = adNativeLayout;
    this.adNativeTitle = adNativeTitle;
    this.alarmAddButton = alarmAddButton;
    this.alarmListLayout = alarmListLayout;
    this.animationMenuButton = animationMenuButton;
    this.arrowIcon = arrowIcon;
    this.bannerIcon = bannerIcon;
    this.campaignClose = campaignClose;
    this.campaignListBadge = campaignListBadge;
    this.campaignListIcon = campaignListIcon;
    this.campaignListLayout = campaignListLayout;
    this.campaignMessage = campaignMessage;
    this.campaignTitle = campaignTitle;
    this.campaignView = campaignView;
    this.campaingListMessage = campaingListMessage;
    this.categoryTextView = categoryTextView;
    this.cautionSmartPass = cautionSmartPass;
    this.cautionSmartPassMessage = cautionSmartPassMessage;
    this.columnTicker = columnTicker;
    this.columnTickerLayout = columnTickerLayout;
    this.constraintLayout1 = constraintLayout1;
    this.drawerLeft = drawerLeft;
    this.editButton = editButton;
    this.editEndButton = editEndButton;
    this.entagHeader = entagHeader;
    this.footerDivider = footerDivider;
    this.fragmentRootLayout = fragmentRootLayout;
    this.headerDivider = headerDivider;
    this.imageView = imageView;
    this.layoutDrawer = layoutDrawer;
    this.linearLayout2 = linearLayout2;
    this.mainBackgroundImageView = mainBackgroundImageView;
    this.mainRootLayout = mainRootLayout;
    this.mainTab = mainTab;
    this.mainTabItemAlarm = mainTabItemAlarm;
    this.mainTabItemCalender = mainTabItemCalender;
    this.mainTabItemRecord = mainTabItemRecord;
    this.mainTabItemSettings = mainTabItemSettings;
    this.menuButton = menuButton;
    this.smartpassLayout = smartpassLayout;
    this.smartpassLogo = smartpassLogo;
    this.spaceLayout = spaceLayout;
    this.spaceLayout2 = spaceLayout2;
    this.summaryButton = summaryButton;
    this.summaryButtonLayout = summaryButtonLayout;
    this.summaryLayout = summaryLayout;
    this.summaryTextView = summaryTextView;
    this.syncLayout = syncLayout;
    this.syncMessage = syncMessage;
    this.syncProgressBar = syncProgressBar;
    this.syncProgressLayout = syncProgressLayout;
    this.syncStart = syncStart;
    this.tabFragmentLayout = tabFragmentLayout;
    this.textView1 = textView1;
    this.topBanner = topBanner;
    this.tracking = tracking;
    this.trackingButtonLayout = trackingButtonLayout;
    this.trackingDebugTIme = trackingDebugTIme;
  }

  /**
   * Satisfies ViewBinding with the narrower DrawerLayout return type, so callers need no cast to
   * use drawer methods on the root.
   */
  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment. Without a parent, LayoutInflater cannot build
   * layout params for the root, so any layout_ attributes on the root element are not applied.
   */
  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When parent is given, it is used to build the root's layout params. attachToParent is honoured
   * by a separate addView call, not by the inflater, so attachToParent set to true needs a
   * non-null parent.
   */
  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always passes false here, even when attaching is wanted, so that the inflater returns the
    // layout's own root rather than the parent. bind needs that root, because it casts it to
    // DrawerLayout.
    View root = inflater.inflate(R.layout.main, parent, false);
    // The root is added to parent only after full inflation, as the last child. The binding is
    // then built from the root alone, so attaching or not gives the same bound fields.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing id surfaces here as a NullPointerException thrown out of inflate. If
    // attachToParent was true, the root is already in parent by then.
    return bind(root);
  }

  /**
   * Accepts any view whose tree came from this layout. Each lookup searches rootView's descendants
   * for an id and assigns the result to a typed local. The first null result stops the whole
   * process, so later ids are never searched.
   */
  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // Keeps the id most recently tried. After a break it still holds the id that was not found,
    // which the code after the labelled block turns into the exception message.
    int id;
    // A labelled block stands in for early exits. Every failed check breaks to the end of the
    // block and skips the return, so control falls through to the throw. The only normal exit is
    // the return at the bottom.
    missingId: {
      // The id is stored before each lookup, not after, so a failure always reports the exact id
      // being searched. Example: if R.id.adBanner is absent, the first three lookups succeed, id
      // becomes R.id.adBanner, that lookup returns null, and the exception names adBanner.
      id = R.id.ExplanatoryVideoButton;
      // The generic result is cast to Button on assignment. If a view exists under this id but has
      // another class, a ClassCastException is thrown here instead of the missing-id exception.
      Button ExplanatoryVideoButton = ViewBindings.findChildViewById(rootView, id);
      if (ExplanatoryVideoButton == null) {
        break missingId;
      }

      id = R.id.ExplanatoryVideoLayout;
      ConstraintLayout ExplanatoryVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (ExplanatoryVideoLayout == null) {
        break missingId;
      }

      id = R.id.FrameLayout1;
      RelativeLayout FrameLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (FrameLayout1 == null) {
        break missingId;
      }

      id = R.id.adBanner;
      LinearLayout adBanner = ViewBindings.findChildViewById(rootView, id);
      if (adBanner == null) {
        break missingId;
      }

      id = R.id.adNativeImage;
      ImageView adNativeImage = ViewBindings.findChildViewById(rootView, id);
      if (adNativeImage == null) {
        break missingId;
      }

      id = R.id.adNativeLayout;
      LinearLayout adNativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (adNativeLayout == null) {
        break missingId;
      }

      id = R.id.adNativeTitle;
      TextView adNativeTitle = ViewBindings.findChildViewById(rootView, id);
      if (adNativeTitle == null) {
        break missingId;
      }

      id = R.id.alarmAddButton;
      Button alarmAddButton = ViewBindings.findChildViewById(rootView, id);
      if (alarmAddButton == null) {
        break missingId;
      }

      id = R.id.alarmListLayout;
      LinearLayout alarmListLayout = ViewBindings.findChildViewById(rootView, id);
      if (alarmListLayout == null) {
        break missingId;
      }

      id = R.id.animationMenuButton;
      // Assigned to the Lottie type, so the view under this id must be that class or a subclass of
      // it, or the assignment cast fails.
      LottieAnimationView animationMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (animationMenuButton == null) {
        break missingId;
      }

      id = R.id.arrowIcon;
      ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = R.id.bannerIcon;
      ImageView bannerIcon = ViewBindings.findChildViewById(rootView, id);
      if (bannerIcon == null) {
        break missingId;
      }

      id = R.id.campaignClose;
      ImageButton campaignClose = ViewBindings.findChildViewById(rootView, id);
      if (campaignClose == null) {
        break missingId;
      }

      id = R.id.campaignListBadge;
      ImageView campaignListBadge = ViewBindings.findChildViewById(rootView, id);
      if (campaignListBadge == null) {
        break missingId;
      }

      id = R.id.campaignListIcon;
      ImageView campaignListIcon = ViewBindings.findChildViewById(rootView, id);
      if (campaignListIcon == null) {
        break missingId;
      }

      id = R.id.campaignListLayout;
      LinearLayout campaignListLayout = ViewBindings.findChildViewById(rootView, id);
      if (campaignListLayout == null) {
        break missingId;
      }

      id = R.id.campaignMessage;
      TextView campaignMessage = ViewBindings.findChildViewById(rootView, id);
      if (campaignMessage == null) {
        break missingId;
      }

      id = R.id.campaignTitle;
      TextView campaignTitle = ViewBindings.findChildViewById(rootView, id);
      if (campaignTitle == null) {
        break missingId;
      }

      id = R.id.campaignView;
      ConstraintLayout campaignView = ViewBindings.findChildViewById(rootView, id);
      if (campaignView == null) {
        break missingId;
      }

      id = R.id.campaingListMessage;
      TextView campaingListMessage = ViewBindings.findChildViewById(rootView, id);
      if (campaingListMessage == null) {
        break missingId;
      }

      id = R.id.categoryTextView;
      TextView categoryTextView = ViewBindings.findChildViewById(rootView, id);
      if (categoryTextView == null) {
        break missingId;
      }

      id = R.id.cautionSmartPass;
      TextView cautionSmartPass = ViewBindings.findChildViewById(rootView, id);
      if (cautionSmartPass == null) {
        break missingId;
      }

      id = R.id.cautionSmartPassMessage;
      TextView cautionSmartPassMessage = ViewBindings.findChildViewById(rootView, id);
      if (cautionSmartPassMessage == null) {
        break missingId;
      }

      id = R.id.columnTicker;
      TextView columnTicker = ViewBindings.findChildViewById(rootView, id);
      if (columnTicker == null) {
        break missingId;
      }

      id = R.id.columnTickerLayout;
      RelativeLayout columnTickerLayout = ViewBindings.findChildViewById(rootView, id);
      if (columnTickerLayout == null) {
        break missingId;
      }

      id = R.id.constraintLayout1;
      ConstraintLayout constraintLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout1 == null) {
        break missingId;
      }

      // The resource id is snake_case while the local and field use camelCase; the lookup uses the
      // id as declared in the layout.
      id = R.id.drawer_left;
      RelativeLayout drawerLeft = ViewBindings.findChildViewById(rootView, id);
      if (drawerLeft == null) {
        break missingId;
      }

      id = R.id.editButton;
      ImageButton editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.editEndButton;
      Button editEndButton = ViewBindings.findChildViewById(rootView, id);
      if (editEndButton == null) {
        break missingId;
      }

      id = R.id.entagHeader;
      RelativeLayout entagHeader = ViewBindings.findChildViewById(rootView, id);
      if (entagHeader == null) {
        break missingId;
      }

      id = R.id.footer_divider;
      FrameLayout footerDivider = ViewBindings.findChildViewById(rootView, id);
      if (footerDivider == null) {
        break missingId;
      }

      id = R.id.fragmentRootLayout;
      RelativeLayout fragmentRootLayout = ViewBindings.findChildViewById(rootView, id);
      if (fragmentRootLayout == null) {
        break missingId;
      }

      id = R.id.header_divider;
      FrameLayout headerDivider = ViewBindings.findChildViewById(rootView, id);
      if (headerDivider == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // No lookup and no null check here: the root itself is the drawer. If rootView is not a
      // DrawerLayout this cast throws ClassCastException before any later id is checked, and the
      // cast at the return would fail the same way.
      DrawerLayout layoutDrawer = (DrawerLayout) rootView;

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.mainBackgroundImageView;
      ImageView mainBackgroundImageView = ViewBindings.findChildViewById(rootView, id);
      if (mainBackgroundImageView == null) {
        break missingId;
      }

      id = R.id.mainRootLayout;
      LinearLayout mainRootLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainRootLayout == null) {
        break missingId;
      }

      id = R.id.mainTab;
      // Assigned to TabLayout, the Material tabs container. The four TabItem lookups that follow
      // search the same rootView, not inside this TabLayout.
      TabLayout mainTab = ViewBindings.findChildViewById(rootView, id);
      if (mainTab == null) {
        break missingId;
      }

      id = R.id.mainTabItemAlarm;
      TabItem mainTabItemAlarm = ViewBindings.findChildViewById(rootView, id);
      if (mainTabItemAlarm == null) {
        break missingId;
      }

      id = R.id.mainTabItemCalender;
      TabItem mainTabItemCalender = ViewBindings.findChildViewById(rootView, id);
      if (mainTabItemCalender == null) {
        break missingId;
      }

      id = R.id.mainTabItemRecord;
      TabItem mainTabItemRecord = ViewBindings.findChildViewById(rootView, id);
      if (mainTabItemRecord == null) {
        break missingId;
      }

      id = R.id.mainTabItemSettings;
      TabItem mainTabItemSettings = ViewBindings.findChildViewById(rootView, id);
      if (mainTabItemSettings == null) {
        break missingId;
      }

      id = R.id.menuButton;
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.smartpassLayout;
      LinearLayout smartpassLayout = ViewBindings.findChildViewById(rootView, id);
      if (smartpassLayout == null) {
        break missingId;
      }

      // Another snake_case id mapped to a camelCase local, like drawer_left, footer_divider,
      // header_divider and top_banner.
      id = R.id.smartpass_logo;
      ImageView smartpassLogo = ViewBindings.findChildViewById(rootView, id);
      if (smartpassLogo == null) {
        break missingId;
      }

      id = R.id.spaceLayout;
      FrameLayout spaceLayout = ViewBindings.findChildViewById(rootView, id);
      if (spaceLayout == null) {
        break missingId;
      }

      id = R.id.spaceLayout2;
      FrameLayout spaceLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (spaceLayout2 == null) {
        break missingId;
      }

      id = R.id.summaryButton;
      Button summaryButton = ViewBindings.findChildViewById(rootView, id);
      if (summaryButton == null) {
        break missingId;
      }

      id = R.id.summaryButtonLayout;
      LinearLayout summaryButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (summaryButtonLayout == null) {
        break missingId;
      }

      id = R.id.summaryLayout;
      FrameLayout summaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (summaryLayout == null) {
        break missingId;
      }

      id = R.id.summaryTextView;
      TextView summaryTextView = ViewBindings.findChildViewById(rootView, id);
      if (summaryTextView == null) {
        break missingId;
      }

      id = R.id.syncLayout;
      RelativeLayout syncLayout = ViewBindings.findChildViewById(rootView, id);
      if (syncLayout == null) {
        break missingId;
      }

      id = R.id.syncMessage;
      TextView syncMessage = ViewBindings.findChildViewById(rootView, id);
      if (syncMessage == null) {
        break missingId;
      }

      id = R.id.syncProgressBar;
      ProgressBar syncProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (syncProgressBar == null) {
        break missingId;
      }

      id = R.id.syncProgressLayout;
      LinearLayout syncProgressLayout = ViewBindings.findChildViewById(rootView, id);
      if (syncProgressLayout == null) {
        break missingId;
      }

      id = R.id.syncStart;
      ImageView syncStart = ViewBindings.findChildViewById(rootView, id);
      if (syncStart == null) {
        break missingId;
      }

      id = R.id.tabFragmentLayout;
      FrameLayout tabFragmentLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabFragmentLayout == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.top_banner;
      ImageView topBanner = ViewBindings.findChildViewById(rootView, id);
      if (topBanner == null) {
        break missingId;
      }

      id = R.id.tracking;
      Button tracking = ViewBindings.findChildViewById(rootView, id);
      if (tracking == null) {
        break missingId;
      }

      id = R.id.trackingButtonLayout;
      FrameLayout trackingButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (trackingButtonLayout == null) {
        break missingId;
      }

      // Last of the checks. Reaching the return below means every lookup above found a view, so
      // each constructor argument is non-null.
      id = R.id.trackingDebugTIme;
      TextView trackingDebugTIme = ViewBindings.findChildViewById(rootView, id);
      if (trackingDebugTIme == null) {
        break missingId;
      }

      // rootView is cast to DrawerLayout again for the private rootView field. The same object
      // also goes in as layoutDrawer, so both fields and getRoot refer to one view.
      return new MainBinding((DrawerLayout) rootView, ExplanatoryVideoButton,
          ExplanatoryVideoLayout, FrameLayout1, adBanner, adNativeImage, adNativeLayout,
          adNativeTitle, alarmAddButton, alarmListLayout, animationMenuButton, arrowIcon, bannerIcon,
          campaignClose, campaignListBadge, campaignListIcon, campaignListLayout, campaignMessage,
          campaignTitle, campaignView, campaingListMessage, categoryTextView, cautionSmartPass,
          cautionSmartPassMessage, columnTicker, columnTickerLayout, constraintLayout1, drawerLeft,
          editButton, editEndButton, entagHeader, footerDivider, fragmentRootLayout, headerDivider,
          imageView, layoutDrawer, linearLayout2, mainBackgroundImageView, mainRootLayout, mainTab,
          mainTabItemAlarm, mainTabItemCalender, mainTabItemRecord, mainTabItemSettings, menuButton,
          smartpassLayout, smartpassLogo, spaceLayout, spaceLayout2, summaryButton,
          summaryButtonLayout, summaryLayout, summaryTextView, syncLayout, syncMessage,
          syncProgressBar, syncProgressLayout, syncStart, tabFragmentLayout, textView1, topBanner,
          tracking, trackingButtonLayout, trackingDebugTIme);
    }
    // Reached only through a break. getResourceName gives the full name of the id that was not
    // found, in the form package:id/entryName, so the message points to the exact layout id.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so callers never receive a binding with some fields unset.
    // Callers of bind or inflate must be ready for this exception when the layout and the tree do
    // not match.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
