package com.zendevel.easytouchpro.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Builds ObjectAnimators over View properties; callers must start them.
 */
public class AnimatorUtils {

	public static PropertyValuesHolder createAlphaValues(float... values) {
		return PropertyValuesHolder.ofFloat("alpha", values);
	}

	public static PropertyValuesHolder createTranslationXValues(float... values) {
		return PropertyValuesHolder.ofFloat("translationX", values);
	}

	public static PropertyValuesHolder createTranslationYValues(float... values) {
		return PropertyValuesHolder.ofFloat("translationY", values);
	}

	public static PropertyValuesHolder createScaleXValues(float... values) {
		return PropertyValuesHolder.ofFloat("scaleX", values);
	}

	public static PropertyValuesHolder createScaleYValues(float... values) {
		return PropertyValuesHolder.ofFloat("scaleY", values);
	}

	/**
	 * Scales the second view down to zero while moving it by the offset
	 * between the two views; resets it once the animation ends.
	 *
	 * @return animator
	 */
	public static Animator shrinkIntoView(View shrinkageTarget, final View shrinkDestination) {
		// Offset from the destination to the target, so translating the destination by it lands it
		// on the target. For example, target x=300 and destination x=100 move it 200 px right.
		final float initialX = shrinkageTarget.getX() - shrinkDestination.getX();
		final float initialY = shrinkageTarget.getY() - shrinkDestination.getY();
		Animator animator = ObjectAnimator.ofPropertyValuesHolder(shrinkDestination,
				createScaleXValues(1f, 0f),
				createScaleYValues(1f, 0f),
				createTranslationXValues(0f, initialX),
				createTranslationYValues(0f, initialY));
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Leaves the destination at scale 0 but back at its layout position with no
				// translation.
				shrinkDestination.setScaleX(0f);
				shrinkDestination.setScaleY(0f);
				shrinkDestination.setTranslationX(0f);
				shrinkDestination.setTranslationY(0f);
			}

		});
		return animator;
	}

	/**
	 * Almost the opposite of shrinkIntoView().
	 *
	 * @return animator
	 */
	public static Animator expandFromView(View origin, final View expansionTarget) {
		final float initialX = origin.getX() - expansionTarget.getX();
		final float initialY = origin.getY() - expansionTarget.getY();

		// Start values are applied now so the view does not show at full size before the animator
		// starts.
		expansionTarget.setScaleX(0f);
		expansionTarget.setScaleY(0f);
		expansionTarget.setTranslationX(initialX);
		expansionTarget.setTranslationY(initialY);


		Animator animator = ObjectAnimator.ofPropertyValuesHolder(expansionTarget,
				createScaleXValues(0f, 1f),
				createScaleYValues(0f, 1f),
				createTranslationXValues(initialX, 0f),
				createTranslationYValues(initialY, 0f));

		return animator;
	}

	/**
	 * Gradually transitions view opacity to fully opaque from invisible.
	 *
	 * @param target the view to fade in
	 * @return animator
	 */
	public static Animator fadeIn(View target) {
		// Until the animator starts, the view stays at full opacity; once started, it runs alpha
		// from 0 to 1.
		target.setAlpha(1f);
		Animator animator = ObjectAnimator.ofPropertyValuesHolder(
				target,
				createAlphaValues(0f, 1f));
		return animator;
	}


	/**
	 * Slides the view offscreen.
	 *
	 * @param target    view to animate
	 * @param direction direction in which to slide off
	 * @return animator
	 */
	public static Animator slideOut(final View target, SlideDirection direction) {
		// Slide distance is the view's own width. A null direction leaves it at 0; for example,
		// width 240 with LEFT gives -240.
		float translateLength = 0f;
		if (direction == SlideDirection.RIGHT) {
			translateLength = target.getWidth();
		} else if (direction == SlideDirection.LEFT) {
			translateLength = -target.getWidth();
		}
		final float initialX = translateLength;
		// The slide is horizontal only, so the vertical translation stays at 0.
		final float initialY = 0f;
		target.setAlpha(1f);
		// A single alpha value animates from the current alpha, 1 after the line above, down to 0.
		Animator animator = ObjectAnimator.ofPropertyValuesHolder(
				target,
				createAlphaValues(0f),
				createTranslationXValues(0f, translateLength),
				createTranslationYValues(0f, initialY));
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// After the slide the translations stay at their end values and the view is
				// hidden. Visibility must be restored before it is shown again.
				target.setTranslationX(initialX);
				target.setTranslationY(initialY);
				target.setVisibility(View.INVISIBLE);
			}
		});

		return animator;
	}

	public enum SlideDirection {
		LEFT, RIGHT
	}
}
