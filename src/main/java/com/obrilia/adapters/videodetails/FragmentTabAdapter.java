/*
 * Backs a view pager with fragments and their tab titles, held in two lists that addFragment fills
 * in step.
 */
package com.obrilia.adapters.videodetails;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;
	private List<String> titles;

	public FragmentTabAdapter(FragmentManager fm) {
		super(fm);
		fragments = new ArrayList<Fragment>();
		titles = new ArrayList<String>();
	}
	
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
	
	/**
	 * Adding to both lists together keeps index i pairing a fragment with its title; pages added
	 * after the pager is attached need notifyDataSetChanged to appear.
	 */
	public void addFragment(Fragment fragment, String title) {
		fragments.add(fragment);
		titles.add(title);
	}
}
