/*
 * Supplies the intro pager with four pages. Each page inflates sliderlayout and fills it with the
 * image, title and description at the same index.
 */
package com.torvivan.textscannermarathi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

public class SliderAdapter extends PagerAdapter {

    Context context;
    LayoutInflater layoutInflater;
    /**
     * Paired by index with title1–4 and desc1–4, so the drawable order here decides which picture
     * sits beside which text. getCount relies on this array, so all three arrays must stay the
     * same length.
     */
    public int[] images = {R.drawable.a1, R.drawable.a2, R.drawable.a4, R.drawable.a3};

    public SliderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The page key is the inflated view itself, because instantiateItem returns that view.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // Strings are resolved from the context on each call, so they follow the current locale.
        String[] titles={context.getString(R.string.title1),context.getString(R.string.title2),context.getString(R.string.title3),context.getString(R.string.title4)};
        String[] desc={context.getString(R.string.desc1),context.getString(R.string.desc2),context.getString(R.string.desc3),context.getString(R.string.desc4)};


        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.sliderlayout, container, false);

        ImageView imageView = view.findViewById(R.id.imgg1);
        TextView textViewh = view.findViewById(R.id.heading);
        TextView textViewc = view.findViewById(R.id.content);

        imageView.setImageResource(images[position]);
        textViewh.setText(titles[position]);
        textViewc.setText(desc[position]);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Assumes the root of sliderlayout is a RelativeLayout. With any other root type, this
        // cast throws a ClassCastException.
        container.removeView((RelativeLayout) object);
    }

}
