/*
 * Lets a list fragment drive its host's loading dialog and show toasts. Both calls do nothing when
 * the fragment is detached, since getActivity or getContext is then null.
 */
package com.draromex.utillib.activity;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the app's list screens. Requests add their Disposable to disposables, which is cleared
 * when the fragment's view goes. Loading is the hosting BaseActivity's dialog.
 */
public class BaseFragment extends Fragment {
    protected final CompositeDisposable disposables = new CompositeDisposable();

    public void showLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading();
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoading();
        }
    }

    public void showToast(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        // clear, unlike dispose, leaves the container usable. Requests added after the view is
        // recreated are therefore still tracked and cleared again.
        disposables.clear();
        hideLoading();
        super.onDestroyView();
    }
}
