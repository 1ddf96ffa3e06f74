package sysavo.com.lqssn.entity;

/**
 * A sound in a list: its title, its author's nickname, a cover image and where it plays from.
 */
public class AudioModel {
    private final String title;
    private final String nickname;
    private final String img;
    private final String path;

    public AudioModel(String title, String nickname, String img, String path) {
        this.title = title;
        this.nickname = nickname;
        this.img = img;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImg() {
        return img;
    }

    public String getPath() {
        return path;
    }
}
