/*
 * Hosts two tab pages in a ViewPager2 with swiping turned off, so pages change only through the
 * two header buttons. A button calls selectItem, which jumps to the page without animation. The
 * pager's page-selected callback then calls onSelectItem, which recolors the two header labels,
 * moves the underline and records the current page. Each page is a PingKeSubFragment told its
 * position through a "type" argument, and a third header area opens the timetable screen.
 */
package com.torronex.gthkt.activity.pingke;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.torronex.gthkt.R;
import com.torronex.gthkt.activity.kebiao.KeBiaoActivity;
import com.torronex.gthkt.util.GTLog;
import com.torronex.gthkt.util.UiUtils;

public class PingKeFragment extends Fragment {
    private TextView mTextViewWaitPingke;
    private TextView mTextViewFinishPingKe;
    private View mWaitPingKeBottom;
    private View mFinishPingkeBottom;
    private ViewPager2 mViewPagerMain;
    /**
     * Starts at -1 so the first selection is never skipped by the equality checks in selectItem
     * and onSelectItem.
     */
    private int mCurrentSelection = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GTLog.log("PinKeFragment:onCreateView");
        View view = inflater.inflate(R.layout.fragment_pingke, container, false);
        mViewPagerMain = view.findViewById(R.id.viewpager_main);
        initViewPager();
        view.findViewById(R.id.view_header_wait_pingke).setOnClickListener((v) -> {
            selectItem(0);
        });
        mTextViewWaitPingke = view.findViewById(R.id.view_header_wait_pingke_textview);
        mWaitPingKeBottom = view.findViewById(R.id.view_header_wait_pingke_bottom);

        view.findViewById(R.id.view_header_finish_pingke).setOnClickListener((v) -> {
            selectItem(1);
        });
        mTextViewFinishPingKe = view.findViewById(R.id.view_header_finish_pingke_textview);
        mFinishPingkeBottom = view.findViewById(R.id.view_header_finish_pingk_bottom);
        int statusBarHeight = UiUtils.getStatusBarHeight();
        // The header height is the status bar height plus 44dp in pixels, e.g. a 72px status bar
        // with 44dp at 132px gives 204px.
        view.findViewById(R.id.view_fragment_header).getLayoutParams().height = statusBarHeight + UiUtils.dip2px(44.0F);

        view.findViewById(R.id.viewgroup_kebiao).setOnClickListener((v) -> {
            openKeBiao();
        });
        // Runs after every header view is found, since the page callback that styles them can
        // follow from this call.
        selectItem(0);
        return view;
    }

    private void openKeBiao(){
        startActivity(new Intent(getActivity(), KeBiaoActivity.class));
    }

    private void initViewPager() {
        ViewPagerMainFragmentStateAdapter adapter = new ViewPagerMainFragmentStateAdapter(this);
        mViewPagerMain.setAdapter(adapter);
        // With swipes off, only selectItem moves between pages.
        mViewPagerMain.setUserInputEnabled(false);
        mViewPagerMain.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                onSelectItem(position);
            }
        });
    }

    public void selectItem(int pos) {
        // Compares against the last styled page, not the pager's own current item.
        if (mCurrentSelection == pos) {
            return;
        }
        mViewPagerMain.setCurrentItem(pos, false);
    }

    private void onSelectItem(int pos) {
        if (mCurrentSelection == pos) {
            return;
        }
        // A position other than 0 or 1 would only update mCurrentSelection; the pager has just two
        // pages.
        if (pos == 0) {
            mTextViewWaitPingke.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
            mTextViewFinishPingKe.setTextColor(ContextCompat.getColor(getContext(), R.color.color_616168));
            mWaitPingKeBottom.setVisibility(View.VISIBLE);
            mFinishPingkeBottom.setVisibility(View.INVISIBLE);
        } else if (pos == 1) {
            mTextViewWaitPingke.setTextColor(ContextCompat.getColor(getContext(), R.color.color_616168));
            mTextViewFinishPingKe.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
            mWaitPingKeBottom.setVisibility(View.INVISIBLE);
            mFinishPingkeBottom.setVisibility(View.VISIBLE);
        }
        mCurrentSelection = pos;
    }

    /**
     * Builds a new PingKeSubFragment for each page, passing its position as the "type" argument in
     * a Bundle.
     */
    private class ViewPagerMainFragmentStateAdapter extends FragmentStateAdapter {
        public ViewPagerMainFragmentStateAdapter(Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Any position other than 0 gets type 1; since getItemCount returns 2, that can only
            // be position 1.
            if (position == 0) {
                PingKeSubFragment subFragment = new PingKeSubFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                subFragment.setArguments(bundle);
                return subFragment;
            } else {
                PingKeSubFragment subFragment = new PingKeSubFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                subFragment.setArguments(bundle);
                return subFragment;
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }
}
