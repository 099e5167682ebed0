// Stand-in for the image slider library's (com.denzcoskun.imageslider) slider view: the library
// is not served here. One ImageView shows the current slide, loaded with Glide 3; startSliding
// moves to the next slide every period on the main looper. No titles, indicators or swiping.
package com.denzcoskun.imageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;

import java.util.ArrayList;
import java.util.List;

public class ImageSlider extends FrameLayout {
    private final ImageView imageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SlideModel> slides = new ArrayList<>();
    private int current;
    private long period;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (slides.size() < 2) {
                return;
            }
            current = (current + 1) % slides.size();
            show(current);
            handler.postDelayed(this, period);
        }
    };

    public ImageSlider(Context context) {
        this(context, null);
    }

    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Replaces the slides and shows the first one. */
    public void setImageList(List<SlideModel> imageList, ScaleTypes scaleType) {
        slides.clear();
        if (imageList != null) {
            slides.addAll(imageList);
        }
        // FIT is the only scale type.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        current = 0;
        if (slides.isEmpty()) {
            imageView.setImageDrawable(null);
        } else {
            show(0);
        }
    }

    /** Shows the next slide every periodMs, replacing any earlier timer. Needs two or more slides. */
    public void startSliding(long periodMs) {
        handler.removeCallbacks(next);
        if (slides.size() < 2) {
            return;
        }
        period = periodMs;
        handler.postDelayed(next, period);
    }

    private void show(int index) {
        Glide.with(getContext()).load(slides.get(index).getImageUrl()).into(imageView);
    }
}
