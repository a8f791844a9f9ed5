package com.obvora.framework.impl;

import android.os.Bundle;
import android.widget.FrameLayout;

/** A GLGame whose content is frameLayout, holding glView under overlays such as the banner. */
public abstract class FrameworkActivity extends GLGame {
    public FrameLayout frameLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        frameLayout = new FrameLayout(this);
        frameLayout.addView(glView);
        setContentView(frameLayout);
    }
}
