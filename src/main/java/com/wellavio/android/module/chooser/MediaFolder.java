package com.wellavio.android.module.chooser;

import com.ss.android.socialbase.mediamanager.MediaModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of media with a count kept apart from the list size. setMediaCount and the add methods
 * both change the count.
 */
public class MediaFolder {
    private String name;
    private String path;
    private int mediaCount = 0;
    private boolean allFolder = false;
    private boolean hasCameraItem = false;
    private MediaModel coverMedia;
    private List<MediaModel> medias;

    /**
     * The name is the last path segment, e.g. "DCIM/Camera" gives "Camera". A path made only of
     * slashes gets "Unknown", and a null path throws.
     */
    public MediaFolder(String folderName) {
        this.path = folderName;
        String[] splitByPath = folderName.split("/");
        if (splitByPath.length > 0) {
            this.name = splitByPath[splitByPath.length - 1];
        } else {
            this.name = "Unknown";
        }

        this.medias = new ArrayList();
    }

    /**
     * Folder for all media, named "All" at path "/", with the cover given up front.
     */
    MediaFolder(boolean isAll, MediaModel mediaModel) {
        this.allFolder = isAll;
        this.name = "All";
        this.path = "/";
        this.medias = new ArrayList();
        this.coverMedia = mediaModel;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMediaCount(int count) {
        this.mediaCount = count;
    }

    /**
     * The camera entry is left out of the count, e.g. 10 with a camera item gives 9.
     */
    public int getMediaCount() {
        return this.hasCameraItem ? this.mediaCount - 1 : this.mediaCount;
    }

    public void addMedia(MediaModel mediaModel) {
        // The first media added becomes the cover; insertMedia never changes it.
        if (this.medias.isEmpty()) {
            this.coverMedia = mediaModel;
        }

        this.medias.add(mediaModel);
        ++this.mediaCount;
    }

    public void setHasCameraItem(boolean hasCameraItem) {
        this.hasCameraItem = hasCameraItem;
    }

    public void insertMedia(int location, MediaModel mediaModel) {
        this.medias.add(location, mediaModel);
        ++this.mediaCount;
    }

    public MediaModel getCoverMedia() {
        return this.coverMedia;
    }

    /**
     * Returns the live list; changes made to it bypass the count.
     */
    public List<MediaModel> getMedias() {
        return this.medias;
    }

    public boolean isAllFolder() {
        return this.allFolder;
    }
}
