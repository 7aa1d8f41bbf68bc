/*
 * Supplies a ViewPager with pages inflated from one layout, each showing images[i] with
 * captions[i]; the page view itself serves as the page key.
 */
package app.recordtv.library.views.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.recordtv.library.R;

/**
 * Pages of an image and its caption, paired by index.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final int[] images;
    private final String[] captions;

    public ViewPagerAdapter(Context context, int[] images, String[] captions) {
        this.context = context;
        this.images = images;
        this.captions = captions;
    }

    @Override
    public int getCount() {
        // The page count comes from images only, so captions must have at least as many entries
        // for every page to get its caption.
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inflated without attaching so the container's layout params apply; adding it
        // is left to addView below, which the pager needs before the page is returned.
        View page = LayoutInflater.from(context).inflate(R.layout.pager_page, container, false);
        ((ImageView) page.findViewById(R.id.pageImage)).setImageResource(images[position]);
        ((TextView) page.findViewById(R.id.pageCaption)).setText(captions[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
