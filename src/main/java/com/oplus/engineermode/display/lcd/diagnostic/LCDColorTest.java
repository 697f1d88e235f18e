package com.oplus.engineermode.display.lcd.diagnostic;

import android.os.Bundle;
import android.view.Window;

import com.oplus.engineermode.display.R;
import com.oplus.engineermode.display.lcd.base.LCDTestView;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;

/**
 * Steps once through the LCD test frames, each tap showing the next. The screen component and
 * screen unit tests pass their name as the model test summary, which picks the frames and delays
 * set for them; in a model test the end of the frames passes the item.
 */
public class LCDColorTest extends ModelTestItemBaseActivity implements LCDTestView.OnFinishListener {
    private LCDTestView mLcdTestView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lcd_color_test);
        mLcdTestView = findViewById(R.id.display_lcdtestview);
        mLcdTestView.setRepeatTime(1);
        mLcdTestView.setIsTouchable(true);
        mLcdTestView.setNeedShowPicture(true);
        mLcdTestView.setTestMode(getModelTestSummary());
        mLcdTestView.setOnFinishListener(this);
        mLcdTestView.startShowing();
    }

    @Override
    public void onFinished() {
        mLcdTestView.stopShowing();
        if (isInModelTest()) {
            onTestPassed();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemUiVisibilityManager.getInstance().hideSystemUiElement(getWindow().getInsetsController(),
                getWindow().getDecorView(), getContentResolver());
    }

    @Override
    protected void onPause() {
        super.onPause();
        SystemUiVisibilityManager.getInstance().resetSystemUiElement(getContentResolver());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLcdTestView.onDestroy();
    }
}
