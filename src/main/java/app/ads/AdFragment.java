/*
 * Base fragment for tabs: its view is inflated from the subclass layout and bound with
 * ButterKnife, then initViews and loadData run. The ad calls lead straight back to loadData or do
 * nothing. Loading and error dialogs are handed to the host, which must be an AdActivity or the
 * casts fail.
 */
package app.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

/**
 * Base tab: inflates the layout, binds it, then initViews and loadData. showAd goes on to
 * loadData, since no ads are served. Dialogs and tips are the host AdActivity's.
 */
public abstract class AdFragment extends Fragment {
    protected FragmentActivity activity;
    protected Context hostContext;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    /** Runs after initViews and whenever an ad closes. */
    protected void loadData() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Set at attach, so toasts and dialogs can only be shown after onAttach.
        activity = requireActivity();
        hostContext = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes first, so the annotated views are set by the time initViews runs.
        ButterKnife.bind(this, view);
        initViews();
        loadData();
    }

    public void showAd() {
        loadData();
    }

    public void showFeedAd(FrameLayout container) {
    }

    public void showToast(String message) {
        Toast.makeText(hostContext, message, Toast.LENGTH_SHORT).show();
    }

    public void showLoading(String message) {
        ((AdActivity) activity).showLoading(message);
    }

    public void hideLoading() {
        ((AdActivity) activity).hideLoading();
    }

    public void showErrorTip(View view, String message) {
        ((AdActivity) activity).showErrorTip(view, message);
    }
}
