/*
 * Hosts the dashboard: the menu button opens a popup built from R.menu.dashboard_menu, and each
 * item either swaps the fragment in R.id.container through openFragment or logs out. Search,
 * attendance and inactive clients are pushed on the back stack, while the other fragment items
 * clear it first. Fragments can call the public openFragment, backToFragment and showToolTips on
 * this activity. Failures in these methods are logged through AppException and not rethrown.
 */
package com.cv.ProfitmartLms.xActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cv.ProfitmartLms.R;
import com.cv.ProfitmartLms.xFragments.AboutusFragment;
import com.cv.ProfitmartLms.xFragments.AttendanceFragment;
import com.cv.ProfitmartLms.xFragments.BaseFragment;
import com.cv.ProfitmartLms.xFragments.ComingSoonFragment;
import com.cv.ProfitmartLms.xFragments.CreateProductFragment;
import com.cv.ProfitmartLms.xFragments.CreateTaskFragment;
import com.cv.ProfitmartLms.xFragments.CreateUserFragment;
import com.cv.ProfitmartLms.xFragments.InactiveClientsFragment;
import com.cv.ProfitmartLms.xFragments.ReferFragment;
import com.cv.ProfitmartLms.xFragments.SearchFragment;
import com.cv.ProfitmartLms.xFragments.TaskListFragment;
import com.cv.ProfitmartLms.xFragments.UserDetailsFragment;

import utils.AppException;
import utils.UserSession;

import xCustomViews.xtooltip.Tooltip;

public class DashboardActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_dashboard;
    }

    @Override
    protected int getStatusbarColor() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The method reference passes the tapped button to showMenu, which anchors the popup to
        // it.
        findViewById(R.id.menuBtn).setOnClickListener(this::showMenu);

        // Only on first creation; after recreation the FragmentManager restores the shown fragment
        // and its back stack, and opening one here would replace it.
        if (savedInstanceState == null)
            openFragment(CreateTaskFragment.newInstance());
    }

    private void showMenu(View anchor) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, anchor);
            popupMenu.getMenuInflater().inflate(R.menu.dashboard_menu, popupMenu.getMenu());
            // Item taps come back to onMenuItemClick below.
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.show();
        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning true marks the tap as handled; an id not listed falls through to false.
        switch (item.getItemId()) {
            case R.id.menu_new_task:
                openFragment(CreateTaskFragment.newInstance());
                return true;
            case R.id.menu_tasks:
                openFragment(TaskListFragment.newInstance());
                return true;
            case R.id.menu_search:
                // Passing true keeps the current screen on the back stack, so Back returns to it;
                // the one-argument calls clear the stack instead.
                openFragment(SearchFragment.newInstance(), true);
                return true;
            case R.id.menu_attendance:
                openFragment(AttendanceFragment.newInstance(), true);
                return true;
            case R.id.menu_inactive_clients:
                openFragment(InactiveClientsFragment.newInstance(), true);
                return true;
            case R.id.menu_refer:
                openFragment(ReferFragment.newInstance());
                return true;
            case R.id.menu_user_details:
                openFragment(UserDetailsFragment.newInstance());
                return true;
            case R.id.menu_create_user:
                openFragment(CreateUserFragment.newInstance());
                return true;
            case R.id.menu_products:
                openFragment(CreateProductFragment.newInstance());
                return true;
            case R.id.menu_aboutus:
                openFragment(AboutusFragment.newInstance());
                return true;
            case R.id.menu_coming_soon:
                openFragment(ComingSoonFragment.newInstance());
                return true;
            case R.id.menu_logout:
                logout();
                return true;
        }
        return false;
    }

    /**
     * Same as passing false, so the back stack is cleared before the swap.
     */
    public void openFragment(BaseFragment fragment) {
        openFragment(fragment, false);
    }

    public void openFragment(BaseFragment fragment, boolean addToBackStack) {
        try {
            hidesoftKeyBoard();
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Pops every entry at once before the new transaction; e.g. with SearchFragment
            // stacked, opening the task list leaves the stack empty, so Back no longer returns to
            // search.
            if (!addToBackStack && fragmentManager.getBackStackEntryCount() > 0)
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.container, fragment);
            if (addToBackStack)
                transaction.addToBackStack(fragment.getClass().getSimpleName());
            // commit runs later on the main thread; committing after the activity has saved its
            // state throws IllegalStateException, which the catch only logs.
            transaction.commit();
        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }

    /**
     * Pops one entry to show the previous screen; with an empty stack it opens the new-task screen
     * instead.
     */
    public void backToFragment() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0)
                fragmentManager.popBackStack();
            else
                openFragment(CreateTaskFragment.newInstance());
        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }

    public void showToolTips(View view, Tooltip.Gravity gravity, String text) {
        try {
            new Tooltip(view, gravity, text).show();
        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }

    private void logout() {
        // The session is cleared first; finish then removes the dashboard so Back cannot return to
        // it from the splash screen.
        UserSession.logout();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }
}
