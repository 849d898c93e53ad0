/*
 * SurfaceView subclass that adds nothing beyond the platform constructor.
 */
package com.ixnetor.wordfeud.lib;

import android.content.Context;
import android.view.SurfaceView;

public class BoardSurfaceView extends SurfaceView {

    public BoardSurfaceView(Context context) {
        super(context);
    }

}
