/*
 * Feeds a ViewPager one inflated page per drawable id, returning the page view itself as the key
 * so isViewFromObject compares by identity. Only the last page wires its begin button to the
 * listener, which is read at click time and so may be set before or after pages are built.
 */
package com.belsario.zbdxt.modules.ui.guide;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belsario.zbdxt.R;

import java.util.List;

/**
 * 引导页适配器：每张图片一页，最后一页带"立即体验"按钮
 */
public class GuideAdapter extends PagerAdapter {

    private Context mContext;
    private List<Integer> mImages;
    private onBeginClickListener mOnBeginClickListener;

    public interface onBeginClickListener {
        void onBeginClick();
    }

    public GuideAdapter(Context context, List<Integer> images) {
        mContext = context;
        mImages = images;
    }

    public void setOnBeginClickListener(onBeginClickListener listener) {
        mOnBeginClickListener = listener;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_guide, container, false);
        ((ImageView) view.findViewById(R.id.iv_guide)).setImageResource(mImages.get(position));
        View begin = view.findViewById(R.id.btn_guide_begin);
        // On every other page the button is hidden, so a one-image list shows it on its only page.
        if (position == getCount() - 1) {
            begin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a click does nothing.
                    if (mOnBeginClickListener != null) {
                        mOnBeginClickListener.onBeginClick();
                    }
                }
            });
        } else {
            begin.setVisibility(View.GONE);
        }
        // The page must be added to the container here, since destroyItem later removes the same
        // view object.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
