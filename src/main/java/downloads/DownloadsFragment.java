/*
 * Downloads page fragment. onViewCreated registers it as the app's downloads page, attaches the
 * in-progress child fragment and builds the completed panel from the COMPLETED store. reload
 * re-reads both lists after a download ends, and onCleared writes the panel's emptied items back
 * to that store.
 */
package downloads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.soltatro.camperff.BrowserApp;
import com.soltatro.camperff.R;
import com.soltatro.camperff.activity.DownloadsActivity;

import app.downloads.DownloadQueue;
import app.downloads.DownloadsHost;
import app.downloads.DownloadsPanel;
import app.downloads.InProgressDownloadsFragment;

/**
 * The downloads page: the in-progress list (InProgressDownloadsFragment) above the completed list
 * (DownloadsPanel). It registers itself as BrowserApp.instance.downloadsPage.
 */
public class DownloadsFragment extends Fragment implements DownloadsActivity.DownloadPage, DownloadsHost {
    public InProgressDownloadsFragment inProgress;
    public DownloadsPanel panel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.downloads_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        BrowserApp.instance.downloadsPage = this;
        inProgress = new InProgressDownloadsFragment();
        // commitNow attaches the child at once, so inProgress is ready before any reload reaches
        // it.
        getChildFragmentManager().beginTransaction().add(R.id.inProgressContainer, inProgress).commitNow();
        panel = new DownloadsPanel(this, view, DownloadQueue.load(requireContext(), DownloadQueue.COMPLETED));
    }

    public DownloadsActivity getHostActivity() {
        // This throws when the fragment is detached or hosted by another activity type.
        return (DownloadsActivity) requireActivity();
    }

    /** Shows the stores again after the service finished a download. */
    public void reload() {
        // Returns early when detached, because requireContext would throw.
        if (!isAdded()) {
            return;
        }
        inProgress.reload();
        // Replaces the panel's items in place with the stored list, then hands the adapter the
        // rows built from them.
        panel.items.clear();
        panel.items.addAll(DownloadQueue.load(requireContext(), DownloadQueue.COMPLETED));
        panel.listAdapter.submit(panel.loadItems());
    }

    /** Saves the emptied completed list. */
    @Override
    public void onCleared() {
        DownloadQueue.save(requireContext(), DownloadQueue.COMPLETED, panel.items);
    }
}
