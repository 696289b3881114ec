// Stand-in for XBanner; the class comment says what it does.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XBanner: a carousel that shows one page per model, in turn. Each page is the
 * given layout (or an ImageView when none is given) and is filled by the XBannerAdapter.
 * Pages advance every AUTO_PLAY_TIME ms while attached, fading in over the page-change
 * duration. Tips (page captions) are not shown: the app passes none.
 */
public class XBanner extends FrameLayout {

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    private static final int AUTO_PLAY_TIME = 5000;

    private final List<View> pages = new ArrayList<>();
    private List<?> models = new ArrayList<>();
    private XBannerAdapter adapter;
    private int current;
    private int pageChangeDuration = 800;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            showPage((current + 1) % pages.size());
            postDelayed(this, AUTO_PLAY_TIME);
        }
    };

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(int layoutResId, List<?> models, List<String> tips) {
        this.models = models;
        removeAllViews();
        pages.clear();
        for (int i = 0; i < models.size(); i++) {
            View page;
            if (layoutResId != -1) {
                page = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
            } else {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                page = image;
            }
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            pages.add(page);
        }
        bindPages();
        showPage(0);
        startAutoPlay();
    }

    public void setData(List<?> models, List<String> tips) {
        setData(-1, models, tips);
    }

    public void loadImage(XBannerAdapter adapter) {
        this.adapter = adapter;
        bindPages();
    }

    public void setPageChangeDuration(int duration) {
        pageChangeDuration = duration;
    }

    private void bindPages() {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < pages.size(); i++) {
            adapter.loadBanner(this, models.get(i), pages.get(i), i);
        }
    }

    private void showPage(int position) {
        current = position;
        for (int i = 0; i < pages.size(); i++) {
            View page = pages.get(i);
            page.setVisibility(i == position ? VISIBLE : GONE);
            if (i == position) {
                page.setAlpha(0f);
                page.animate().alpha(1f).setDuration(pageChangeDuration);
            }
        }
    }

    private void startAutoPlay() {
        removeCallbacks(advance);
        if (pages.size() > 1 && isAttachedToWindow()) {
            postDelayed(advance, AUTO_PLAY_TIME);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(advance);
        super.onDetachedFromWindow();
    }
}
