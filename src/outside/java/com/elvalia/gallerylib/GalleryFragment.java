/*
 * A fragment that lets the user pick up to maxCount images from the device's MediaStore. The grid
 * first shows a two-column overview of albums, then a three-column grid of one album's photos.
 * onResume rebuilds the album list on every resume: it queries MediaStore, adds a last
 * pseudo-album whose items are the overview entries, and reapplies selection counts. Each accepted
 * tap appends to selectedIds and selectedOrientations and adds a thumbnail to
 * selectedImagesLayout. These three stay index-aligned, which the delete and submit paths rely on.
 * submitSelection hands the arrays to a collage activity through the host, and goBack either
 * leaves an album or hides the gallery.
 */
package com.elvalia.gallerylib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdSize;
import com.google.android.play.core.assetpacks.y0_2;
import com.elvalia.adlib.AdUtil;
import com.elvalia.adlib.BannerAdController;
import com.elvalia.photoactivity.PhotoActivity;

import adfree.AdFreeChecker;
import errorreport.ErrorReporterListener;

import gallery.Anims;
import gallery.GalleryHostImpl;
import gallery.Ids;
import gallery.Layouts;
import gallery.Strings;

import java.util.ArrayList;

import media.Album;
import media.GalleryCallback;
import media.GridAdapter;
import media.GridItem;
import media.ThumbnailUtil;

public class GalleryFragment extends Fragment implements AdapterView.OnItemClickListener
{
    /**
     * When non-null, goBack and submitSelection cast this to GalleryHostImpl to reach its
     * activity, fragment and callback, so it must be that type.
     */
    public GalleryHost host;
    /**
     * Holds one footer_item view per accepted pick, in pick order; child i matches index i of
     * selectedIds and selectedOrientations.
     */
    public LinearLayout selectedImagesLayout;
    public BannerAdController adBanner;
    /**
     * This interface has no members, so callers cast it to GalleryHostImpl to use it.
     */
    public static interface GalleryHost
    {
    }


    public TextView headerText;
    public Button countButton;
    public TextView nextText;
    public GridView gridView;
    public View backButton;
    public TextView removeAllText,deleteAllText,maxText;
    /**
     * The same adapter is reused; its items list is swapped between the overview entries and an
     * album's photo items.
     */
    public GridAdapter adapter;
    /**
     * Holds one Album per MediaStore bucket in query order, then a last pseudo-album holding the
     * overview items. It is rebuilt on every onResume.
     */
    public ArrayList<Album> albums;
    /**
     * True while the grid shows the album overview. It decides whether a tap opens an album or
     * picks a photo, and whether goBack hides the gallery.
     */
    public boolean inAlbumList = true;
    /**
     * When set, each accepted pick is submitted at once.
     */
    public boolean autoSubmit = false;
    public boolean isScrapBook = false;
    public boolean isShape = false;
    /**
     * The grid's scroll state, captured in onResume before the adapter is replaced and posted back
     * when an album was open.
     */
    public Parcelable gridState;

    public Animation slideInAnimation;

    public static final int INITIAL_VALUE = 0;
    /**
     * The index into albums of the album being browsed. It is set when an overview entry is
     * tapped.
     */
    public int selectedAlbumIndex;

    /**
     * The maximum number of picks. It is compared against the footer's child count, not against
     * distinct photos.
     */
    public int maxCount = 15;

    public FragmentActivity activity;
    public FragmentActivity parentActivity;
    /**
     * The same photo id may appear more than once if tapped repeatedly; each occurrence adds one
     * to that item's selectedCount.
     */
    public ArrayList<Long> selectedIds = new ArrayList<>();
    public ArrayList<Integer> selectedOrientations = new ArrayList<>();



    public GalleryFragment()
    {
    }

    /**
     * In the overview, this hides the gallery through the host and requests an interstitial; with
     * no host it does nothing. Inside an album, it returns to the overview.
     */
    public final void goBack() {
        if (this.inAlbumList) {
            if (this.host != null) {
                GalleryHostImpl galleryHost = (GalleryHostImpl) this.host;
                GalleryCallback galleryCallback = galleryHost.galleryCallback;


                if (galleryCallback != null) {
                    // The callback is assumed to be a PhotoActivity so that its fragment manager
                    // can be searched for the tagged gallery fragment.
                    FragmentManager fm = ((PhotoActivity) galleryHost.galleryCallback).getSupportFragmentManager();
                    GalleryFragment galleryFragment = (GalleryFragment) fm.findFragmentByTag("myFragmentTag");


                    if (galleryFragment != null) {
                        fm.beginTransaction().hide(galleryFragment).commitAllowingStateLoss();
                    }
                }

                // The host's own fragment is hidden whether or not a callback was present.
                galleryHost.activity.getSupportFragmentManager().beginTransaction().hide(galleryHost.fragment).commitAllowingStateLoss();
                com.elvalia.adlib.AdUtil.showInterstitial(galleryHost.activity, null, null);
            }
            return;
        }
        // Two columns are used for the overview and three for photos (see onItemClick); the
        // overview items live in the last entry of albums.
        this.gridView.setNumColumns(2);
        this.adapter.items = this.albums.get(this.albums.size() - 1).items;
        this.adapter.notifyDataSetChanged();
        this.gridView.smoothScrollToPosition(0);
        this.inAlbumList = true;
        this.headerText.setText(getString(Strings.gallery_select_an_album));
    }

    /**
     * One listener is shared by the back button, every footer delete icon, the count button, the
     * next text and both remove-all texts; it dispatches on the clicked view's id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View v) {
            int id = v.getId();
            if (id == Ids.gallery_header_back_button) {
                GalleryFragment.this.goBack();
            }
            if (id == Ids.imageView_delete) {
                // The delete icon sits inside a footer item. That item's index among
                // selectedImagesLayout's children is the index into both parallel lists.
                View view = (View) v.getParent();
                if (view == null || view.getParent() == null) {
                    return;
                }
                // The index must be read before removeView. For example, deleting the second of
                // three thumbnails gives 1, and index 1 is then removed from both lists.
                int position = ((ViewGroup) view.getParent()).indexOfChild(view);
                GalleryFragment.this.selectedImagesLayout.removeView(view);
                GalleryFragment.this.countButton.setText(GalleryFragment.this.selectedImagesLayout.getChildCount() + "");
                GalleryFragment.this.deleteAllText.setText("(" + GalleryFragment.this.selectedImagesLayout.getChildCount() + ")");
                // position is an int, so ArrayList.remove(int) removes by index, not by a Long
                // value.
                long photoId = GalleryFragment.this.selectedIds.remove(position).longValue();
                GalleryFragment.this.selectedOrientations.remove(position);

                // The result is null when the photo is not found in any real album, for example
                // after the media set changed; in that case only the lists and footer are updated.
                Point p = GalleryFragment.this.findAlbumPosition(photoId);

                if (p != null) {
                    GridItem item = (GridItem)
                            GalleryFragment.this.albums.get(p.x).items.get(p.y); item.selectedCount--;
                    int currentCount = ((GridItem)
                            GalleryFragment.this.albums.get(p.x).items.get(p.y)).selectedCount;

                    //eğer album visible ise.
                    if (GalleryFragment.this.albums.get(p.x).items == GalleryFragment.this.adapter.items) {
                        // Only a cell currently on screen is patched directly. getChildAt takes an
                        // index relative to the first visible position, so p.y 25 with first
                        // visible 21 is child 4.
                        int firstVisiblePosition = GalleryFragment.this.gridView.getFirstVisiblePosition();
                        if (firstVisiblePosition <= p.y && p.y <= GalleryFragment.this.gridView.getLastVisiblePosition())
                        {
                            if (GalleryFragment.this.gridView.getChildAt(p.y - firstVisiblePosition) != null) {

                                TextView fileCountTxt = (TextView) GalleryFragment.this.gridView.getChildAt(p.y - firstVisiblePosition).findViewById(Ids.textViewSelectedItemCount);
                                fileCountTxt.setText(currentCount + "");
                                // The badge is hidden once no pick of this photo remains.
                                if (currentCount <= 0 && fileCountTxt.getVisibility() == View.VISIBLE) {
                                    fileCountTxt.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }
                }
            }
            // Tapping delete-all does not clear anything yet. It swaps in the remove-all
            // confirmation with a slide-in animation, and it is ignored when nothing is selected.
            if (id == Ids.gallery_delete_all) {
                if (GalleryFragment.this.selectedImagesLayout == null) {
                    return;
                }
                if (GalleryFragment.this.selectedImagesLayout.getChildCount() == 0)
                    return;
                GalleryFragment.this.removeAllText.setVisibility(View.VISIBLE);
                GalleryFragment.this.maxText.setVisibility(View.INVISIBLE);
                GalleryFragment.this.deleteAllText.setVisibility(View.INVISIBLE);
                GalleryFragment.this.removeAllText.startAnimation(GalleryFragment.this.slideInAnimation);
            }
            // The actual clearing happens only on this confirmation tap.
            if (id == Ids.gallery_remove_all) {
                GalleryFragment.this.removeAllSelected();
            }
            if (id == Ids.button_footer_count || id == Ids.gallery_next) {
                GalleryFragment.this.submitSelection();
            }
        }
    };
    /**
     * Undoes every pick. Each list entry decrements its item's count once, so a photo picked twice
     * drops by two. Visible badges are refreshed, both lists are cleared, and the delete-all and
     * max texts replace the confirmation.
     */
    public final void removeAllSelected()
    {
        if (this.selectedImagesLayout == null) {
            return;
        }
        this.selectedImagesLayout.removeAllViews();
        if (this.selectedIds != null && this.selectedIds.size() > 0) {
            for (int i = 0; i < this.selectedIds.size(); i++) {
                Point p = findAlbumPosition(this.selectedIds.get(i));
                if (p != null) {
                    Album currentAlbum = this.albums.get(p.x);
                    ((GridItem) currentAlbum.items.get(p.y)).selectedCount--;
                    int currentCount = ((GridItem) this.albums.get(p.x).items.get(p.y)).selectedCount;
                    if (this.albums.get(p.x).items == this.adapter.items) {
                        int firstVisiblePosition = this.gridView.getFirstVisiblePosition();
                        if (firstVisiblePosition <= p.y && p.y <= this.gridView.getLastVisiblePosition() && this.gridView.getChildAt(p.y - firstVisiblePosition) != null) {
                            TextView fileCountTxt = (TextView) this.gridView.getChildAt(p.y - firstVisiblePosition).findViewById(Ids.textViewSelectedItemCount);
                            fileCountTxt.setText("" + currentCount);
                            if (currentCount <= 0 && fileCountTxt.getVisibility() == View.VISIBLE) {
                                fileCountTxt.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
        }
        // The lists are cleared only after the loop, because the loop reads the ids from them.
        this.selectedIds.clear();
        this.selectedOrientations.clear();
        this.countButton.setText(this.selectedImagesLayout.getChildCount() + "");
        this.deleteAllText.setText("(" + this.selectedImagesLayout.getChildCount() + ")");
        // getView() is used here, so this must run while the fragment's view exists.
        getView().findViewById(Ids.gallery_remove_all).setVisibility(View.INVISIBLE);
        getView().findViewById(Ids.gallery_max).setVisibility(View.VISIBLE);
        this.deleteAllText.setVisibility(View.VISIBLE);
    }
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Both fields hold the hosting activity. It is used for inflation, toasts, the content
        // resolver and GridItem construction.
        this.activity = getActivity();
        this.parentActivity = getActivity();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflate the layout for this fragment

        View view = inflater.inflate(Layouts.fragment_gallery, container, false);
        // Views found here are used later by the listeners and onItemClick. The grid itself is
        // looked up in onResume.
        this.backButton = view.findViewById(Ids.gallery_header_back_button);
        this.backButton.setOnClickListener(this.clickListener);
        this.selectedImagesLayout = view.findViewById(Ids.selected_image_linear);
        this.headerText = view.findViewById(Ids.textView_header);
        this.countButton = view.findViewById(Ids.button_footer_count);
        this.deleteAllText = view.findViewById(Ids.gallery_delete_all);
        this.removeAllText = view.findViewById(Ids.gallery_remove_all);
        this.maxText = view.findViewById(Ids.gallery_max);
        this.nextText = view.findViewById(Ids.gallery_next);
        this.countButton.setOnClickListener(this.clickListener);
        this.deleteAllText.setOnClickListener(this.clickListener);
        this.nextText.setOnClickListener(this.clickListener);
        this.removeAllText.setOnClickListener(this.clickListener);
        this.slideInAnimation = AnimationUtils.loadAnimation(this.activity, Anims.slide_in_left);

        //start Adapative Banner
        if( AdFreeChecker.isAdFree(getActivity()) == false ){
            FrameLayout baseBannerContainer = new FrameLayout(getActivity());
            baseBannerContainer.setId(Ids.gallery_banner_container_id);
            FrameLayout.LayoutParams baseBannerContainerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            baseBannerContainer.setLayoutParams(baseBannerContainerParams);

            try {

                // The width is taken from the default display's metrics, and the anchored adaptive
                // banner height for that width is computed in pixels.
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                // The cap is 90 dp in pixels. For example, at density 2.625 it is 236.
                int adaptiveMaxHeight = (int) (90 * getResources().getDisplayMetrics().density);

                // The ad width is in dp. For example, 1080 px at density 2.625 gives 411.
                int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);

                int adaptiveHeight = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth).getHeightInPixels(getActivity());

                // The container takes the adaptive height when it fits under the cap. Otherwise it
                // is clamped to the cap, and the oversize height is reported as a Throwable to the
                // listener held in y0_2.k, if any.
                if (adaptiveHeight <= adaptiveMaxHeight) {
                    baseBannerContainer.getLayoutParams().height = adaptiveHeight;
                } else {
                    baseBannerContainer.getLayoutParams().height = adaptiveMaxHeight;

                    Throwable bannerLayoutSizeException = new Throwable("adaptiveHeight: " + adaptiveHeight);
                    if (y0_2.k == null) {
                        Log.e("LyrebirdErrorReporter", "Did you forgot to call LyrebirdErrorReporter.setErrorReporterListener() in your application?");
                    }
                    ErrorReporterListener errorReporter = y0_2.k;
                    if (errorReporter != null) {
                        errorReporter.report(bannerLayoutSizeException);
                    }
                }

            } catch (Exception e) {

                // Any failure while sizing falls back to the 90 dp cap.
                baseBannerContainer.getLayoutParams().height = (int) (90 * getResources().getDisplayMetrics().density);
            }

            baseBannerContainer.setBackgroundColor(0xffdad6d3);
            // The container is at least 50 dp tall, even if the computed height is smaller.
            baseBannerContainer.setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));

            ((ViewGroup) view).addView(baseBannerContainer);

            // The controller requires the host to be an AppCompatActivity, and it is given the
            // container to fill.
            adBanner = new BannerAdController((AppCompatActivity) getActivity(), baseBannerContainer);
        }
        //end Adapative Banner

        this.maxText.setText(String.format(getString(Strings.gallery_lib_max), new Object[]{ Integer.valueOf(this.maxCount)}));
        return view;
    }
    @Override
    public void onDestroyView() {
        // adBanner is null when ad-free, hence the check before destroying it ahead of view
        // teardown.
        if (this.adBanner != null) {
            this.adBanner.destroy();
        }
        super.onDestroyView();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(Ids.footer);
    }
    /**
     * A tap in the overview opens that album. A tap inside an album either shows a limit toast or
     * records a pick.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (this.inAlbumList) {

            this.gridView.setNumColumns(3);
            this.adapter.items = this.albums.get(position).items;
            this.adapter.notifyDataSetChanged();
            this.gridView.smoothScrollToPosition(0);
            this.inAlbumList = false;
            // The overview items are built in the same order as albums, so overview position i
            // opens albums.get(i).
            this.selectedAlbumIndex = position;
            this.headerText.setText(this.albums.get(position).name);
        } else if (this.selectedImagesLayout.getChildCount() >= this.maxCount) {
            String msg = String.format(getString(Strings.gallery_no_more), new Object[]{Integer.valueOf(this.maxCount)});
            Toast toast = Toast.makeText(this.activity, msg, Toast.LENGTH_LONG);
            // The default toast offsets are halved while it is centred.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        } else {
            View footerItem = LayoutInflater.from(this.activity).inflate(Layouts.footer_item, null);
            ((ImageView) footerItem.findViewById(Ids.imageView_delete)).setOnClickListener(clickListener);
            ImageView footerImageView = (ImageView) footerItem.findViewById(Ids.imageView);
            // If either index is out of range, nothing is recorded and the inflated footer item is
            // discarded.
            if (this.selectedAlbumIndex >= 0 && this.selectedAlbumIndex < this.albums.size() && position >= 0 && position < this.albums.get(this.selectedAlbumIndex).photoIds.size()) {
                // An album's photoIds, orientations and items were built in the same order in
                // onResume, so the grid position indexes all three.
                long currentPhotoId = (Long) this.albums.get(this.selectedAlbumIndex).photoIds.get(position);
                this.selectedIds.add(currentPhotoId);
                this.selectedOrientations.add((Integer) this.albums.get(this.selectedAlbumIndex).orientations.get(position));
                // When no thumbnail is returned, the footer item is still added, just without an
                // image.
                Bitmap thumbnail = ThumbnailUtil.getThumbnail(this.activity, currentPhotoId, (Integer) this.albums.get(this.selectedAlbumIndex).orientations.get(position));
                if (thumbnail != null) {
                    footerImageView.setImageBitmap(thumbnail);
                }
                this.selectedImagesLayout.addView(footerItem);
                this.countButton.setText(this.selectedImagesLayout.getChildCount() + "");
                this.deleteAllText.setText("(" + this.selectedImagesLayout.getChildCount() + ")");
                // The tapped item's count goes up, and its badge, hidden at zero, is made visible
                // with the new count.
                GridItem item = this.adapter.items.get(position); item.selectedCount++;
                TextView itemCount = (TextView) view.findViewById(Ids.textViewSelectedItemCount);
                itemCount.setText(this.adapter.items.get(position).selectedCount + "");
                if (itemCount.getVisibility() == View.INVISIBLE) {
                    itemCount.setVisibility(View.VISIBLE);
                }
                // With autoSubmit, a single accepted pick goes straight to submitSelection.
                if (this.autoSubmit) {
                    submitSelection();
                }
            }
        }
    }

    /**
     * Needs at least one pick; otherwise it shows a toast formatted with 1 and returns.
     */
    public final void submitSelection() {
        int size = this.selectedIds.size();
        if (size <= 0) {
            String msg = String.format(getString(Strings.gallery_message_select_one), new Object[]{1});
            Toast toast = Toast.makeText(this.activity, msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            return;
        }
        // Both lists are unboxed into primitive arrays of equal size for the intent extras; the
        // orientation loop reuses idArray.length because the lists are parallel.
        long[] idArray = new long[size];
        for (int i = 0; i < idArray.length; i++) {
            idArray[i] = this.selectedIds.get(i);
        }
        int[] orientationArray = new int[size];
        for (int i2 = 0; i2 < idArray.length; i2++) {
            orientationArray[i2] = this.selectedOrientations.get(i2);
        }

        if (this.host != null) {
            GalleryHostImpl galleryHost = (GalleryHostImpl) this.host;

            // ComponentName(Context, String) takes the package from the host activity, so the
            // collage class must live in that package.
            ComponentName cn = new ComponentName(galleryHost.activity, "com.elvalia.collagelib.CollageActivity");
            Intent intent = new Intent().setComponent(cn);
            intent.putExtra("photo_id_list", idArray);
            intent.putExtra("photo_orientation_list", orientationArray);
            intent.putExtra("is_scrap_book", this.isScrapBook);
            intent.putExtra("is_shape", this.isShape);
            galleryHost.activity.startActivity(intent);
            // With a host, the fragment stays in place after launching.
            return;
        }
        try {
            // Without a host, the fragment removes itself, and any exception during removal is
            // ignored.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        } catch (Exception ex) {
        }
    }

    /**
     * Scans the real albums in order, skipping the last pseudo-album, and returns (album index,
     * item index) of the first item with this id. It returns null when nothing matches, including
     * when albums holds only the pseudo-album.
     */
    public final Point findAlbumPosition(long photoId) {
        for (int i = 0; i < this.albums.size() - 1; i++) {
            ArrayList<GridItem> albumFiles = this.albums.get(i).items;
            for (int j = 0; j < albumFiles.size(); j++) {
                if (albumFiles.get(j).imageId == photoId) {
                    return new Point(i, j);
                }
            }
        }
        return null;
    }

    public final void setMaxCount(int maxCount) {
        // It may run before the view exists; then only the field is set, and onCreateView formats
        // the label.
        this.maxCount = maxCount;
        Log.e("GalleryFragment", "COLLAGE_IMAGE_LIMIT_MAX " + this.maxCount);
        if (this.maxText != null) {
            this.maxText.setText(String.format(getString(Strings.gallery_lib_max), new Object[]{Integer.valueOf(this.maxCount)}));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.gridView != null) {
            try {
                // The scroll state is saved before the adapter is replaced below, so an open album
                // can be restored.
                this.gridState = gridView.onSaveInstanceState();
            } catch (Exception ex) { }
         }
        this.albums = new ArrayList<>();
        ArrayList<Integer> bucketIds = new ArrayList<>();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            images = MediaStore.setRequireOriginal(images);
        }
        // Rows come newest-modified first, so the first row seen for each bucket becomes that
        // album's cover.
        Cursor cursor = this.activity.getContentResolver().query(images, new String[]{"_id", "bucket_display_name", "bucket_id", "_id", "orientation"}, null, null, "date_modified DESC");
        if (cursor != null && cursor.moveToFirst()) {
            int bucketNameIndex = cursor.getColumnIndex("bucket_display_name");
            int bucketIdIndex = cursor.getColumnIndex("bucket_id");
            int idIndex = cursor.getColumnIndex("_id");

            int orIndex = cursor.getColumnIndex("orientation");
            do {
                Album album = new Album();
                album.bucketId = cursor.getInt(bucketIdIndex);
                // bucketIds grows in step with albums, so a bucket's index in bucketIds is its
                // index in albums.
                if (!bucketIds.contains(album.bucketId)) {
                    String name = cursor.getString(bucketNameIndex);
                    bucketIds.add(album.bucketId);
                    album.name = name;
                    album.coverId = cursor.getLong(idIndex);
                    album.photoIds.add(album.coverId);
                    this.albums.add(album);

                    // Each photo id gets its orientation at the same index.
                    album.orientations.add(cursor.getInt(orIndex));
                }
                else
                {
                    int position = bucketIds.indexOf(album.bucketId);
                    Album currentAlbum = this.albums.get(position);
                    currentAlbum.photoIds.add(cursor.getLong(idIndex));

                    currentAlbum.orientations.add(cursor.getInt(orIndex));
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        ArrayList<GridItem> allPictures = new ArrayList<>();
        for (int i = 0; i < this.albums.size(); i++) {

            // One overview entry is made per album, from its name, photo count, cover id and the
            // cover's orientation, which is the first one stored.
            allPictures.add(new GridItem(this.parentActivity, this.albums.get(i).name, this.albums.get(i).photoIds.size(), this.albums.get(i).coverId, (Integer) this.albums.get(i).orientations.get(0)));
        }
        // the last entry holds the album overview shown first
        this.albums.add(new Album());
        this.albums.get(this.albums.size() - 1).items = allPictures;
        // Photo items are built for the real albums only; item j comes from photoIds[j] and
        // orientations[j].
        for (int i2 = 0; i2 < this.albums.size() - 1; i2++) {
            Album currentAlbum = this.albums.get(i2);
            ArrayList<GridItem> files = new ArrayList<>();

            ArrayList<Long> photoIds = this.albums.get(i2).photoIds;
            ArrayList<Integer> orientations = this.albums.get(i2).orientations;
            for (int j = 0; j < photoIds.size(); j++) {
                files.add(new GridItem(this.parentActivity, "", 0, photoIds.get(j), orientations.get(j)));
            }
            currentAlbum.items = files;
        }
        // The items are new objects, so counts from earlier picks are reapplied, one increment per
        // list entry.
        if (!(this.selectedIds == null || this.selectedIds.isEmpty())) {
            for (int i3 = 0; i3 < this.selectedIds.size(); i3++) {
                Point p = findAlbumPosition(this.selectedIds.get(i3));
                if (p != null) {
                    Album currentAlbum = this.albums.get(p.x);
                    ((GridItem) currentAlbum.items.get(p.y)).selectedCount++;
                }
            }
        }
        this.gridView = (GridView) getView().findViewById(Ids.gridView);

        // The adapter always starts on the overview items and is switched below if an album was
        // open.
        this.adapter = new GridAdapter(this.activity, this.albums.get(this.albums.size() - 1).items);
        this.gridView.setAdapter(this.adapter);
        this.gridView.setOnItemClickListener(this);
        // If an album was being browsed, its items are shown again and the saved scroll state is
        // restored.
        if (!this.inAlbumList) {
            if (this.albums != null && this.selectedAlbumIndex >= 0 && this.selectedAlbumIndex < this.albums.size()) {
                this.adapter.items = this.albums.get(this.selectedAlbumIndex).items;
                if (this.gridView != null) {
                    // restore the scroll position of the opened album
                    this.gridView.post(() -> this.gridView.onRestoreInstanceState(this.gridState));
                }
            }
        }

        this.adapter.notifyDataSetChanged();
    }
}
