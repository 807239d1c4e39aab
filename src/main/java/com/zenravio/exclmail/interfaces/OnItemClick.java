package com.zenravio.exclmail.interfaces;

import android.view.View;

/**
 * Click callbacks for FilesAdpater rows: a tap on the file, and its menu with the tab index and the
 * row's position.
 */
public interface OnItemClick {
    void onItemClick(View view, String filePath);

    void onMenuItemClick(View view, String filePath, int viewpagerPosition, int position);
}
