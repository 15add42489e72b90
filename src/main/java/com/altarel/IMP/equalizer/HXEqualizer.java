package com.altarel.IMP.equalizer;

import android.media.audiofx.Equalizer;

import com.altarel.util.Log;

/**
 * The app's equalizer: band gains and a preamp in dB, applied to the platform equalizer on the
 * player's audio session. The preamp adds to every band.
 */
public class HXEqualizer {
	private static final String TAG = "RP-HXEqualizer";
	private Equalizer mEqualizer;
	private int mNumberOfBands = 0;
	private float[] mGains = new float[0];
	private float mPreAmp = 0.0f;

	public HXEqualizer(int audioSession) {
		try {
			mEqualizer = new Equalizer(0, audioSession);
		} catch (RuntimeException e) {
			Log.e(TAG, "no equalizer: " + e.getMessage());
		}
	}

	public void enable(boolean enabled) {
		if (mEqualizer != null) {
			mEqualizer.setEnabled(enabled);
		}
	}

	/** The number of bands the app's settings use. */
	public void setNumberOfBands(int bands) {
		mNumberOfBands = bands;
	}

	/** Gains in dB, one a band. */
	public void setBand(float[] gains) {
		mGains = gains;
		apply();
	}

	public void SetPreAmpGain(float gain) {
		mPreAmp = gain;
		apply();
	}

	private void apply() {
		if (mEqualizer == null) {
			return;
		}
		int bands = Math.min(Math.min(mNumberOfBands, mGains.length), mEqualizer.getNumberOfBands());
		for (short band = 0; band < bands; band++) {
			mEqualizer.setBandLevel(band, (short) Math.round((mGains[band] + mPreAmp) * 100));
		}
	}
}
