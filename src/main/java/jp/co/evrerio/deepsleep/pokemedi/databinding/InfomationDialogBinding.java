/*
 * Wraps the views of the infomation_dialog layout in typed, non-null fields, so callers reach each
 * view through a field instead of calling findViewById themselves. Callers get an instance in one
 * of two ways. The inflate overloads build the layout from R.layout.infomation_dialog, may attach
 * it to a parent, and then pass the root to bind. Alternatively, callers pass an already inflated
 * root straight to bind. bind looks up 33 child views by id in a fixed order, takes the root
 * itself as mainRootLayout, and throws as soon as any one of them is absent. Every instance
 * therefore holds a complete, immutable set of references.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * Each public field is final and is set once by the private constructor, and bind is the only
 * caller of that constructor. A binding with a missing view therefore cannot exist. A view's
 * properties can still be changed through these references, but which views they point to cannot.
 */
public final class InfomationDialogBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot, which returns it as RelativeLayout rather
     * than plain View. It is the same object as mainRootLayout.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FrameLayout FrameLayout01;

    @NonNull
    public final FrameLayout FrameLayout011;

    @NonNull
    public final FrameLayout FrameLayout014;

    @NonNull
    public final ImageView ImageView01;

    @NonNull
    public final ImageView ImageView011;

    @NonNull
    public final ImageView ImageView02;

    @NonNull
    public final ImageView ImageView021;

    @NonNull
    public final ImageView ImageView022;

    @NonNull
    public final ImageView ImageView023;

    @NonNull
    public final ImageView ImageView024;

    @NonNull
    public final ImageView ImageView04;

    @NonNull
    public final ImageView ImageView06;

    @NonNull
    public final ImageView ImageView08;

    @NonNull
    public final LinearLayout PremiumLayout;

    @NonNull
    public final LinearLayout PremiumPurchaseLayout;

    @NonNull
    public final ImageView badge;

    @NonNull
    public final TextView billingStatsText;

    @NonNull
    public final ImageView leftIcon;

    /**
     * Not found by id lookup. bind casts the root view to fill it, so it always refers to the same
     * object as rootView.
     */
    @NonNull
    public final RelativeLayout mainRootLayout;

    @NonNull
    public final LinearLayout menuLayout01;

    @NonNull
    public final LinearLayout menuLayout02;

    @NonNull
    public final LinearLayout menuLayout03;

    @NonNull
    public final LinearLayout menuLayout04;

    @NonNull
    public final LinearLayout menuLayout05;

    @NonNull
    public final LinearLayout menuLayout06;

    @NonNull
    public final LinearLayout menuLayout07;

    @NonNull
    public final LinearLayout menuLayout08;

    @NonNull
    public final LinearLayout menuLayout09;

    @NonNull
    public final LinearLayout premiumMenuLayout00;

    @NonNull
    public final LinearLayout premiumMenuLayout01;

    @NonNull
    public final LinearLayout premiumMenuLayout011;

    @NonNull
    public final LinearLayout premiumMenuLayout02;

    @NonNull
    public final LinearLayout premiumMenuLayout03;

    /**
     * The androidx.appcompat Toolbar, not android.widget.Toolbar. The layout element with id
     * tool_bar must be this class, or the assignment in bind fails.
     */
    @NonNull
    public final Toolbar toolBar;

    /**
     * Stores references only; it does no lookups and no checks of its own. The argument order must
     * match the call at the end of bind exactly, because many arguments share a type and a swap
     * would still compile.
     */
    private InfomationDialogBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout FrameLayout01,
            @NonNull FrameLayout FrameLayout011, @NonNull FrameLayout FrameLayout014,
            @NonNull ImageView ImageView01, @NonNull ImageView ImageView011, @NonNull ImageView ImageView02,
            @NonNull ImageView ImageView021, @NonNull ImageView ImageView022, @NonNull ImageView ImageView023,
            @NonNull ImageView ImageView024, @NonNull ImageView ImageView04, @NonNull ImageView ImageView06,
            @NonNull ImageView ImageView08, @NonNull LinearLayout PremiumLayout,
            @NonNull LinearLayout PremiumPurchaseLayout, @NonNull ImageView badge, @NonNull TextView billingStatsText,
            @NonNull ImageView leftIcon,  @NonNull RelativeLayout mainRootLayout, @NonNull LinearLayout menuLayout01,
            @NonNull LinearLayout menuLayout02, @NonNull LinearLayout menuLayout03,
            @NonNull LinearLayout menuLayout04, @NonNull LinearLayout menuLayout05,
            @NonNull LinearLayout menuLayout06, @NonNull LinearLayout menuLayout07,
            @NonNull LinearLayout menuLayout08, @NonNull LinearLayout menuLayout09,
            @NonNull LinearLayout premiumMenuLayout00, @NonNull LinearLayout premiumMenuLayout01,
            @NonNull LinearLayout premiumMenuLayout011, @NonNull LinearLayout premiumMenuLayout02,
            @NonNull LinearLayout premiumMenuLayout03, @NonNull Toolbar toolBar) {
        this.rootView = rootView;
        this.FrameLayout01 = FrameLayout01;
        this.FrameLayout011 = FrameLayout011;
        this.FrameLayout014 = FrameLayout014;
        this.ImageView01 = ImageView01;
        this.ImageView011 = ImageView011;
        this.ImageView02 = ImageView02;
        this.ImageView021 = ImageView021;
        this.ImageView022 = ImageView022;
        this.ImageView023 = ImageView023;
        this.ImageView024 = ImageView024;
        this.ImageView04 = ImageView04;
        this.ImageView06 = ImageView06;
        this.ImageView08 = ImageView08;
        this.PremiumLayout = PremiumLayout;
        this.PremiumPurchaseLayout = PremiumPurchaseLayout;
        this.badge = badge;
        this.billingStatsText = billingStatsText;
        this.leftIcon = leftIcon;
        this.mainRootLayout = mainRootLayout;
        this.menuLayout01 = menuLayout01;
        this.menuLayout02 = menuLayout02;
        this.menuLayout03 = menuLayout03;
        this.menuLayout04 = menuLayout04;
        this.menuLayout05 = menuLayout05;
        this.menuLayout06 = menuLayout06;
        this.menuLayout07 = menuLayout07;
        this.menuLayout08 = menuLayout08;
        this.menuLayout09 = menuLayout09;
        this.premiumMenuLayout00 = premiumMenuLayout00;
        this.premiumMenuLayout01 = premiumMenuLayout01;
        this.premiumMenuLayout011 = premiumMenuLayout011;
        this.premiumMenuLayout02 = premiumMenuLayout02;
        this.premiumMenuLayout03 = premiumMenuLayout03;
        this.toolBar = toolBar;
    }

    /**
     * Satisfies ViewBinding, so callers can hand the root to setContentView or to a dialog's
     * content view without a cast.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates the layout with no parent and without attaching it. The root then gets no layout
     * params from a container and must be placed by the caller.
     */
    @NonNull
    public static InfomationDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, since the code calls addView on it
     * directly. With false, parent may be null.
     */
    @NonNull
    public static InfomationDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while forcing attachToRoot to false lets LayoutInflater build the root's
        // layout params from parent. It also keeps the return value as the inflated root; with
        // true, inflate would return parent instead, and bind would then search the wrong tree.
        View root = inflater.inflate(R.layout.infomation_dialog, parent, false);
        // Attaching happens before bind runs. If a required view is missing, the exception is
        // thrown after the broken root has already been added to parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts any view whose hierarchy matches this layout, not only one produced by inflate. The
     * root must be a RelativeLayout, or the casts below throw ClassCastException instead of the
     * missing-view error.
     */
    @NonNull
    public static InfomationDialogBinding bind(@NonNull View rootView) {
        // Declared outside the labelled block so the id that failed is still readable after the
        // break. Each lookup writes it first, so it always holds the id of the view being looked
        // up at the moment of failure.
        int id;
        // A labelled block serves as a jump target: any failed lookup breaks out to the error code
        // after the block. The only normal way out of the block is the return, so falling past it
        // always means failure.
        missingId:
        {
            // ViewBindings.findChildViewById searches the children of rootView, not rootView
            // itself, which is why the root needs a cast rather than a lookup. Lookups run in
            // field order and stop at the first null, so only the earliest missing view is
            // reported.
            id = R.id.FrameLayout01;
            FrameLayout FrameLayout01 = ViewBindings.findChildViewById(rootView, id);
            if (FrameLayout01 == null) {
                break missingId;
            }

            id = R.id.FrameLayout011;
            FrameLayout FrameLayout011 = ViewBindings.findChildViewById(rootView, id);
            if (FrameLayout011 == null) {
                break missingId;
            }

            id = R.id.FrameLayout014;
            FrameLayout FrameLayout014 = ViewBindings.findChildViewById(rootView, id);
            if (FrameLayout014 == null) {
                break missingId;
            }

            id = R.id.ImageView01;
            ImageView ImageView01 = ViewBindings.findChildViewById(rootView, id);
            if (ImageView01 == null) {
                break missingId;
            }

            id = R.id.ImageView011;
            ImageView ImageView011 = ViewBindings.findChildViewById(rootView, id);
            if (ImageView011 == null) {
                break missingId;
            }

            id = R.id.ImageView02;
            ImageView ImageView02 = ViewBindings.findChildViewById(rootView, id);
            if (ImageView02 == null) {
                break missingId;
            }

            id = R.id.ImageView021;
            ImageView ImageView021 = ViewBindings.findChildViewById(rootView, id);
            if (ImageView021 == null) {
                break missingId;
            }

            id = R.id.ImageView022;
            ImageView ImageView022 = ViewBindings.findChildViewById(rootView, id);
            if (ImageView022 == null) {
                break missingId;
            }

            id = R.id.ImageView023;
            ImageView ImageView023 = ViewBindings.findChildViewById(rootView, id);
            if (ImageView023 == null) {
                break missingId;
            }

            id = R.id.ImageView024;
            ImageView ImageView024 = ViewBindings.findChildViewById(rootView, id);
            if (ImageView024 == null) {
                break missingId;
            }

            id = R.id.ImageView04;
            ImageView ImageView04 = ViewBindings.findChildViewById(rootView, id);
            if (ImageView04 == null) {
                break missingId;
            }

            id = R.id.ImageView06;
            ImageView ImageView06 = ViewBindings.findChildViewById(rootView, id);
            if (ImageView06 == null) {
                break missingId;
            }

            id = R.id.ImageView08;
            ImageView ImageView08 = ViewBindings.findChildViewById(rootView, id);
            if (ImageView08 == null) {
                break missingId;
            }

            id = R.id.PremiumLayout;
            LinearLayout PremiumLayout = ViewBindings.findChildViewById(rootView, id);
            if (PremiumLayout == null) {
                break missingId;
            }

            id = R.id.PremiumPurchaseLayout;
            LinearLayout PremiumPurchaseLayout = ViewBindings.findChildViewById(rootView, id);
            if (PremiumPurchaseLayout == null) {
                break missingId;
            }

            id = R.id.badge;
            ImageView badge = ViewBindings.findChildViewById(rootView, id);
            if (badge == null) {
                break missingId;
            }

            id = R.id.billingStatsText;
            TextView billingStatsText = ViewBindings.findChildViewById(rootView, id);
            if (billingStatsText == null) {
                break missingId;
            }

            // The resource id here is left_icon while the field is leftIcon. The menu, premium
            // menu and tool bar fields follow the same underscore-to-camel-case mapping.
            id = R.id.left_icon;
            ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
            if (leftIcon == null) {
                break missingId;
            }

            // Taken straight from the root without a null check. The method's @NonNull contract is
            // relied on here.
            RelativeLayout mainRootLayout = (RelativeLayout) rootView;

            id = R.id.menu_layout01;
            LinearLayout menuLayout01 = ViewBindings.findChildViewById(rootView, id);
            if (menuLayout01 == null) {
                break missingId;
            }

            id = R.id.menu_layout02;
            LinearLayout menuLayout02 = ViewBindings.findChildViewById(rootView, id);
            if (menuLayout02 == null) {
                break missingId;
            }

            id = R.id.menu_layout03;
            LinearLayout menuLayout03 = ViewBindings.findChildViewById(rootView, id);
            if (menuLayout03 == null) {
                break missingId;
            }

            id = R.id.menu_layout04;
            LinearLayout menuLayout04 = ViewBindings.findChildViewById(rootView, id);
            if (menuLayout04 == null) {
                break missingId;
            }

            id = R.id.menu_layout05;
            LinearLayout menuLayout05 = ViewBindings.findChildViewById(rootView, id);
            if (menuLayout05 == null) {
                break missingId;
            }

            id = R.id.menu_layout06;
            LinearLayout menuLayout06 = ViewBindings.findChildViewById(rootView, id);
            if (menuLayout06 == null) {
                break missingId;
            }

            id = R.id.menu_layout07;
            LinearLayout menuLayout07 = ViewBindings.findChildViewById(rootView, id);
            if (menuLayout07 == null) {
                break missingId;
            }

            id = R.id.menu_layout08;
            LinearLayout menuLayout08 = ViewBindings.findChildViewById(rootView, id);
            if (menuLayout08 == null) {
                break missingId;
            }

            id = R.id.menu_layout09;
            LinearLayout menuLayout09 = ViewBindings.findChildViewById(rootView, id);
            if (menuLayout09 == null) {
                break missingId;
            }

            id = R.id.premium_menu_layout00;
            LinearLayout premiumMenuLayout00 = ViewBindings.findChildViewById(rootView, id);
            if (premiumMenuLayout00 == null) {
                break missingId;
            }

            id = R.id.premium_menu_layout01;
            LinearLayout premiumMenuLayout01 = ViewBindings.findChildViewById(rootView, id);
            if (premiumMenuLayout01 == null) {
                break missingId;
            }

            // Resource id premium_menu_layout01_1 maps to the field premiumMenuLayout011. Keep
            // this in mind when searching the layout for the view behind that field.
            id = R.id.premium_menu_layout01_1;
            LinearLayout premiumMenuLayout011 = ViewBindings.findChildViewById(rootView, id);
            if (premiumMenuLayout011 == null) {
                break missingId;
            }

            id = R.id.premium_menu_layout02;
            LinearLayout premiumMenuLayout02 = ViewBindings.findChildViewById(rootView, id);
            if (premiumMenuLayout02 == null) {
                break missingId;
            }

            id = R.id.premium_menu_layout03;
            LinearLayout premiumMenuLayout03 = ViewBindings.findChildViewById(rootView, id);
            if (premiumMenuLayout03 == null) {
                break missingId;
            }

            // Last lookup. Reaching the return below means all 33 lookups succeeded.
            id = R.id.tool_bar;
            Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
            if (toolBar == null) {
                break missingId;
            }

            // The first argument and mainRootLayout are the same object, cast twice. Both the
            // rootView field and the mainRootLayout field end up referring to it.
            return new InfomationDialogBinding((RelativeLayout) rootView, FrameLayout01, FrameLayout011, FrameLayout014,
                    ImageView01, ImageView011, ImageView02, ImageView021, ImageView022, ImageView023, ImageView024,
                    ImageView04, ImageView06, ImageView08, PremiumLayout, PremiumPurchaseLayout, badge,
                    billingStatsText, leftIcon, mainRootLayout, menuLayout01, menuLayout02, menuLayout03, menuLayout04,
                    menuLayout05, menuLayout06, menuLayout07, menuLayout08, menuLayout09, premiumMenuLayout00,
                    premiumMenuLayout01, premiumMenuLayout011, premiumMenuLayout02, premiumMenuLayout03, toolBar);
        }
        // Turns the numeric id into its full resource name in package:type/entry form. For
        // example, if billingStatsText is absent, the loop stops with id equal to
        // R.id.billingStatsText, and the message ends with that view's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException is thrown rather than a layout-specific exception, so callers
        // that catch only NullPointerException will also catch this. The message is built with
        // concat, which works here because getResourceName returns a name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
