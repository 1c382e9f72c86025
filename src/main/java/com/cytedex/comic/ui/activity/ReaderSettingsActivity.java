/*
 * Lets the reader change screen brightness and rotation, then hands the choices back as an
 * activity result. initListeners reads the current brightness and the saved orientation, links the
 * brightness switch to the seek bar, and sets up the rotation spinner from string array f.
 * Brightness changes apply to this window while the slider moves, but the orientation stays in a
 * field until saveResult puts it in the intent. Confirm and back both call saveResult, so either
 * way the result code is RESULT_READER_SETTINGS.
 */
package com.cytedex.comic.ui.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.cytedex.anime.R;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.util.BrightnessHelper;
import com.cytedex.comic.util.Preferences;

public class ReaderSettingsActivity extends BaseActivity {

    @BindView(R.id.dp)
    AppCompatSpinner spinnerRotation;

    @BindView(R.id.dm)
    SwitchCompat switchCompat;

    @BindView(R.id.dq)
    AppCompatSeekBar seekBar;

    @BindView(R.id.ds)
    TextView confirm;

    /**
     * Brightness to return: the window value read at start, then the slider fraction between 0 and
     * 1.
     */
    float brightness;
    /**
     * Orientation value parsed from array f, starting from the saved preference.
     */
    int screenOrientation;

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aa;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Touching outside does not close the screen, so the result is only set through confirm or
        // back.
        setFinishOnTouchOutside(false);
        brightness = BrightnessHelper.getScreenBrightness(this);
        Logger.debug(ReaderSettingsActivity.class.getSimpleName(),
                "init brightness = %s", brightness);
        screenOrientation = Preferences.getInstance(getApplicationContext()).getScreenOrientation();
        setTitle(getString(R.string.dl));
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                seekBar.setEnabled(isChecked);
                if (!isChecked) {
                    // Turning the switch off removes the override, so the window follows the
                    // system brightness again. The slider is then disabled, so brightness is left
                    // out of the result.
                    BrightnessHelper.setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, ReaderSettingsActivity.this);
                }
            }
        });
        // Starts disabled whatever the switch shows, so brightness is returned only after the
        // switch has been turned on.
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 30 of max 100 gives 0.3. The value is stored on every change but
                // applied to the window only for user drags.
                brightness = (progress * 1.0f) / seekBar.getMax();
                Logger.debug(ReaderSettingsActivity.class.getSimpleName(), "brightness = %s", brightness);
                if (fromUser) {
                    BrightnessHelper.setScreenBrightness(brightness, ReaderSettingsActivity.this);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveResult();
                finish();
            }
        });
        // The spinner starts at the saved orientation, so its first selection event keeps it.
        spinnerRotation.setSelection(Math.max(0, java.util.Arrays.asList(
                getResources().getStringArray(R.array.f)).indexOf(String.valueOf(screenOrientation))));
        spinnerRotation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String[] values = getResources().getStringArray(R.array.f);
                // The array holds numeric strings. Position i indexes the same array used to find
                // the starting selection.
                screenOrientation = Integer.parseInt(values[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        saveResult();
        super.onBackPressed();
    }

    private void saveResult() {
        Intent intent = new Intent();
        intent.putExtra("SCREEN_ORIENTION", screenOrientation);
        // Orientation is always included. Brightness is included only while the slider is enabled,
        // that is, while the switch is on.
        if (seekBar.isEnabled()) {
            intent.putExtra("SCREEN_BRIGHTNESS", brightness);
        }
        // Uses BaseReaderActivity's own result code rather than RESULT_OK.
        setResult(BaseReaderActivity.RESULT_READER_SETTINGS, intent);
    }
}
