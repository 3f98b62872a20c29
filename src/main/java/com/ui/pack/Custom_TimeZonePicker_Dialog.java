/*
 * Builds a dialog anchored to the bottom of the screen that holds one wheel of time-zone strings
 * from a resource array, and reports the wheel position the user last scrolled to. A caller
 * constructs it with a starting index, calls builder() to inflate the frame and wire the OK and
 * Cancel buttons, then calls show(), which adds the wheel and displays the dialog; getSel() reads
 * the result afterwards. The listener is static, so every instance shares it, and each button
 * clears it after firing, so SetDialogListener is needed again before the next showing. Each call
 * to show() adds another wheel view to the content layout.
 */
package com.ui.pack;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.ArrayWheelAdapter;
import com.gooclient.annicam.R;

/**
 *
 * 选择时区对话框
 *
 */
public class Custom_TimeZonePicker_Dialog
{

    private Context context;

    private Dialog dialog;

    private TextView txt_title, txt_cancel, txt_ok;

    private LinearLayout lLayout_content;

    private boolean showTitle = false;

    private WheelView wTimeZone;
    
    /**
     * Starting wheel index taken from the constructor's witch argument and applied only when
     * getTimeZonePick builds the wheel.
     */
    private int nChoose = -1;
    
    /**
     * Static, so setting it through SetDialogListener affects every instance; it is nulled after
     * one OK or Cancel callback.
     */
    private static TimeZonePickerOkCancelDialogListener dialogListener;

    public interface TimeZonePickerOkCancelDialogListener
    {
        public void ok();

        public void cancel();
    };

    public Custom_TimeZonePicker_Dialog(Context context, int witch)
    {
        this.context = context;
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        nChoose = witch;
    }

    public Custom_TimeZonePicker_Dialog builder()
    {
        View view = LayoutInflater.from(context).inflate(R.layout.view_date_picker, null);
        // Using the display width as the minimum width makes the sheet span the whole screen.
        view.setMinimumWidth(display.getWidth());

        lLayout_content = (LinearLayout)view.findViewById(R.id.lLayout_content);

        txt_title = (TextView)view.findViewById(R.id.txt_title);
        txt_cancel = (TextView)view.findViewById(R.id.txt_cancel);
        txt_ok = (TextView)view.findViewById(R.id.txt_ok);

        txt_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog closes before the callback runs, and clearing the listener means a
                // second tap produces no second callback.
                dialog.dismiss();
                if (dialogListener != null)
                {
                    dialogListener.cancel();
                    dialogListener = null;
                }
            }
        });

        txt_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                if (dialogListener != null)
                {
                    dialogListener.ok();
                    dialogListener = null;
                }
            }
        });

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // With left and bottom gravity and offsets of 0, the window sits flush against the
        // bottom-left corner.
        dialogWindow.setGravity(Gravity.LEFT|Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        return this;
    }

    private Display display;

    public void show()
    {
        // Needs builder() first, since lLayout_content and dialog are only assigned there.
        setTimeDatePicker();
        dialog.show();
    }

    private OnWheelScrollListener scrollListener = new OnWheelScrollListener()
    {
        @Override
        public void onScrollingStarted(WheelView wheel)
        {
        }

        @Override
        public void onScrollingFinished(WheelView wheel)
        {
            // The selection changes only when a scroll ends, so if the user never scrolls,
            // getSel() stays -1 even though the wheel shows nChoose.
            nsel = wTimeZone.getCurrentItem();
        }

    };
    
    /**
     * Holds -1 until the first scroll finishes.
     */
    private int nsel = -1;
	public int getSel() {
		return nsel;
	}

    private void setTimeDatePicker()
    {
            lLayout_content.addView(getTimeZonePick());
    }
    
	private View getTimeZonePick() {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        
        View view = layoutInflater.inflate(R.layout.time_zone_picker, null);
        
        wTimeZone = (WheelView)view.findViewById(R.id.timezone);
        
        final String[] timezone_array = context.getResources().getStringArray(R.array.arrary_time_zone);
        
        ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(context, timezone_array);
        wTimeZone.setViewAdapter(arrayWheelAdapter);
        wTimeZone.setCyclic(false);
        wTimeZone.addScrollingListener(scrollListener);
        wTimeZone.setCurrentItem(nChoose);
        // Seven rows of the zone list are visible at once.
        wTimeZone.setVisibleItems(7);

        return view;
    }
    
    public static void SetDialogListener(TimeZonePickerOkCancelDialogListener listener)
    {
        dialogListener = listener;
    }
}
