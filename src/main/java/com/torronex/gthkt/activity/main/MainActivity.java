/*
 * Hosts the main screen: a four-page ViewPager2 showing TingKeFragment, PingKeFragment,
 * XunKeFragment and WoDeFragment, linked to a bottom TabLayout by a TabLayoutMediator that gives
 * each tab a MainTabItem view. initViewPager must run before initBottomNavigator, because
 * TabLayoutMediator.attach throws if the ViewPager2 has no adapter yet and builds its tabs from
 * the adapter's item count. Swiping is disabled, so the page changes only through a tab tap or a
 * ChooseTabEvent posted on the default EventBus. The activity registers for those events in
 * onCreate and unregisters in onDestroy. The window is also set to draw under a transparent status
 * bar with dark icons.
 */
package com.torronex.gthkt.activity.main;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.torronex.gthkt.R;
import com.torronex.gthkt.activity.pingke.PingKeFragment;
import com.torronex.gthkt.activity.tingke.TingKeFragment;
import com.torronex.gthkt.activity.wode.WoDeFragment;
import com.torronex.gthkt.activity.xunke.XunKeFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {

  private View mStatusView;
  private TabLayout mTabLayoutNavigator;
  private ViewPager2 mViewPagerMain;

  private TabLayoutMediator mTabLayoutMediator;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    mTabLayoutNavigator = findViewById(R.id.tablayout_navigator);
    mViewPagerMain = findViewById(R.id.viewpager_main);
    initViewPager();
    initBottomNavigator();
    //布局延伸到状态栏，状态栏使用深色图标
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    //透明状态栏
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    // A status bar color set with setStatusBarColor only shows while
    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and FLAG_TRANSLUCENT_STATUS is cleared, so both
    // flags are adjusted before the color is made transparent.
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    getWindow().setStatusBarColor(Color.TRANSPARENT);
    // 延伸显示区域到刘海
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams lp = getWindow().getAttributes();
      lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      getWindow().setAttributes(lp);
    }
    // Registration comes last, so an event delivered on the main thread always finds the tab
    // layout and its tabs already built.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ChooseTabEvent e) {
    // tabIndex must be 0 to 3, because getTabAt returns null outside that range. Selecting the tab
    // makes the mediator move the pager to the same position without animation.
    mTabLayoutNavigator.getTabAt(e.tabIndex).select();
  }

  private void initBottomNavigator() {
    String[] names = {"听课", "评课", "巡课", "我的"};
    int[] selectIds = {R.drawable.main_bottom_nav_tingke_select, R.drawable.main_bottom_nav_pingke_select, R.drawable.main_bottom_nav_xunke_select, R.drawable.main_bottom_nav_wode_select};
    // Passing null removes the underline indicator, so the selected state is shown only by the
    // MainTabItem icon and text color.
    mTabLayoutNavigator.setSelectedTabIndicator(null);
    // autoRefresh true rebuilds the tabs when the adapter's data changes, and smoothScroll false
    // makes a tab tap jump straight to its page. The callback receives positions 0 to 3 and uses
    // each one to index names, selectIds and the inline unselected array, so all three must follow
    // the pager's page order.
    mTabLayoutMediator = new TabLayoutMediator(mTabLayoutNavigator, mViewPagerMain, true, false, (tab, position) -> {
      MainTabItem itemView = new MainTabItem(MainActivity.this);
      itemView.setData(names[position], selectIds[position], new int[]{R.drawable.main_bottom_nav_tingke, R.drawable.main_bottom_nav_pingke, R.drawable.main_bottom_nav_xunke,R.drawable.main_bottom_nav_wode}[position]);
      tab.setCustomView(itemView);
    });
    mTabLayoutMediator.attach();
    mTabLayoutNavigator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        ((MainTabItem) tab.getCustomView()).select();
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        ((MainTabItem) tab.getCustomView()).unselect();
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }
    });
    ((MainTabItem) (mTabLayoutNavigator.getTabAt(0).getCustomView())).select();
  }

  private void initViewPager() {
    ViewPagerMainFragmentStateAdapter adapter = new ViewPagerMainFragmentStateAdapter(this);
    mViewPagerMain.setAdapter(adapter);
    // With swiping off, pages change only through the tab layout.
    mViewPagerMain.setUserInputEnabled(false);
  }

  /**
   * Positions 0, 1 and 2 map to their own fragments, and every other position gives WoDeFragment.
   * Since getItemCount is 4, that other position can only be 3. The count must match the four
   * entries in each of the arrays in initBottomNavigator.
   */
  private class ViewPagerMainFragmentStateAdapter extends FragmentStateAdapter {

    public ViewPagerMainFragmentStateAdapter(FragmentActivity fragmentActivity) {
      super(fragmentActivity);
    }

    @Override
    public Fragment createFragment(int position) {
      if (position == 0) {
        return new TingKeFragment();
      } else if (position == 1) {
        return new PingKeFragment();
      } else if (position == 2) {
        return new XunKeFragment();
      }
      return new WoDeFragment();
    }

    @Override
    public int getItemCount() {
      return 4;
    }
  }
}
