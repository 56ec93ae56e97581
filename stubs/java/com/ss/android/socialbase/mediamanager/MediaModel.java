/* Stand-in for the internal media manager library (not served): only the members this app calls. */
package com.ss.android.socialbase.mediamanager;

/**
 * One item of the device's media: an image (type 0), a video (type 1) or a gif (type 2).
 * The id is the media-store row id; -1 marks an item with no row behind it (the camera tile,
 * or a file the store does not know yet). Duration is in milliseconds.
 */
public class MediaModel {

    private final long id;
    private String filePath;
    private String editFilePath;
    private int type;
    private int width;
    private int height;
    private long duration;
    private long date;

    public MediaModel(long id) {
        this.id = id;
    }

    /** The camera tile shown first in a chooser grid: no file, id -1, of the given type. */
    public static MediaModel buildCameraModel(int type) {
        MediaModel model = new MediaModel(-1L);
        model.setType(type);
        return model;
    }

    public long getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getEditFilePath() {
        return editFilePath;
    }

    public void setEditFilePath(String editFilePath) {
        this.editFilePath = editFilePath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /** Same item: same media-store id, type and file. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaModel)) {
            return false;
        }
        MediaModel other = (MediaModel) o;
        return id == other.id && type == other.type
                && (filePath == null ? other.filePath == null : filePath.equals(other.filePath));
    }

    @Override
    public int hashCode() {
        return 31 * (31 * Long.hashCode(id) + type) + (filePath == null ? 0 : filePath.hashCode());
    }
}
