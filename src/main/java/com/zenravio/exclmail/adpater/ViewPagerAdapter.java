/*
 * Supplies six file-list tabs (all files, then PDF, Excel, Text, VCF and Word) to a ViewPager.
 * Every fragment is created up front with the same OnItemClick listener and kept in a list.
 * Deletes and renames are pushed to more than one tab, so the all-files tab and the per-type tabs
 * stay in step.
 */
package com.zenravio.exclmail.adpater;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenravio.exclmail.fragment.AllFileFragment;
import com.zenravio.exclmail.fragment.BaseFragment;
import com.zenravio.exclmail.fragment.ExcelFragment;
import com.zenravio.exclmail.fragment.PdfFragment;
import com.zenravio.exclmail.fragment.TextFragment;
import com.zenravio.exclmail.fragment.VCFFragment;
import com.zenravio.exclmail.fragment.WordFragment;
import com.zenravio.exclmail.interfaces.OnItemClick;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    ArrayList<BaseFragment> fragments = new ArrayList<>();
    int mNumOfTabs;
    private OnItemClick onItemClick;

    public ViewPagerAdapter(OnItemClick onItemClick, FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.onItemClick = onItemClick;
        this.mNumOfTabs = NumOfTabs;
        fragments.add(new AllFileFragment(onItemClick));
        fragments.add(new PdfFragment(onItemClick));
        fragments.add(new ExcelFragment(onItemClick));
        fragments.add(new TextFragment(onItemClick));
        fragments.add(new VCFFragment(onItemClick));
        fragments.add(new WordFragment(onItemClick));
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Tab 0 holds all files. A delete there removes the file by path from each type tab, while a
     * delete in a type tab removes it by path from tab 0 only. The tab where the delete happened
     * then drops its row by position.
     */
    public void deleteItem(int tabPosition,int position,String file){
        if(tabPosition==0){
            for (int i=1;i<fragments.size();i++){
                fragments.get(i).deleteItem(file);
            }
        }
        else {
            fragments.get(0).deleteItem(file);
        }
        fragments.get(tabPosition).deleteItem(position);

    }
    public void updateItem(int tabPosition,int position,String oldName,String name){
        // The origin tab is updated first. The last argument is true exactly when the rename
        // started in tab 0, and the origin tab's position is passed to every tab updated.
        fragments.get(tabPosition).updateItem(position,oldName,name,tabPosition==0);

        if(tabPosition==0){
            for (int i=1;i<fragments.size();i++){
                fragments.get(i).updateItem(position,oldName,name,true);
            }
        }
        else {
            fragments.get(0).updateItem(position,oldName,name,false);
        }


    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the order the fragments were added in the constructor; any position past 4
        // falls to Word.
        switch (position) {
            case 0:
                return "All";
            case 1:
                return "PDF";
            case 2:
                return "Excel";
            case 3:
                return "Text";
            case 4:
                return "VCF";
            default:

                return "Word";
        }

    }
}
