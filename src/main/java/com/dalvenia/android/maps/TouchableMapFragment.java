/*
 * A map fragment whose view is a TouchableWrapper around the regular map view, so finger down and
 * up events reach a listener. getView still returns the unwrapped map view.
 */
package com.dalvenia.android.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapFragment;

public class TouchableMapFragment extends MapFragment
{
    private View mOriginalContentView;
    private TouchableWrapper mTouchView;

    /**
     * Valid only after onCreateView, which creates mTouchView.
     */
    public void setTouchListener(TouchableWrapper.OnTouchListener onTouchListener)
    {
        mTouchView.setTouchListener(onTouchListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);
        mTouchView = new TouchableWrapper(getActivity());
        mTouchView.addView(mOriginalContentView);
        return mTouchView;
    }

    @Override
    public View getView()
    {
        return mOriginalContentView;
    }
}
