package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in: the support library's Fragment under the short name the app's PlayerFragment
 * extends. It only hands the short-named members the fragment overrides and calls on to the
 * served android.support.v4.app.Fragment (support-v4 28).
 */
public class f extends Fragment {

    public FragmentActivity F() {
        return getActivity();
    }

    public Context L() {
        return getContext();
    }

    public void A1(Intent intent) {
        startActivity(intent);
    }

    public View w0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void I0() {
        super.onPause();
    }

    public void M0() {
        super.onResume();
    }

    public void x0() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return w0(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        I0();
    }

    @Override
    public void onResume() {
        M0();
    }

    @Override
    public void onDestroy() {
        x0();
    }
}
