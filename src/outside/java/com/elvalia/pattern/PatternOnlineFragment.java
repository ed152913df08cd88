/*
 * Shows the downloadable pattern packs whose names are not yet in SelectionStore.sdPaths and opens
 * a detail fragment or a delete fragment over itself. buildItems filters the fixed tables
 * packUrls, packNames and iconUrls against the stored names, and both listeners rebuild that list
 * into the adapter and then show or hide the delete button by whether the store is empty.
 * selectionListener goes to the detail fragment and deleteListener to the delete fragment. Because
 * those listener fields are plain references, onCreateView hands them again to any detail or
 * delete fragment the FragmentManager already holds.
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

import java.util.ArrayList;
import java.util.Iterator;

import model.PatternItem;
import res.LayoutRes;
import res.ViewIds;

public class PatternOnlineFragment extends Fragment {
    /**
     * The same list object that buildItems last built and that adapter.items holds, so a click
     * position reads the item shown in that row.
     */
    public ArrayList<PatternItem> items;
    public PatternOnlineAdapter adapter;
    /**
     * Used by the click handler inside the anonymous LockListener to reach this fragment's manager
     * and container id.
     */
    public final PatternOnlineFragment owner = this;
    public final PatternSelectionListener selectionListener = new PatternSelectionListener() {
        // Only toggles the delete button: visible while the store has at least one name, invisible
        // once it has none.
        @Override
        public final void onSelectionChanged() {
            // A null store or a missing view leaves the button as it is.
            if (SelectionStore.sdPaths != null && SelectionStore.sdPaths.size() > 0 && PatternOnlineFragment.this.getView() != null) {
                View patternDeleteButton = PatternOnlineFragment.this.getView().findViewById(ViewIds.button_pattern_delete);
                if (patternDeleteButton != null) {
                    patternDeleteButton.setVisibility(View.VISIBLE);
                }
            }
            if (SelectionStore.sdPaths != null && SelectionStore.sdPaths.size() == 0 && PatternOnlineFragment.this.getView() != null) {
                View patternDeleteButton = PatternOnlineFragment.this.getView().findViewById(ViewIds.button_pattern_delete);
                if (patternDeleteButton != null) {
                    patternDeleteButton.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public final void onPackSelected(String name) {
            ArrayList<String> list = SelectionStore.sdPaths;
            // Takes the name of the folder directly holding the file: for "a/b/pack/file.zip" the
            // inner substring is "a/b/pack", its last slash is at 3 so startIndex is 4, and
            // substring(4, 8) gives "pack"; with one slash, as in "pack/file", startIndex is 0 and
            // the name is still "pack". With no slash at all substring(0, -1) throws.
            int startIndex = name.substring(0, name.lastIndexOf("/")).lastIndexOf("/") + 1;
            name = name.substring(startIndex, name.lastIndexOf("/"));
            // Linear search for an exact match; i ends at list.size() only when the name is not
            // yet stored.
            int i = 0;
            while (i < list.size()) {
                if (list.get(i).compareTo(name) == 0) {
                    break;
                }
                i++;
            }
            // remember the pack folder only once
            if (i == list.size()) {
                list.add(name);
            }
            // Rebuilding drops the newly stored pack from the shown list, and the button update
            // then sees a non-empty store.
            PatternOnlineFragment.this.items = PatternOnlineFragment.this.buildItems();
            PatternOnlineFragment.this.adapter.items = PatternOnlineFragment.this.items;
            PatternOnlineFragment.this.adapter.refresh();
            PatternOnlineFragment.this.selectionListener.onSelectionChanged();
        }
    };
    /**
     * Assigned to PatternDeleteFragment.listener; after a deletion the store is smaller, so
     * rebuilding brings the removed pack back into the list and the button is hidden if the store
     * became empty.
     */
    public final PatternSelectionListener deleteListener = new PatternSelectionListener() {
        @Override
        public final void onSelectionChanged() {
            PatternOnlineFragment.this.items = PatternOnlineFragment.this.buildItems();
            PatternOnlineFragment.this.adapter.items = PatternOnlineFragment.this.items;
            PatternOnlineFragment.this.adapter.refresh();
            PatternOnlineFragment.this.selectionListener.onSelectionChanged();
        }

        // The delete fragment reports only through onSelectionChanged, so this stays empty.
        @Override
        public final void onPackSelected(String path) {
        }
    };
    /**
     * Rows run parallel to packNames and iconUrls by index; column 0 is passed first to
     * PatternItem and column 1 is the address buildItems matches stored names against. The
     * iconUrls rows differ in length.
     */
    public static final String[][] packUrls = {
            {"https://cdn.example/patterns/preview_denim.jpg", "https://cdn.example/patterns/pattern_denim.zip"},
            {"https://cdn.example/patterns/preview_doodle.jpg", "https://cdn.example/patterns/pattern_doodle.zip"},
            {"https://cdn.example/patterns/preview_fur.jpg", "https://cdn.example/patterns/pattern_fur.zip"},
            {"https://cdn.example/patterns/preview_leaf.jpg", "https://cdn.example/patterns/pattern_leaf.zip"},
            {"https://cdn.example/patterns/preview_metal.jpg", "https://cdn.example/patterns/pattern_metal.zip"},
            {"https://cdn.example/patterns/preview_wood.jpg", "https://cdn.example/patterns/pattern_wood.zip"}
    };
    public static final String[] packNames = {"Denim", "Doodle", "Fur", "Leaf", "Metal", "Wood"};
    public static final String[][] iconUrls = {
            {"https://cdn.example/patterns/icons/pattern_143.jpg", "https://cdn.example/patterns/icons/pattern_144.jpg", "https://cdn.example/patterns/icons/pattern_145.jpg", "https://cdn.example/patterns/icons/pattern_146.jpg", "https://cdn.example/patterns/icons/pattern_147.jpg", "https://cdn.example/patterns/icons/pattern_148.jpg", "https://cdn.example/patterns/icons/pattern_149.jpg", "https://cdn.example/patterns/icons/pattern_150.jpg", "https://cdn.example/patterns/icons/pattern_151.jpg"},
            {"https://cdn.example/patterns/icons/pattern_152.jpg", "https://cdn.example/patterns/icons/pattern_153.jpg", "https://cdn.example/patterns/icons/pattern_154.jpg", "https://cdn.example/patterns/icons/pattern_155.jpg", "https://cdn.example/patterns/icons/pattern_156.jpg", "https://cdn.example/patterns/icons/pattern_157.jpg", "https://cdn.example/patterns/icons/pattern_158.jpg", "https://cdn.example/patterns/icons/pattern_159.jpg", "https://cdn.example/patterns/icons/pattern_160.jpg"},
            {"https://cdn.example/patterns/icons/pattern_161.jpg", "https://cdn.example/patterns/icons/pattern_162.jpg", "https://cdn.example/patterns/icons/pattern_163.jpg", "https://cdn.example/patterns/icons/pattern_164.jpg", "https://cdn.example/patterns/icons/pattern_165.jpg", "https://cdn.example/patterns/icons/pattern_166.jpg", "https://cdn.example/patterns/icons/pattern_167.jpg", "https://cdn.example/patterns/icons/pattern_168.jpg"},
            {"https://cdn.example/patterns/icons/pattern_169.jpg", "https://cdn.example/patterns/icons/pattern_170.jpg", "https://cdn.example/patterns/icons/pattern_171.jpg", "https://cdn.example/patterns/icons/pattern_172.jpg", "https://cdn.example/patterns/icons/pattern_173.jpg", "https://cdn.example/patterns/icons/pattern_174.jpg", "https://cdn.example/patterns/icons/pattern_175.jpg", "https://cdn.example/patterns/icons/pattern_176.jpg", "https://cdn.example/patterns/icons/pattern_177.jpg", "https://cdn.example/patterns/icons/pattern_178.jpg", "https://cdn.example/patterns/icons/pattern_179.jpg", "https://cdn.example/patterns/icons/pattern_180.jpg", "https://cdn.example/patterns/icons/pattern_181.jpg"},
            {"https://cdn.example/patterns/icons/pattern_182.jpg", "https://cdn.example/patterns/icons/pattern_183.jpg", "https://cdn.example/patterns/icons/pattern_184.jpg", "https://cdn.example/patterns/icons/pattern_185.jpg", "https://cdn.example/patterns/icons/pattern_186.jpg", "https://cdn.example/patterns/icons/pattern_187.jpg", "https://cdn.example/patterns/icons/pattern_188.jpg", "https://cdn.example/patterns/icons/pattern_189.jpg", "https://cdn.example/patterns/icons/pattern_190.jpg"},
            {"https://cdn.example/patterns/icons/pattern_191.jpg", "https://cdn.example/patterns/icons/pattern_192.jpg", "https://cdn.example/patterns/icons/pattern_193.jpg", "https://cdn.example/patterns/icons/pattern_194.jpg", "https://cdn.example/patterns/icons/pattern_195.jpg", "https://cdn.example/patterns/icons/pattern_196.jpg", "https://cdn.example/patterns/icons/pattern_197.jpg", "https://cdn.example/patterns/icons/pattern_198.jpg", "https://cdn.example/patterns/icons/pattern_199.jpg"}
    };

    /**
     * Assigns a new list to items as well as returning it, so callers that assign the result get
     * the same object.
     */
    public final ArrayList<PatternItem> buildItems() {
        this.items = new ArrayList<>();
        int i = 0;
        while (i < packUrls.length) {
            boolean isPatternDownloaded;
            Iterator<String> it;
            String url = packUrls[i][1];
            // A null or empty store means every pack is listed.
            if (SelectionStore.sdPaths == null || SelectionStore.sdPaths.isEmpty()) {
                isPatternDownloaded = false;
            } else {
                it = SelectionStore.sdPaths.iterator();
                isPatternDownloaded = false;
                // A pack counts as downloaded when its column-1 address contains any stored name
                // as a substring, not only as a whole segment, and the empty loop body works
                // because the assignment in the condition stops at the first hit; a stored "leaf"
                // would hide the Leaf row.
                while (it.hasNext() && !(isPatternDownloaded = url.contains(it.next()))) {
                }
            }
            // Skipped packs leave no gap, so positions in items do not match packUrls indexes once
            // any pack is stored.
            if (!isPatternDownloaded) {
                this.items.add(new PatternItem(packUrls[i][0], packUrls[i][1], packNames[i], iconUrls[i]));
            }
            i++;
        }
        return this.items;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store is static and shared with PatternDeleteFragment, which restores it under the
        // same key; a missing key becomes an empty list, and with no saved state the current store
        // is kept as it is.
        if (savedInstanceState != null) {
            SelectionStore.sdPaths = savedInstanceState.getStringArrayList("sdList");
            if (SelectionStore.sdPaths == null) {
                SelectionStore.sdPaths = new ArrayList<>();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_pattern_online, container, false);
        Context context = view.getContext();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(ViewIds.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        this.items = buildItems();
        this.adapter = new PatternOnlineAdapter(context, this.items);
        this.adapter.clickListener = new LockListener() {
            public final void onAdapterViewClicked(View adapterView, int position) {
                FragmentManager fm = owner.getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Reuses a detail fragment already registered under its tag and adds it with a
                // back-stack entry only when none exists; either way the listener and tapped item
                // are set directly on the instance before commit.
                PatternDetailFragment detail = (PatternDetailFragment) fm.findFragmentByTag("PatternDetailFragment");
                if (detail == null) {
                    detail = new PatternDetailFragment();
                    ft.add(owner.getId(), detail, "PatternDetailFragment");
                    ft.addToBackStack("PatternDetailFragment");
                }
                detail.listener = selectionListener;
                // position indexes the filtered items list, not packUrls.
                detail.item = items.get(position);
                ft.commit();
            }
        };
        recyclerView.setAdapter(this.adapter);

        view.findViewById(ViewIds.button_pattern_online_back).setOnClickListener(v -> {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(this);
            ft.commit();
        });

        view.findViewById(ViewIds.button_pattern_delete).setOnClickListener(v -> {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Same find-or-add pattern as the detail fragment, placed in this fragment's own
            // container id.
            PatternDeleteFragment delete = (PatternDeleteFragment) fm.findFragmentByTag("PatternDeleteFragment");
            if (delete == null) {
                delete = new PatternDeleteFragment();
                ft.add(getId(), delete, "PatternDeleteFragment");
                ft.addToBackStack("PatternDeleteFragment");
            }
            delete.listener = deleteListener;
            ft.commit();
        });

        // Shows the button at creation when names are already stored; otherwise the layout's own
        // visibility stands until a listener changes it.
        if (SelectionStore.sdPaths != null && SelectionStore.sdPaths.size() > 0) {
            view.findViewById(ViewIds.button_pattern_delete).setVisibility(View.VISIBLE);
        }
        // Fragments the FragmentManager recreates by tag come back without their listener fields
        // set, so they are wired again here to this instance's listeners.
        PatternDeleteFragment patterndelete = (PatternDeleteFragment) this.owner.getFragmentManager().findFragmentByTag("PatternDeleteFragment");
        if (patterndelete != null) {
            patterndelete.listener = deleteListener;
        }

        PatternDetailFragment patterndetail = (PatternDetailFragment) this.owner.getFragmentManager().findFragmentByTag("PatternDetailFragment");
        if (patterndetail != null) {
            patterndetail.listener = selectionListener;
        }

        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the shared static store under the key onCreate reads back.
        outState.putStringArrayList("sdList", SelectionStore.sdPaths);
    }

    /**
     * Callbacks given to the detail and delete fragments: onSelectionChanged asks for a refresh,
     * onPackSelected passes a file path whose parent folder name gets stored.
     */
    public interface PatternSelectionListener {
        void onSelectionChanged();

        void onPackSelected(String path);
    }
}
