/*
 * Eases animation progress along a quartic curve whose overshoot past 1 grows with the tension
 * value.
 */
package com.daldeto.paiyuanxian.tabpage;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {
	
	private final float mTension;

	public ElasticInterpolator(float tension) {
		mTension = tension;
	}

	@Override
	public float getInterpolation(float value) {
		value -= 1.0f;
		// With t = value - 1, input 0 gives t = -1 and output 0, and input 1 gives t = 0 and
		// output 1; in between, a positive tension pushes the output above 1 before it settles.
		return value * value * value * value * ((mTension + 1) * value + mTension) + 1.0f;
	}
}
