/*
 * Supplies a tab's title together with drawable resource IDs for its selected and unselected
 * icons.
 */
package obvara.consumer.view.tablayout.listener;

import android.support.annotation.DrawableRes;

public interface CustomTabEntity {

    String getTabTitle();

    @DrawableRes
    int getTabSelectedIcon();

    @DrawableRes
    int getTabUnSelectedIcon();

}
