/*
 * Lists the non-empty files in the app's storage folder whose names end in .pdf, .xls, .txt, .vcf
 * or .doc, newest first, and applies deletions and path changes that the host reports.
 * onViewCreated starts LoadFileList, which scans the folder off the main thread. Back on the main
 * thread, it stores the result in FileList, builds a new FilesAdpater over it and chooses whether
 * the RecyclerView or the empty-state view shows. deleteItem and updateItem then edit FileList and
 * notify the adapter; their row edits take effect only after a load has created an adapter.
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

public class AllFileFragment extends BaseFragment {

    RecyclerView mRecyclerView;
    ProgressBar progressBar;
    /**
     * Static, so every instance of this fragment shares one list. It is null until the first load
     * finishes, and each later load replaces it rather than clearing it.
     */
    public static ArrayList<String> FileList;
    FilesAdpater filesAdpater;
    LinearLayout empty_data;
    OnItemClick onItemClick;



    public AllFileFragment(OnItemClick onItemClick) {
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
        empty_data=view.findViewById(R.id.empty_data);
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
            // Marks rows from position to the adapter's current count as changed so that their
            // bound positions refresh; if the adapter reports 5 rows and position is 1, the range
            // covers 4 rows.
            filesAdpater.notifyItemRangeChanged(position, filesAdpater.getItemCount() - position);
            FileList.remove(position);
        }
        // This toggle runs even when there is no adapter, so an emptied list shows the empty-state
        // view instead of a blank RecyclerView.
        if (FileList.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            empty_data.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            empty_data.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateItem(int position, String path,String newPath,boolean isPosition) {
        if (filesAdpater != null) {
                int index=position;
                // When isPosition is false, the row is found by searching FileList for path and
                // position is ignored; when it is true, position is used as given. A path that is
                // not in the list gives -1, and nothing changes.
                if (!isPosition){
                    index =FileList.indexOf(path);
                }

                if (index!=-1){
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
            // Scans only the top level of the storage folder named by the folder_name string; if
            // the folder is missing, the result is an empty list.
            File f = storageUtils.getCreateStorageDirectoryPath(context.getString(R.string.folder_name));
            if (f.exists() && f.isDirectory()) {
                File[] listFiles = f.listFiles();
                for (File file : listFiles) {
                    if (file.length() > 0) {
                        // Takes the name after the last slash, so /x/y/a.pdf gives a.pdf. The
                        // suffix test is case-sensitive, so A.PDF is skipped.
                        String s = file.getPath().substring(file.getPath().lastIndexOf("/") + 1);
                        if (s.endsWith(".pdf") || s.endsWith(".xls") || s.endsWith(".txt")||s.endsWith(".vcf")||s.endsWith(".doc")) {
                            files.add(file.getPath());
                        }

                    }
                }
                Log.e("LoadCreationList__", "LoadCreationList: " + files.size());
                // Sorts oldest to newest by modification time, returning only the sign of the long
                // difference so that nothing is narrowed to int. Reversing then puts the newest
                // first: times 100, 300, 200 sort to 100, 200, 300 and end up as 300, 200, 100.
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
            // A fresh adapter is built on every load over the list just stored; this fragment
            // passes 0 as the last argument, PdfFragment 1 and ExcelFragment 2.
            filesAdpater = new FilesAdpater(getActivity(), FileList, onItemClick, 0);
            mRecyclerView.setAdapter(filesAdpater);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(linearLayoutManager);
            progressBar.setVisibility(View.GONE);
        }
    }
}
