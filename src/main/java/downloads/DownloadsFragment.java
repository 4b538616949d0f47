package downloads;

import androidx.fragment.app.Fragment;

import com.soltatro.camperff.activity.DownloadsActivity;

/**
 * The downloads page.
 */
public class DownloadsFragment extends Fragment implements DownloadsActivity.DownloadPage {

    public DownloadsActivity getHostActivity() {
        return (DownloadsActivity) requireActivity();
    }
}
