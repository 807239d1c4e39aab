/*
 * Lists the non-empty .txt files of the app's storage folder, newest first. Once the view exists,
 * LoadFileList scans the folder off the main thread and sorts the paths. Then, on the main thread,
 * it swaps them into FileList and binds a new FilesAdpater to that list. The deleteItem and
 * updateItem overrides edit FileList in place and notify the adapter of the affected rows.
 * Whenever FileList is empty, the empty-state layout replaces the list.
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

public class TextFragment extends BaseFragment {

    OnItemClick onItemClick;
    RecyclerView mRecyclerView;
    LinearLayout empty_data;
    ProgressBar progressBar;

    public TextFragment(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Null until the first load finishes; the edit methods check it so nothing reaches an adapter
     * before then.
     */
    FilesAdpater filesAdpater;
    private ArrayList<String> FileList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_files, container, false);
        mRecyclerView = view.findViewById(R.id.recycler_fragment);
        empty_data = view.findViewById(R.id.empty_data);
        progressBar = view.findViewById(R.id.progressBar);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so returning to this fragment rescans the folder instead of
        // reusing FileList.
        new LoadFileList().execute();
    }

    @Override
    public void deleteItem(int position) {
        if (filesAdpater != null) {
            // The range runs from position to the last row: with 5 rows and position 2 it covers
            // rows 2 to 4, whose positions shift down by one.
            filesAdpater.notifyItemRemoved(position);
            filesAdpater.notifyItemRangeChanged(position, filesAdpater.getItemCount() - position);
            FileList.remove(position);
        }

        // Evaluated even when no adapter exists yet, so the empty layout follows FileList in that
        // case too.
        if (FileList.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            empty_data.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            empty_data.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateItem(int index, String oldPath, String newPath, boolean isMoved) {
        if (filesAdpater != null) {
            // For a moved file the caller's index is ignored and the row is found by old path; an
            // unknown path yields -1 and nothing changes.
            if (isMoved) {
                index = FileList.indexOf(oldPath);
            }
            if (index != -1) {
                FileList.set(index, newPath);
                filesAdpater.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void deleteItem(String filePath) {
        // The first equal path is removed; a path not in the list leaves the list and views
        // untouched.
        int index = FileList.indexOf(filePath);
        if (index != -1) {
            deleteItem(index);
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
        protected ArrayList<String> doInBackground(Void... params) {
            ArrayList<String> files = new ArrayList<>();
            File currentDir = new StorageUtils(context).getCreateStorageDirectoryPath(context.getString(R.string.folder_name));

            if (currentDir.exists() && currentDir.isDirectory()) {
                for (File singleFile : currentDir.listFiles()) {
                    // Keeps files with content whose name after the last slash ends in lower-case
                    // .txt; a zero-byte file or NOTES.TXT is skipped.
                    if (singleFile.length() > 0 && singleFile.getPath().substring(singleFile.getPath().lastIndexOf("/") + 1).endsWith(".txt")) {
                        files.add(singleFile.getPath());
                    }
                }
                Log.e("LoadCreationList__", "LoadCreationList: " + files.size());
                // Sort by modification time, then reverse so the newest comes first
                Collections.sort(files, new Comparator<String>() {
                    // Returns only the sign of the long difference, since casting it to int could
                    // flip the sign for large gaps. Times 1000 and 400 give 600, so 1: ascending
                    // order puts 400 first, and the reverse below puts 1000 first.
                    public int compare(String object1, String object2) {
                        long diff = new File(object1).lastModified() - new File(object2).lastModified();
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
            // A missing folder or a non-directory yields an empty list, which shows the empty
            // layout.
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
            // Each finished load installs a fresh adapter and layout manager over the list just
            // assigned, replacing earlier ones.
            filesAdpater = new FilesAdpater(getActivity(), FileList, onItemClick, 3);
            mRecyclerView.setAdapter(filesAdpater);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);
            progressBar.setVisibility(View.GONE);
        }
    }
}
