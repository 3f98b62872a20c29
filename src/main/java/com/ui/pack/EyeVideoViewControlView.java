/*
 * Provides the playback control bar for an EyeVideoView: pause and resume, fast-forward, rewind,
 * snapshot, record, audio toggle and a seek bar scaled from 0 to 1000. setEyeVideoView starts a
 * Handler loop in which FRESH_NOW_PLAY fires after one second and then every 500 ms; each tick
 * reads the view's duration and playing timestamp, reveals the bar, and updates the times, the
 * progress and the audio image. Pause, seek and speed requests go to IEyeVideoViewControlListener,
 * which does the actual work, while this class tracks playState and the speed values only to
 * choose button images and labels. The loop reposts itself until removeHandleCall clears it.
 */
package com.ui.pack;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gooclient.annicam.R;
import com.video.h264.EyeVideoView;

import common.util.Log;

/**
 *
 * 眼球电子视频控制布局
 *
 */
public class EyeVideoViewControlView extends LinearLayout implements View.OnClickListener
{
    
    private static final String TAG = EyeVideoViewControlView.class.getSimpleName();
    
    /**
     * The only message the handler acts on: it runs setProgress to refresh the bar and the time
     * labels.
     */
    private static final int FRESH_NOW_PLAY = 0;
    
    private static final int WAIT_RIGHT_TIME = 1;
    
    /**
     * Tolerance in milliseconds: after a drag, the bar follows playback again once the timestamp
     * comes within 3000 ms of the drag target.
     */
    private static final int TIMESTAMP_DEVIATAION = 3000;
    
    private View mRootView;
    
    private Context mContext;
    
    private EyeVideoView mVideoView;
    
    private Button btn_video_audio;
    
    private Handler mHandler;
    
    private TextView mTxtNowTime, mTxtTotalTime, mTxtSpeed;
    
    private Button mBtnVideoFastForward;
    private Button btnPlayResume;
    
    private Button mBtnVideoRewind;
    
    private ImageView  playback_menucamera,playback_menurecord;
    
    private SeekBar mPlaySeekBar;
    
    private long mDuration;
    
    /**
     * The bar's maximum of 1000 makes progress a per-mille share of the duration.
     */
    private static final int SEEK_BAR_MAX_PROGRES = 1000;
    
    /**
     * setProgress disables the seek bar only when the timestamp plus 500 equals the duration
     * exactly.
     */
    private final int END_TIMESTAMP_DEVIATION = 500;
    
    /**
     * mSeekToPosition is the millisecond target of the last drag and stays non-zero while that
     * seek is pending; mSeekBeforePosition is the timestamp when the drag began.
     */
    private long mSeekToPosition, mSeekBeforePosition;
    
    /**
     * Progress values at the end and start of a drag, compared to tell a backward drag from a
     * forward one.
     */
    private int mSeekToProgress, mSeekBeforeProgress;
    
    private IEyeVideoViewControlListener mVideoControlListener;
    
    /**
     * 快进速度
     */
    private int mFastSpeed = 1;
    
    /**
     * 快退速度
     */
    private int mRewindSpeed = 1;
    
    /**
     *
     * 回调接口
     *
     */
    public interface IEyeVideoViewControlListener
    {
        
        @Deprecated
        void videoPause();
        
        void videoFastforward(int progress);
        
        void videoRewind(int progress);
        
        @Deprecated
        void replay();
        
        @Deprecated
        void jump();
        
        void seekTo(long msec, int progress);
        
        void videoPauseOrResume(boolean pause);
        
        void pause();
        
        void resume();
    }
    
    /**
     * Starts false whatever the view's audio state is, so the first press of the audio button
     * always calls setAudio(true).
     */
    private Boolean isAuido = false;
    /**
     * Starts at 0 here and changes only through the pause button, a fast-forward while paused, or
     * releasing the seek bar.
     */
    private int playState;
    
    /**
     *
     * 构造函数
     *
     */
    public EyeVideoViewControlView(Context context)
    {
        super(context);
        mContext = context;
        initViews();
    }
    
    public EyeVideoViewControlView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        initViews();
    }
    
    /**
     *
     * 渲染layout
     *
     */
    protected View getView(Context context)
    {
        return LayoutInflater.from(context).inflate(R.layout.layout_video_control,
            null);
    }
    
    private void initViews()
    {
        playState = 0;
        View view = getView(mContext);
        mRootView = view;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        // Stays hidden until the first refresh tick makes it visible.
        mRootView.setVisibility(View.GONE);
        addView(mRootView, linearParams);
        prepareView();
        mHandler = new Handler()
        {
            public void handleMessage(android.os.Message msg)
            {
                switch (msg.what)
                {
                    case FRESH_NOW_PLAY:
                        if ((mPlaySeekBar == null)||(mVideoView == null))
                        {
                            break;
                        }
                        // With a zero duration the bar is still shown, but the fast-forward and
                        // pause buttons are hidden.
                        if (mVideoView.getDuration() == 0)
                        {
                            mRootView.setVisibility(View.VISIBLE);
                            mBtnVideoFastForward.setVisibility(View.INVISIBLE);
                            btnPlayResume.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            mRootView.setVisibility(View.VISIBLE);
                            mBtnVideoFastForward.setVisibility(View.VISIBLE);
                            btnPlayResume.setVisibility(View.VISIBLE);
                        }
                      	setProgress();
                        
                        // The audio image follows the view's actual state on every tick, not the
                        // isAuido field.
                        if (mVideoView.getAudio())
                        {
                        	btn_video_audio.setBackgroundResource(R.drawable.video_audio_bg);
                        }
                        else
                        {
                        	btn_video_audio.setBackgroundResource(R.drawable.video_audio_none);
                        }
                        
                        break;
                    default:
                        break;
                }
            }
        };
    }
    
    private void prepareView()
    {
        btnPlayResume = (Button)mRootView.findViewById(R.id.btn_pause_play);
        mPlaySeekBar = (SeekBar)mRootView.findViewById(R.id.seekbar_progress);
        mTxtTotalTime = (TextView)mRootView.findViewById(R.id.txt_total_time);
        mTxtNowTime = (TextView)mRootView.findViewById(R.id.txt_now_time);
        mBtnVideoFastForward = (Button)mRootView.findViewById(R.id.btn_video_fastforward);
        mBtnVideoRewind = (Button)mRootView.findViewById(R.id.btn_video_rewind);
        btn_video_audio = (Button)mRootView.findViewById(R.id.btn_video_audio);
        playback_menucamera = (ImageView)mRootView.findViewById(R.id.playback_menucamera);
        playback_menurecord = (ImageView)mRootView.findViewById(R.id.playback_menurecord);
        mTxtSpeed = (TextView)mRootView.findViewById(R.id.txt_video_speed);
        
        btnPlayResume.setOnClickListener(this);
        mBtnVideoFastForward.setOnClickListener(this);
        mBtnVideoRewind.setOnClickListener(this);
        btn_video_audio.setOnClickListener(this);
        playback_menucamera.setOnClickListener(this);
        playback_menurecord.setOnClickListener(this);
        mPlaySeekBar.setMax(SEEK_BAR_MAX_PROGRES);
        mPlaySeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
    }
    
    public void setEyeVideoViewControlListener(
        IEyeVideoViewControlListener eyeVideoViewControlListener)
    {
        this.mVideoControlListener = eyeVideoViewControlListener;
    }
    
    public void setEyeVideoView(EyeVideoView videoView)
    {
        this.mVideoView = videoView;
        // Starts the refresh loop with a one-second delay; later ticks are posted by setProgress.
        mHandler.sendEmptyMessageDelayed(FRESH_NOW_PLAY, 1000);
    }
    
    /**
     *
     * 暂停或播放
     *
     */
    private void pauseResume()
    {	
        if ((btnPlayResume != null) && (mVideoControlListener != null))
        {
        	// playState 0 means playing and 1 paused; nothing happens without a listener.
        	if(playState == 0)
            {
            	btnPlayResume.setBackgroundResource(R.drawable.video_pause_bg);
        		
                mVideoControlListener.pause();
                playState = 1;
            }
            else
            {
            	playState = 0;
                btnPlayResume.setBackgroundResource(R.drawable.video_play_bg);
				mVideoControlListener.resume();
            }
            
        }
    }
    
    /**
     *
     * 时间转换成时分秒
     *
     */
    private String generateTime(long time)
    {
        // Example: 3725000 ms gives 3725 s, which is 1 h 2 min 5 s and prints "01:02:05"; 65000 ms
        // has no hours and prints "01:05".
        int totalSeconds = (int)(time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes,
            seconds) : String.format("%02d:%02d", minutes, seconds);
    }
    
    /**
     *
     * 刷新进度条
     *
     */
    private void setProgress()
    {
        // Dropping any queued tick keeps a single refresh pending, even when this runs from the
        // immediate message sent on seek release.
        mHandler.removeMessages(FRESH_NOW_PLAY);
        long nowPlay = mVideoView.getPlayingTimestamp();
        // The total follows the view's duration, which each file sets; while it is 0 no progress is set.
        if (mDuration != mVideoView.getDuration())
        {
            mDuration = mVideoView.getDuration();
            mTxtTotalTime.setText(generateTime(mDuration));
        }

        if ((mDuration != 0))
        {
            // Computed in long arithmetic; for example, 30000 ms played of 120000 gives
            // 30000*1000/120000 = 250.
            int progress = (int)((nowPlay * SEEK_BAR_MAX_PROGRES) / mDuration);
            // A non-zero mSeekToPosition means a drag seek is pending; the bar is not moved until
            // the playing timestamp nears the target, so it does not jump back to the old position
            // meanwhile.
            if (mSeekToPosition != 0)
            {
                /**
                 * 拖动进度后，等播放时间戳接近拖动目标位置时再刷新进度
                 */
                if (mSeekBeforeProgress > mSeekToProgress)
                {
                    // Backward drag: accept once the timestamp has fallen below where the drag
                    // began and is within 3000 ms of the target. Example: with the drag begun at
                    // 60000 and a target of 20000, a timestamp of 18000 passes, because 18000 <
                    // 60000 and 21000 >= 20000.
                    if ((mSeekBeforePosition > nowPlay)
                        && ((nowPlay + TIMESTAMP_DEVIATAION) >= mSeekToPosition))
                    {
                        mTxtNowTime.setText(generateTime(nowPlay));
                        mPlaySeekBar.setProgress(progress);
                        mSeekToPosition = 0;
                    }
                }
                else if (mSeekBeforeProgress < mSeekToProgress)
                {
                    // Forward drag: with a target of 90000, a timestamp of 88000 passes, because
                    // 91000 > 90000.
                    if ((nowPlay + TIMESTAMP_DEVIATAION) > mSeekToPosition)
                    {
                        mTxtNowTime.setText(generateTime(nowPlay));
                        mPlaySeekBar.setProgress(progress);
                        mSeekToPosition = 0;
                        
                    }
                }
                else
                {
                    // Same progress as before the drag: the bar stays at the dragged value, and the
                    // next tick follows playback again.
                    mPlaySeekBar.setProgress(mSeekToProgress);
                    mSeekToPosition = 0;
                }
            }
            else
            {
                mTxtNowTime.setText(generateTime(nowPlay));
                mPlaySeekBar.setProgress(progress);
            }
            
            // Requires exact equality, and nothing in this class enables the bar again afterwards.
            if ((nowPlay + END_TIMESTAMP_DEVIATION) == mDuration)
            {
                mPlaySeekBar.setEnabled(false);
            }
        }
        
        // The time label follows the timestamp on every tick, even while a seek is pending or the
        // duration is 0; only the bar is held back.
        mTxtNowTime.setText(generateTime(nowPlay));
        
        // Reposts itself every 500 ms until removeHandleCall clears the queue.
        mHandler.sendEmptyMessageDelayed(FRESH_NOW_PLAY, 500);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_pause_play:
                pauseResume();
                break;
            case R.id.btn_video_rewind:
                doRewind();
                break;
            case R.id.btn_video_fastforward:
                doFastForward();
                // Fast-forward while paused also resumes playback and restores the playing image.
                if(playState == 1)
                {
                	mVideoControlListener.resume();
                	playState = 0;
                	btnPlayResume.setBackgroundResource(R.drawable.video_play_bg);
                }
                break;
            case R.id.playback_menucamera:
            {   
            	mVideoView.saveImage();
            }
            	break;
            case R.id.playback_menurecord:
            	
            	try
                {
            		// Recording starts only when the view is running, is not already saving and
            		// has a frame bitmap; it stops if saving is already under way. Any exception
            		// is printed and ignored.
            		if (mVideoView.isRunning())
                    {
                        if (mVideoView.isSavingVideo() == false && mVideoView.getBitmap() != null)
                        {
                        	mVideoView.saveVideoBegin();
                        }
                        else if (mVideoView.isSavingVideo())
                        {
                        	mVideoView.saveVideoEnd();
                        }
                    }
                }
            	catch (Exception e)
                {
                    e.printStackTrace();
                }
            
            	break;
            case R.id.btn_video_audio:
            	if(isAuido)
            	{
            		mVideoView.setAudio(false);
            		isAuido = mVideoView.getAudio();
            		btn_video_audio.setBackgroundResource(R.drawable.video_audio_none);
            	}
            	else
            	{
            		mVideoView.setAudio(true);
            		isAuido = mVideoView.getAudio();
            		btn_video_audio.setBackgroundResource(R.drawable.video_audio_bg);
            	}
            	break;
            default:
                break;
        }
    }
    
    /**
     *
     * 快进
     *
     */
    private void doFastForward()
    {
        // Resetting the rewind speed to -1 makes the next rewind press start again at 1. Fast
        // speeds cycle 1, 4, 8, 1, and a press after a rewind starts at 1.
        mRewindSpeed = -1;
        if ((mFastSpeed != 8) && (mFastSpeed != -1))
        {
            if (mFastSpeed == 4)
            {
                mFastSpeed *= 2;
            }
            else
            {
                mFastSpeed *= 4;
            }
        }
        else
        {
            mFastSpeed = 1;
        }
        
        if (mVideoControlListener != null)
        {
            mVideoControlListener.videoFastforward(mFastSpeed);
            if (mFastSpeed == 1)
            {
                mTxtSpeed.setText("" + mFastSpeed);
            }
            else
            {
                // The label shows half the speed sent to the listener, so 4 appears as "2" and 8
                // as "4"; the label is set only when a listener exists.
                mTxtSpeed.setText("" + mFastSpeed / 2);
            }
        }
    }
    
    /**
     *
     * 快退
     *
     */
    private void doRewind()
    {
        // Rewind speeds cycle 1, 2, 4, 8, 1 and show as "1/2", "1/4", "1/8" and "1"; the fast
        // speed of -1 makes the next fast-forward start at 1.
        mFastSpeed = -1;
        if ((mRewindSpeed != 8) && (mRewindSpeed != -1))
        {
            mRewindSpeed *= 2;
            mTxtSpeed.setText("1/" + mRewindSpeed);
        }
        else
        {
            mRewindSpeed = 1;
            mTxtSpeed.setText("" + mRewindSpeed);
        }
        if (mVideoControlListener != null)
        {
            mVideoControlListener.videoRewind(mRewindSpeed);
        }
    }
    
    /**
     *
     * 移除所有待处理的消息
     *
     */
    public void removeHandleCall()
    {
        // Clears every queued tick, which ends the refresh loop.
        mHandler.removeCallbacksAndMessages(null);
    }
    
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            if ((mVideoControlListener != null)&&(mVideoView!=null))
            {
                mDuration = mVideoView.getDuration();
                int progerss = seekBar.getProgress();
                // Example: progress 500 with a 120000 ms duration gives a target of 60000 ms. The
                // listener gets progress/10, a percentage from 0 to 100. A release at progress 0
                // leaves mSeekToPosition at 0, so no pending hold is set.
                mSeekToPosition = (progerss * mDuration) / SEEK_BAR_MAX_PROGRES;
                mSeekToProgress = progerss;
                mVideoControlListener.seekTo(mSeekToPosition, progerss / 10);
                mVideoControlListener.videoPauseOrResume(false);
                // Playback resumes, so the pause button shows playing again.
                playState = 0;
                btnPlayResume.setBackgroundResource(R.drawable.video_play_bg);
                // The refresh loop stopped in onStartTrackingTouch restarts at once.
                mHandler.sendEmptyMessage(FRESH_NOW_PLAY);
            }
            
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            if (mVideoControlListener != null)
            {
                
                mVideoControlListener.videoPauseOrResume(true);
                // Stopping the refresh keeps playback updates from moving the thumb while the user
                // drags.
                mHandler.removeMessages(FRESH_NOW_PLAY);
                mSeekBeforeProgress = seekBar.getProgress();
                // Saved so setProgress can tell which way the drag went and when the timestamp has
                // moved past the old position.
                mSeekBeforePosition = mVideoView.getPlayingTimestamp();
            }
            
        }
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if ((mTxtTotalTime != null)&&(mVideoView != null))
            {
                mDuration = mVideoView.getDuration();
                Log.i(TAG, " mDuration=" + mDuration);
                // While dragging, the time label tracks the thumb position; this also runs when
                // setProgress moves the bar programmatically.
                mTxtNowTime.setText(generateTime((progress * mDuration)
                    / SEEK_BAR_MAX_PROGRES));
            }
        }
        
    };
}
