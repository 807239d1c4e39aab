/*
 * Presents the non-empty .doc files from the app's storage folder, most recently modified first.
 * onViewCreated launches LoadFileList, whose background step lists and sorts the matching paths.
 * Its main-thread step replaces FileList, toggles the empty-state layout and binds a new
 * FilesAdpater over that list. Afterwards, deleteItem and updateItem keep FileList and the
 * adapter's rows in step by editing the list and sending the matching change notices.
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

public class WordFragment extends BaseFragment {


    /**
     * Kept only to be passed to each FilesAdpater the load creates; it is not called in this
     * class.
     */
    OnItemClick onItemClick;
    RecyclerView mRecyclerView;
    LinearLayout empty_data;
    ProgressBar progressBar;

    public WordFragment(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }


    FilesAdpater filesAdpater;
    /**
     * Holds the shown paths in row order; replaced wholesale by every completed load.
     */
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
        new LoadFileList().execute();
    }

    @Override
    public void deleteItem(int position) {
        if (filesAdpater != null) {
            filesAdpater.notifyItemRemoved(position);
            // Rows from position through the end are marked changed: 4 rows and position 3 gives a
            // count of 1, just the last row.
            filesAdpater.notifyItemRangeChanged(position, filesAdpater.getItemCount() - position);
            FileList.remove(position);
        }

        // Runs even while the adapter is still null, so the empty layout reflects FileList before
        // any load lands too.
        if (FileList.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            empty_data.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            empty_data.setVisibility(View.GONE);
        }
    }

    @Override
    public void deleteItem(String filePath) {
        // Unknown paths give -1 and are ignored, so calling this for a file not shown has no
        // effect.
        int index = FileList.indexOf(filePath);
        if (index != -1) {
            deleteItem(index);
        }
    }

    @Override
    public void updateItem(int index, String oldPath, String newPath, boolean isMoved) {
        if (filesAdpater != null) {
            Log.e("index", FileList.indexOf(oldPath) + "," + oldPath);
            if (isMoved) {
                // A moved file is located by its old path; otherwise the caller's index is used as
                // is.
                index = FileList.indexOf(oldPath);
            }
            // The -1 check covers both an unknown old path and a caller passing -1.
            if (index != -1) {
                FileList.set(index, newPath);
                filesAdpater.notifyItemChanged(index);
            }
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
                    // Matching is on the name after the last slash, lower-case .doc only, with
                    // zero-byte files dropped; report.DOC, an empty report.doc and report.docx all
                    // stay hidden.
                    if (singleFile.length() > 0 && singleFile.getPath().substring(singleFile.getPath().lastIndexOf("/") + 1).endsWith(".doc")) {
                        files.add(singleFile.getPath());
                    }
                }
                Log.e("LoadCreationList__", "LoadCreationList: " + files.size());
                // Sort by modification time, then reverse so the newest comes first
                Collections.sort(files, new Comparator<String>() {
                    public int compare(String object1, String object2) {
                        // Only the sign of the long gap is returned, so no int cast can overflow.
                        // With times 200 and 800 the gap is -600, giving -1; ascending order lists
                        // 200 first, and the reverse below moves 800 to the top.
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
            // If the folder is absent or not a directory, the list stays empty and the empty
            // layout is shown.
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
            // Every completed load builds a new adapter and layout manager over the list now in
            // FileList.
            filesAdpater = new FilesAdpater(getActivity(), FileList, onItemClick, 5);
            mRecyclerView.setAdapter(filesAdpater);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);
            progressBar.setVisibility(View.GONE);
        }
    }
}
