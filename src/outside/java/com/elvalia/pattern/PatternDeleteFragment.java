/*
 * Lists the pattern packs recorded in SelectionStore.sdPaths as full folder paths and deletes the
 * one the user taps. A tap removes the pack's name from the shared store, deletes its folder tree
 * on disk, rebuilds the path list, refreshes the adapter and then calls listener so the fragment
 * holding it can rebuild its own list. The shared name list is saved to and restored from the
 * instance state under the same "sdList" key that PatternOnlineFragment uses.
 */
package com.elvalia.pattern;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import res.LayoutRes;
import res.ViewIds;

public class PatternDeleteFragment extends Fragment {
    public static final int START_INDEX = 0;
    public final ArrayList<String> paths = new ArrayList<>();
    public PatternOnlineFragment.PatternSelectionListener listener;
    public Context context;
    public PatternDeleteAdapter adapter;

    /**
     * Deletes children depth first because File.delete cannot remove a directory that still has
     * entries; the result is that of the top-level delete only, so a child that fails to go leaves
     * the parent in place and false is returned.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * Rebuilds paths in the same order as SelectionStore.sdPaths, prefixing each stored name with
     * the pattern directory, so list position i matches store entry i; a null or empty store
     * leaves paths empty.
     */
    public final void loadSdPaths() {
        this.paths.clear();
        if (SelectionStore.sdPaths != null && SelectionStore.sdPaths.size() > 0) {
            for (int i = START_INDEX; i < SelectionStore.sdPaths.size(); i++) {
                this.paths.add(PatternDetailFragment.getPatternDirectory(getActivity()) + "/" + ((String) SelectionStore.sdPaths.get(i)));
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            SelectionStore.sdPaths = savedInstanceState.getStringArrayList("sdList");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_pattern_delete, container, false);  // fragment_pattern_delete
        Context context = view.getContext();
        this.context = context;
        RecyclerView recyclerView = (RecyclerView) view.findViewById(ViewIds.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        loadSdPaths();
        this.adapter = new PatternDeleteAdapter(context, this.paths);
        this.adapter.clickListener = new LockListener() {
            public final void onAdapterViewClicked(View adapterView, int position) {
                // Store entries are bare folder names, so the full path is cut back to its last
                // segment before the first exact match is removed; the path is read here, before
                // loadSdPaths replaces the list.
                String name = new File(paths.get(position)).getName();
                for (int i = START_INDEX; i < SelectionStore.sdPaths.size(); i++) {
                    if (((String) SelectionStore.sdPaths.get(i)).compareTo(name) == 0) {
                        SelectionStore.sdPaths.remove(i);
                        break;
                    }
                }
                deleteRecursively(new File(paths.get(position)));
                // Runs after the store removal so the deleted pack is not rebuilt into paths and
                // the adapter shows one row fewer.
                loadSdPaths();
                adapter.refresh();
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        };
        recyclerView.setAdapter(this.adapter);

        view.findViewById(ViewIds.button_pattern_online_back).setOnClickListener(v -> {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(this);
            ft.commit();
        });

        return view;
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putStringArrayList("sdList", SelectionStore.sdPaths);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
