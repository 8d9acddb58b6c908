/*
 * Count-and-item source that ImagePagerAdapter reads its pages from.
 */
package com.belvonor.app.adapter;

public interface ImageProvider<Image> {
    int getCount();

    Image getItem(int pos);
}
