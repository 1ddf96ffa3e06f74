/*
 * Record for one added media file. LitePalSupport makes it a table row that LitePal can save and
 * query. Serializable lets it travel in an Intent, as the search screen does when it opens the
 * player.
 */
package sysavo.com.lqssn.entity;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * A media file the user added to the home list, kept as a LitePal row. duration is display text.
 */
public class LocalMediaModel extends LitePalSupport implements Serializable {
    private String name;
    private String path;
    /**
     * Fields that have only setters are still stored, because LitePal maps the fields themselves.
     */
    private long size;
    private String duration;
    private String mimeType;
    private int flag;
    private int width;
    private int height;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
