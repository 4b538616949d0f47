package update;

import androidx.fragment.app.Fragment;

/**
 * The update-source page of the downloads screen, added under the tag "updateSourcePage".
 */
public class UpdateSourceFragment extends Fragment {
}
