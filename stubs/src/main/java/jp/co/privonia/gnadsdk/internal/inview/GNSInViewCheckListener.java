/*
 * Stand-in (stubs/) for a class missing from the bundled privonia ad SDK (jp.co.privonia, no artifact);
 * not rebuilt: a plain stand-in with only what the built SDK files and the app call.
 */
package jp.co.privonia.gnadsdk.internal.inview;

public interface GNSInViewCheckListener {
    Boolean onChangeInView(Boolean isInView);

    void onInViewImp();
}
