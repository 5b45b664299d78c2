package app.favourite;

import android.support.v4.app.Fragment;

/**
 * The fragment MainClass shows for a tab number it does not know: empty.
 */
public class DefaultFragment extends Fragment {
}
