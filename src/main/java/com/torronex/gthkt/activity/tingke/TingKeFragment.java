/*
 * Hosts two TingKeSubFragment pages in a ViewPager2 with swiping turned off, so only the two
 * header tabs change pages. A tab tap calls selectItem, which moves the pager without animation.
 * The pager's page callback then calls onSelectItem, which recolors the tab labels and shows the
 * chosen tab's underline. mCurrentSelection is written only in that callback, so the header state
 * follows the pager rather than the tap. A separate header button starts KeBiaoActivity.
 */
package com.torronex.gthkt.activity.tingke;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.torronex.gthkt.R;
import com.torronex.gthkt.activity.kebiao.KeBiaoActivity;
import com.torronex.gthkt.util.GTLog;
import com.torronex.gthkt.util.UiUtils;

/**
 *  听课主页，切换待听课 | 已听课
 */
public class TingKeFragment extends Fragment {

    private ViewPager2 mViewPagerMain;

    private TextView mTextViewWaitTingke, mTextViewFinishTingKe;
    private View mWaitTingKeBottom, mFinishTingkeBottom;

    /**
     * -1 means no page has been selected yet, so the first selectItem(0) in onCreateView passes
     * the equality check.
     */
    private int mCurrentSelection = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        GTLog.log("PinKeFragment:onCreateView");
        View root = inflater.inflate(R.layout.fragment_tingke, container, false);

        mViewPagerMain = root.findViewById(R.id.viewpager_main);
        initViewPager();

        root.findViewById(R.id.view_header_wait_tingke).setOnClickListener(
            v -> {
                selectItem(0);
            }
        );
        mTextViewWaitTingke = root.findViewById(R.id.view_header_wait_tingke_textview);
        mWaitTingKeBottom = root.findViewById(R.id.view_header_wait_tingke_bottom);

        root.findViewById(R.id.view_header_finish_tingke).setOnClickListener(
            v -> {
                selectItem(1);
            }
        );
        mTextViewFinishTingKe = root.findViewById(R.id.view_header_finish_tingke_textview);
        mFinishTingkeBottom = root.findViewById(R.id.view_header_finish_tingk_bottom);

        int statusHeight = UiUtils.getStatusBarHeight();
        // The header is made as tall as the status bar plus the pixel value UiUtils.dip2px returns
        // for 44.
        root.findViewById(R.id.view_fragment_header).getLayoutParams().height = statusHeight + UiUtils.dip2px(44);

        root.findViewById(R.id.viewgroup_kebiao).setOnClickListener(v -> { openKeBiao(); });

        // Called only after the header views are assigned, because onSelectItem, reached through
        // the page callback, writes to them.
        selectItem(0);
        return root;
    }

    private void openKeBiao() {
        startActivity(new Intent(getActivity(), KeBiaoActivity.class));
    }

    private void initViewPager() {
        ViewPagerMainFragmentStateAdapter adapter = new ViewPagerMainFragmentStateAdapter(this);
        mViewPagerMain.setAdapter(adapter);
        // With swiping off, page changes come only from selectItem.
        mViewPagerMain.setUserInputEnabled(false);
        mViewPagerMain.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                onSelectItem(position);
            }
        });
    }

    public void selectItem(int pos) {
        // Ignores a tap on the tab that is already shown.
        if (mCurrentSelection == pos) {
            return;
        }

        // false turns off the scroll animation. mCurrentSelection is set later, in onSelectItem,
        // once the pager reports the page.
        mViewPagerMain.setCurrentItem(pos, false);
    }

    /**
     * Positions other than 0 and 1 change no views but are still stored as the current selection.
     */
    private void onSelectItem(int pos) {
        if (mCurrentSelection == pos) {
            return;
        }

        if (pos == 0) {
            mTextViewWaitTingke.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
            mTextViewFinishTingKe.setTextColor(ContextCompat.getColor(getContext(), R.color.color_616168));
            mWaitTingKeBottom.setVisibility(View.VISIBLE);
            mFinishTingkeBottom.setVisibility(View.INVISIBLE);
        } else if (pos == 1) {
            mTextViewWaitTingke.setTextColor(ContextCompat.getColor(getContext(), R.color.color_616168));
            mTextViewFinishTingKe.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
            mWaitTingKeBottom.setVisibility(View.INVISIBLE);
            mFinishTingkeBottom.setVisibility(View.VISIBLE);
        }

        mCurrentSelection = pos;
    }

    private class ViewPagerMainFragmentStateAdapter extends FragmentStateAdapter {
        public ViewPagerMainFragmentStateAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Both pages are TingKeSubFragment; only the listenstatus argument differs, 0 for the
            // first page and 1 for the second.
            Fragment fragment = null;
            if (position == 0) {
                fragment = new TingKeSubFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("listenstatus", 0);
                fragment.setArguments(bundle);

            } else {
                fragment = new TingKeSubFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("listenstatus", 1);
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        @Override
        public int getItemCount() {
            // Fixed at two pages, matching the two header tabs and the positions 0 and 1 handled
            // in onSelectItem.
            return 2;
        }
    }
}
