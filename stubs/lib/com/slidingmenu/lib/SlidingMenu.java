/*
 * Stand-in for the sliding-menu library: the behind view sits under the content, at the behind
 * width; showMenu slides the content aside to show it, showContent slides it back.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	private final FrameLayout behind, content;
	private CanvasTransformer transformer;
	private int behindWidth = LayoutParams.MATCH_PARENT;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context) {
			@Override
			protected void dispatchDraw(Canvas canvas) {
				canvas.save();
				if (transformer != null)
					transformer.transformCanvas(canvas, menuShowing ? 1 : 0);
				super.dispatchDraw(canvas);
				canvas.restore();
			}
		};
		content = new FrameLayout(context);
		addView(behind, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT));
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		content.removeAllViews();
		content.addView(view);
	}

	public void setMenu(View view) {
		if (view.getParent() == behind)
			return;
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		behind.removeAllViews();
		behind.addView(view);
	}

	/**
	 * setMode, setFadeDegree and setTouchModeAbove ignore their argument in this stub, unlike the
	 * library, where they set the menu's side, the fade of the behind view and where a drag can
	 * open the menu.
	 */
	public void setMode(int mode) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setTouchmodeMarginThreshold(int threshold) {
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		this.transformer = transformer;
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		behind.getLayoutParams().width = width;
		behind.requestLayout();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		menuShowing = true;
		content.setTranslationX(behindWidth > 0 ? behindWidth : getWidth());
		behind.invalidate();
	}

	public void showContent() {
		menuShowing = false;
		content.setTranslationX(0);
		behind.invalidate();
	}
}
