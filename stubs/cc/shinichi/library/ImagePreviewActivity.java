/*
 * Stand-in for the image preview library's screen (cc.shinichi.library): the picture on black,
 * with a close button and a downward drag that closes it when asked for.
 */
package cc.shinichi.library;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class ImagePreviewActivity extends Activity {
    static final String EXTRA_IMAGE = "image";
    static final String EXTRA_CLOSE_BUTTON = "closeButton";
    static final String EXTRA_DRAG_CLOSE = "dragClose";

    private float downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        // The picture sits in a plain ImageView scaled to fit, so this stub offers no pinch zoom,
        // unlike the library's own preview screen, which lets the user zoom large images.
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(image, new FrameLayout.LayoutParams(-1, -1));
        if (getIntent().getBooleanExtra(EXTRA_CLOSE_BUTTON, false)) {
            TextView close = new TextView(this);
            close.setText("关闭");
            close.setTextColor(Color.WHITE);
            close.setPadding(40, 40, 40, 40);
            close.setOnClickListener(v -> finish());
            root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }
        setContentView(root);
        Glide.with(this).load(getIntent().getStringExtra(EXTRA_IMAGE)).into(image);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!getIntent().getBooleanExtra(EXTRA_DRAG_CLOSE, false)) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && event.getY() - downY > getWindow().getDecorView().getHeight() / 4f) {
            finish();
        }
        return true;
    }
}
