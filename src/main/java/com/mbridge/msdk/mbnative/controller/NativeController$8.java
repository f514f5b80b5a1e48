/*
 * Dialog callback for one campaign: confirming reports the click to the controller's handler, then
 * performs the ad click; cancel and dismiss do nothing.
 */
package com.mbridge.msdk.mbnative.controller;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.widget.dialog.ConfirmDialogListener;

final class NativeController$8 implements ConfirmDialogListener {
    final NativeController controller;
    final CampaignEx campaign;

    NativeController$8(NativeController controller, CampaignEx campaign) {
        this.controller = controller;
        this.campaign = campaign;
    }

    @Override
    public final void onConfirm() {
        // Reads clickContext at confirm time, not when the listener was built.
        controller.clickHandler.onAdClicked(this.campaign, controller.clickContext);
        controller.triggerAdClick(this.campaign);
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onDismiss() {
    }
}
