/*
 * Stores an ordered list of bitmap frames, each paired with an integer delay, plus a title.
 * addFrame appends to two parallel arrays that grow together, and getImage and getDelay read them
 * back by the same index.
 */
package jp.b.a;

import android.graphics.Bitmap;

public class AdImage {
    private String title;
    /**
     * Parallel to delays: index i in both describes one frame, and entries from count onward are
     * spare capacity.
     */
    private Bitmap[] bitmaps = new Bitmap[1];
    private int[] delays = new int[1];
    private int count = 0;

    AdImage() {
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    synchronized void addFrame(Bitmap bitmap, int delay) {
        // Grow both arrays together when full
        if (this.bitmaps.length < this.count + 1) {
            // Growth adds five slots beyond the current count; for example, count 1 in a length-1
            // array gives length 6.
            Bitmap[] newBitmap = new Bitmap[(this.count + 5)];
            System.arraycopy(this.bitmaps, 0, newBitmap, 0, this.count);
            this.bitmaps = newBitmap;
            int[] newDelay = new int[(this.count + 5)];
            System.arraycopy(this.delays, 0, newDelay, 0, this.count);
            this.delays = newDelay;
        }
        this.bitmaps[this.count] = bitmap;
        this.delays[this.count] = delay;
        this.count++;
    }

    public int getCount() {
        return this.count;
    }

    public Bitmap getImage(int index) {
        // Checked against count rather than array length, so spare null slots are never returned.
        if (index >= this.count || index < 0) {
            throw new IndexOutOfBoundsException("wrong index:" + index);
        }
        return this.bitmaps[index];
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(super.toString()));
        sb.append("{images#: ").append(this.count).append(", title:");
        sb.append('\'').append(this.title).append('\'').append('}');
        return sb.toString();
    }

    public int getDelay(int index) {
        if (index >= this.count || index < 0) {
            throw new IndexOutOfBoundsException("wrong index:" + index);
        }
        return this.delays[index];
    }
}
