/*
 * Supplies the two pages of a fragment pager whose content depends on the current user. The
 * premium branch applies when the user is non-null, has premium and lists "raw_food" among its
 * premium categories. In that case getItem builds the daily recipe and premium knowledge
 * fragments, and getPageTitle returns matching titles; otherwise both methods return the annual
 * and lifetime subscription offers. updateUser swaps the user and notifies the pager, and because
 * getItemPosition reports every page as gone, the existing fragments are dropped and rebuilt under
 * the new user's branch.
 */
package com.dorberex.rawfooddiet.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorberex.rawfooddiet.R;
import com.dorberex.rawfooddiet.fragment.DailyRecipeFragment;
import com.dorberex.rawfooddiet.fragment.PremiumKnowledgeListFragment;
import com.dorberex.rawfooddiet.fragment.PremiumRecipeListFragment;
import com.dorberex.rawfooddiet.fragment.SubscribePremiumAnnualFragment;
import com.dorberex.rawfooddiet.fragment.SubscribePremiumLifetimeFragment;
import com.dorberex.rawfooddiet.model.users.User;

public class CoachPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * User whose premium state picks the page set; null selects the subscription pages.
     */
    private User user;
    /**
     * Used only to resolve page title strings.
     */
    private Context mContext;
    public CoachPagerAdapter(FragmentManager fm, User user, Context ctx) {
        super(fm);
        this.user = user;
        this.mContext = ctx;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE tells the pager that no existing fragment keeps its place, so after
        // notifyDataSetChanged every page is recreated through getItem; with the default result
        // the old page set would stay on screen after updateUser.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The same three-part premium test appears in getPageTitle; the two must stay identical or
        // the tabs would carry titles of the other page set.
        if(user != null && user.isHas_premium() && user.getPremium_categories().contains("raw_food")){
            //Premium users get the premium content tabs
            switch(position) {
                case 0:
                    return DailyRecipeFragment.newInstance("", "");
                case 1:
                    return PremiumKnowledgeListFragment.newInstance(1);
                default: // premium recipes
                    return PremiumRecipeListFragment.newInstance(1);
            }
        }else{
            //Non-premium users get the subscription offers
            switch (position){
                case 0: return SubscribePremiumAnnualFragment.newInstance("","");
                case 1: return SubscribePremiumLifetimeFragment.newInstance("","");
                default: return SubscribePremiumAnnualFragment.newInstance("","");
            }
        }

    }
    public void updateUser(User user){
        this.user = user;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds both pages for the current user, since getItemPosition makes every notify recreate
     * the fragments.
     */
    public void notifyChange(){
        notifyDataSetChanged();
    }
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if(user != null && user.isHas_premium() && user.getPremium_categories().contains("raw_food")){
            switch(position) {
                case 0: return mContext.getString(R.string.title_daily_recipe);
                case 1: return mContext.getString(R.string.title_knowledge_content);
                default: return mContext.getString(R.string.title_daily_recipe);
            }
        }else {
            switch (position) {
                case 0:
                    return mContext.getString(R.string.title_premium_annually);
                case 1:
                    return mContext.getString(R.string.title_premium_lifetime);
                default:
                    return mContext.getString(R.string.title_premium_annually);
            }
        }
    }

    @Override
    public int getCount() {
        // Fixed at two, so the pager requests only positions 0 and 1 from getItem and
        // getPageTitle.
        return 2;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // An exception thrown while the superclass restores saved fragment state is logged instead
        // of propagating to the caller.
        try{
            super.restoreState(state, loader);
        }catch(Exception e){
            Log.e("TAG","Error Restore State of Fragment : " + e.getMessage(), e);
        }
    }
}
