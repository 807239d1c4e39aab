/*
 * The calls a host uses to keep a file-list fragment in step after a file is deleted or its path
 * changes.
 */
package com.zenravio.exclmail.fragment;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public abstract void deleteItem(int position);

    public abstract void deleteItem(String path);

    public abstract void updateItem(int position, String path,String newPath,boolean isPosition);
}
