package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/**
 * Stand-in for MPAndroidChart (not served by the registry): the easing curves a chart animation
 * can follow, each mapping the elapsed fraction (0 to 1) to the drawn fraction.
 */
public class Easing {

    public interface EasingFunction extends TimeInterpolator {
    }

    public static final EasingFunction EaseInOutSine = new EasingFunction() {
        @Override
        public float getInterpolation(float t) {
            return (float) (1 - Math.cos(Math.PI * t)) / 2;
        }
    };

    public static final EasingFunction EaseInOutCirc = new EasingFunction() {
        @Override
        public float getInterpolation(float t) {
            if (t < 0.5f) {
                return (float) (1 - Math.sqrt(1 - 4 * t * t)) / 2;
            }
            float u = 2 - 2 * t;
            return (float) (1 + Math.sqrt(1 - u * u)) / 2;
        }
    };

    public static final EasingFunction EaseInOutBounce = new EasingFunction() {
        @Override
        public float getInterpolation(float t) {
            if (t < 0.5f) {
                return (1 - bounceOut(1 - 2 * t)) / 2;
            }
            return (1 + bounceOut(2 * t - 1)) / 2;
        }
    };

    /** A fall to 1 that bounces back three times, each bounce lower. */
    private static float bounceOut(float t) {
        float k = 7.5625f;
        if (t < 1 / 2.75f) {
            return k * t * t;
        } else if (t < 2 / 2.75f) {
            t -= 1.5f / 2.75f;
            return k * t * t + 0.75f;
        } else if (t < 2.5f / 2.75f) {
            t -= 2.25f / 2.75f;
            return k * t * t + 0.9375f;
        }
        t -= 2.625f / 2.75f;
        return k * t * t + 0.984375f;
    }
}
