// Stand-in for CarouselView (com.synnapps:carouselview, not served): a ViewPager of pageCount pages, each an
// ImageView filled by the app's ImageListener; it reports clicks and page changes and, while playing, turns the page.
package com.synnapps.carouselview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CarouselView extends FrameLayout {
    private static final long SLIDE_INTERVAL = 3500;
    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable slide = new Runnable() {
        @Override
        public void run() {
            if (pageCount > 0) pager.setCurrentItem((pager.getCurrentItem() + 1) % pageCount);
            handler.postDelayed(this, SLIDE_INTERVAL);
        }
    };
    private int pageCount;
    private ImageListener imageListener;
    private ImageClickListener imageClickListener;

    public CarouselView(Context context) {
        this(context, null);
    }

    /**
     * Attributes such as slide interval and auto-play are not read here, and no page indicator is
     * drawn, unlike the library's view; the interval stays fixed at SLIDE_INTERVAL.
     */
    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(getContext());
                if (imageListener != null) imageListener.setImageForPosition(position, image);
                image.setOnClickListener(v -> {
                    if (imageClickListener != null) imageClickListener.onClick(position);
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    public void playCarousel() {
        pauseCarousel();
        handler.postDelayed(slide, SLIDE_INTERVAL);
    }

    public void pauseCarousel() {
        handler.removeCallbacks(slide);
    }

    @Override
    protected void onDetachedFromWindow() {
        pauseCarousel();
        super.onDetachedFromWindow();
    }
}
