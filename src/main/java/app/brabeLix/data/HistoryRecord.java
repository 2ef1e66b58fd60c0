/*
 * Plain holder for one scan's values as stored in HistoryDb; the constructor fills every field but
 * seq, which stays 0 until set.
 */
package app.brabeLix.data;

/**
 * One scan kept in HistoryDb. msg is the string resource id of the record's message.
 */
public class HistoryRecord {
    public long seq;
    public String title;
    public int msg;
    public String tp;
    public String imagePath;
    public String date;
    public String url;

    public HistoryRecord(String title, int msg, String tp, String imagePath, String date, String url) {
        this.title = title;
        this.msg = msg;
        this.tp = tp;
        this.imagePath = imagePath;
        this.date = date;
        this.url = url;
    }
}
