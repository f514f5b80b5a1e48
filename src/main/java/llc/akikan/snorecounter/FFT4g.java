package llc.akikan.snorecounter;

/** The snore counter's real FFT: the same transform as the app's jp.co.evrerio.sleep.lib.snorecounter.FFT4g. */
class FFT4g extends jp.co.evrerio.sleep.lib.snorecounter.FFT4g {

    FFT4g(int n) {
        super(n);
    }
}
