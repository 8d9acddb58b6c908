/*
 * Both public entry points funnel into start, which hands the page's callbacks to a headless
 * ChooserFragment. The fragment launches ACTION_GET_CONTENT in onCreate, collects the returned
 * uris in onActivityResult and passes them to deliver through finish, which also drops its
 * references and removes the fragment. Exactly one of the two callbacks is non-null, and it
 * decides both whether multiple selection is allowed and the shape of the answer.
 */
package com.belvonor.app.tool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页选择文件
 * <p>
 * Serves the file inputs of a web page: opens the system picker and hands the chosen files to
 * the page's callback. The result is received by a small fragment added for the purpose, so the
 * calling screen needs no onActivityResult of its own. The callback is always answered, with null
 * when nothing was chosen, as the web view requires.
 */
public class FileChooserUtils {

    private static final String TAG = "file_chooser";

    /**
     * One file, for the page's openFileChooser.
     */
    public static void openChooser(FragmentActivity activity, ValueCallback<Uri> callback) {
        start(activity, callback, null);
    }

    /**
     * Several files, for the page's onShowFileChooser.
     */
    public static void showChooser(FragmentActivity activity, ValueCallback<Uri[]> callback) {
        start(activity, null, callback);
    }

    private static void start(FragmentActivity activity, ValueCallback<Uri> single, ValueCallback<Uri[]> multiple) {
        // A missing or finishing activity cannot host the fragment, so the page is answered with
        // null at once instead of being left waiting.
        if (activity == null || activity.isFinishing()) {
            deliver(single, multiple, null);
            return;
        }
        ChooserFragment fragment = new ChooserFragment();
        fragment.single = single;
        fragment.multiple = multiple;
        // commitAllowingStateLoss lets the add go through even after the activity's state has been
        // saved, where a plain commit would throw.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    private static void deliver(ValueCallback<Uri> single, ValueCallback<Uri[]> multiple, List<Uri> uris) {
        if (single != null) {
            // An empty list is reported as null, never as an empty array, and the single-file
            // callback receives only the first uri.
            single.onReceiveValue(uris == null || uris.isEmpty() ? null : uris.get(0));
        }
        if (multiple != null) {
            multiple.onReceiveValue(uris == null || uris.isEmpty() ? null : uris.toArray(new Uri[uris.size()]));
        }
    }

    /**
     * Starts the picker when added and removes itself once the result has been delivered.
     */
    public static class ChooserFragment extends Fragment {

        private static final int REQUEST_CHOOSE_FILE = 0x0F1;

        /**
         * These fields are set by start directly on the new instance, not through arguments, so
         * they do not survive recreation; onCreate's savedInstanceState check relies on that.
         */
        private ValueCallback<Uri> single;
        private ValueCallback<Uri[]> multiple;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                // Recreated by the system: the page's callbacks are gone, nothing to answer
                finish(null);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            if (multiple != null) {
                // Multiple selection is requested only when the page accepts several files.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            try {
                startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_CHOOSE_FILE);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                finish(null);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_CHOOSE_FILE) {
                return;
            }
            List<Uri> uris = new ArrayList<>();
            // A cancel or a missing result intent leaves the list empty, which deliver turns into
            // null.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClipData clipData = data.getClipData();
                // ClipData is checked before getData so that a multi-item pick is not cut down to
                // a single uri.
                if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        if (clipData.getItemAt(i).getUri() != null) {
                            uris.add(clipData.getItemAt(i).getUri());
                        }
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
            }
            finish(uris);
        }

        private void finish(List<Uri> uris) {
            deliver(single, multiple, uris);
            // Clearing the callbacks makes any later finish deliver nothing, so the page is
            // answered only once.
            single = null;
            multiple = null;
            // getFragmentManager returns null once the fragment is detached, and then there is
            // nothing to remove.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }

}
