/*
 * Arranges video panes in a 1, 4, 9 or 16 cell grid, pages through a device's channels, and keeps
 * one focus pane that recording, audio, talk and remote-control calls act on. init must run first:
 * it builds the pane array and makes the first pane the focus. changeView sets the grid size and
 * page start, and the next onLayout pass, forced by isUpdateLayout, places, shows and hides panes
 * by their getIndex slot. A shared touch listener turns taps, pinches and swipes into grid changes
 * and page turns, or into pan and zoom while touchMode is TOUCH_CHANGE. Pane callbacks go on to
 * the viewCallBack host.
 */
package com.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.AppConfig;
import com.activity.VideoPlayActity;
import com.gooclient.annicam.R;
import com.sydefen.comm.EyeRemoteCommand;
import com.sydefen.comm.SourceIdent;
import com.video.h264.EyeVideoView;
import com.video.h264.EyeVideoViewAndTutk;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.setting.EyeSetting;
import common.util.Utils;

import java.util.ArrayList;

/**
 * 多画面显示
 */
public class AllViewSet extends RelativeLayout implements EyeVideoView.EyeVideoCallBack {
	
	private String TAG = this.getClass().getSimpleName();
	private final boolean DEBUG = false;

	private Context mContext;

	private viewCallBack mListener;
	
	/**
	 * Pane count; initView sizes mVideoViewSet from it, so setChannelView has to change it before
	 * init for the array to follow.
	 */
	private int viewTotal = AppConfig.ViewTotal;// 设置画面数

	private SizeChangeListener sizeChangeListener;// 尺寸改变监听

	/**
	 * Channel index of the pane in the first grid cell, i.e. the start of the current page; every
	 * layout and paging step measures slots from it.
	 */
	private int mFirstIndex = 0;// 显示第一个窗格索引
	/**
	 * Panes shown at once (1, 4, 9 or 16). It starts at 0, which matches no onLayout branch, so no
	 * grid placement happens until changeView has run.
	 */
	private int nowViewNumber = 0;// 当前窗格
	/**
	 * Array position of the pane chosen when the grid last went to a single pane.
	 */
	private int singleIndex = 0;// 单画面时的视频索引
	public int singelChan = 0;

	/**
	 * Bounds from the last onLayout call; the touch listener derives its swipe threshold from mR -
	 * mL.
	 */
	private int mL, mT, mR, mB;// 视图布局用
	private int mVideoWidth, mVideoHeight;
	public boolean isSinglePicture;

	private final int VIEW_ARRAY_MAX = 2;
	/**
	 * Pane counts per grid index; mViewNumIndex and mPreViewNumIndex hold indexes into this table.
	 */
	private final int[] VIEW = { 1, 4, 9, 16 };

	private int mViewNumIndex = 0;// 显示当前帧窗格索引 1: 4,2: 9,3: 16
	/**
	 * Grid index to go back to when a double tap or pinch leaves single-pane view.
	 */
	private int mPreViewNumIndex = 0;// 显示上一帧窗格索引 1: 4,2: 9,3: 16

	/**
	 * Built in initView, each pane constructed with its position i; the layout code uses a pane's
	 * getIndex both as its grid slot and as an array position.
	 */
	public EyeVideoView[] mVideoViewSet = null;
	/**
	 * Set only through setFoceView; most public calls dereference it, so they need init to have
	 * run.
	 */
	public EyeVideoView mFocusVideoView = null;

	private EyeSetting mSetting;
	public EyeVideoView touchView;

	/**
	 * Makes the next onLayout redo the grid even when the bounds did not change; onLayout clears
	 * it at the start of that pass.
	 */
	private boolean isUpdateLayout = false;

	/**
	 * Channel count of the device; page turns stop before it, and a value of 0 or 1 forces
	 * single-pane view in both changeView methods.
	 */
	private int mDevChanMax = 1;
	private String mDeviceName = null;

	/**
	 * Read by onLayout: TURN_LEFT and TURN_RIGHT shift the page once and are reset to NONE, FULL
	 * stretches the focus pane over the whole layout.
	 */
	private TouchAction mTouchAction = TouchAction.TACTION_NONE;
	private enum TouchAction {
		TACTION_NONE, TACTION_TURN_LEFT, TACTION_TURN_RIGHT, TACTION_FULL
	}

	/**
	 * TOUCH_CHANGE makes drags and pinches pan or zoom the touched pane's image instead of
	 * switching grids or pages.
	 */
	public TouchMode touchMode = TouchMode.TOUCH_NONE;
	private enum TouchMode {
		TOUCH_NONE, TOUCH_CHANGE
	}

	/**
	 * windowW and windowH hold the display size read in init.
	 */
	private int windowW, windowH, defaultW, defaultH;
	viewTouchListener viewTouchListener = null;
	private int prohibit = 1;
	private int AnniCamMotion = 1;
	private boolean setAudio;
	private boolean isFullSreen = false;
	private VideoPlayActity videoPlayActity;
	private GestureDetector detector;
	private viewCallBack mAnniCamListener;
	public SourceIdent getSettingIdent(byte chanIndex) {
		return mSetting.getSettingIdent(chanIndex);
	}
	
	public String getDevName(){
		
		return mDeviceName;
	}
	public void setDevName(String dev){
		mDeviceName = dev;
		
	}
	/**
	 * Both constructors only keep the context; the panes are created later by init.
	 */
	public AllViewSet(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public AllViewSet(Context context) {
		super(context);
		mContext = context;
	}

	public void startPlay() {
	}

	/**
	 * For each pane, saves a thumbnail unless the app name resource equals one of the three listed
	 * names, then stops its source. An exception ends the loop at that pane and is only printed,
	 * so later panes are not reached.
	 */
	public void stopPlay() {
		try {
			for (int i = 0; i < viewTotal; i++) {
				if (!mContext.getString(R.string.app_name).equals("KenproCCTV") && !mContext.getString(R.string.app_name).equals("VIGIA ONLINE")  && !mContext.getString(R.string.app_name).equals("PPA CAM PRO")) {
					// 保存缩略图
					mVideoViewSet[i].SaveThumbnail();
				}
				// 影音停止
				mVideoViewSet[i].stopSource(true);
			}
			// 多画面缩放时
			if (viewTouchListener != null)
				viewTouchListener.setTouchMode2none();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pauses every pane; rePlay clears the same flag.
	 */
	public void pausePlay() {
		for (int i = 0; i < viewTotal; i++) {
			mVideoViewSet[i].setPause(true);
		}
	}

	public void rePlay() {
		for (int i = 0; i < viewTotal; i++) {
			mVideoViewSet[i].setPause(false);
		}
	}

	public boolean updateRecord(String record) {
		return mSetting.setDeviceInfo(record);
	}

	/**
	 * Only resizes the pane array when called before init, since initView reads viewTotal once to
	 * build it.
	 */
	public void setChannelView(int cnt) {
		this.viewTotal = cnt;
	}
	/**
	 * Kept apart from mListener; only onIsNewSDK uses it, for multi-channel devices.
	 */
	public void initAnniCamMotion(viewCallBack listener) {
		this.mAnniCamListener = listener;
	}
	/**
	 * The listener must be stored before initView, because making the first pane the focus calls
	 * mListener.
	 */
	public void init(viewCallBack listener) {
		this.mListener = listener;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		wm.getDefaultDisplay().getSize(point);
		windowW = point.x;
		windowH = point.y;
		initView();

	}
	/**
	 * One gesture detector and one viewTouchListener instance serve all panes, so the listener's
	 * fields follow a gesture across whichever pane gets the events.
	 */
	private void initView() {

		//触摸
		detector = new GestureDetector(mContext, new VideoGestureListener());
		 Log.i("EyeVideoViewAndTutk", "sd"); 
		mVideoViewSet = new EyeVideoView[viewTotal];
		Log.i(TAG," viewTotal="+viewTotal);
		viewTouchListener = new viewTouchListener();
		for (int i = 0; i < viewTotal; i++) {
			mVideoViewSet[i] = new EyeVideoViewAndTutk(mContext, i);
			mVideoViewSet[i].setBackgroundResource(R.drawable.fourview_0);
			this.addView(mVideoViewSet[i]);
			
			mVideoViewSet[i].setOnTouchListener(viewTouchListener);

		}
		
		setFoceView(mVideoViewSet[0]);

		setBackground(getResources().getConfiguration());
	}

	public void setBackground(Configuration newConfig) {
			 
	}

	public void setChannelMax(int devChanMax) {
		mDevChanMax = devChanMax;
	}

	public int getViewFirstIndex() {
		return mFirstIndex;
	}

	/**
	 * Records the bounds on every call but only redoes the grid when the bounds changed or
	 * isUpdateLayout is set. A pane whose getIndex lies in [mFirstIndex, mFirstIndex +
	 * nowViewNumber) goes to cell getIndex - mFirstIndex; every other pane is hidden.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		mL = left;
		mT = top;
		mR = right;
		mB = bottom;
		if (changed || isUpdateLayout) {
			isUpdateLayout = false;
			super.onLayout(changed, left, top, right, bottom);
			if (nowViewNumber == VIEW[1]) {
				// Full mode: the focus pane fills the whole layout and is raised, and every other
				// pane is hidden and paused.
				if (mTouchAction == TouchAction.TACTION_FULL) {
					mFocusVideoView.setPause(false);
					mFocusVideoView.setVisibility(View.VISIBLE);
					mFocusVideoView.layout(left, top, right, bottom);
					mFocusVideoView.bringToFront();

					for (int j = 0; j < viewTotal; j++) {
						int i = mVideoViewSet[j].getIndex();
						if ((i != mFocusVideoView.getIndex())) {
							mVideoViewSet[i].setVisibility(View.GONE);
							mVideoViewSet[i].setPause(true);
						}
					}
				} else {
					// Example: a layout of 800 by 600 at (0,0) gives cell A (0,0,400,300), B
					// (400,0,800,300), C (0,300,400,600) and D (400,300,800,600).
					int w = right - left;
					int h = bottom - top;
					int div = 2;
					int pLay[][] = { { left, top, w * 1 / div + left, h * 1 / div + top },// A
							{ w * 1 / div + left, top, right, h * 1 / div + top },// B
							{ left, h * 1 / div + top, w * 1 / div + left, bottom },// C
							{ w * 1 / div + left, h * 1 / div + top, right, bottom },// D
					};
					int Map[][] = { pLay[0], pLay[1], pLay[2], pLay[3] };

					for (int j = 0; j < viewTotal; j++) {
						int i = mVideoViewSet[j].getIndex();
						// With mFirstIndex 4, panes 4 to 7 fill cells A to D and panes 0 to 3 are
						// hidden.
						if (i >= mFirstIndex && i < mFirstIndex + nowViewNumber) {
							int ti = i - mFirstIndex;
							mVideoViewSet[i].setVisibility(View.VISIBLE);
							mVideoViewSet[i].layout(Map[ti][0], Map[ti][1], Map[ti][2], Map[ti][3]);
						} else {
							mVideoViewSet[i].setVisibility(View.GONE);
						}
					}
				}
			} else if (nowViewNumber == VIEW[2]) {
				if (mTouchAction == TouchAction.TACTION_FULL) {
					mFocusVideoView.setPause(false);
					mFocusVideoView.setVisibility(View.VISIBLE);
					mFocusVideoView.layout(left, top, right, bottom);
					mFocusVideoView.bringToFront();

					for (int j = 0; j < viewTotal; j++) {
						int i = mVideoViewSet[j].getIndex();
						if ((i != mFocusVideoView.getIndex())) {
							mVideoViewSet[i].setVisibility(View.GONE);
							mVideoViewSet[i].setPause(true);
						}
					}
				} else {
					// A page turn happens only if the next start stays below mDevChanMax: with 9
					// panes, 16 channels and start 9, 9 + 9 = 18 is not below 16, so the page
					// stays.
					if (mTouchAction == TouchAction.TACTION_TURN_RIGHT) {
						if (mFirstIndex + nowViewNumber < mDevChanMax) {
							mFirstIndex += nowViewNumber;
						}
						mTouchAction = TouchAction.TACTION_NONE;
					} else if (mTouchAction == TouchAction.TACTION_TURN_LEFT) {
						if (mFirstIndex - nowViewNumber >= 0) {
							mFirstIndex -= nowViewNumber;
						}
						mTouchAction = TouchAction.TACTION_NONE;
					}
					int pLay[][] = { { left, top, right * 1 / 3, bottom * 1 / 3 },// A
							{ right * 1 / 3, top, right * 2 / 3, bottom * 1 / 3 },// B
							{ right * 2 / 3, top, right * 3 / 3, bottom * 1 / 3 },// C

							{ left, bottom * 1 / 3, right * 1 / 3, bottom * 2 / 3 },// D
							{ right * 1 / 3, bottom * 1 / 3, right * 2 / 3, bottom * 2 / 3 },// E
							{ right * 2 / 3, bottom * 1 / 3, right * 3 / 3, bottom * 2 / 3 },// F

							{ left, bottom * 2 / 3, right * 1 / 3, bottom * 3 / 3 },// G
							{ right * 1 / 3, bottom * 2 / 3, right * 2 / 3, bottom * 3 / 3 },// H
							{ right * 2 / 3, bottom * 2 / 3, right * 3 / 3, bottom * 3 / 3 }// I
					};

					for (int j = 0; j < viewTotal; j++) {
						int i = mVideoViewSet[j].getIndex();
						if (i >= mFirstIndex && i < mFirstIndex + nowViewNumber) {
							int ti = i - mFirstIndex;
							mVideoViewSet[i].setVisibility(View.VISIBLE);
							mVideoViewSet[i].layout(pLay[ti][0], pLay[ti][1], pLay[ti][2], pLay[ti][3]);
						} else
							mVideoViewSet[i].setVisibility(View.GONE);
					}

				}

			} else if (nowViewNumber == VIEW[3]) {
				if (mTouchAction == TouchAction.TACTION_FULL) {
					mFocusVideoView.setVisibility(View.VISIBLE);
					mFocusVideoView.layout(left, top, right, bottom);
					mFocusVideoView.bringToFront();

					for (int j = 0; j < viewTotal; j++) {
						int i = mVideoViewSet[j].getIndex();
						if ((i != mFocusVideoView.getIndex())) {
							mVideoViewSet[i].setVisibility(View.GONE);
							mVideoViewSet[i].setPause(true);
						}
					}
				} else {
					if (mTouchAction == TouchAction.TACTION_TURN_RIGHT) {
						if (mFirstIndex + nowViewNumber < mDevChanMax) {
							mFirstIndex += nowViewNumber;
						}
						mTouchAction = TouchAction.TACTION_NONE;
					} else if (mTouchAction == TouchAction.TACTION_TURN_LEFT) {
						if (mFirstIndex - nowViewNumber >= 0) {
							mFirstIndex -= nowViewNumber;
						}
						mTouchAction = TouchAction.TACTION_NONE;
					}
					// Cell edges are quarters of right and bottom; with right 800 and bottom 800,
					// cell F is (200,200,400,400).
					int pLay[][] = { { left, top, right * 1 / 4, bottom * 1 / 4 },// A
							{ right * 1 / 4, top, right * 2 / 4, bottom * 1 / 4 },// B
							{ right * 2 / 4, top, right * 3 / 4, bottom * 1 / 4 },// C
							{ right * 3 / 4, top, right * 4 / 4, bottom * 1 / 4 },// D

							{ left, bottom * 1 / 4, right * 1 / 4, bottom * 2 / 4 },// E
							{ right * 1 / 4, bottom * 1 / 4, right * 2 / 4, bottom * 2 / 4 },// F
							{ right * 2 / 4, bottom * 1 / 4, right * 3 / 4, bottom * 2 / 4 },// G
							{ right * 3 / 4, bottom * 1 / 4, right * 4 / 4, bottom * 2 / 4 },// H

							{ left, bottom * 2 / 4, right * 1 / 4, bottom * 3 / 4 },// I
							{ right * 1 / 4, bottom * 2 / 4, right * 2 / 4, bottom * 3 / 4 },// J
							{ right * 2 / 4, bottom * 2 / 4, right * 3 / 4, bottom * 3 / 4 },// K
							{ right * 3 / 4, bottom * 2 / 4, right * 4 / 4, bottom * 3 / 4 },// L

							{ left, bottom * 3 / 4, right * 1 / 4, bottom * 4 / 4 },// M
							{ right * 1 / 4, bottom * 3 / 4, right * 2 / 4, bottom * 4 / 4 },// N
							{ right * 2 / 4, bottom * 3 / 4, right * 3 / 4, bottom * 4 / 4 },// O
							{ right * 3 / 4, bottom * 3 / 4, right * 4 / 4, bottom * 4 / 4 }// P

					};

					// Here the loop also resumes panes in the page and pauses the rest, which the
					// 4 and 9 pane branches leave to changeView.
					for (int j = 0; j < viewTotal; j++) {
						int i = mVideoViewSet[j].getIndex();
						if (i >= mFirstIndex && i < mFirstIndex + nowViewNumber) {
							int ti = i - mFirstIndex;
							mVideoViewSet[i].setVisibility(View.VISIBLE);
							mVideoViewSet[i].layout(pLay[ti][0], pLay[ti][1], pLay[ti][2], pLay[ti][3]);
							mVideoViewSet[i].setPause(false);

						} else {
							mVideoViewSet[i].setVisibility(View.GONE);
							mVideoViewSet[i].setPause(true);
						}

					}

				}

			} else if (nowViewNumber == VIEW[0]) {// 单画面

				// With one pane per page a turn moves by one channel, within 0 and mDevChanMax -
				// 1.
				if (mTouchAction == TouchAction.TACTION_TURN_RIGHT) {
					if (mFirstIndex + nowViewNumber < mDevChanMax) {
						mFirstIndex += nowViewNumber;
					}
					mTouchAction = TouchAction.TACTION_NONE;
				} else if (mTouchAction == TouchAction.TACTION_TURN_LEFT) {
					if (mFirstIndex - nowViewNumber >= 0) {
						mFirstIndex -= nowViewNumber;
					}
					mTouchAction = TouchAction.TACTION_NONE;
				}
				int pLay[][] = { { left, top, right, bottom }// A

				};
				int Map[][] = { pLay[0] };

				// Only the pane whose getIndex equals mFirstIndex is resumed and fills the layout;
				// all others are paused and hidden.
				for (int j = 0; j < viewTotal; j++) {
					int i = mVideoViewSet[j].getIndex();
					if (i >= mFirstIndex && i < mFirstIndex + nowViewNumber) {
						int ti = i - mFirstIndex;
						mVideoViewSet[i].setPause(false);
						mVideoViewSet[i].setVisibility(View.VISIBLE);
						mVideoViewSet[i].layout(Map[ti][0], Map[ti][1], Map[ti][2], Map[ti][3]);
					} else {
						mVideoViewSet[i].setPause(true);
						mVideoViewSet[i].setVisibility(View.GONE);
					}

				}
			}
		}
	}

	/**
	 * Passes the new size on to the listener set by setSizeChangeListener, if any.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeChangeListener != null) {
			sizeChangeListener.sizeChanged(w, h);
		}
	}

	/**
	 * Fed from the pane touch listener; a confirmed single tap is reported to the host as
	 * onSigleClick.
	 */
	class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if(mListener  != null){
				mListener.onSigleClick();
			}
			
			return super.onSingleTapConfirmed(e);
		}
	}
	
	

	 
	/**
	 * Runs only when a page exists in that direction. The fade from full to 0.1 opacity over 500
	 * ms is attached to this layout and a layout pass is forced; when the fade ends,
	 * turnDirectionView moves mFirstIndex and requests layout again, and playViews starts the
	 * channels of the new page.
	 */
	private void playViewsWithAnimation(TouchAction touchAction) {
		if (touchAction == TouchAction.TACTION_TURN_RIGHT) {
			if (mFirstIndex + nowViewNumber < mDevChanMax) {

				Animation mAnimation = new AlphaAnimation(1, 0.1f);
				mAnimation.setDuration(500);
				mAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						turnDirectionView(TouchAction.TACTION_TURN_RIGHT);
						playViews();
					}
				});
				this.setAnimation(mAnimation);
				isUpdateLayout = true;
				this.requestLayout();
			}
		} else if (touchAction == TouchAction.TACTION_TURN_LEFT) {
			if (mFirstIndex - nowViewNumber >= 0) {

				Animation mAnimation = new AlphaAnimation(1, 0.1f);
				mAnimation.setDuration(500);
				mAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						turnDirectionView(TouchAction.TACTION_TURN_LEFT);
						playViews();
					}
				});
				this.setAnimation(mAnimation);
				isUpdateLayout = true;
				this.requestLayout();
			}
		}
	}

	/**
	 * Returning touchMode to TOUCH_NONE lets drags and pinches switch grids and pages again.
	 */
	public void cleanChangeImage() {
		if (touchView != null)
			touchView.cleanImage();
		touchMode = TouchMode.TOUCH_NONE;
	}

	/**
	 * Highlights the given pane and resets the others' backgrounds, then tells the host the focus
	 * pane's ident and its audio, talk, talk-icon and recording state. The view must be an
	 * EyeVideoView for the cast, and mListener must be set.
	 */
	public void setFoceView(View view) {
		for (int i = 0; i < viewTotal; i++) {
			if (view == mVideoViewSet[i])
				mVideoViewSet[i].setBackgroundResource(R.drawable.fourview_1);
			else
				mVideoViewSet[i].setBackgroundResource(R.drawable.fourview_0);
		}
		Log.i(TAG, "setFoceView(View view");
		 mFocusVideoView = (EyeVideoView) view;
		SourceIdent indet= mFocusVideoView.getIndet();
		//显示当前通道，名称
		mListener.onFoceViewInfo(indet);
		//声音，对讲，对讲图标，录像
		mListener.onButtonStatue(mFocusVideoView.getAudio(),mFocusVideoView.getTalk(),mFocusVideoView.getTalkImageVisib(),mFocusVideoView.isSavingVideo());
	}

	/**
	 * Compares the index with array positions, not getIndex. An index that matches no position
	 * leaves the focus and the host untouched but still resets every background to the normal one.
	 */
	public void setFoceView(int index) {
		boolean findIndex = false;
		for (int i = 0; i < viewTotal; i++) {
			if (index == i) {
				mVideoViewSet[i].setBackgroundResource(R.drawable.fourview_1);
				mFocusVideoView = mVideoViewSet[i];
				findIndex = true;
			} else
				mVideoViewSet[i].setBackgroundResource(R.drawable.fourview_0);
		}
		if (findIndex) {
			SourceIdent indet= mFocusVideoView.getIndet();
			//显示当前通道，名称
			mListener.onFoceViewInfo(indet);
			//声音，对讲，对讲图标，录像
			mListener.onButtonStatue(mFocusVideoView.getAudio(),mFocusVideoView.getTalk(),mFocusVideoView.getTalkImageVisib(),mFocusVideoView.isSavingVideo());
		}
	}

	/**
	 * True only when external storage reports MEDIA_MOUNTED; otherwise a toast is shown and false
	 * returned.
	 */
	private boolean detectSDCard() {
		boolean isDeetct = false;
		String sdDir = Environment.getExternalStorageState();

		if (!sdDir.equals(android.os.Environment.MEDIA_MOUNTED)) {
			Toast.makeText(getContext(), R.string.nosdcard, Toast.LENGTH_SHORT).show();
		} else {
			isDeetct = true;
		}
		return isDeetct;
	}

	// 抓图
	public void saveFoceImage() {
		boolean exist = detectSDCard();
		if (exist)
			mFocusVideoView.saveImage();
	}

	// 鱼眼
	public void setFishSetting(int value) {
		mFocusVideoView.setFishSetting(value);
	}

	/**
	 * Toggles recording on the focus pane: it starts when the pane is running, not recording and
	 * has a frame, returning true; it stops when recording, returning false. Every false result, a
	 * stop included, is also reported through onRecordFail.
	 */
	public boolean saveFoceRecord() {
		boolean isSuc = false;
		boolean exist = detectSDCard();
		if (exist) {
			try {

				if (mFocusVideoView.isRunning()) {
					if (!mFocusVideoView.isSavingVideo() && mFocusVideoView.getBitmap() != null) {
						mFocusVideoView.saveVideoBegin();
						isSuc = true;
					} else if (mFocusVideoView.isSavingVideo()) {
						mFocusVideoView.saveVideoEnd();
						isSuc = false;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!isSuc)
			mListener.onRecordFail();
		return isSuc;
	}

	public boolean getFoceAudio() {
		return mFocusVideoView.getAudio();
	}

	/**
	 * Turning audio on first switches it off on every pane that has it, so at most one pane plays
	 * sound; turning it off only touches the focus pane. Returns the focus pane's setAudio result.
	 */
	public boolean setFoceAudio(final boolean isEnAudio) {
        
		
		if (isEnAudio) {
			Log.e("AllViewSet", "切换声音目标");
			for (int i = 0; i < viewTotal; i++){
				if (mVideoViewSet[i].getAudio()){
					Log.e("", "关闭声音目标");
					mVideoViewSet[i].setAudio(false);
				}
			}
		}
		boolean isSucNow =mFocusVideoView.setAudio(isEnAudio);

		Log.e("AllViewSet", "EyeVideoView setAudio " +isSucNow);
        System.out.println(mFocusVideoView);

		return isSucNow;
	}

	/**
	 * Same rule as for audio: enabling talk first disables it on every pane that has it, so only
	 * the focus pane talks.
	 */
	public boolean setFoceTalk(final boolean isOnTalk) {
		if (isOnTalk) {
			Log.e("", "切换对讲目标");
			for (int i = 0; i < viewTotal; i++){
				if (mVideoViewSet[i].getTalk()) {
					Log.e("", "关闭对讲目标");
					mVideoViewSet[i].setTalk(false);
				}
			}
		}
		boolean isSucNow = mFocusVideoView.setTalk(isOnTalk);

		Log.e("", "EyeVideoView 对象");
		System.out.println(mFocusVideoView);
        
		return isSucNow;
	}

	public boolean getFoceTalk() {
		
		return mFocusVideoView.getTalk();
	}

	public void remoteControlStop() {
		mFocusVideoView.remoteControlStop();
	}

	/**
	 * Remote commands are sent only while the focus pane runs and has a frame.
	 */
	public void remoteControlStart(EyeRemoteCommand cmd) {
		if (mFocusVideoView.isRunning() && mFocusVideoView.getBitmap() != null)
			mFocusVideoView.remoteControlStart(cmd);
	}

	public void remoteLock(String lockCode, int action) {
		mFocusVideoView.remoteLock(lockCode, action);
	}

	// 查询焦点窗口视频源是否在监控
	public boolean isRunningFC() {
		return mFocusVideoView.isRunning();
	}

	/**
	 * 获得视频窗格中的视频索引
	 * 
	 * @param devName
	 * @param chan
	 * @return 视频窗格索引
	 */
	public int getPlayIndex(String devName, int chan) {
		// Returns the first array position whose ident has this record name and channel and is
		// running, or -1. devName must not be null, as equals is called on it.
		int index = -1;

		for (int i = 0; i < viewTotal; i++) {
			SourceIdent indet = mVideoViewSet[i].getIndet();
			if (indet == null) {
				continue;
			}

			if (devName.equals(indet.getRecordName()) && chan == indet.getChanIndex()) {
				if (mVideoViewSet[i].isRunning()) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * 获得未进行影音的视频窗格索引
	 * 
	 * @return 视频窗格索引
	 */
	private int getNeedPlayIndex() {
		// Walks slot numbers 0 upward and, for each, looks up the pane with that getIndex, so the
		// first idle pane in display order wins. Returns its array position, or -1 when every pane
		// is running.
		int index = -1;

		for (int i = 0; i < viewTotal; i++) {
			for (int j = 0; j < viewTotal; j++) {
				if (mVideoViewSet[j].getIndex() == i) {
					if (!mVideoViewSet[j].isRunning()) {
						index = j;
						return index;
					}
				}
			}
		}

		return index;
	}

	/**
	 * Limits the pane to one connection and requests the source with this layout as its callback;
	 * exceptions, an out-of-range index included, are only printed.
	 */
	private void play(int index, SourceIdent ident) {
		try {
			mVideoViewSet[index].setMaxConnectNum(1);
			mVideoViewSet[index].playRequestSource(ident, this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void focePlay(SourceIdent ident) {
		mFocusVideoView.setMaxConnectNum(1);
		mFocusVideoView.playRequestSource(ident, this);
	}

	public EyeVideoView getFoceVideo() {
		return this.mFocusVideoView;
	}

	public int getFoceVideoIndex() {
		return mFocusVideoView.getIndex();
	}

	public boolean isFoceVideoRun() {
		return this.mFocusVideoView.isRunning();
	}

	/**
	 * 查询窗格中是否存在正在监控的视频
	 * 
	 * @return boolean
	 */
	public boolean isRun() {
		// Stops at the first running pane; true if any pane runs.
		boolean isRun = false;

		boolean runStatus[] = new boolean[viewTotal];

		for (int i = 0; i < viewTotal; i++) {
			runStatus[i] = mVideoViewSet[i].isRunning();
			if (runStatus[i]) {
				isRun = true;
				break;
			}
		}
		return isRun;
	}

	/**
	 * 结束影音播放
	 * 
	 * @param index
	 *            窗格索引
	 */
	private void stop(int index) {
		mVideoViewSet[index].stopSource(true);
	}

	/**
	 * 取得所有窗格的运行状态
	 * 
	 * @return boolean[]
	 */
	public boolean[] getAllRun() {
		// Entry i is the state of array position i, not of display slot i.
		boolean runStatus[] = new boolean[viewTotal];
		for (int i = 0; i < viewTotal; i++) {
			runStatus[i] = mVideoViewSet[i].isRunning();
		}
		return runStatus;
	}

	/**
	 * 取得所有SourceIdent
	 * 
	 * @return
	 */
	public SourceIdent[] getAllIdent() {
		SourceIdent indets[] = new SourceIdent[viewTotal];

		for (int i = 0; i < viewTotal; i++) {
			indets[i] = mVideoViewSet[i].getIndet();
		}
		return indets;
	}

	/**
	 * 停止影音播放
	 * 
	 * @param deviceName
	 * @param channel
	 */
	public void stop(String deviceName, int channel) {
		// Does nothing when no running pane shows that device and channel.
		int index = getPlayIndex(deviceName, channel);
		if (index != -1)
			stop(index);
	}

	/**
	 * 播放影音
	 * 
	 * @param deviceName
	 * @param channel
	 * @return
	 */
	public boolean play(String deviceName, int channel) {
		boolean isSuc = false;

		// The channel is cast to byte, so only its low 8 bits reach the ident; 300 becomes 44.
		SourceIdent ident = SourceIdent.createSourceIdent(deviceName, (byte) channel);
		if (ident == null) {
			return isSuc;
		}

		EyeDeviceManager lib = EyeDeviceManager.getInstance();
		// A Java assert only runs when assertions are enabled; otherwise the null check on info is
		// the only guard.
		assert (lib.isLoaded());
		// The looked-up info is kept in the field, where onIsNewSDK later reads the channel total.
		info = lib.getDeviceInfo(deviceName);
		if (info == null) {
			return isSuc;
		}

		ident.setRecordName(deviceName);
		ident.setVersion(info.getVersion());

		// Unlike playByChannel, the pane is whatever idle pane comes first in display order.
		int index = getNeedPlayIndex();
		if (index == -1) {
			// every pane is running: nothing plays
			return isSuc;

		} else {
			play(index, ident);
			isSuc = true;
		}
		return isSuc;
	}

	/**
	 * 根据指定通道进行影音播放
	 * 
	 * @param deviceName
	 * @param channel
	 * @return
	 */
	public boolean playByChannel(String deviceName, int channel) {
		boolean isSuc = false;

		SourceIdent ident = SourceIdent.createSourceIdent(deviceName, (byte) channel);
		if (ident == null) {
			return isSuc;
		}
		EyeDeviceManager lib = EyeDeviceManager.getInstance();
		assert (lib.isLoaded());
		info = lib.getDeviceInfo(deviceName);
		if (info == null) {
			return isSuc;
		}

		ident.setRecordName(deviceName);
		ident.setVersion(info.getVersion());

		  // The channel number is used directly as the pane's array position, so channel n plays
		  // in mVideoViewSet[n].
		  int index= channel;

		if (index >= 0) {
			
			play(index, ident);
			isSuc = true;
		}

		return isSuc;
	}

	/**
	 * Device info from the last play or playByChannel lookup; onIsNewSDK needs one of them to have
	 * run first.
	 */
	public EyeDeviceInfo info;

	/**
	 * For each pane in the current page with getIndex below mDevChanMax, starts it through
	 * playByChannel if idle, using that index as the channel, and resumes it. The first such pane
	 * in array order becomes the focus. mDeviceName must be set.
	 */
	public void playViews() {
		boolean focused = false;

		for (int j = 0; j < viewTotal; j++) {
			int i = mVideoViewSet[j].getIndex();
			if (i >= mFirstIndex && i < mFirstIndex + nowViewNumber) {
				if (i < mDevChanMax) {
					if (!mVideoViewSet[i].isRunning()) {
						playByChannel(mDeviceName, i);
					}
					mVideoViewSet[i].setPause(false);
					if (!focused) {
						setFoceView(mVideoViewSet[i]);
						focused = true;
					}
				}
			}
		}
	}

	/**
	 * 查询影音是否取得
	 * 
	 * @param name
	 * @param channel
	 * @return
	 */
	public boolean isRunning(String name, int channel) {
		int index = getPlayIndex(name, channel);
		if (index == -1) {
			return false;
		}
		return mVideoViewSet[index].isRunning();
	}

	public SourceIdent getFocusePlayIndet() {
		return this.mFocusVideoView.getIndet();
	}

	/**
	 * Holds only running panes, in array order, so list positions do not map to panes.
	 */
	public ArrayList<SourceIdent> getAllPlayIdent() {
		ArrayList<SourceIdent> indets = new ArrayList<SourceIdent>();
		for (int i = 0; i < viewTotal; i++) {
			if (mVideoViewSet[i].isRunning()) {
				SourceIdent ident = mVideoViewSet[i].getIndet();
				indets.add(ident);
			}
		}
		return indets;
	}

	/**
	 * 窗格数变更
	 * 
	 * @param viewNumber
	 *            窗格数量
	 * @param isReview
	 *            是否在同一窗格数量时进行画面更新
	 * 
	 */
	public void changeView(int viewNumber, boolean isReview) {
		if (mDevChanMax >= 0 && mDevChanMax <= 1) {
			viewNumber = 1;
		}

		// Skipped when the count is unchanged, unless isReview asks for a redo.
		if (viewNumber != nowViewNumber || isReview) {

			mTouchAction = TouchAction.TACTION_NONE;
			mFirstIndex = 0;
			mPreViewNumIndex = mViewNumIndex;

			if (viewNumber == VIEW[0]) {
				mViewNumIndex = 0;
				for (int j = 0; j < viewTotal; j++) {
					// getIndex below 1 means slot 0: that pane is resumed and becomes the focus,
					// and every other pane is paused and hidden.
					if (mVideoViewSet[j].getIndex() < viewNumber) {
						
						singleIndex = j;
						mVideoViewSet[j].setPause(false);
						setFoceView(mVideoViewSet[singleIndex]);
					} else {
						
						mVideoViewSet[j].setPause(true);
						mVideoViewSet[j].setVisibility(View.GONE);
					}
				}
			} else if (viewNumber == VIEW[1]) {
				

				// Drops the pan and zoom matrix built up on the last touched pane before leaving
				// single-pane view.
				if (touchView != null) {
					touchView.getMatrix().reset();
					touchView.getMatrix().postTranslate(touchView.getNextWidth(), touchView.getNextHeight());
				}
				for (int j = 0; j < viewTotal; j++) {
					if (mVideoViewSet[j].getIndex() < viewNumber) {
						mVideoViewSet[j].setPause(false);
						mVideoViewSet[j].setVisibility(View.VISIBLE);
					} else {
						mVideoViewSet[j].setPause(true);
						mVideoViewSet[j].setVisibility(View.GONE);
					}
					// Coming down from 9 or 16 panes, position 0 gets the highlight background;
					// mFocusVideoView itself is not changed here.
					if (mViewNumIndex == 2 || mViewNumIndex == 3) {
						if (j == 0) {
							mVideoViewSet[j].setBackgroundResource(R.drawable.fourview_1);
						} else {
							mVideoViewSet[j].setBackgroundResource(R.drawable.fourview_0);
						}
					}
				}
				mViewNumIndex = 1;

			} else if (viewNumber == VIEW[2]) {
				

				if (touchView != null) {
					touchView.getMatrix().reset();
					touchView.getMatrix().postTranslate(touchView.getNextWidth(), touchView.getNextHeight());
				}
				for (int j = 0; j < viewTotal; j++) {
					if (mVideoViewSet[j].getIndex() < viewNumber) {
						mVideoViewSet[j].setPause(false);
						mVideoViewSet[j].setVisibility(View.VISIBLE);
					} else {
						mVideoViewSet[j].setPause(true);
						mVideoViewSet[j].setVisibility(View.GONE);
					}
					if (mViewNumIndex == 3) {
						if (j == 0) {
							mVideoViewSet[j].setBackgroundResource(R.drawable.fourview_1);
						} else {
							mVideoViewSet[j].setBackgroundResource(R.drawable.fourview_0);
						}
					}
				}
				mViewNumIndex = 2;

			} else if (viewNumber == VIEW[3]) {
			

				if (touchView != null) {
					touchView.getMatrix().reset();
					touchView.getMatrix().postTranslate(touchView.getNextWidth(), touchView.getNextHeight());

				}
				for (int j = 0; j < viewTotal; j++) {
					if (mVideoViewSet[j].getIndex() < viewNumber) {
						mVideoViewSet[j].setPause(false);
						mVideoViewSet[j].setVisibility(View.VISIBLE);
					} else {
						mVideoViewSet[j].setPause(true);
						mVideoViewSet[j].setVisibility(View.GONE);
					}
				}
				mViewNumIndex = 3;

			}

			nowViewNumber = viewNumber;
			isUpdateLayout = true;
		}

	}
	


	
	/**
	 * 切换显示画面
	 * 
	 * @param viewNumIndex
	 *            窗格数索引
	 * @param viewIndex
	 *            视频窗格索引
	 */
	public void changeView(int viewNumIndex, int viewIndex) {
		int viewNumber = VIEW[viewNumIndex];

		if (mDevChanMax >= 0 && mDevChanMax <= 1) {
			viewNumber = 1;
		}

		if (viewNumber != nowViewNumber) {
			mTouchAction = TouchAction.TACTION_NONE;
			mPreViewNumIndex = mViewNumIndex;

			if (viewNumber == VIEW[0]) {
				mViewNumIndex = 0;
				// In single view the page starts at the chosen pane, which becomes the focus and
				// is started if idle; the idle check and playByChannel use its array position j.
				mFirstIndex = viewIndex;
				for (int j = 0; j < viewTotal; j++) {
					if (mVideoViewSet[j].getIndex() == viewIndex) {
						singleIndex = j;
						setFoceView(mVideoViewSet[singleIndex]);
						if (!mVideoViewSet[j].isRunning()) {
							playByChannel(mDeviceName, j);
						}
					} else {
						// Other panes are only hidden here, not paused or stopped.
						mVideoViewSet[j].setVisibility(View.GONE);
					}

				}
			}

			else if (viewNumber == VIEW[1]) {
						
				int n = viewIndex / viewNumber;

				mFirstIndex = n * viewNumber;
				mViewNumIndex = 1;

				for (int j = 0; j < viewTotal; j++) {
					// A pane stays live only inside the page and below mDevChanMax; panes outside
					// are paused, hidden and have their source stopped, so leaving a page ends
					// those streams.
					if (mVideoViewSet[j].getIndex() >= mFirstIndex && mVideoViewSet[j].getIndex() < (mFirstIndex + viewNumber) && mVideoViewSet[j].getIndex() < mDevChanMax) {
						mVideoViewSet[j].setPause(false);
						mVideoViewSet[j].setVisibility(View.VISIBLE);

						if (!mVideoViewSet[j].isRunning()) {
							playByChannel(mDeviceName, j);
						}

					} else {
						mVideoViewSet[j].setPause(true);
						mVideoViewSet[j].setVisibility(View.GONE);
						mVideoViewSet[j].stopSource(true);
					}
				}
			}

			else if (viewNumber == VIEW[2]) {
				
				mViewNumIndex = 2;

				int n = viewIndex / viewNumber;
				mFirstIndex = n * viewNumber;

				int maxTemp = (mDevChanMax % viewNumber) + mFirstIndex;

				for (int j = 0; j < viewTotal; j++) {
					// As with 4 panes, a pane is also hidden and stopped when its index is at
					// or past mDevChanMax, so a 6-channel device leaves slots 6 to 8 empty.
					if (mVideoViewSet[j].getIndex() >= mFirstIndex && (mVideoViewSet[j].getIndex() < (mFirstIndex + viewNumber)) && mVideoViewSet[j].getIndex() < mDevChanMax) {
						mVideoViewSet[j].setPause(false);
						mVideoViewSet[j].setVisibility(View.VISIBLE);
						if (!mVideoViewSet[j].isRunning()) {
							playByChannel(mDeviceName, j);
						}
					} else {
						mVideoViewSet[j].setPause(true);
						mVideoViewSet[j].setVisibility(View.GONE);
						mVideoViewSet[j].stopSource(true);
					}
				}
			} else if (viewNumber == VIEW[3]) {
				

				mViewNumIndex = 3;

				// With 16 panes and viewIndex 20, 20 / 16 = 1 gives page start 16.
				int n = viewIndex / viewNumber;

				mFirstIndex = n * viewNumber;
				for (int j = 0; j < viewTotal; j++) {
					if (mVideoViewSet[j].getIndex() >= mFirstIndex && mVideoViewSet[j].getIndex() < (mFirstIndex + viewNumber) && mVideoViewSet[j].getIndex() < mDevChanMax) {
						mVideoViewSet[j].setPause(false);
						mVideoViewSet[j].setVisibility(View.VISIBLE);
						if (!mVideoViewSet[j].isRunning()) {
							playByChannel(mDeviceName, j);
						}
					} else {
						mVideoViewSet[j].setPause(true);
						mVideoViewSet[j].setVisibility(View.GONE);
						mVideoViewSet[j].stopSource(true);
					}
				}
			}

			nowViewNumber = viewNumber;
			isUpdateLayout = true;

		}
	}

	/**
	 * 按滑动方向切换窗格画面
	 * 
	 * @param touchAction
	 *            滑动方向
	 */
	private void turnDirectionView(TouchAction touchAction) {
		if (touchAction == TouchAction.TACTION_TURN_RIGHT) {
			if (mFirstIndex + nowViewNumber < mDevChanMax) {
				mFirstIndex += nowViewNumber;
			}
		} else if (touchAction == TouchAction.TACTION_TURN_LEFT) {
			if (mFirstIndex - nowViewNumber >= 0) {
				mFirstIndex -= nowViewNumber;
			}
		}
		turnViews(mFirstIndex);
	}
	
	public void turnViewsByChannel(int chan) {
		// Finds the page that holds a channel. With 4 panes, chan 3 gives 3 / 4 = 0 and page start
		// 0; chan 4 gives 4 / 4 = 1 and page start 4. nowViewNumber must be nonzero, so changeView
		// has to have run first.
		int nTime = chan / nowViewNumber;
		mFirstIndex = 0;
		mFirstIndex += nowViewNumber * nTime;
		turnViews(mFirstIndex);
	}

	/**
	 * 切换指定窗格画面
	 * 
	 * @param num
	 *            窗格索引
	 */
	public void turnViews(int num) {
		mFirstIndex = num;
		isUpdateLayout = true;
		this.requestLayout();
	}

	/**
	 * 设置所有窗格的视频显示方式
	 * 
	 * @param isScale
	 */
	public void setVideoStyle(boolean isScale) {
		for (int i = 0; i < viewTotal; i++) {
			mVideoViewSet[i].setVideoStyle(isScale);
		}
	}

	/**
	 * One instance handles every pane, so its fields carry a gesture's state from ACTION_DOWN
	 * through ACTION_UP.
	 */
	private class viewTouchListener implements OnTouchListener {


		private float[] touchPoint = new float[2];
		private int[] lastRect = new int[4];
		private int start = 0;
		private int end = 0;
		private int startY = 0;
		private int endY = 0;
		private int pointerCount = 0;

		/**
		 * Swipe distance in pixels; reset on each down to a quarter of the layout width, e.g. 1080
		 * / 4 = 270.
		 */
		private int m_Long = 40;

		// 拖动和缩放
		private PointF startPoint = new PointF();
		/**
		 * Finger distance from the last ACTION_POINTER_DOWN or zoom step; pinch scale is measured
		 * against it.
		 */
		private float oldDist;

		private PointF midPoint = new PointF();
		private float scale;

		/**
		 * Array position of the last pane swapped by moveTouchView; 0 until a swap happens.
		 */
		private int moveedId;
		/**
		 * getIndex of the pane that got the last ACTION_DOWN; move events check pinches only on
		 * that same pane.
		 */
		int oldIndex=-1;
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Every event goes to the gesture detector for single-tap detection; returning true
			// below consumes all of them.
			detector.onTouchEvent(event);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {// 按下事件的视图区分
			case MotionEvent.ACTION_DOWN:// 按下事件
				touchView = (EyeVideoView) view;// 转换
				pointerCount = event.getPointerCount();// 触摸数量
				oldIndex = touchView.getIndex();
				startPoint.set(event.getRawX(), event.getRawY());

				m_Long = (mR - mL) / 4;

				// A down counts as a double tap when Utils.isFastDoubleClick(view, 300) reports
				// one.
				if (Utils.isFastDoubleClick(view, 300)) {// 双击
					Log.i(TAG, "isFastDoubleClick(v, 1000)  true");
					if (touchMode == TouchMode.TOUCH_CHANGE) {

						// In zoom mode, a double tap in single view that was reached from a
						// multi-pane grid clears the zoom and returns to that grid; any other
						// double tap there only resets the image matrix.
						if (mViewNumIndex == 0 && VIEW[mPreViewNumIndex] != 1) {
							if (touchView != null) {
								cleanChangeImage();
							}
							mTouchAction = TouchAction.TACTION_NONE;
							mListener.onSetViewNums(VIEW[mPreViewNumIndex]);// 回传并保存到文件中
							changeView(mPreViewNumIndex, touchView.getIndex());// 改变画面
							touchView.getMatrix().reset();// 重置变换矩阵
							touchView.getMatrix().postTranslate(touchView.getNextWidth(), touchView.getNextHeight());// 平移
							Log.i(TAG, "切换画面");
						} else {
							touchView.getMatrix().reset();
							touchView.getMatrix().postTranslate(touchView.getNextWidth(), touchView.getNextHeight());
							Log.i(TAG, "单画面双击");
						}
					} else {
						// Outside zoom mode a double tap toggles: a grid goes to the tapped pane
						// alone, single view goes back to the previous grid. The host is told the
						// new count before the change.
						if (mViewNumIndex != 0) {
							mListener.onSetViewNums(VIEW[0]);// 回传并保存到文件中
							changeView(0, touchView.getIndex());// 改变画面
							isSinglePicture = true;
							Log.i(TAG, "双击放大");
						} else {
							mListener.onSetViewNums(VIEW[mPreViewNumIndex]);// 回传并保存到文件中
							changeView(mPreViewNumIndex, touchView.getIndex());// 改变画面
							isSinglePicture = false;
							Log.i(TAG, "双击缩小");
							touchView.getMatrix().reset();
							touchView.getMatrix().postTranslate(touchView.getNextWidth(), touchView.getNextHeight());
						}

					}

				} else {
					Log.i(TAG, "isFastDoubleClick(v, 1000)  false nowViewNumber=" + nowViewNumber);

					// A plain down remembers the raw touch point and the pane's bounds, raises the
					// pane, and keeps the start point of a possible swipe.
					if (touchMode == TouchMode.TOUCH_NONE) {
						Log.i(TAG, " touchPoint[0]=" + touchPoint[0] + " touchPoint[1]=" + touchPoint[1]);
						touchPoint[0] = event.getRawX(); // 获取触屏点到屏幕左边的距离
						touchPoint[1] = event.getRawY(); //
						lastRect[0] = touchView.getLeft();
						lastRect[1] = touchView.getTop();
						lastRect[2] = touchView.getRight();
						lastRect[3] = touchView.getBottom();

						touchView.bringToFront();// 放于所有视图之上

						if (pointerCount == 1) {// 单手
							start = (int) event.getRawX();
							startY = (int) event.getRawY();
						}
					} else {

						Log.i(TAG, "isFastDoubleClick(v, 1000)  false ==> touchMode != TouchMode.TOUCH_NONE");

						if (pointerCount == 1) {// 单手
							start = (int) event.getRawX();
							startY = (int) event.getRawY();
						} else if (pointerCount > 1) {// 多手
							touchMode = TouchMode.TOUCH_CHANGE;
						}

					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				EyeVideoView vtemp = (EyeVideoView) view;// 转换
                // Outside zoom mode a one-finger drag does nothing; a spread on the same pane in
                // single view enters zoom mode.
                if((touchMode == TouchMode.TOUCH_NONE)&&(oldIndex == vtemp.getIndex())){
					if (event.getPointerCount() == 1) {// 拖动
						
					} else if (event.getPointerCount() > 1) {// 多指
						float newDist = spacing(event);
						// Fingers moving from 200 to 260 pixels apart give 1.3, a spread.
						float scale = newDist / oldDist; // 获取缩放比例，大于1时为放大
						
						if (scale > 1 && mViewNumIndex == 0) { // 单画面放大时进入缩放模式
							touchMode = TouchMode.TOUCH_CHANGE;

						}

					}
                	
                	
                }else if (touchMode == TouchMode.TOUCH_CHANGE) {
					// A one-finger move pans by the change since the last event; resetting
					// startPoint afterwards makes each move send only its own step.
					if (event.getPointerCount() == 1) {// 移动
						
						// 变换图片
						float xChange = event.getRawX() - startPoint.x;
						float yChange = event.getRawY() - startPoint.y;
						changeImage(xChange, yChange);
						
						startPoint.set(event.getRawX(), event.getRawY());

					} else if (event.getPointerCount() > 1) {// 缩放
						float newDist = spacing(event);
						// Each move compares with the previous move's distance, and oldDist then
						// takes the new value, so every step sends one zoom in or out command.
						scale = newDist / oldDist; // 获取缩放比例，大于1时为放大

						if (scale > 1) {
							changeImage(EyeRemoteCommand.ZoomIn);
							} else if (scale < 1) {
							changeImage(EyeRemoteCommand.ZoomOut);
						}

						oldDist = newDist;

					}

				} 
				
			
				break;
			case MotionEvent.ACTION_UP:
				// A single-finger lift outside zoom mode focuses the touched pane and checks for a
				// swipe. With m_Long 270, a finger going from 900 to 500 gives -400, so the next
				// page is shown; a move of +270 or more shows the previous page. The focus pane's
				// audio is turned off before the turn.
				if (touchMode == TouchMode.TOUCH_NONE) {
					Log.i(TAG, "case MotionEvent.ACTION_UP");
					if (pointerCount == 1) {
						Log.i(TAG, "case MotionEvent.ACTION_UP (pointerCount == 1)");
						mVideoViewSet[moveedId].setTextRun(false);
						setFoceView(touchView);

						touchView.setTextRun(false);

						end = (int) event.getRawX();
						endY = (int) event.getRawY();
						int x = end - start;
								if (x <= -m_Long) {
									setFoceAudio(false);
									playViewsWithAnimation(TouchAction.TACTION_TURN_RIGHT);
								} else if (x >= m_Long) {
									setFoceAudio(false);
									playViewsWithAnimation(TouchAction.TACTION_TURN_LEFT);
								}

					}

				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The count still includes the finger being lifted, so lifting one of two fingers
				// gives 2 and passes the check below.
				pointerCount = event.getPointerCount();
				if (touchMode == TouchMode.TOUCH_NONE) {
					Log.i(TAG, "case MotionEvent.ACTION_POINTER_UP");
					
					if (pointerCount > 1) {
						float newDist = spacing(event);
						float scale = newDist / oldDist;

						int ti = mViewNumIndex;

						// A spread lowers the grid index by one, not below 0, so 4 panes become 1.
						if (scale > 1.0) {// 放大
							ti--;
							if (ti < 0) {
								ti = 0;
							}
							mListener.onSetViewNums(VIEW[ti]);// 回传并保存到文件中
							changeView(ti, touchView.getIndex());// 改变画面

						} else if (scale < 1.0) {// 缩小
							// A pinch raises the index but caps it at 1, so it always leads to 4
							// panes; from 4 panes changeView sees no change and does nothing.
							ti++;
							if (ti >= 2) {
								ti = 1;
							}
							mListener.onSetViewNums(VIEW[ti]);// 回传并保存到文件中
							changeView(ti, touchView.getIndex());// 改变画面

						}
					}

				}

				break;
			// Stores the midpoint and base distance that the pinch steps measure from.
			case MotionEvent.ACTION_POINTER_DOWN:
				pointerCount = event.getPointerCount();
				midPoint(midPoint, event);

				touchView = (EyeVideoView) view;// 转换

				// 双手
				oldDist = spacing(event);
				break;
			// A cancelled gesture in zoom mode stops any remote control on the focus pane.
			case MotionEvent.ACTION_CANCEL:
				if (touchMode == TouchMode.TOUCH_CHANGE) {
					// 恢复图片
					remoteControlStop();
				}
				break;
			}
			return true; // 返回true则不再处理此事件,结束此事件的分发
		}

		/**
		 * 缩放
		 * 
		 * @param cmd
		 */
		private void changeImage(EyeRemoteCommand cmd) {
			if (touchView.isRunning() && touchView.getBitmap() != null) {
				touchView.changeImage(scale, midPoint);

				touchView.changeImage(cmd);
			}

		}

		/**
		 * 移动距离
		 * 
		 * @param xChange
		 * @param yChange
		 */
		private void changeImage(float xChange, float yChange) {
			if (touchView.isRunning() && touchView.getBitmap() != null)
				touchView.changeImage(xChange, yChange);

			Log.i(TAG, "changeImage  ==> xChange=" + xChange + " yChange=" + yChange);
		}

		/**
		 * 获取缩放中点
		 * 
		 * @param point
		 * @param event
		 */
		private void midPoint(PointF point, MotionEvent event) {
			// Average of the first two pointers, in coordinates relative to the touched view.
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);

			point.set(x / 2, y / 2);
		}

		/**
		 * Get the distance between the two fingers
		 * 
		 * @param event
		 * @return
		 */
		private float spacing(MotionEvent event) {
			// Straight-line distance: pointers 3 and 4 pixels apart on the two axes give 5.
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		/**
		 * Shifts touchView by the given change. If its new center lies inside another pane whose
		 * getIndex is below nowViewNumber, that pane moves to touchView's old bounds, lastRect
		 * takes the other pane's bounds, and both swap their getIndex, so the next layout keeps
		 * them in swapped slots. Only the first match is swapped.
		 */
		private void moveTouchView(int xChange, int yChange) {

			int tl = touchView.getLeft();
			int tt = touchView.getTop();
			int tr = touchView.getRight();
			int tb = touchView.getBottom();

			tl += xChange;
			tt += yChange;
			tr += xChange;
			tb += yChange;

			touchView.layout(tl, tt, tr, tb);

			int temp = 0;

			int cx = (tl + tr) / 2;
			int cy = (tt + tb) / 2;

			for (int i = 0; i < viewTotal; i++) {

				if (mVideoViewSet[i] != touchView && mVideoViewSet[i].getIndex() < nowViewNumber) {
					int l = mVideoViewSet[i].getLeft();
					int r = mVideoViewSet[i].getRight();
					int t = mVideoViewSet[i].getTop();
					int b = mVideoViewSet[i].getBottom();

					if (cx > l && cx < r && cy > t && cy < b) {

						// 与中心点所在窗格交换位置和索引
						moveedId = i;
						mVideoViewSet[i].layout(lastRect[0], lastRect[1], lastRect[2], lastRect[3]);

						lastRect[0] = l;
						lastRect[1] = t;
						lastRect[2] = r;
						lastRect[3] = b;

						temp = touchView.getIndex();
						touchView.setIndex(mVideoViewSet[i].getIndex());
						mVideoViewSet[i].setIndex(temp);

						return;
					}

				}
			}

		}

		/**
		 * Resets both the gesture mode and the pending layout action.
		 */
		public void setTouchMode2none() {
			touchMode = TouchMode.TOUCH_NONE;
			mTouchAction = TouchAction.TACTION_NONE;
			
		}

	}

	public interface SizeChangeListener {
		public void sizeChanged(int width, int height);
	}
	/**
	 * Host callbacks; the forwarding methods below call mListener without a null check, so init
	 * has to have set it.
	 */
	public interface viewCallBack {
		public void onReConnect(SourceIdent ident);
		public void onStopSource(SourceIdent ident);
		public void notifyUpChannelNum(SourceIdent ident);
		public void onTalkRespone(SourceIdent ident, boolean isSuc);
		public void onFoceViewInfo(SourceIdent ident);
		public void onSetViewNums(int number);

		public void onRecordFail();

		public void onSigleClick();
		public void onVODstreamOut();
		/** 声音，对讲，对讲图标，录像 */
		public void onButtonStatue(boolean isFoceAudio, boolean isFoceTalk, int talkImageVisib, boolean isSavingVideo);

		public void onIsNewSDK();

		
	}


	/**
	 * Forwards pane events to the host unchanged.
	 */
	@Override
	public void onReConnect(SourceIdent ident) {
		mListener.onReConnect(ident);
	}

	@Override
	public void reAllPlay() {
	}

	@Override
	public void notifyUpChannelNum(SourceIdent ident) {
		
			mListener.notifyUpChannelNum(ident);
	}

	@Override
	public void onTalkRespone(SourceIdent ident, boolean isSuc) {
		mListener.onTalkRespone(ident, isSuc);
	}

	@Override
	public void onStopSource(SourceIdent ident) {
		mListener.onStopSource(ident);
	}

	public void setSizeChangeListener(SizeChangeListener orlExt) {
		sizeChangeListener = orlExt;
	}

	@Override
	public void onRecordResponse(SourceIdent ident, int state) {

	}

	/**
	 * Reads the focus pane's main or sub stream mode; the setter below changes only the focus
	 * pane.
	 */
	public boolean getFoceVideoIsStreamMain() {
		
		return mFocusVideoView.getIsVideoStreamMain();
	}

	public void setFoceVidedeoStreamType(boolean isStreamMain) {
	 
		mFocusVideoView.setVideoStreamMode(isStreamMain);
	}

	@Override
	public void onVideoStreamOut() {

		mListener.onVODstreamOut();
	}

	/**
	 * Reads info from the last play lookup. A one-channel device reports to mListener; a
	 * multi-channel one reports to mAnniCamListener only when the app name resource equals one
	 * specific name, which needs initAnniCamMotion to have run.
	 */
	@Override
	public void onIsNewSDK() {
		Log.i(TAG, "onIsNewSDK()");
		if (mListener != null) {
			if (info.getChanTotal() == 1) {
				mListener.onIsNewSDK();
			} else {
				if (info.getChanTotal()>1&&mContext.getString(R.string.app_name).equals("AnniCam")) {

					mAnniCamListener.onIsNewSDK();

				}
			}

		}
	}

	/**
	 * Plain values held for callers; nothing else in this class reads them.
	 */
	public int getProhibit() {
		return this.prohibit;
	}

	public void setProhibit(int prohibit) {
		this.prohibit = prohibit;
	}

	public int getAnniCamMotion() {
		return this.AnniCamMotion;
	}

	public void setAnniCamMotion(int number) {
		this.AnniCamMotion = number;
	}

}
