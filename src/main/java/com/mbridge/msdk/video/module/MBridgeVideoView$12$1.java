/*
 * Handles a_2's onNoDoubleClick for an MBridgeVideoView: records the click source, then runs
 * access$68700 for reward template mode 902, else access$68800 with video_play_click.
 */
package com.mbridge.msdk.video.module;

import android.view.View;
import android.widget.TextView;

import com.mbridge.msdk.widget.a_2;

final class MBridgeVideoView$12$1 extends a_2 {
    final MBridgeVideoView$12 holder;

    MBridgeVideoView$12$1(MBridgeVideoView$12 holder) {
        this.holder = holder;
    }

    @Override // com.mbridge.msdk.widget.a_2
    protected final void onNoDoubleClick(View view) {
        // Source 1 marks a TextView click, 2 any other view.
        if (view instanceof TextView) {
            this.holder.this$0.b_3.setTriggerClickSource(1);
        } else {
            this.holder.this$0.b_3.setTriggerClickSource(2);
        }
        // A null template mode falls through to the video_play_click branch.
        if (this.holder.this$0.b_3.getRewardTemplateMode() != null && this.holder.this$0.b_3.getRewardTemplateMode().f() == 902) {
            MBridgeVideoView.access$68700(this.holder.this$0);
        } else {
            MBridgeVideoView.access$68800(this.holder.this$0, "video_play_click");
        }
    }
}
