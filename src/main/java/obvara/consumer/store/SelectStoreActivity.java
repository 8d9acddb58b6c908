/*
 * Opens the store picker inside the shared container activity. When the launching intent names no
 * fragment, it fills in the picker fragment and its title itself. It then lets the container start
 * as usual.
 */
package obvara.consumer.store;

import android.content.Intent;
import android.os.Bundle;

import com.belvonor.app.user.area.SelectAreaFragment2;

import obvara.consumer.base.ContainerActivity;

/**
 * 选择服务站: the store row of the account tab starts this activity. It hosts SelectAreaFragment2
 * (area tabs, then the stores of the chosen area), which makes the tapped store the current one
 * (Store.updateStore) and closes; MainActivity then follows the new store.
 */
public class SelectStoreActivity extends ContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A caller that already set className keeps its own screen and title, and nothing is
        // added.
        if (!intent.hasExtra("className")) {
            intent.putExtra("className", SelectAreaFragment2.class.getName());
            intent.putExtra("title", "选择服务站");
        }
        // Runs after the extras are filled in, so whatever the container reads from the intent
        // already includes them.
        super.onCreate(savedInstanceState);
    }
}
