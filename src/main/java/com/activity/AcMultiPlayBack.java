/*
 * Plays back a list of recorded files from a remote device in one EyeVideoView. The list is shared
 * with NewSearchPage.recordVector. A ScalePanel timeline picks a time, and a control bar handles
 * pause, seek and speed. onCreate plays the first file. PlayRecord requests that file's channel
 * source and arms a 15-second watcher that offers a retry if no video arrives; onVideoStreamOut
 * disarms it, restores audio and, when a time was picked, seeks into the file. Timeline drops
 * reach onValueChangeEnd, which switches files after a one-second delay or reports an empty slot,
 * and an end-of-record response moves on to the next file through mHandle.
 */
package com.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gooclient.annicam.R;
import com.gooclinet.adapter.RecordFile;
import com.gooclinet.adapter.SoftSettingDB;
import com.sydefen.comm.SourceIdent;
import com.ui.pack.EyeVideoViewControlView;
import com.ui.pack.MyDialog2;
import com.ui.pack.ScalePanel;
import com.umeng.analytics.MobclickAgent;
import com.util.MyProgressDialog;
import com.video.h264.EyeVideoView;
import com.video.h264.GlobalUtil;
import com.view.AllViewSet;

import common.setting.EyeSetting;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own timeline listener and video-view callback; most of the callbacks are empty,
 * and only onValueChangeEnd, onRecordResponse and onVideoStreamOut drive playback.
 */
public class AcMultiPlayBack extends Activity implements AllViewSet.viewCallBack,ScalePanel.OnValueChangeListener,EyeVideoView.EyeVideoCallBack{
	public static final String TAG = "AcMultiPlayBack";
	private EyeVideoView PlayBackView;
	private ImageView back;
	private TextView titleTxt;
	private ScalePanel mScalePanel;
	private EyeSetting mSetting;
	private RecordFile RequestNextfile = null;
	/**
	 * The file being requested or played. PlayRecord sets it only after it finds a channel ident.
	 * PLAY_NEXT, the retry dialog and file switches all compare against it or reuse it.
	 */
	private RecordFile CurrentFile = null;

	/**
	 * Message codes for mHandle. Callers often send STOP_CURRENT_RECORD_REQ and WAITCONNECT back
	 * to back and then post a PlayRecord; the queue keeps that order, so the old source stops and
	 * the wait dialog shows before the new request starts.
	 */
	private final int STOP_CURRENT_RECORD_REQ = 256;
	private final int WAITCONNECT = 102;
	private final int PLAY_NEXT = 103;
	private int mYear;
	private int mMonth;
	private int mDay;
	private String recordName;

	private boolean isSearching = false;
	private Timer mSelPlayBackTimer = new Timer();
	/**
	 * Audio state saved before a file switch or an empty drop, so onVideoStreamOut can turn audio
	 * back on for the next stream.
	 */
	public boolean isAudio = false;
	private Calendar mcal;
	/**
	 * Whether the previous timeline drop landed on a file. After one empty drop, a second empty
	 * drop does not overwrite isAudio with the stopped view's state.
	 */
	public boolean hasFile = false;
	private List<RecordFile> mRecordFile = null;
	/**
	 * True from PlayRecord until the first video output. The watcher uses it to tell whether the
	 * stream ever started.
	 */
	public boolean isRequestFile = false;
	private EyeVideoViewControlView eyeVideoViewControlView;
    public Handler mHandle = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Any open progress dialog is dismissed first, so only the searching dialog stays up.
			case WAITCONNECT:
				MyProgressDialog.dismiss();
				MyProgressDialog.initMyProgressDialog(
						AcMultiPlayBack.this,
						getResources().getString(R.string.wait),
						getResources().getString(R.string.remote_video_searching),
						false, true, null, true);
				MyProgressDialog.show();
				break;
			case PLAY_NEXT:
				// play the file that follows the current one in the list
				int i = 0;
				// The loop stops before the last entry, so nothing plays after the final file. A
				// null CurrentFile also plays nothing. The entry after the one whose name matches,
				// ignoring case, plays; PlayRecord makes it current, so the loop ends there.
				for (RecordFile file : mRecordFile) {
					if (CurrentFile != null
							&& (i + 1 != mRecordFile.size())) {
						if (CurrentFile.fileName.equalsIgnoreCase(file.fileName)) {
								PlayRecord(mRecordFile.get(i + 1), null);
								break;
						}
						i++;
					} else {
						break;
					}
				}
				break;
			case STOP_CURRENT_RECORD_REQ:
				if (PlayBackView != null) 
					PlayBackView.stopSource(false);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Window features have to be requested before setContentView, which is why the window
		// setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.multi_playback_view);
		if (getString(R.string.app_name).equals("HIFOCUS HD")) {
            GlobalUtil.IsDrawBgBitmap = true;
        }
		// The month is zero-based, as with Calendar; FormatTime adds one to it when printing.
		mYear =  getIntent().getIntExtra("Year", 0);
		mMonth = getIntent().getIntExtra("Month", 0);
		mDay = getIntent().getIntExtra("Day", 0);
		titleTxt = (TextView) findViewById(R.id.middle_text);
		titleTxt.setText(R.string.side_remote);
		PlayBackView = (EyeVideoView) findViewById(R.id.playback_view);
		PlayBackView.setVideoStyle(true);
		mScalePanel = (ScalePanel) findViewById(R.id.com_ui_pack_ScalePanel);
		mScalePanel.initData();
		mScalePanel.setValueChangeListener(this);
		MyProgressDialog.initMyProgressDialog(
				AcMultiPlayBack.this,
				getResources().getString(R.string.wait),
				getResources().getString(R.string.remote_video_initUI),
				false, true, null, true);
		MyProgressDialog.show();
		recordName = getIntent().getStringExtra("recordName");
		back = (ImageView) findViewById(R.id.lafter_img);
		if (getString(R.string.app_name).equals("HIFOCUS HD")) {
			back.setBackgroundResource(R.drawable.title_back_selector_hifocus);
		}
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The list object is shared with the search screen, so this screen sees changes made to
		// it. An empty list starts no playback.
		mRecordFile = NewSearchPage.recordVector;

		if (mRecordFile.size() > 0) {
				PlayRecord(mRecordFile.get(0), null);
		}
		addCtrlViews();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds year-month-day-hour-minute with two-digit padding and a one-based month; for example,
	 * month 0, day 5, hour 9 and minute 7 end in -01-05-09-07.
	 */
	private StringBuilder FormatTime(int mY, int mMo, int mD, int mH, int mM) {
		StringBuilder StarTimes = new StringBuilder();

		StarTimes.append(mY + "-")
				.append(((mMo + 1) < 10) ? "0" + (mMo + 1) : (mMo + 1))
				.append("-").append((mD < 10) ? "0" + mD : mD).append("-")
				.append((mH < 10) ? "0" + mH : (mH)).append("-")
				.append((mM < 10) ? "0" + (mM) : (mM));
		return StarTimes;

	}

	/**
	 * cal is the time picked on the timeline, or null to play from the start of the file. With
	 * null, the timeline jumps to the file's start; otherwise it stays where it was dropped, and
	 * onVideoStreamOut later seeks to cal. If the channel has no ident, nothing changes, including
	 * CurrentFile and the watcher.
	 */
	private void PlayRecord(RecordFile Currentfile, Calendar cal) {
		if (cal != null) {
			Log.i("Debug", "recordName "+recordName+" Currentfile "+Currentfile.fileName+" s "+date2String(cal.getTime()));
		}
		// A new EyeSetting is built on each call and pointed at the device named by recordName;
		// getSettingIdent reads from it.
		mSetting = new EyeSetting(this);
		mSetting.setDeviceInfo(recordName);
		SourceIdent ident = getSettingIdent(Currentfile.channel);
		if(ident != null){
			ident.setPlayRecord(true);
			GlobalUtil.recorFile = Currentfile ;
			PlayBackView.setMaxConnectNum(2);
			PlayBackView.requestSource(ident, 2, 2, true,null,2, true, AcMultiPlayBack.this);
			PlayBackView.setVideoStyle(SoftSettingDB.getVideoStyleSetting());
			isRequestFile = true;
			mScalePanel.setEyeDeviceRecordList(PlayBackView, mRecordFile);
			mScalePanel.setRootCalendar(Currentfile.startTime.getCalendarFormat());
			CurrentFile = Currentfile  ;
			mcal = cal;
			if (cal == null) {
				mScalePanel.setCalendar(Currentfile.startTime.getCalendarFormat() ,true);	
			}
			// Stopping before starting keeps at most one watcher timer per request.
			stopWather();
			startWatcher();
		}
	}
	
	/**
	 * Maps a wall-clock time inside CurrentFile to a stream position. For a file from 10:00:00 to
	 * 10:10:00 (600000 ms) and a cal of 10:02:30, mRelTime is 150000, pos is 25, and with a player
	 * duration of 1200 the destination is 300. Video is paused while the command is sent.
	 */
	private void DragToThisPostion(Calendar cal){
		PlayBackView.setPause(true);
		long mTotalEndTime = CurrentFile.endTime.getCalendarFormat().getTimeInMillis();
		long mTotalStartTime = CurrentFile.startTime.getCalendarFormat().getTimeInMillis();
		long mTotalDuration = mTotalEndTime - mTotalStartTime;
		long mRelTime = cal.getTimeInMillis() - mTotalStartTime;
		// The offset as a whole percentage of the file's recorded span.
		int pos = (int) ((mRelTime*100) /mTotalDuration);
		long duration = PlayBackView.getDuration();
		// The same offset scaled into the player's own duration units.
		long destination = (mRelTime * duration)/ mTotalDuration ;
		PlayBackView.setVodCtrlPlayCmd(7, 2, pos, new byte[5], (int)destination, 0);
		PlayBackView.setPause(false);
		Log.i("onValueChangeEnd", " destination "+destination+" progress "+pos);
	}

	
	public SourceIdent getSettingIdent(byte chanIndex){
		return mSetting.getSettingIdent(chanIndex);
	}
	
	@Override
	public void onFoceViewInfo(SourceIdent indet) {

	}

	@Override
	public void onStopSource(SourceIdent ident) {

	}

	@Override
	public void onReConnect(SourceIdent indet) {

	}

	@Override
	public void onButtonStatue(boolean isAudio, boolean isTalk,
			int TalkImageVisib, boolean isRecord) {

	}

	@Override
	public void onRecordFail() {

	}

	@Override
	public void onSetViewNums(int Data) {
	}

	@Override
	public void onTalkRespone(SourceIdent ident, boolean isSucess) {

	}

	@Override
	public void onVODstreamOut() {

	}

	@Override
	public void onSigleClick() {

	}

	@Override
	public void onValueChange(float position) {
		
	}
	@Override
	protected void onDestroy() {
		// Neither the no-response watcher nor a pending switch to another file outlives the screen.
		stopWather();
		if (mTimer != null)
			mTimer.cancel();
		super.onDestroy();
	}
	@Override
	protected void onStop() {
		// Audio is switched off before the source stops, so it does not stay enabled on a closed
		// stream.
		if (PlayBackView.getAudio()) {
			PlayBackView.setAudio(false);
		}
		PlayBackView.stopSource(false);
		PlayBackView.stopKeepAlive();
		mScalePanel.stop();
		MobclickAgent.onPause(this);
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 线程定时器，用于在界面未加载的状态启动重连流程
	private Timer mTimerWatcher = null;
	private TimerTask taskTimerWatcher = null;

	/**
	 * Both the timer and the task are cancelled and cleared. A cancelled Timer cannot schedule
	 * again, so startWatcher always builds a fresh one.
	 */
	private void stopWather() {
		if (mTimerWatcher != null) {
			mTimerWatcher.cancel();
			mTimerWatcher = null;
		}
		if (taskTimerWatcher != null) {
			taskTimerWatcher.cancel();
			taskTimerWatcher = null;
		}
	}

	/**
	 * Fires once, 15 seconds after a request. If no video has come out by then, it stops the
	 * source, re-enables the timeline and shows a dialog. The dialog's button retries CurrentFile
	 * at the same saved time.
	 */
	private void startWatcher() {
		mTimerWatcher = new Timer();
		taskTimerWatcher = new TimerTask() {
			public void run() {
				if (isRequestFile) {
					mHandle.post(new Runnable() {
						public void run() {
							MyProgressDialog.dismiss();
							PlayBackView.stopSource(false);
							mScalePanel.setEnabled(true);
							MyDialog2.OnMyDialogCallBack listener = new MyDialog2.OnMyDialogCallBack() {

								@Override
								public void OnButtonClick(int ButtonId) {
									// Stop the failed source, show the wait dialog, then request
									// again, in that queue order.
									mHandle.sendEmptyMessage(STOP_CURRENT_RECORD_REQ);
									mHandle.sendEmptyMessage(WAITCONNECT);
									mHandle.post(new Runnable() {
										@Override
										public void run() {
											PlayRecord(CurrentFile, mcal);
										}
									});
								}
							};
							MyDialog2.initMyDialogBy1Buttoon(
									AcMultiPlayBack.this,
									AcMultiPlayBack.this
											.getString(R.string.txtSystemTips),
									AcMultiPlayBack.this
											.getText(R.string.IDS_network_no_response)
											.toString(), true,
									getResources()
											.getString(R.string.sure),
									listener);
						}
					});
				}
			}
		};
		mTimerWatcher.schedule(taskTimerWatcher, 15000);
	}

	/**
	 * Pending switch to another file after a timeline drop; onValueChangeEnd replaces it on each
	 * new drop.
	 */
	private Timer mTimer = null;
	private TimerTask taskTimer = null;

	/**
	 * CBFile is the file covering the dropped time, or null if none does. The file test uses
	 * reference identity. A different file loads one second later, and a newer drop cancels the
	 * pending one, so rapid drags load only the last file. The same file replays right away at the
	 * new time.
	 */
	@Override
	public void onValueChangeEnd(final Calendar mCalendar,final RecordFile CBFile) {

		Log.i("onValueChangeEnd", date2String(mCalendar.getTime()));
		
		if (CBFile != null) {
			isSearching = true;
			hasFile = true;
			if (CBFile != CurrentFile) {
				
				if (taskTimer !=null){
					taskTimer.cancel();
					taskTimer = null;
				}
				if (mTimer !=null){
					mTimer.cancel();
					mTimer = null;
				}
				// The timeline stays disabled until onVideoStreamOut or the watcher enables it
				// again.
				mScalePanel.setEnabled(false);
				mTimer = new Timer();
				taskTimer = new TimerTask() {
					@Override
					public void run() {
						// Audio state is read before the source stops, because stopping changes
						// what the view reports.
						isAudio = PlayBackView.getAudio();
						mHandle.sendEmptyMessage(STOP_CURRENT_RECORD_REQ);
						mHandle.sendEmptyMessage(WAITCONNECT);
						mHandle.post(new Runnable() {
							@Override
							public void run() {
								PlayRecord(CBFile, mCalendar);
							}
						});
					}
				};
				mTimer.schedule(taskTimer, 1000);
				
			} else {
				mHandle.post(new Runnable() {
					@Override
					public void run() {
						PlayRecord(CBFile, mCalendar);
					}
				});
			}
		} else {
			// The current audio state is saved only when the previous drop had a file playing.
			if (hasFile)
				isAudio = PlayBackView.getAudio();
			hasFile = false;
			mHandle.sendEmptyMessage(WAITCONNECT);
			mHandle.sendEmptyMessage(STOP_CURRENT_RECORD_REQ);
			// A second later, the wait dialog shown just before is dismissed and a toast says
			// there is no recording at that time.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					isSearching = false;
					MyProgressDialog.dismiss();
					Toast.makeText(
							AcMultiPlayBack.this,
							getText(R.string.no_record_file_in_this_time)
									.toString(), Toast.LENGTH_SHORT).show();
				}
			}, 1000);
		}

	}

	public String date2DateStr(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(date);
	}

	public String date2timeStr(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		return dateFormat.format(date);
	}

	/**
	 * Joins the two formats into "yyyy-MM-dd HH:mm:ss" in the default time zone; a new formatter
	 * is created on each call.
	 */
	public String date2String(Date date) {
		return (date2DateStr(date) + " " + date2timeStr(date));
	}
	@Override
	public void reAllPlay() {
		
	}
	
	/**
	 * Runs on mHandle. A result of 5 stops the source and shows a dialog whose OK button stops it
	 * again and closes the screen. A result equal to the record_play_end resource id shows the
	 * wait dialog and then plays the next file.
	 */
	@Override
	public void onRecordResponse(SourceIdent indet,final int result) {
		mHandle.post(new Runnable() {

			@Override
			public void run() {
				if(result == 5){
	    			new AlertDialog.Builder(AcMultiPlayBack.this).setTitle(cn.rentara.common.R.string.file_open_failed)
		             .setPositiveButton(R.string.ok, 
		                    new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int which) {
		            	 PlayBackView.stopSource(false);
		                 finish();
		                 }
		             })
		             .show();
			     	 PlayBackView.stopSource(false);
			     	 
				    }else if(result == R.string.record_play_end){
				     	mHandle.sendEmptyMessage(WAITCONNECT);
						mHandle.sendEmptyMessage(PLAY_NEXT);
				    }
			}
			
		});
	}

	@Override
	public void notifyUpChannelNum(SourceIdent indet) {
		
	}
	/**
	 * The first video frame of a request arrives. The request flag is cleared and the watcher
	 * stopped so the no-response dialog does not follow, then the UI work is posted to the main
	 * thread.
	 */
	@Override
	public void onVideoStreamOut() {
	    Log.i(TAG, " onVideoStreamOut ");
		isRequestFile = false;
		stopWather();
		mHandle.post(new Runnable() {
			public void run() {
				mScalePanel.setEnabled(true);
				if (isAudio) {
					if (PlayBackView != null && !PlayBackView.getAudio()) {
						PlayBackView.setAudio(isAudio);
					}
					
				}
				MyProgressDialog.dismiss();
				// mcal is non-null only when playback started from a timeline drop or a retry of
				// one, so only then is a seek into the file needed.
				if (mcal != null ) {
					DragToThisPostion(mcal);
				}
				if (mScalePanel != null) {
					mScalePanel.setStart();
				}
			}
		});
	}

	private void addCtrlViews(){
		findViewById(R.id.lnlayoutvideoctrl).setVisibility(View.VISIBLE);
		eyeVideoViewControlView = (EyeVideoViewControlView) findViewById(R.id.video_control_view);
		eyeVideoViewControlView.setEyeVideoViewControlListener(mEyeVideoViewControlListener);
		eyeVideoViewControlView.setEyeVideoView(PlayBackView);
	}
    /**
     * Maps control-bar actions to player commands. seekTo passes the bar's progress and
     * destination through in the same form DragToThisPostion builds. pause, resume, fast-forward
     * and rewind send the current playing timestamp with their command.
     */
    private EyeVideoViewControlView.IEyeVideoViewControlListener mEyeVideoViewControlListener = new EyeVideoViewControlView.IEyeVideoViewControlListener() {

        @Override
        public void seekTo(long destination,int progress) {
            PlayBackView.setVodCtrlPlayCmd(7, 2, progress, new byte[5], (int) destination, 0);
            Log.i("seekTo", " destination " + destination + " progress " + progress);
        }

        @Override
        public void resume() {
            Log.i("seekTo", " resume ");
            PlayBackView.setVodCtrlPlayCmd(3, 2, 0, new byte[5], (int) PlayBackView.getPlayingTimestamp(), 0);
        }

        @Override
        public void replay() {
            Log.i("seekTo", " replay ");
        }

        @Override
        public void pause() {
            Log.i("seekTo", " pause ");
            PlayBackView.setVodCtrlPlayCmd(2, 2, 0, new byte[5], (int) PlayBackView.getPlayingTimestamp(), 0);
        }

        @Override
        public void jump() {
        }
        
        // videoPauseOrResume and videoPause only set the view's pause flag; unlike pause and
        // resume, they send nothing to the source.
        @Override  
        public void videoPauseOrResume(boolean pause) {
            Log.i("seekTo", " videoPauseOrResume "+pause);
            PlayBackView.setPause(pause);
        }

        @Override
        public void videoPause() {
            Log.i("seekTo", " videoPause ");
            PlayBackView.setPause(true);
        }

        @Override
        public void videoFastforward(int speed) {
            Log.i("seekTo", " videoFastforward "+speed);
            PlayBackView.setVodCtrlPlayCmd(5, 2, speed, new byte[5], (int) PlayBackView.getPlayingTimestamp(), 0);
        }

        @Override
        public void videoRewind(int speed) {
            Log.i("seekTo", " videoRewind "+speed);
            PlayBackView.setVodCtrlPlayCmd(6, 2, speed, new byte[5], (int) PlayBackView.getPlayingTimestamp(), 0);
        }
    };
    
    @Override
    public void onIsNewSDK() {

    }
}
