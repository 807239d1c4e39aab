/*
 * Lists the non-empty .xls files in the app's storage folder, newest first, and applies deletions
 * and path changes that the host reports. onCreateView resets FileList to an empty list and
 * onViewCreated starts LoadFileList. Its main-thread result replaces FileList, gets a new
 * FilesAdpater and decides whether the RecyclerView or the empty-state view shows. deleteItem and
 * updateItem change FileList and notify the adapter, and the row edits happen only once an adapter
 * exists.
 */
package com.zenravio.exclmail.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenravio.exclmail.R;
import com.zenravio.exclmail.StorageUtils;
import com.zenravio.exclmail.adpater.FilesAdpater;
import com.zenravio.exclmail.interfaces.OnItemClick;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ExcelFragment extends BaseFragment {

    RecyclerView mRecyclerView;
    ProgressBar progressBar;
    /**
     * Belongs to this instance, unlike the static list in AllFileFragment.
     */
    private ArrayList<String> FileList;
    FilesAdpater filesAdpater;
    LinearLayout empty_data;
    OnItemClick onItemClick;

    public ExcelFragment(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_files, container, false);
        mRecyclerView = view.findViewById(R.id.recycler_fragment);
        empty_data = view.findViewById(R.id.empty_data);
        // Reset on each view creation, so a path lookup before the load finishes returns -1
        // instead of reading a null list.
        FileList = new ArrayList<>();
        progressBar = view.findViewById(R.id.progressBar);
        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new LoadFileList().execute();

    }

    @Override
    public void deleteItem(int position) {
        //delete operation here
        if (filesAdpater != null) {

            filesAdpater.notifyItemRemoved(position);
            // Rebinds rows from position to the adapter's current count so that their positions
            // refresh; with 5 rows reported and position 2, the range covers 3 rows.
            filesAdpater.notifyItemRangeChanged(position, filesAdpater.getItemCount() - position);
            FileList.remove(position);


        }
        // The empty-state toggle runs even without an adapter, so an emptied list shows the empty
        // view.
        if (FileList.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            empty_data.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            empty_data.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateItem(int position, String path, String newPath, boolean isPosition) {
        if (filesAdpater != null) {
            // Logs the path's index on every call, whichever way the index is then chosen.
            Log.e("index", "" + FileList.indexOf(path));
            int index = position;
            // Here isPosition true means FileList is searched for path and position is ignored;
            // false uses position as given. A path that is not found gives -1, and nothing
            // changes.
            if (isPosition) {
                index = FileList.indexOf(path);
            }
            if (index != -1) {
                FileList.set(index, newPath);
                filesAdpater.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void deleteItem(String path) {
        // Matches the first entry equal to path; an unknown path is ignored.
        int indexOf = FileList.indexOf(path);
        if (indexOf != -1) {
            deleteItem(indexOf);
        }
    }

    private class LoadFileList extends AsyncTask<Void, Void, ArrayList<String>> {
        // Taken while the fragment is attached: the load may end after it has left, and then
        // binds nothing. The list is swapped in on the main thread, where it is edited.
        Context context = getContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            ArrayList<String> files = new ArrayList<>();
            StorageUtils storageUtils = new StorageUtils(context);
            // Reads only the top level of the folder named by folder_name; a missing folder yields
            // an empty list.
            File f = storageUtils.getCreateStorageDirectoryPath(context.getString(R.string.folder_name));
            if (f.exists() && f.isDirectory()) {
                File[] listFiles = f.listFiles();
                for (File file : listFiles) {
                    if (file.length() > 0) {
                        // Takes the name after the last slash. Only a lowercase .xls ending
                        // matches, so a.xlsx and a.XLS are skipped.
                        String s = file.getPath().substring(file.getPath().lastIndexOf("/") + 1);
                        if (s.endsWith(".xls")) {
                            files.add(file.getPath());
                        }

                    }
                }
                Log.e("LoadCreationList__", "LoadCreationList: " + files.size());
                // Sorts oldest first by modification time using only the sign of the long
                // difference, and reversing then puts the newest on top: times 50, 90, 70 end up
                // as 90, 70, 50.
                Collections.sort(files, new Comparator<String>() {
                    @Override
                    public int compare(String file, String file2) {
                        long diff = new File(file).lastModified() - new File(file2).lastModified();
                        if (diff > 0) {
                            return 1;
                        } else if (diff == 0) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });
                Collections.reverse(files);

            }


            return files;
        }

        @Override
        protected void onPostExecute(ArrayList<String> files) {
            super.onPostExecute(files);
            if (!isAdded()) return;
            FileList = files;

            if (FileList.isEmpty()) {
                mRecyclerView.setVisibility(View.GONE);
                empty_data.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                empty_data.setVisibility(View.GONE);
            }
            // Each load builds a new adapter over the stored list; this fragment passes 2 as the
            // last argument.
            filesAdpater = new FilesAdpater(getActivity(), FileList, onItemClick, 2);
            mRecyclerView.setAdapter(filesAdpater);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(linearLayoutManager);
            progressBar.setVisibility(View.GONE);
        }
    }

}
