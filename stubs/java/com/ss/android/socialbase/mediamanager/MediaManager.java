/* Stand-in for the internal media manager library (not served): only the members this app calls. */
package com.ss.android.socialbase.mediamanager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The device's images and videos, read from MediaStore (newest first), and the one selection that
 * the chooser screens share. Lists are cached per chooser type for the process; the selection is
 * shared by every instance, the listeners belong to the instance that added them.
 */
public class MediaManager {

    public interface OnSelectChangedListener {
        void onSelectChanged();
    }

    public interface OnLoadListener {
        void onLoaded(boolean success, List<MediaModel> medias);
    }

    public interface SelectedChangeListener {
        void onSelectedChanged();
    }

    public interface MediaLoadListener {
        void onMediaLoaded(int type);
    }

    public interface OnMediaChangedListener {
        void onChanged();
    }

    private static final Map<Integer, List<MediaModel>> CACHE = new HashMap<>();
    private static final List<MediaModel> SELECTED = new CopyOnWriteArrayList<>();
    private static final List<MediaManager> INSTANCES = new CopyOnWriteArrayList<>();
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final List<OnSelectChangedListener> selectListeners = new CopyOnWriteArrayList<>();
    private final List<OnLoadListener> loadListeners = new CopyOnWriteArrayList<>();
    private final List<SelectedChangeListener> selectedListeners = new CopyOnWriteArrayList<>();
    private final List<MediaLoadListener> mediaLoadListeners = new CopyOnWriteArrayList<>();
    private final List<OnMediaChangedListener> changeListeners = new CopyOnWriteArrayList<>();
    private List<MediaModel> displayed = new ArrayList<>();
    private int lastType = MediaTypes.getAllType();

    public MediaManager(Context context) {
        this.context = context.getApplicationContext();
        INSTANCES.add(this);
    }

    public static boolean includesImage(int type) {
        return MediaTypes.hasImage(type);
    }

    public static boolean includesVideo(int type) {
        return MediaTypes.hasVideo(type);
    }

    public static boolean isImageType(int type) {
        return MediaTypes.hasImage(type);
    }

    public static boolean isVideoType(int type) {
        return MediaTypes.hasVideo(type);
    }

    /** The list last loaded for this chooser type (empty before the first load). */
    public static synchronized List<MediaModel> getMediaList(int type) {
        List<MediaModel> list = CACHE.get(type);
        return list == null ? new ArrayList<MediaModel>() : new ArrayList<>(list);
    }

    /** Reads MediaStore off the main thread, then tells the load listeners on the main thread. */
    public void loadMedia(final int type, boolean force) {
        lastType = type;
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final List<MediaModel> list = query(context.getContentResolver(), type);
                synchronized (MediaManager.class) {
                    CACHE.put(type, list);
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each screen hears only about the type it asked for.
                        for (MediaManager m : INSTANCES) {
                            if (m.lastType == type) {
                                m.notifyLoaded(type, list);
                            }
                        }
                    }
                });
            }
        });
    }

    /** Reloads the list of the last type asked for. */
    public void refresh() {
        loadMedia(lastType, true);
    }

    private void notifyLoaded(int type, List<MediaModel> list) {
        for (OnLoadListener l : loadListeners) {
            l.onLoaded(true, list);
        }
        for (MediaLoadListener l : mediaLoadListeners) {
            l.onMediaLoaded(type);
        }
        for (OnMediaChangedListener l : changeListeners) {
            l.onChanged();
        }
    }

    static List<MediaModel> query(ContentResolver resolver, int type) {
        List<MediaModel> out = new ArrayList<>();
        if (MediaTypes.hasImage(type)) {
            read(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0, out);
        }
        if (MediaTypes.hasVideo(type)) {
            read(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1, out);
        }
        Collections.sort(out, (a, b) -> Long.compare(b.getDate(), a.getDate()));
        return out;
    }

    private static void read(ContentResolver resolver, android.net.Uri uri, int mediaType, List<MediaModel> out) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String path = string(cursor, MediaStore.MediaColumns.DATA);
                if (path == null) {
                    continue;
                }
                MediaModel model = new MediaModel(number(cursor, MediaStore.MediaColumns._ID));
                model.setFilePath(path);
                String mime = string(cursor, MediaStore.MediaColumns.MIME_TYPE);
                model.setType(mediaType == 0 && mime != null && mime.endsWith("gif") ? 2 : mediaType);
                model.setWidth((int) number(cursor, MediaStore.MediaColumns.WIDTH));
                model.setHeight((int) number(cursor, MediaStore.MediaColumns.HEIGHT));
                model.setDuration(number(cursor, MediaStore.Video.VideoColumns.DURATION));
                model.setDate(number(cursor, MediaStore.MediaColumns.DATE_ADDED));
                out.add(model);
            }
        } catch (RuntimeException e) {
            // no media store here: an empty list
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String string(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    private static long number(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0 : c.getLong(i);
    }

    /** Puts an item (e.g. a photo just taken) at the given place of the cached list of that type. */
    public void insertMedia(int index, int type, MediaModel model) {
        synchronized (MediaManager.class) {
            List<MediaModel> list = CACHE.get(type);
            if (list == null) {
                list = new ArrayList<>();
                CACHE.put(type, list);
            }
            list.remove(model);
            list.add(Math.max(0, Math.min(index, list.size())), model);
        }
    }

    public List<MediaModel> getAllMedia() {
        return getMediaList(lastType);
    }

    public void setDisplayedMedia(List<MediaModel> media) {
        displayed = media == null ? new ArrayList<MediaModel>() : new ArrayList<>(media);
    }

    public List<MediaModel> getDisplayedMedia() {
        return displayed;
    }

    // ---- the shared selection ----

    public int getSelectedCount() {
        return SELECTED.size();
    }

    public List<MediaModel> getSelectedMedia() {
        return new ArrayList<>(SELECTED);
    }

    /** The files of the selected items, in selection order. */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (MediaModel m : SELECTED) {
            paths.add(m.getFilePath());
        }
        return paths;
    }

    /** Selects the known items whose files are in the list, in the list's order (unknown paths become bare items). */
    public void setSelectedPaths(List<String> paths) {
        SELECTED.clear();
        if (paths != null) {
            List<MediaModel> known = new ArrayList<>();
            synchronized (MediaManager.class) {
                for (List<MediaModel> list : CACHE.values()) {
                    known.addAll(list);
                }
            }
            for (String path : paths) {
                MediaModel found = null;
                for (MediaModel m : known) {
                    if (path != null && path.equals(m.getFilePath())) {
                        found = m;
                        break;
                    }
                }
                if (found == null) {
                    found = new MediaModel(-1L);
                    found.setFilePath(path);
                }
                if (!SELECTED.contains(found)) {
                    SELECTED.add(found);
                }
            }
        }
        notifySelection();
    }

    public void addSelected(MediaModel model) {
        if (model != null && !SELECTED.contains(model)) {
            SELECTED.add(model);
            notifySelection();
        }
    }

    public void removeSelected(MediaModel model) {
        if (SELECTED.remove(model)) {
            notifySelection();
        }
    }

    public void select(MediaModel model) {
        addSelected(model);
    }

    public void unselect(MediaModel model) {
        removeSelected(model);
    }

    public void clearSelected() {
        if (!SELECTED.isEmpty()) {
            SELECTED.clear();
            notifySelection();
        }
    }

    private static void notifySelection() {
        for (MediaManager m : INSTANCES) {
            for (OnSelectChangedListener l : m.selectListeners) {
                l.onSelectChanged();
            }
            for (SelectedChangeListener l : m.selectedListeners) {
                l.onSelectedChanged();
            }
            for (OnMediaChangedListener l : m.changeListeners) {
                l.onChanged();
            }
        }
    }

    // ---- listeners ----

    public void addSelectChangeListener(OnSelectChangedListener l) {
        selectListeners.add(l);
    }

    public void removeSelectChangeListener(OnSelectChangedListener l) {
        selectListeners.remove(l);
    }

    public void addLoadListener(OnLoadListener l) {
        loadListeners.add(l);
    }

    public void removeLoadListener(OnLoadListener l) {
        loadListeners.remove(l);
    }

    public void addSelectedChangeListener(SelectedChangeListener l) {
        selectedListeners.add(l);
    }

    public void removeSelectedChangeListener(SelectedChangeListener l) {
        selectedListeners.remove(l);
    }

    public void addMediaLoadListener(MediaLoadListener l) {
        mediaLoadListeners.add(l);
    }

    public void removeMediaLoadListener(MediaLoadListener l) {
        mediaLoadListeners.remove(l);
    }

    public void addListener(OnMediaChangedListener l) {
        changeListeners.add(l);
    }

    public void removeListener(OnMediaChangedListener l) {
        changeListeners.remove(l);
    }

    /** Drops this instance's listeners; the chooser closing also ends the shared selection. */
    public void release() {
        selectListeners.clear();
        loadListeners.clear();
        selectedListeners.clear();
        mediaLoadListeners.clear();
        changeListeners.clear();
        INSTANCES.remove(this);
        if (INSTANCES.isEmpty()) {
            SELECTED.clear();
        }
    }
}
