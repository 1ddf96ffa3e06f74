/*
 * Public fields, set directly, for one video row: picture, title and author.
 */
package sysavo.com.lqssn.entity;

public class VideoModel {
    public String img;
    public String title;
    public String author;
}
