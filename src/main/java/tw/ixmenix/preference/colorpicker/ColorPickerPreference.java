/*
 * Keeps a colour as a persisted int, shows it as a ColorPickerPanelView swatch in the preference
 * row, and edits it in a dialog of four sliders. Slider moves recompose the colour into the
 * dialog's panel only; OK copies the panel's colour into the field, persists it and calls
 * notifyChanged so the row rebinds with the new swatch.
 */
package tw.ixmenix.preference.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import tw.ixmenix.happybirthday.chinese.R;

/**
 * 選擇顏色的設定項目，以 int 儲存。項目旁顯示目前的顏色，對話框以透明度、紅、綠、藍調整。
 */
public class ColorPickerPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private int color = Color.BLACK;
	private ColorPickerPanelView dialogPanel;
	private SeekBar[] bars;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default is a colour string read by Color.parseColor, such as "#FF0000".
		return Color.parseColor(a.getString(index));
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// With nothing persisted yet, getPersistedInt falls back to the current colour, black.
		color = restorePersistedValue ? getPersistedInt(color) : (Integer) defaultValue;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ViewGroup frame = view.findViewById(android.R.id.widget_frame);
		ColorPickerPanelView panel = new ColorPickerPanelView(getContext(), null);
		panel.setColor(color);
		int size = dp(32);
		// Clearing first keeps a rebound row from stacking a second swatch.
		frame.removeAllViews();
		frame.addView(panel, size, size);
		frame.setVisibility(View.VISIBLE);
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		dialogPanel = new ColorPickerPanelView(getContext(), null);
		dialogPanel.showHexValue();
		dialogPanel.setColor(color);
		layout.addView(dialogPanel, LinearLayout.LayoutParams.MATCH_PARENT, dp(80));

		String[] channels = getContext().getResources().getStringArray(R.array.color_channels);
		// onProgressChanged reads bars 0 to 3, so color_channels needs four entries.
		bars = new SeekBar[channels.length];
		for (int i = 0; i < bars.length; i++) {
			TextView label = new TextView(getContext());
			label.setText(channels[i]);
			layout.addView(label);
			// alpha, red, green, blue: the bytes of the colour from the highest down
			bars[i] = new SeekBar(getContext());
			bars[i].setMax(255);
			// Bar i takes byte 3 - i of the colour: 0x80FF0000 gives 128, 255, 0 and 0.
			bars[i].setProgress((color >>> (24 - 8 * i)) & 0xFF);
			// Attached after setProgress, so setting the start value does not call
			// onProgressChanged while later bars are still null.
			bars[i].setOnSeekBarChangeListener(this);
			layout.addView(bars[i]);
		}
		return layout;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		dialogPanel.setColor(Color.argb(bars[0].getProgress(), bars[1].getProgress(),
				bars[2].getProgress(), bars[3].getProgress()));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Cancelling leaves color as it was, dropping the slider changes.
		if (positiveResult) {
			color = dialogPanel.getColor();
			persistInt(color);
			notifyChanged();
		}
	}

	private int dp(int value) {
		// Density-independent pixels to pixels, truncated: 32 at density 1.5 gives 48.
		return (int) (value * getContext().getResources().getDisplayMetrics().density);
	}
}
